/*
 * Shows a percentage label over a rotating progress ring; the constructor inflates the child
 * layout and keeps both views, onFinishInflate starts the rotation, and setProgress updates ring
 * and label together.
 */
package com.renvifen.core.modules.achievements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;

public class CircularProgressBar extends FrameLayout {

    private ProgressBar progressBar;
    private TextView progressValue;

    public CircularProgressBar(Context context, AttributeSet attributes) {
        super(context, attributes);

        // Inflation is skipped in the layout editor preview, so both view fields stay null there.
        if (!isInEditMode()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.achievements_circular_progress_bar, this, true);
            progressValue = (TextView) findViewById(R.id.progressValue);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        }
    }

    public void setProgress(int progress) {
        // Negative input is clamped to 0, so -5 shows 0%; larger values are passed through as
        // given.
        if (progress < 0) {
            progress = 0;
        }
        progressBar.setProgress(progress);
        progressValue.setText(progress + "%");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // Runs after the constructor, so progressBar is already set when the animation starts.
            Animation rotateAnim = AnimationUtils.loadAnimation(Application.getContext(), R.animator.rotate);
            progressBar.startAnimation(rotateAnim);
        }
    }
}
