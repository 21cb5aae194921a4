/*
 * Describes one step of an ad's life as a client analytics event. The event's path is built from
 * the adapter name, the stage's sequence number, the stage name and an event label. Each Stage
 * carries a number for that path and a display color, and AdLogView uses both when it draws the
 * debug log. toDisplayString and toColor are what each log row shows.
 */
package com.renvifen.core.ads;

import android.graphics.Color;

import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.util.analytics.datasource.ClientEvent;

import java.util.Locale;

public class AdEvent extends ClientEvent {
    @SuppressWarnings("unused")
    private static final String TAG = AdEvent.class.getCanonicalName();

    /**
     * The different stages an ad event can belong to
     */
    public enum Stage {
        /**
         * Only stage with a negative sequence; it is drawn red, like AD_LOAD_FAILURE.
         */
        ERROR(-1),

        CONTROLLER_LOAD(0),
        CUSTOM_CLASS_LOAD_AD(1),
        CUSTOM_CLASS_CACHE_AD(2),
        AD_LOAD_SUCCESS(3),
        AD_LOAD_FAILURE(4),
        CONTROLLER_AD_LOAD_SUCCESS(5),
        CONTROLLER_AD_LOAD_FAILURE(6),
        CONTROLLER_SHOW(7),
        CUSTOM_CLASS_SHOW_AD(8),
        AD_SHOW(9),
        CONTROLLER_AD_SHOW(10),
        AD_CLICK(11),
        AD_DISMISS(12),
        CONTROLLER_AD_DISMISS(13),
        CUSTOM_CLASS_INVALIDATE_AD(14),

        /**
         * Network-level stages sit in the 50s, apart from the 0–14 per-ad steps.
         */
        NETWORK_INIT(50),
        NETWORK_LOAD(51),

        /**
         * Coarse stages spaced by hundreds; they and the network stages have no case in toColor,
         * so they fall to black.
         */
        INIT(100),
        LOAD(200),
        CACHE(300),
        SHOW(400),

        INVALIDATE(900),

        UNKNOWN(999),

        PROXY(1000);

        public final int sequence;

        private Stage(int sequence) {
            this.sequence = sequence;
        }

        /**
         * Lowercase with a fixed English locale, so AD_SHOW always prints as "ad_show" whatever
         * the device locale; the event path and the display string both rely on this form.
         */
        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }

        /**
         * Any stage with no case of its own, such as LOAD, NETWORK_INIT or UNKNOWN, is drawn
         * black.
         */
        public int toColor() {
            switch (this) {
                case ERROR:
                    return Color.RED;
                case CONTROLLER_LOAD:
                case CONTROLLER_AD_DISMISS:
                case CONTROLLER_AD_SHOW:
                case CONTROLLER_SHOW:
                    return Color.MAGENTA;
                case AD_LOAD_FAILURE:
                    return Color.RED;
                case AD_LOAD_SUCCESS:
                case AD_CLICK:
                case AD_DISMISS:
                case AD_SHOW:
                    return Color.GREEN;
                case CUSTOM_CLASS_INVALIDATE_AD:
                case CUSTOM_CLASS_LOAD_AD:
                case CUSTOM_CLASS_CACHE_AD:
                case CUSTOM_CLASS_SHOW_AD:
                    return Color.BLUE;
                case CONTROLLER_AD_LOAD_SUCCESS:
                    // Darker green than plain Color.GREEN, which marks controller-level success
                    // apart from the ad's own AD_LOAD_SUCCESS.
                    return Color.rgb(0,128,0);
                case CONTROLLER_AD_LOAD_FAILURE:
                    return Color.rgb(128, 0, 0);
                case PROXY:
                    return Color.argb(255, 255, 127, 0);
                default:
                    return Color.BLACK;
            }
        }
    }

    private String event;
    private Stage stage;
    private String adapter;

    /**
     * The stage is formatted with %s, which calls toString; e.g. adapter "foo", AD_SHOW, event
     * "shown" gives the path "/oldads/foo/9/ad_show/shown".
     */
    public AdEvent(String adapter, Stage stage, String event, String message) {
        super(String.format(Locale.ENGLISH, "/oldads/%s/%d/%s/%s",
                adapter, stage.sequence, stage, event
        ), message);
        this.stage = stage;
        this.event = event;
        this.adapter = adapter;
    }

    public AdEvent(AdapterType adapter, Stage stage, String event, String message) {
        // String.valueOf turns a null AdapterType into the text "null" instead of throwing.
        this(String.valueOf(adapter), stage, event, message);
    }

    public String toDisplayString() {
        // e.g. "foo ad_show shown"; AdLogView puts the event's time in front of this.
        return String.format(Locale.ENGLISH, "%s %s %s", adapter, stage, event);
    }

    public int toColor() {
        return stage.toColor();
    }
    
    public interface Listener {
        void onSuccess();

        void onFailure();
    }

}
