/*
 * Provides a full-screen RelativeLayout that inflates a given layout into itself, to cover the
 * Unity view. One constructor also runs a callback on click. setOnClick and withAlign return the
 * overlay, so calls can be chained after construction.
 */
package com.renvifen.core.modules.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class UnityOverlayView extends RelativeLayout {

  private static final String TAG = UnityOverlayView.class.getCanonicalName();

  public UnityOverlayView(Context context, int resid, final Runnable r) {
    super(context);
    setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // With a non-null parent, inflate attaches the layout and returns that parent. So view is this
    // overlay itself, and the click listener covers the whole overlay.
    view = LayoutInflater.from(context).inflate(resid, this);
    view.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        r.run();
      }
    });
  }
  public UnityOverlayView(Context context, int resid) {
    super(context);
    setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    view = LayoutInflater.from(context).inflate(resid, this);
  }
  View view;

  public UnityOverlayView setOnClick(int id, final Runnable runnable) {
    // The id must exist in the inflated layout, since the lookup result is used directly.
    findViewById(id).setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        runnable.run();
      }
    });
    return this;
  }

  public UnityOverlayView withAlign(int rule) {
    // Because view is this overlay, the rule is added to the RelativeLayout params set in the
    // constructor. The rule only takes effect when the overlay sits inside a RelativeLayout.
    LayoutParams p =(LayoutParams) view.getLayoutParams();
    p.addRule(rule);
    view.setLayoutParams(p);
    return this;
  }

}
