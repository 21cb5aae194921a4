/*
 * Tells whether at least one of the given package names is installed, using the application's
 * PackageManager.
 */
package com.renvifen.core.util;

import android.content.pm.PackageManager;

import com.renvifen.core.Application;

public class InstalledApps {
    private final static String TAG = InstalledApps.class.getCanonicalName();

    /**
     * Returns true at the first name that getPackageInfo resolves; names not found are skipped. A
     * null or empty array returns false.
     */
    public static boolean areAnyInstalled(String[] names){
        boolean installed = false;

        if(names != null){
            PackageManager pm = Application.getContext().getPackageManager();

            for(String name : names){
                try {
                    pm.getPackageInfo(name, 0);
                    return true;
                }catch(PackageManager.NameNotFoundException nnfe){
                    //Ignore;
                }
            }
        }

        return installed;
    }
}
