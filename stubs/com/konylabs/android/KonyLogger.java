// Stand-in for the app framework's logger: hands each line to android.util.Log.
package com.konylabs.android;

import android.util.Log;

public class KonyLogger {
    public void log(int level, String tag, String message) {
        Log.println(Log.DEBUG + level, tag, message);
    }
}
