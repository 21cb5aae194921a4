/*
 * A full-screen, half-transparent debug panel that lists logged ad events for either banners or
 * interstitials. Its buttons close it, clear both logs, open the ad config dialog, and trigger a
 * banner reload or an interstitial load, cache or show through CyderoClient. The constructor
 * builds the views, binds adapters to AdLogManager's live event lists, wires the clicks and then
 * opens the banner tab. The list views and adapters are static, so AdLogManager can refresh them
 * through updateAdapter without holding the view; each new instance replaces them. Only one list
 * and its control row are visible at a time.
 */
package com.renvifen.core.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.ads.config.AdConfig;

import java.util.List;

public class AdLogView extends LinearLayout {

    //ui
    TextView logTitleTextView;
    LinearLayout topButtonsLinearLayout;
    Button closeButton;
    Button showAdConfigurationButton;
    Button bannerLogButton;
    Button interstitialLogButton;
    Button clearLogsButton;
    /**
     * Static so that updateAdapter can reach them; building another AdLogView overwrites both.
     */
    static ListView bannerLogListView;
    static ListView interstitialLogListView;
    LinearLayout bannerControlButtonsLinearLayout;
    Button bannerConfigButton;
    Button reloadBannerButton;
    LinearLayout interstitialControlButtonsLinearLayout;
    Button interstitialConfigButton;
    Button loadInterstitialButton;
    Button cacheInterstitialButton;
    Button showInterstitialButton;

    //logic
    final String closeButtonText = "Close";
    final String bannerLogButtonText = "Banners";
    final String interstitialLogButtonText = "Interstitials";
    final String clearLogsButtonText = "Clear";
    final String showAdConfigurationString = "Show Ad Configuration";
    final String bannerAdsString = "Banner Ads";
    final String interstitialAdsString = "Interstitial Ads";

    final String bannerConfigButtonText = "Config";
    final String reloadBannerButtonText = "Reload";
    final String interstitialConfigButtonText = "Config";
    final String loadInterstitialButtonText = "Load";
    final String cacheInterstitialButtonText = "Cache";
    final String showInterstitialButtonText = "Show";

    /**
     * Flipped by the two Config buttons and reset to false whenever a tab is switched.
     */
    boolean interstitialConfigVisible = false;
    boolean bannerConfigVisible = false;

    /**
     * Null until the first AdLogView is built, which is why updateAdapter checks them before use.
     */
    static ArrayAdapter bannerLogAdapter;
    static ArrayAdapter interstitialLogAdapter;

    /**
     * layoutContent must run first, because setupListAdapters and setOnClickListeners use the
     * views it creates; showBannerLogs then picks the starting tab.
     */
    public AdLogView(Context context) {
        super(context);
        layoutContent(context);
        setupListAdapters(context);
        setOnClickListeners(context);
        showBannerLogs();
    }

    // draw everything apart from the list adapters
    void layoutContent(Context context) {

        // top level setup
        this.setOrientation(VERTICAL);
        // Alpha 128 of 255 gives roughly half-transparent black over the host screen.
        this.setBackgroundColor(Color.argb(128, 0, 0, 0));

        // top buttons layout
        topButtonsLinearLayout = new LinearLayout(context);
        topButtonsLinearLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams topButtonsLinearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // top buttons layout -> close button
        closeButton = new Button(context);
        closeButton.setText(closeButtonText);
        closeButton.setTextSize(12);
        // Zero width with weight 1, so the four top buttons split the row into equal widths.
        LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        topButtonsLinearLayout.addView(closeButton, closeButtonLayoutParams);

        // top buttons layout -> show banner logs button
        bannerLogButton = new Button(context);
        bannerLogButton.setText(bannerLogButtonText);
        bannerLogButton.setTextSize(12);
        LinearLayout.LayoutParams bannerLogButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        topButtonsLinearLayout.addView(bannerLogButton, bannerLogButtonLayoutParams);

        // top buttons layout -> show interstitial log button
        interstitialLogButton = new Button(context);
        interstitialLogButton.setText(interstitialLogButtonText);
        interstitialLogButton.setTextSize(12);
        LinearLayout.LayoutParams interstitialLogButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        topButtonsLinearLayout.addView(interstitialLogButton, interstitialLogButtonLayoutParams);

        // top buttons layout -> clear logs button
        clearLogsButton = new Button(context);
        clearLogsButton.setText(clearLogsButtonText);
        clearLogsButton.setTextSize(12);
        LinearLayout.LayoutParams clearLogsButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        topButtonsLinearLayout.addView(clearLogsButton, clearLogsButtonLayoutParams);

        // add top buttons to ad log view
        this.addView(topButtonsLinearLayout, topButtonsLinearLayoutLayoutParams);

        // show ad configuration button
        showAdConfigurationButton = new Button(context);
        showAdConfigurationButton.setText(showAdConfigurationString);
        showAdConfigurationButton.setTextSize(12);
        LinearLayout.LayoutParams showAdConfigurationButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(showAdConfigurationButton, showAdConfigurationButtonLayoutParams);

        // -- title
        logTitleTextView = new TextView(context);
        logTitleTextView.setGravity(4);
        logTitleTextView.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams logTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(logTitleTextView, logTitleLayoutParams);

        // -- banner logs listview
        bannerLogListView = new ListView(context);
        // Zero height with weight 1 lets the list take the leftover vertical space; the other list
        // is GONE, so it takes none.
        LinearLayout.LayoutParams bannerLogListViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        this.addView(bannerLogListView, bannerLogListViewLayoutParams);

        // -- interstitial logs listview
        interstitialLogListView = new ListView(context);
        LinearLayout.LayoutParams interstitialLogLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        this.addView(interstitialLogListView, interstitialLogLayoutParams);

        // -- banner log controls layout
        bannerControlButtonsLinearLayout = new LinearLayout(context);
        bannerControlButtonsLinearLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams bannerConfigHolderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // banner log controls layout -> banner config button
        bannerConfigButton = new Button(context);
        bannerConfigButton.setText(bannerConfigButtonText);
        // Unlike the top row, these start at their content width and weight 1 only shares out the
        // extra space, so the two buttons need not be equal.
        LinearLayout.LayoutParams bannerConfigButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        bannerControlButtonsLinearLayout.addView(bannerConfigButton, bannerConfigButtonLayoutParams);

        // banner log controls layout -> reload banner button
        reloadBannerButton = new Button(context);
        reloadBannerButton.setText(reloadBannerButtonText);
        LinearLayout.LayoutParams reloadBannerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        bannerControlButtonsLinearLayout.addView(reloadBannerButton, reloadBannerLayoutParams);

        // add banner controls to the screen
        this.addView(bannerControlButtonsLinearLayout, bannerConfigHolderLayoutParams);

        // -- interstitial log controls layout
        interstitialControlButtonsLinearLayout = new LinearLayout(context);
        interstitialControlButtonsLinearLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams interstitialConfigHolderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // interstitial log controls layout -> config button
        interstitialConfigButton = new Button(context);
        interstitialConfigButton.setText(interstitialConfigButtonText);
        // Back to zero width with weight 1, so the four interstitial controls are equal in width.
        LinearLayout.LayoutParams interstitialConfigButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        interstitialControlButtonsLinearLayout.addView(interstitialConfigButton, interstitialConfigButtonLayoutParams);

        // interstitial log controls layout -> load button
        loadInterstitialButton = new Button(context);
        loadInterstitialButton.setText(loadInterstitialButtonText);
        LinearLayout.LayoutParams loadInterstitialButtonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        interstitialControlButtonsLinearLayout.addView(loadInterstitialButton, loadInterstitialButtonLayoutParams);

        // interstitial log controls layout -> cache button
        cacheInterstitialButton = new Button(context);
        cacheInterstitialButton.setText(cacheInterstitialButtonText);
        LinearLayout.LayoutParams cacheInterstitialLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        interstitialControlButtonsLinearLayout.addView(cacheInterstitialButton, cacheInterstitialLayoutParams);

        // interstitial log controls layout -> show button
        showInterstitialButton = new Button(context);
        showInterstitialButton.setText(showInterstitialButtonText);
        LinearLayout.LayoutParams showInterstitialLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        interstitialControlButtonsLinearLayout.addView(showInterstitialButton, showInterstitialLayoutParams);

        // add control buttons to main screen
        this.addView(interstitialControlButtonsLinearLayout, interstitialConfigHolderLayoutParams);

        // add padding between list layout and bottom of screen
        View paddingView = new View(context);
        // A blank strip 100 pixels tall keeps the control rows off the bottom edge of the screen.
        LayoutParams paddingViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        this.addView(paddingView, paddingViewLayoutParams);
    }

    /**
     * Both adapters wrap the lists from AdLogManager directly, not copies, so new events show up
     * once notifyDataSetChanged runs.
     */
    void setupListAdapters(final Context context) {
        List<AdEvent> bannerAdEvents = AdLogManager.getAdEventsForType(AdLogManager.Type.BANNER);
        bannerLogAdapter = new ArrayAdapter<AdEvent>(context, R.layout.black_list_item, bannerAdEvents) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused when given; otherwise black_list_item is inflated, and
                // its root must be a TextView for the cast to hold.
                TextView text = (TextView) view;
                if (text == null) {
                    LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    text = (TextView) inflator.inflate(R.layout.black_list_item, null);
                }
                AdEvent adEvent = getItem(position);
                // The event's date is formatted on a 24-hour clock, e.g. "15:07:45: foo ad_show
                // shown".
                String message = AdLogManager.FORMATTER.format(adEvent.getDate()) + ": " + adEvent.toDisplayString();
                int color = adEvent.toColor();
                text.setText(message);
                text.setTextColor(color);
                text.setTextSize(16);
                // Gray shadow of radius 2, offset 2 pixels upward, behind the bold colored text.
                text.setShadowLayer(2, 0, -2, Color.GRAY);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                return text;
            }
        };
        bannerLogListView.setAdapter(bannerLogAdapter);
        List<AdEvent> interstitialAdEvents = AdLogManager.getAdEventsForType(AdLogManager.Type.INTERSTITIAL);
        // Same row rendering as the banner list, but over the interstitial log.
        interstitialLogAdapter = new ArrayAdapter<AdEvent>(context, R.layout.black_list_item, interstitialAdEvents) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                TextView text = (TextView) view;
                if (text == null) {
                    LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    text = (TextView) inflator.inflate(R.layout.black_list_item, null);
                }
                AdEvent adEvent = getItem(position);
                String message = AdLogManager.FORMATTER.format(adEvent.getDate()) + ": " + adEvent.toDisplayString();
                int color = adEvent.toColor();
                text.setText(message);
                text.setTextColor(color);
                text.setTextSize(16);
                text.setShadowLayer(2, 0, -2, Color.GRAY);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                return text;
            }
        };
        interstitialLogListView.setAdapter(interstitialLogAdapter);
    }

    void setOnClickListeners(final Context context) {

        // close button
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the overlay from whichever layout showAdLogView last used; the view and
                // its logs are kept for the next show.
                AdLogManager.hideAdLogView();
            }
        });

        // banner logs button
        bannerLogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showBannerLogs();
            }
        });

        // interstitial logs button
        interstitialLogButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showInterstitialLogs();
            }
        });

        // clear logs button
        clearLogsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears both banner and interstitial logs, whichever tab is open.
                clearLogs();
            }
        });

        // show ad configuration button
        showAdConfigurationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog in the context the view was built with, which may be an earlier
                // activity than the one now showing it.
                AdConfig.showAdConfigDialogInContext(context);
            }
        });

        // show banner configuration button
        bannerConfigButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBannerConfig();
            }
        });

        // reload banner button
        reloadBannerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to CyderoClient; any events the reload produces reach this list
                // through AdLogManager.add.
                CyderoClient.loadBannerAd();
            }
        });

        // show interstitial configuration button
        interstitialConfigButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleInterstitialConfig();
            }
        });

        // load interstitial button
        loadInterstitialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CyderoClient.loadInterstitialAd();
            }
        });

        // cache interstitial button
        cacheInterstitialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load, cache and show buttons each call CyderoClient directly, in whatever
                // order they are tapped.
                CyderoClient.latePrecacheInterstitialAd();
            }
        });

        // show interstitial button
        showInterstitialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CyderoClient.showInterstitialAd();
            }
        });
    }

    /**
     * Shows the banner list and its control row, hides the interstitial ones, and resets both
     * config flags.
     */
    void showBannerLogs() {
        logTitleTextView.setText(bannerAdsString);
        interstitialConfigVisible = false;
        bannerConfigVisible = false;

        // lists
        bannerLogListView.setVisibility(VISIBLE);
        interstitialLogListView.setVisibility(GONE);

        // controls
        bannerControlButtonsLinearLayout.setVisibility(VISIBLE);
        interstitialControlButtonsLinearLayout.setVisibility(GONE);
    }

    /**
     * Mirror of showBannerLogs for the interstitial tab.
     */
    void showInterstitialLogs() {
        logTitleTextView.setText(interstitialAdsString);
        interstitialConfigVisible = false;
        bannerConfigVisible = false;

        // lists
        bannerLogListView.setVisibility(GONE);
        interstitialLogListView.setVisibility(VISIBLE);

        // controls
        bannerControlButtonsLinearLayout.setVisibility(GONE);
        interstitialControlButtonsLinearLayout.setVisibility(VISIBLE);
    }

    void toggleInterstitialConfig() {
        interstitialConfigVisible = !interstitialConfigVisible;
    }

    void toggleBannerConfig() {
        bannerConfigVisible = !bannerConfigVisible;
    }

    void clearLogs() {
        AdLogManager.getInstance(AdLogManager.Type.BANNER).clearLogs();
        AdLogManager.getInstance(AdLogManager.Type.INTERSTITIAL).clearLogs();
    }

    /**
     * Static so that AdLogManager can call it with no instance. Each adapter and list is
     * null-checked because this may run before any AdLogView exists. Each non-empty list scrolls
     * to its last row so the newest event stays visible; e.g. with 5 rows it scrolls to position
     * 4.
     */
    static void updateAdapter() {
        if (bannerLogAdapter != null) bannerLogAdapter.notifyDataSetChanged();
        if (bannerLogListView != null && bannerLogListView.getCount() > 0) bannerLogListView.smoothScrollToPosition(bannerLogListView.getCount() - 1);
        if (interstitialLogAdapter != null) interstitialLogAdapter.notifyDataSetChanged();
        if (interstitialLogListView != null && interstitialLogListView.getCount() > 0) interstitialLogListView.smoothScrollToPosition(interstitialLogListView.getCount() - 1);
    }
}
