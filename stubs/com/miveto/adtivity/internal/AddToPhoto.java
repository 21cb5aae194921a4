// Stand-in for the Adtivity SDK's "add to photos" screen: saves nothing and returns cancelled.
package com.miveto.adtivity.internal;

import android.app.Activity;
import android.os.Bundle;

public class AddToPhoto extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
