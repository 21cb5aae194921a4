/*
 * Builds a debug panel for banner ads. A top row holds NETWORK and LOAD buttons, a grey container
 * below it is sized for a banner, and a hidden panel under that holds a CONFIG button. LOAD
 * forwards straight to CyderoClient.loadBannerAd, NETWORK toggles the hidden panel through one
 * boolean flag, and CONFIG shows the current ad configuration as JSON in a dialog. The constructor
 * must create the panel before it first applies the panel's visibility, and destroy clears
 * whatever was placed in the banner container.
 */
package com.renvifen.core.ads.log.banner;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.modules.harness.LogEventCategoryView;
import com.renvifen.core.util.Utils;

public class BannerAdLogEventCategoryView extends LogEventCategoryView
{
    private static final String TAG = BannerAdLogEventCategoryView.class.getCanonicalName();

    /**
     * Row height for every button, converted to pixels once when the class loads; the container
     * and panel offsets below are built from it.
     */
    private static final int HEIGHT = Utils.pixelsFromDp(25);
    /**
     * A 50 dp banner plus 10 dp of slack, so the container is 60 dp tall.
     */
    private static final int BANNER_HEIGHT = Utils.pixelsFromDp(50 + 10);

    private static final int BANNER_VIEW_WIDTH = Utils.pixelsFromDp(320);
    private static final int BANNER_VIEW_HEIGHT = Utils.pixelsFromDp(50);

    private Context context;

    private RelativeLayout bannerContainerRelativeLayout;

    private TextView networkButton;
    private TextView loadAdButton;
    private TextView showAdConfigButton;

    /**
     * Starts false, so the panel is GONE until NETWORK is first pressed; only
     * onNetworkButtonPressed flips it.
     */
    private boolean isNetworkControllerViewLinearLayoutVisible = false;
    private LinearLayout networkControllerViewLinearLayout;

    public BannerAdLogEventCategoryView(Context context)
    {
        super(context);

        this.context = context;

        addButtons();
        addBannerContainerRelativeLayout();
        addNetworkControllerViewLinearLayout();

        // Must run after addNetworkControllerViewLinearLayout, which creates the panel; called
        // earlier, it would dereference a null field.
        setNetworkControllerViewLinearLayoutVisibility();
    }

    private void addButtons()
    {
        LinearLayout buttonLinearLayout = new LinearLayout(context);
        buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        networkButton = makeButton("NETWORK", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNetworkButtonPressed();
            }
        });
        // Zero width with weights 1 and 3 splits the row, so NETWORK gets a quarter of the width
        // and LOAD gets three quarters.
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(0, HEIGHT, 1.0f);
        buttonLinearLayout.addView(networkButton, params0);

        loadAdButton = makeButton("LOAD", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoadAdButtonPressed();
            }
        });
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, HEIGHT, 3.0f);
        buttonLinearLayout.addView(loadAdButton, params1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT);
        addView(buttonLinearLayout, params);
    }

    /**
     * Builds a centred, clickable text label with the harness item background; every button in
     * this view comes from here.
     */
    private TextView makeButton(String text, OnClickListener onClickListener)
    {
        TextView button = new TextView(context);
        button.setBackgroundResource(R.drawable.harness_item_background_states);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setOnClickListener(onClickListener);
        return button;
    }

    private void onNetworkButtonPressed()
    {
        // Each press flips the flag and reapplies it, so successive presses alternate between show
        // and hide.
        isNetworkControllerViewLinearLayoutVisible = !isNetworkControllerViewLinearLayoutVisible;

        setNetworkControllerViewLinearLayoutVisibility();
    }

    private void setNetworkControllerViewLinearLayoutVisibility()
    {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        networkControllerViewLinearLayout.setVisibility(isNetworkControllerViewLinearLayoutVisible ? View.VISIBLE : View.GONE);
        invalidate();
    }

    private void onLoadAdButtonPressed()
    {
        CyderoClient.loadBannerAd();
    }

    private void addBannerContainerRelativeLayout()
    {
        bannerContainerRelativeLayout = new RelativeLayout(context);
        // Half-transparent mid grey (alpha 128 of 255) marks the area kept for the banner even
        // while it is empty.
        bannerContainerRelativeLayout.setBackgroundColor(android.graphics.Color.argb(128, 128, 128, 128));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BANNER_HEIGHT);
        // Offset by HEIGHT so the container sits just below the button row.
        params.topMargin = HEIGHT;
        addView(bannerContainerRelativeLayout, params);
    }

    private void addNetworkControllerViewLinearLayout()
    {
        networkControllerViewLinearLayout = new LinearLayout(context);
        networkControllerViewLinearLayout.setOrientation(LinearLayout.VERTICAL);

        showAdConfigButton = makeButton("CONFIG", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShowAdConfigButtonPressed();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT);
        networkControllerViewLinearLayout.addView(showAdConfigButton, params);

        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacks the panel below both the button row and the banner container, at 25 dp plus 60
        // dp, each converted to pixels separately.
        panelParams.topMargin = HEIGHT + BANNER_HEIGHT;
        addView(networkControllerViewLinearLayout, panelParams);
    }

    private void onShowAdConfigButtonPressed()
    {
        // Serialises the configuration with Gson on every press, so the dialog shows whichever
        // configuration is current at that moment, titled with its name.
        String json = new Gson().toJson(AdConfig.getCurrentConfiguration());
        new AlertDialog.Builder(context)
                .setMessage(json)
                .setTitle(AdConfig.getCurrentAdConfigurationName())
                .show();
    }

    @Override
    public void destroy()
    {
        // Drops any child views placed into the banner container; the container itself stays
        // attached to this view.
        bannerContainerRelativeLayout.removeAllViews();

        destroyNetworkControllerViewLinearLayout();
    }

    private void destroyNetworkControllerViewLinearLayout()
    {

    }
}
