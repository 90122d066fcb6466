/*
 * Tests ObjectStore under Robolectric against the app's files directory. Saved objects must load
 * back equal and deleted names must load as null. Bad names, unserializable objects and unopenable
 * paths must fail and set lastError. Edited serialization bytes must load, or yield null,
 * depending on what was changed.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectStoreTest {
    /**
     * Serializable so saving works; its class name is what the byte-editing test searches for.
     */
    static class Note implements Serializable {
        private static final long serialVersionUID = 1L;
        String text = "kept";
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own store over one shared
     * directory.
     */
    private final ObjectStore store = new ObjectStore(RuntimeEnvironment.getApplication());

    @Test
    public void savesLoadsAndDeletesByName() throws Exception {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        assertTrue(store.saveObject("list", list));
        assertTrue(store.saveObject("word", "hello"));
        assertTrue(new File(StoragePaths.baseDirectory(), "list").isFile());
        assertEquals(list, store.loadObject("list"));
        // Loading must have closed its stream: no descriptor of this process may still point at
        // the file.
        assertFalse(isOpen(new File(StoragePaths.baseDirectory(), "list")));
        assertEquals("hello", store.loadObject("word"));
        assertTrue(store.deleteObject("list"));
        assertNull(store.loadObject("list"));
        // Deleting the same name twice reports false the second time.
        assertFalse(store.deleteObject("list"));
        assertEquals("hello", store.loadObject("word"));
    }

    @Test
    public void refusesBadNamesObjectsAndUnopenableFiles() {
        // Both a blank name and one reaching outside the directory must be refused by save, load
        // and delete.
        for (String name : new String[] {" ", "../outside"}) {
            store.lastError = null;
            assertFalse(store.saveObject(name, "x"));
            assertNotNull(store.lastError);
            assertNull(store.loadObject(name));
            assertNotNull(store.lastError);
            store.lastError = null;
            assertFalse(store.deleteObject(name));
            assertNotNull(store.lastError);
        }
        store.lastError = null;
        // A plain Object is not Serializable, so saving it must fail.
        assertFalse(store.saveObject("plain", new Object()));
        assertNotNull(store.lastError);
        store.lastError = null;
        // The folder in this name doesn't exist, so the file can't be opened.
        assertFalse(store.saveObject("no-such-folder/x", "x"));
        assertNotNull(store.lastError);
    }

    @Test
    public void readsChangedSerialVersionAndRejectsMissingClassesAndGarbage() throws Exception {
        assertTrue(store.saveObject("note", new Note()));
        File file = new File(StoragePaths.baseDirectory(), "note");
        byte[] data = Files.readAllBytes(file.toPath());
        byte[] name = Note.class.getName().getBytes(StandardCharsets.UTF_8);
        // Serialization writes the class name, then its 8-byte serialVersionUID, so end is where
        // that number starts.
        int end = indexOf(data, name) + name.length;
        // Flipping bits in its last byte changes the stored serial version, yet loading must still
        // succeed.
        data[end + 7] ^= 0x55;
        Files.write(file.toPath(), data);
        assertEquals("kept", ((Note) store.loadObject("note")).text);

        // Changing the name's last character names a class that doesn't exist, so loading yields
        // null.
        data[end - 1] = 'X';
        Files.write(file.toPath(), data);
        assertNull(store.loadObject("note"));

        // Bytes without a serialization header load as null too.
        Files.write(file.toPath(), "not an object".getBytes(StandardCharsets.UTF_8));
        assertNull(store.loadObject("note"));
    }

    private static boolean isOpen(File file) throws IOException {
        Path path = file.getCanonicalFile().toPath();
        // Each entry links to what one open descriptor of this process refers to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
                    return true;
                }
            } catch (IOException gone) {
                // the listing's own descriptor is closed by now
            }
        }
        return false;
    }

    /**
     * Finds part's first offset in data by comparing a copied window at each offset.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; ; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
    }
}
