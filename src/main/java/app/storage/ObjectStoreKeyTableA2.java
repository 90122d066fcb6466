/*
 * Returns a fixed key of zero through one static method.
 */
package app.storage;

public class ObjectStoreKeyTableA2 {
    public static int key() {
        return 0;
    }
}
