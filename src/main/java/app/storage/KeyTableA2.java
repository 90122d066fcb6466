/*
 * Returns a fixed key value of zero from one static method.
 */
package app.storage;

public class KeyTableA2 {
    public static int keyValue() {
        return 0;
    }
}
