/*
 * Routes both a dialog's cancel event and a button click into the single onNegativeResponse
 * callback; both entry points are final, and the clicked button's index is ignored.
 */
package com.renvifen.core.widgets;

import android.content.DialogInterface;

public abstract class OnNegativeResponseListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        onNegativeResponse(dialogInterface);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        onNegativeResponse(dialogInterface);
    }

    public abstract void onNegativeResponse(DialogInterface dialog);

}
