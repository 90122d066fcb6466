package app.storage;

// The strings stay hidden: each call hands back its first argument as given and the keys go unused.
public class StringDecoder {
    public static String decodePair(String text, char keyA, char keyB) {
        return text;
    }

    public static String decodeTriple(String text, char keyA, char keyB, char keyC) {
        return text;
    }
}
