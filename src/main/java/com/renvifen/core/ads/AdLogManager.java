/*
 * Keeps an in-memory log of AdEvents for each ad type, banner and interstitial, and shows those
 * logs in a shared on-screen AdLogView. Events are only stored when Config.DEBUG is set. After
 * each add or clear, AdLogView's static adapters are told to refresh. The overlay is attached to a
 * RelativeLayout, either from a small corner button or, in test or debug mode, from a shake of the
 * device. hideAdLogView removes it from the layout passed to the most recent showAdLogView.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.seismic.ShakeDetector;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Config;

import java.lang.ref.WeakReference;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdLogManager {

    private static final String AD_LOG_BUTTON_TAG = "AD_LOG_BUTTON_TAG";
    private static final String AD_LOG_LIST_TAG = "AD_LOG_LIST_TAG";

    /**
     * One manager per Type, created lazily by getInstance the first time that type is requested.
     */
    private static HashMap<Type, AdLogManager> managers = new HashMap<Type, AdLogManager>();

    /**
     * 24-hour clock, e.g. 15:07:45.
     */
    public static final Format FORMATTER = new SimpleDateFormat("HH:mm:ss");

    public static enum Type {
        BANNER, INTERSTITIAL
    }

    /**
     * Held weakly so the manager, which lives in a static map, never keeps a list view or adapter
     * alive; get() returns null once either is gone.
     */
    private WeakReference<ListView> adLogListView = new WeakReference<ListView>(null);
    private WeakReference<ArrayAdapter<AdEvent>> adLogAdapter = new WeakReference<ArrayAdapter<AdEvent>>(null);
    private ArrayList<AdEvent> adLogArrayList = new ArrayList<AdEvent>();

    /**
     * One overlay shared by both types and by all activities; it is built with the context of the
     * first caller.
     */
    private static AdLogView adLogView = null;
    /**
     * The layout given to the last showAdLogView call; hideAdLogView removes the overlay from it.
     */
    private static RelativeLayout homeLayout = null;

    public static AdLogManager getInstance(Type type) {
        AdLogManager manager = managers.get(type);
        if (manager == null) {
            manager = new AdLogManager();
            managers.put(type, manager);
        }
        return manager;
    }

    /**
     * Lazily builds the single AdLogView; later contexts are ignored once it exists.
     */
    synchronized private static AdLogView getAdLogView(Context context) {
        if (adLogView == null) {
            adLogView = new AdLogView(context);
        }
        return adLogView;
    }

    /**
     * Any earlier button with the same tag is removed first, so repeated calls leave exactly one
     * button in the layout.
     */
    public void showButton(final Activity activity, final RelativeLayout homeLayout) {
        RelativeLayout root = homeLayout;

        // first, remove the button if it was already shown
        View existingAdLogButton = root.findViewWithTag(AD_LOG_BUTTON_TAG);
        root.removeView(existingAdLogButton);

        // create the button
        ImageView adLogFAB = new ImageView(activity);
        adLogFAB.setTag(AD_LOG_BUTTON_TAG);
        adLogFAB.setImageResource(R.drawable.arrow_up);

        // These constructor sizes are in pixels, so the button is 60×60 px in the bottom-right
        // corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(60, 60);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adLogFAB.setLayoutParams(layoutParams);

        adLogFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdLogView(activity, homeLayout);
            }
        });

        root.addView(adLogFAB);
    }

    /**
     * Returns before storing when Config.DEBUG is false, so non-debug builds keep no log.
     */
    public synchronized void add(AdEvent event) {
        if (!Config.DEBUG) {
            return;
        }
        adLogArrayList.add(event);

        if (adLogAdapter.get() != null) {
            ListView listView = adLogListView.get();
            if (listView != null) {
                // The refresh is posted to the list view's own thread, while the direct
                // updateAdapter call below runs on the caller's thread.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(adLogAdapter != null) {
                            ArrayAdapter<AdEvent> adapter = adLogAdapter.get();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        AdLogView.updateAdapter();
    }

    /**
     * Empties the list in place; the adapters wrap this same list, so they see it empty after
     * updateAdapter.
     */
    public synchronized void clearLogs() {
        adLogArrayList.clear();
        AdLogView.updateAdapter();
    }

    /**
     * Does nothing unless test mode or DEBUG is on. Each call starts a new ShakeDetector bound to
     * this activity's layout, and a shake opens the overlay there.
     */
    public static void registerShakeDetection(final Activity activity, final RelativeLayout layout) {
        if (Config.isTestMode() || Config.DEBUG) {
            SensorManager sensorManager = (SensorManager) Application.getContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                ShakeDetector sd = new ShakeDetector(new ShakeDetector.Listener() {
                    @Override
                    public void hearShake() {
                        showAdLogView(activity, layout);
                    }
                });
                sd.start(sensorManager);
            }
        }
    }

    public static List<AdEvent> getAdEventsForType(Type type) {
        // Returns the live list, not a copy, so AdLogView's adapters see every later add and
        // clear.
        return AdLogManager.getInstance(type).adLogArrayList;
    }

    public static void showAdLogView(Activity activity, RelativeLayout layout) {
        AdLogView adLogView = getAdLogView(activity);
        homeLayout = layout;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // A view that already has a parent cannot be added again, so it is detached first from
        // whichever layout holds it, this one or an earlier activity's. This also keeps it on top
        // of the layout's children.
        if (adLogView.getParent() != null) {
            ((ViewGroup) adLogView.getParent()).removeView(adLogView);
        }
        layout.addView(adLogView, layoutParams);
    }

    /**
     * Must follow showAdLogView, since homeLayout starts null.
     */
    public static void hideAdLogView() {
        homeLayout.removeView(adLogView);
    }
    
    /**
     * Always logs under INTERSTITIAL with stage NETWORK_LOAD and an empty message, whatever kind
     * of class is named.
     */
    public static void logNetworkLoad(String className) {
        AdEvent event = new AdEvent(className, AdEvent.Stage.NETWORK_LOAD, "network load", "");
        AdLogManager.getInstance(Type.INTERSTITIAL).add(event);

    }
}
