/*
 * Returns a fixed key value of zero through one static method.
 */
package app.storage;

public class ObjectStoreKeyTableD {
    public static int key() {
        return 0;
    }
}
