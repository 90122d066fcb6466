package app.storage;

import com.konylabs.android.KonyApplication;

public class StoragePaths {
    // The app's files directory, where every object is stored.
    public static String baseDirectory() {
        // An absolute path, so names joined to it never resolve against the process's working
        // directory.
        return KonyApplication.getAppContext().getFilesDir().getAbsolutePath();
    }
}
