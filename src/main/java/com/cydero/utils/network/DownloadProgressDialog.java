/*
 * Horizontal progress dialog that shows byte counts scaled to kilobytes or megabytes. The scale is
 * chosen once, from the max given to the first update, and is used for every later update.
 * getDialogContext exposes the Context for callers such as a cancel toast.
 */
package com.cydero.utils.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

public class DownloadProgressDialog extends ProgressDialog
{
    private static final int kbDivisor = 1000;
    private static final int mbDivisor = 1000000;
    /**
     * Internal codes for the chosen unit, used only to select a format and a divisor.
     */
    private static final int kb = 1;
    private static final int mb = 2;

    private static final String kbNumberFormat = "%1d/%2d KB";
    /**
     * Shown as current/max with the unit; setProgressNumberFormat exists only from Honeycomb on,
     * so older devices keep the default label.
     */
    private static final String mbNumberFormat = "%1d/%2d MB";

    /**
     * Zero until the first update sets it, and that same call sets it before dividing by it.
     */
    private int divisor;
    private boolean maxSet = false;
    private final Context context;

    public DownloadProgressDialog(Context context, String title)
    {
        super(context);
        this.context = context;
        this.initialize(title);
    }

    public DownloadProgressDialog(Context context, String title, int theme)
    {
        super(context, theme);
        this.context = context;
        this.initialize(title);
    }

    public Context getDialogContext()
    {
        return this.context;
    }

    private void initialize(String title)
    {
        this.setIcon(android.R.drawable.stat_sys_download);
        this.setTitle(title);
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    public void update(int current, int max)
    {
        // Only the first call picks the unit and sets the max; a different max passed later is
        // ignored.
        if( this.maxSet == false )
        {
            int label;
            // A max of 25000000 exceeds 10000000, so the MB divisor gives setMax(25) and a current
            // of 3500000 shows as 3. A max of 5000000 uses KB and gives 5000.
            if( max > 10000000 )
            {
                label = mb;
            }
            else
            {
                label = kb;
            }

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            {
                String format;

                switch( label )
                {
                    case kb:
                        format = kbNumberFormat;
                        break;
                    case mb:
                        format = mbNumberFormat;
                        break;
                    default:
                        format = kbNumberFormat;
                }

                this.setProgressNumberFormat(format);
            }

            switch( label )
            {
                case kb:
                    this.divisor = kbDivisor;
                    break;
                case mb:
                    this.divisor = mbDivisor;
                    break;
                default:
                    this.divisor = kbDivisor;
            }

            // An unknown length of -1 uses KB and gives a max of 0 after integer division.
            this.setMax(max / this.divisor);
            this.maxSet = true;
        }

        this.setProgress(current / this.divisor);
    }
}
