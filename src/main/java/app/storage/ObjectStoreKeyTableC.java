/*
 * Returns a fixed key of zero from its only static method.
 */
package app.storage;

public class ObjectStoreKeyTableC {
    public static int key() {
        return 0;
    }
}
