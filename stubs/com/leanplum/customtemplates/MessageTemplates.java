// Stand-in for the Leanplum SDK's in-app message templates.
package com.leanplum.customtemplates;

import android.content.Context;

public class MessageTemplates {
    private static Context context;

    public static void register(Context c) {
        context = c;
    }
}
