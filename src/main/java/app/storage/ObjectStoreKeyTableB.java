/*
 * Returns a fixed key, zero, from its single static key method.
 */
package app.storage;

public class ObjectStoreKeyTableB {
    public static int key() {
        return 0;
    }
}
