/*
 * Bundles an analytics event with optional parameters so both travel together in a Parcel.
 * writeToParcel writes the event and then the params. The parcel constructor reads them back in
 * that same order, each with its own class's loader.
 */
package com.renvifen.core.util.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.Nullable;

public class FireableAnalyticsEvent implements Parcelable {

    private static final String TAG = FireableAnalyticsEvent.class.getCanonicalName();

    private AnalyticsEvent event;
    private Params params;

    public FireableAnalyticsEvent(AnalyticsEvent event, @Nullable Params params) {
        this.event = event;
        // params may be null; writeParcelable records a null marker for it and readParcelable
        // gives null back.
        this.params = params;
    }

    private FireableAnalyticsEvent(Parcel parcel) {
        this.event = parcel.readParcelable(AnalyticsEvent.class.getClassLoader());
        this.params = parcel.readParcelable(Params.class.getClassLoader());
    }

    public static Creator<FireableAnalyticsEvent> CREATOR = new Creator<FireableAnalyticsEvent>() {
        @Override
        public FireableAnalyticsEvent createFromParcel(Parcel parcel) {
            return new FireableAnalyticsEvent(parcel);
        }

        @Override
        public FireableAnalyticsEvent[] newArray(int size) {
            return new FireableAnalyticsEvent[size];
        }
    };

    public AnalyticsEvent getEvent() {
        return event;
    }

    public void setEvent(AnalyticsEvent event) {
        this.event = event;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(event, i);
        parcel.writeParcelable(params, i);
    }
}
