/*
 * Header view showing a progress bar, a caption, a row of numbered markers and a row of gray hash
 * marks under the bar. Its child views are looked up in onFinishInflate, so it must be inflated
 * from a layout holding those ids before initialize() runs. initialize() sets the bar maximum,
 * caption and both rows once; update() is then called with a list whose size becomes the progress
 * and decides which markers switch to the selected drawable.
 */
package com.renvifen.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.viewutils.interfaces.Updateable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.api.v3.Incentive;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.FontTextView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ProgressHeader<T> extends LinearLayout implements Updateable<T> {
    private static final String TAG = ProgressHeader.class.getCanonicalName();
    private ProgressBar progressBar;
    private LinearLayout markers;
    private TextView text;
    private Context context;
    /**
     * Progress per marker; 0 or less means no markers were built, and update() then selects none.
     */
    private int markerGap;
    private LinearLayout hashmarks;

    public ProgressHeader(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProgressHeader initialize(int maxProgress,
                                     @Nullable String text,
                                     int markerGap,
                                     int markerStart) {
        this.markerGap = markerGap;
        progressBar.setMax(maxProgress);
        if (text != null) {
            this.text.setText(text);
        } else {
            this.text.setVisibility(GONE);
        }
        // Markers appear only with a positive gap; a missing caption or gap hides that view
        // instead of leaving it empty.
        if (markerGap > 0) {
            setMarkers(maxProgress, markerGap, markerStart);
        } else {
            this.markers.setVisibility(GONE);
        }
        setHashMarks(maxProgress);
        return this;
    }

    private void setHashMarks(int max) {
        // largest divisor of max between 2 and 10, otherwise 5
        int hashMarkCount = 5;

        // Example: max 25 skips 10 down to 6 and stops at 5, giving marks 5, 10, 15, 20, 25; max
        // 13 has no divisor in range, so 5 marks at interval 13 / 5 = 2 read 2 to 10.
        for (int i = 10; i > 1; --i) {
            if (max % i == 0) {
                hashMarkCount = i;
                break;
            }
        }

        int hashInterval = max / hashMarkCount;

        for (int i = hashInterval, j = 0; j < hashMarkCount; i += hashInterval, ++j) {
            hashmarks.addView(getHashMark(i));
        }
    }

    private View getHashMark(int i) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        // Zero width with weight 1 spreads the marks evenly; right gravity puts each label and
        // tick at the end of its slot.
        layout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        layout.setGravity(Gravity.RIGHT);

        FontTextView textView = new FontTextView(context);
        textView.setText("" + i);
        textView.setTextColor(Color.GRAY);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.addView(textView);

        View view = new View(context);
        LayoutParams params = new LayoutParams(Utils.pixelsFromDp(1), Utils.pixelsFromDp(15));
        params.setMargins(Utils.pixelsFromDp(5), 0, 0, 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.GRAY);
        layout.addView(view);

        return layout;
    }

    private void setMarkers(int maxProgress, int chunk, int start) {
        // Example: max 25 and gap 5 give 25 / 5 = 5 markers, each in an equal-width slot.
        int markersNeeded = maxProgress / chunk;

        for (int i = start, j = 0; j < markersNeeded; i += start, ++j) {
            markers.addView(getMarkerView(i));
        }
    }

    private LinearLayout getMarkerView(int i) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        layout.setGravity(Gravity.RIGHT);

        FontTextView textView = new FontTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.marker);
        textView.setText("" + i);
        LayoutParams params = new LayoutParams(Utils.pixelsFromDp(30), Utils.pixelsFromDp(30));
        // The negative right margin pushes each 30 dp marker half its width past its slot's edge,
        // centering it on the boundary.
        params.setMargins(0, 0, Utils.pixelsFromDp(-15), 0);
        textView.setLayoutParams(params);

        layout.addView(textView);
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields are null until this runs, so initialize() and update() need a
        // layout-inflated instance.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        markers = (LinearLayout) findViewById(R.id.markers);
        text = (TextView) findViewById(R.id.text);
        hashmarks = (LinearLayout) findViewById(R.id.hashmarks);
    }

    @Override
    public void update(List<? extends T> list) {
        int progress = list.size();
        progressBar.setProgress(progress);
        // without a marker gap no markers were added
        int numMarkers = markerGap > 0 ? progress / markerGap - 1 : -1;
        // Example: gap 5 and 12 items give 12 / 5 - 1 = 1, so markers 0 and 1 turn selected; the
        // clamp keeps the index within the markers when progress runs past the last one.
        if (numMarkers > markers.getChildCount() - 1) numMarkers = markers.getChildCount() - 1;
        // All markers are reset first so a shrinking list unselects those above the new count.
        for (int i = 0; i < markers.getChildCount(); ++i) {
            LinearLayout layout = (LinearLayout) markers.getChildAt(i);
            layout.getChildAt(0).setBackgroundResource(R.drawable.marker);
        }
        for (int i = 0; i <= numMarkers; ++i) {
            LinearLayout layout = (LinearLayout) markers.getChildAt(i);
            layout.getChildAt(0).setBackgroundResource(R.drawable.marker_selected);
        }
    }

    public void initialize(Incentive incentive) {
        int incentiveDenominator = incentive.getIncentiveDenominator();

        int incentiveQuantity = incentive.getCredit().getQuantity();

        int maximumInvitesAllowed;

        // Unlike ContactDialogBuilder.withProgressHeader, the bar length comes straight from the
        // incentive with no fallback for 0.
        maximumInvitesAllowed = incentive.getMaximumInvitesAllowed();

        String commodity = incentive.getCredit().getCommodityKey().getName(incentiveQuantity);
        // Resources come from the application context rather than this view's own context.
        String buddy = Application.getContext().getResources().getQuantityString(R.plurals.buddy, incentiveDenominator, incentiveDenominator);

        initialize(maximumInvitesAllowed,
                Application.getContext().getString(R.string.earn_commodity_for_invites, incentiveQuantity, commodity, buddy),
                incentiveDenominator,
                incentiveQuantity
        );
    }
}
