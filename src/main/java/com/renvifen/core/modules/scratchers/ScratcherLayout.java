/*
 * Places a ScratcherView over whatever child views are inflated, creating it after inflation and
 * adding it last at full size. The three tuning values and the cover image come from the Scratcher
 * and ScratcherLayout styled attributes, with the field defaults as fallback. The remaining
 * methods forward to the scratch view and need it to exist first.
 */
package com.renvifen.core.modules.scratchers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvifen.core.R;

public class ScratcherLayout extends RelativeLayout {
	
	private static final String TAG = ScratcherLayout.class.getCanonicalName();
	
	/**
	 * Created only in onFinishInflate, so it stays null when the layout is not inflated from XML;
	 * ScratcherImpl uses it directly.
	 */
	ScratcherView scratcherView;
	
	private int sampleFactor = 10;
	private float scratchedRatio = 0.6f;
	private float strokeWidth = 30;
	int resId = android.R.color.darker_gray;
	
	public ScratcherLayout(Context context) {
		super(context);
	}
	
	public ScratcherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

        // Custom attributes
		int[] attrIds = R.styleable.Scratcher;
		// Each TypedArray is recycled once its values are read.
		TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
		sampleFactor = a.getInt(R.styleable.Scratcher_sample_factor, sampleFactor);
		scratchedRatio = a.getFloat(R.styleable.Scratcher_scratched_ratio, scratchedRatio);
		// getDimension returns pixels, and the fallback of 30 is taken as pixels too.
		strokeWidth = a.getDimension(R.styleable.Scratcher_stroke_width, strokeWidth);
		a.recycle();

        //Android attributes
        a = context.obtainStyledAttributes(attrs, R.styleable.ScratcherLayout);
        resId = a.getResourceId(R.styleable.ScratcherLayout_src, resId);
        a.recycle();
	}
	
	public ScratcherLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        //Custom Attributes
		int[] attrIds = R.styleable.Scratcher;
		TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
		sampleFactor = a.getInt(R.styleable.Scratcher_sample_factor, sampleFactor);
		scratchedRatio = a.getFloat(R.styleable.Scratcher_scratched_ratio, scratchedRatio);
		strokeWidth = a.getDimension(R.styleable.Scratcher_stroke_width, strokeWidth);
		a.recycle();

        //Android attributes
        a = context.obtainStyledAttributes(attrs, R.styleable.ScratcherLayout);
        resId = a.getResourceId(R.styleable.ScratcherLayout_src, resId);
        a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		scratcherView = new ScratcherView(getContext());
		scratcherView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		scratcherView.setImageResource(resId);
		scratcherView.setStrokeWidth(strokeWidth);
		scratcherView.setSampleFactor(sampleFactor);
		scratcherView.setScratchedRatio(scratchedRatio);
		// super.addView places the view after every inflated child, so it is drawn on top.
		super.addView(scratcherView);
	}
	
	public void setResId(int resId) {
		this.resId = resId;
		scratcherView.setImageResource(resId);
	}
	
	public void setOnScratchedListener(ScratcherView.OnScratchedListener listener) {
		scratcherView.setOnScratchedListener(listener);
	}
	
	public void resetScratchArea() {
		scratcherView.clear();
	}
	
	public void setLocked(boolean locked) {
		scratcherView.setLocked(locked);
	}
}
