/*
 * Returns a fixed key value, zero, through its single static method.
 */
package app.storage;

public class KeyTableB {
    public static int keyValue() {
        return 0;
    }
}
