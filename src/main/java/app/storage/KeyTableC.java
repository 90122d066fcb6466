/*
 * Returns a fixed key value of zero from its only method.
 */
package app.storage;

public class KeyTableC {
    public static int keyValue() {
        return 0;
    }
}
