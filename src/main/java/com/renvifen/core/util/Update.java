/*
 * Asks the user to update through an AlertDialog whose confirm button opens the running app's
 * store listing, and builds store links for any package. The dialog is built on the calling thread
 * but shown only on the main thread, either directly or by posting through an Activity. A dialog
 * has cancel behaviour only when a cancel listener is supplied.
 */
package com.renvifen.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.Locale;

import timber.log.Timber;

public class Update {
    private static final String TAG = Update.class.getCanonicalName();

    public static void showUpdateDialog(final Context context, final String text, final String okText) {
        showUpdateDialog(context, text, okText, null, null);
    }

    public static void showUpdateDialog(
            final Context context,
            final String text,
            final String okText,
            final DialogInterface.OnClickListener optionalCancel,
            final DialogInterface.OnClickListener onUpdate) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is cancelable only when there is a cancel listener, so without one, back and
        // outside touches do nothing and the update button is the only way out.
        builder.setMessage(text)
               .setCancelable(optionalCancel != null)
               .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(final DialogInterface dialog, final int id) {
                       // The store opens for the running app's package whatever context is passed.
                       // The optional listener runs after dismissal and always receives 0 as the
                       // button index.
                       openMarketForPackage(context, Application.getContext().getPackageName());
                       dialog.dismiss();
                       if (onUpdate != null) {
                           onUpdate.onClick(dialog, 0);
                       }

                   }
               });
        if (optionalCancel != null) {
            builder.setNegativeButton(R.string.general_cancel, optionalCancel);
            // Cancelling by back or outside touch goes to the same listener as the negative
            // button, with 0 passed as the which value.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    optionalCancel.onClick(dialogInterface, 0);
                }
            });
        }
        final Looper mainLooper = Looper.getMainLooper();
        // Dialogs are shown on the UI thread. Off that thread, only an Activity context can post
        // the work; any other context logs an error and no dialog appears.
        if (mainLooper.getThread() == Thread.currentThread()) {
            createAndShow(builder);
        } else if (Activity.class.isAssignableFrom(context.getClass())) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createAndShow(builder);
                }
            });
        } else {
            Timber.e("Can't call runOnUiThread with a %s", context.getClass());
        }
    }

    private static void createAndShow(final AlertDialog.Builder builder) {
        builder.create().show();
    }

    public static void openMarketForPackage(final Context context, final String packageName) {
        final Uri uri = Uri.parse(getMarketLinkForPackage(packageName));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static String getMarketLinkForPackage(final String packageName) {
        String format;
        // The AmazonMarketplace store uses an http web link and every other store value uses the
        // market: scheme. Locale.US keeps the formatting the same whatever the device locale.
        switch (Config.STORE) {
            case AmazonMarketplace:
                format = "http://www.amazon.com/gp/mas/dl/android?p=%s";
                break;
            default:
                format = "market://details?id=%s";
                break;
        }
        return String.format(Locale.US, format, packageName);
    }
}
