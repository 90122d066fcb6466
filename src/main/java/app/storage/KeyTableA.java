/*
 * Returns a fixed key value of zero from its one static method.
 */
package app.storage;

public class KeyTableA {
    public static int keyValue() {
        return 0;
    }
}
