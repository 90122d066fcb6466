// Stand-in for the app framework's Application, which no registry serves: it keeps itself
// as the app's context and hands out one logger.
package com.konylabs.android;

import android.app.Application;
import android.content.Context;

public class KonyApplication extends Application {
    private static KonyApplication instance;
    private static final KonyLogger LOGGER = new KonyLogger();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static KonyLogger getKonyLoggerInstance() {
        return LOGGER;
    }
}
