/*
 * Builds a debug panel for interstitial ads: a row of four buttons (NETWORK, LOAD, CACHE and SHOW)
 * with a hidden panel below it that holds a CONFIG button. LOAD, CACHE and SHOW forward to
 * CyderoClient, and NETWORK toggles the panel through one boolean flag. CONFIG shows the current
 * ad configuration as JSON in a dialog. The panel must exist before the constructor first applies
 * its visibility.
 */
package com.renvifen.core.ads.log.interstitial;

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

public class InterstitialAdLogEventCategoryView extends LogEventCategoryView
{
    private static final String TAG = InterstitialAdLogEventCategoryView.class.getCanonicalName();

    /**
     * Height of the button row and of the CONFIG button, converted to pixels once when the class
     * loads; it is also the panel's top offset.
     */
    private static final int HEIGHT = Utils.pixelsFromDp(25);
    private Context context;

    private TextView networkButton;
    private TextView loadAdButton;
    private TextView cacheAdButton;
    private TextView showAdButton;
    private TextView showAdConfigButton;

    /**
     * False at start, so the panel stays hidden until the first NETWORK press;
     * onNetworkButtonPressed is the only place that flips it.
     */
    private boolean isNetworkControllerViewLinearLayoutVisible = false;
    private LinearLayout networkControllerViewLinearLayout;

    public InterstitialAdLogEventCategoryView(Context context)
    {
        super(context);

        this.context = context;

        addButtons();
        addNetworkControllerViewLinearLayout();

        // Do this after calling addNetworkControllerViewLinearLayout.
        setNetworkControllerViewlinearLayoutVisibility();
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
        // All four buttons use zero width with weight 1, so each takes a quarter of the row.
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
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, HEIGHT, 1.0f);
        buttonLinearLayout.addView(loadAdButton, params1);

        cacheAdButton = makeButton("CACHE", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCacheAdButtonPressed();
            }
        });
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, HEIGHT, 1.0f);
        buttonLinearLayout.addView(cacheAdButton, params2);

        showAdButton = makeButton("SHOW", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShowAdButtonPressed();
            }
        });
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, HEIGHT, 1.0f);
        buttonLinearLayout.addView(showAdButton, params3);

        // The row spans the full width at HEIGHT and is placed at the top of this view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT);
        addView(buttonLinearLayout, params);
    }

    /**
     * Creates a centred text label with the harness item background and the given click handler;
     * every button here comes from it.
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
        // Flip, then reapply, so successive presses alternate between showing and hiding the
        // panel.
        isNetworkControllerViewLinearLayoutVisible = !isNetworkControllerViewLinearLayoutVisible;
        setNetworkControllerViewlinearLayoutVisibility();
    }

    private void setNetworkControllerViewlinearLayoutVisibility()
    {
        // GONE rather than INVISIBLE, so the hidden panel takes up no layout space.
        networkControllerViewLinearLayout.setVisibility(isNetworkControllerViewLinearLayoutVisible ? View.VISIBLE : View.GONE);
        invalidate();
    }

    /**
     * LOAD, CACHE and SHOW each call one CyderoClient method directly. This view keeps no ad
     * state, so the buttons can be pressed in any order.
     */
    private void onLoadAdButtonPressed()
    {
        CyderoClient.loadInterstitialAd();
    }

    private void onCacheAdButtonPressed()
    {
        CyderoClient.latePrecacheInterstitialAd();
    }

    private void onShowAdButtonPressed()
    {
        CyderoClient.showInterstitialAd();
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

        // Place the panel directly below the button row.
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only HEIGHT is needed because this view has no banner container between the row and the
        // panel, unlike the banner view.
        panelParams.topMargin = HEIGHT;
        addView(networkControllerViewLinearLayout, panelParams);
    }

    private void onShowAdConfigButtonPressed()
    {
        // Builds the JSON fresh from AdConfig.getCurrentConfiguration on each press and titles the
        // dialog with the current configuration's name.
        String json = new Gson().toJson(AdConfig.getCurrentConfiguration());
        new AlertDialog.Builder(context)
                .setMessage(json)
                .setTitle(AdConfig.getCurrentAdConfigurationName())
                .show();
    }

    @Override
    public void destroy()
    {
        destroyNetworkControllerViewLinearLayout();
    }

    private void destroyNetworkControllerViewLinearLayout()
    {

    }
}
