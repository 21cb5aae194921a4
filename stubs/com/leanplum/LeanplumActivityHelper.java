// Stand-in for the Leanplum SDK's LeanplumActivityHelper.
package com.leanplum;

import android.app.Application;

public class LeanplumActivityHelper {
    private static Application application;

    public static void enableLifecycleCallbacks(Application app) {
        application = app;
    }
}
