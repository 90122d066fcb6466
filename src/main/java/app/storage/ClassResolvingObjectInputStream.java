/*
 * Deserializes objects while renaming certain incoming class names and swapping in the local class
 * descriptor when serial version IDs differ. readClassDescriptor reads each descriptor from the
 * stream, resolves its class, and returns either the stream's descriptor or the local one. The
 * public static guard fields are shared by the static initializer and readClassDescriptor.
 */
package app.storage;

import com.konylabs.android.KonyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassResolvingObjectInputStream extends ObjectInputStream {
    private static final String DECODED_TEXT;
    public static int guardState = 95;
    public static int guardTarget = 0;
    public static int guardStep = 1;
    public static int guardModulus = 2;

    static {
        // 4*(4+1)%2 is 20%2 = 0, so the loop body runs once and then breaks.
        while (true) {
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                // With guardState 95 and guardStep 1, (96*95)%2 is 0, which equals zeroValue(), so
                // this reset is skipped.
                if ((guardState + guardStep) * guardState % guardModulus != zeroValue()) {
                    guardState = 48;
                    guardTarget = guardSeed();
                }
                DECODED_TEXT = StringDecoder.decodePair("", (char) (KeyTableA.keyValue() ^ 0x4ef71db9), (char) (KeyTableA2.keyValue() ^ 0x8ddd97ba));
                break;
            }
        }
    }

    public static int guardSeed() {
        return 52;
    }

    public static int zeroValue() {
        return 0;
    }

    public ClassResolvingObjectInputStream(InputStream in) throws IOException {
        // ObjectInputStream's constructor reads and checks the stream header, so a bad or empty
        // header fails here with an IOException.
        super(in);
    }

    // Maps matching class names to a replacement and prefers the local descriptor when serial versions differ.
    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass desc = super.readClassDescriptor();
        try {
            String name = desc.getName();
            // substring(16) takes the characters after index 16. For example, an 18-character name
            // leaves 2, which passes the < 4 test.
            if (name.startsWith(StringDecoder.decodeTriple("", (char) (KeyTableA.keyValue() ^ 0x4ef71d49), (char) (KeyTableC.keyValue() ^ 0x5d60c6fa), (char) (KeyTableC.keyValue() ^ 0x5d60c6e7))) && !name.endsWith(StringDecoder.decodeTriple("", (char) (KeyTableB.keyValue() ^ 0x1311a30a), (char) (KeyTableC.keyValue() ^ 0x5d60c629), (char) (KeyTableA2.keyValue() ^ 0x8ddd97be))) && name.substring(16).length() < 4) {
                name = StringDecoder.decodePair("", (char) (KeyTableA2.keyValue() ^ 0x8ddd9793), (char) (KeyTableA2.keyValue() ^ 0x8ddd97bb));
            }
            // An unknown name throws ClassNotFoundException, which lands in the catch with desc
            // unchanged.
            Class<?> clazz = Class.forName(name);
            ObjectStreamClass local = ObjectStreamClass.lookup(clazz);

            // lookup returns null for classes that are not Serializable, so their descriptors are
            // kept as read.
            if (local != null) {
                // (n+1)*n multiplies consecutive ints and is always even, so modulo 2 it is 0.
                // While guardTarget is 0, this reset never runs.
                if ((guardState + guardStep) * guardState % guardModulus != guardTarget) {
                    guardState = guardSeed();
                    guardTarget = guardSeed();
                }
                long serial = local.getSerialVersionUID();
                if (desc.getSerialVersionUID() != serial) {
                    // Returning the local descriptor avoids ObjectInputStream's
                    // InvalidClassException for a serialVersionUID mismatch.
                    desc = local;
                }
            }
        } catch (ClassNotFoundException cnfe) {
            // Logs at level 2 with the stream's class name and the exception message, then falls
            // through to return the stream descriptor.
            KonyApplication.getKonyLoggerInstance().log(2,
                    StringDecoder.decodePair("", (char) (KeyTableC.keyValue() ^ 0x5d60c6a0), (char) (KeyTableC.keyValue() ^ 0x5d60c6e5)),
                    StringDecoder.decodePair("", (char) (KeyTableC.keyValue() ^ 0x5d60c6b1), (char) (KeyTableC.keyValue() ^ 0x5d60c6ea)) + desc.getName() + "" + cnfe.getMessage());
        }
        return desc;
    }
}
