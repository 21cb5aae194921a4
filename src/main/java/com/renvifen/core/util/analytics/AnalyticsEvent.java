/*
 * Names an analytics event and records, per backend, the name the event is sent under; it can also
 * be passed as a Parcelable. An event made by the public constructor starts with CYDERO mapped to
 * its default name. addRecipient adds or renames backends and returns the event for chaining.
 */
package com.renvifen.core.util.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent implements Parcelable {

    private static final String TAG = AnalyticsEvent.class.getCanonicalName();

    private String defaultName;
    private Map<AnalyticsRecipient, String> recipients = new HashMap<>();

    public AnalyticsEvent(String defaultName) {
        this.defaultName = defaultName;
        // Every event goes to CYDERO under its default name unless addRecipient replaces that
        // name.
        this.addRecipient(AnalyticsRecipient.CYDERO);
    }

    public AnalyticsEvent addRecipient(AnalyticsRecipient recipient, String eventName) {
        // A second call for the same recipient replaces its earlier name, since the map holds one
        // name per recipient.
        this.recipients.put(recipient, eventName);
        return this;
    }

    public AnalyticsEvent addRecipient(AnalyticsRecipient recipient) {
        return this.addRecipient(recipient, defaultName);
    }

    public Map<AnalyticsRecipient, String> getRecipients() {
        return recipients;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getImplicitCategory() {
        // The category is the text before the first underscore: "game_start" gives "game", and a
        // name with no underscore gives the whole name.
        String[] parts = defaultName.split("_");
        return parts[0];
    }

    /**
     * Reads the layout writeToParcel writes: the default name, an entry count, then an ordinal and
     * a name per entry. It does not add CYDERO itself, so the map holds exactly the parceled
     * entries.
     */
    private AnalyticsEvent(Parcel parcel) {
        defaultName = parcel.readString();
        int size = parcel.readInt();
        AnalyticsRecipient[] recipientValues = AnalyticsRecipient.values();
        String recipientName;
        int ordinal;
        for (int i = 0; i < size; i++) {
            ordinal = parcel.readInt();
            recipientName = parcel.readString();
            // Ordinals index AnalyticsRecipient.values(), so reordering the enum's constants
            // changes which backend a parceled entry maps to.
            recipients.put(recipientValues[ordinal], recipientName);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AnalyticsEvent)) {
            return false;
        }
        AnalyticsEvent rhs = (AnalyticsEvent) o;
        // Equality and hashCode use only defaultName, so two events with different recipient maps
        // compare equal.
        return rhs.defaultName != null && rhs.defaultName.equals(defaultName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(defaultName);
        int size = recipients.size();
        parcel.writeInt(size);
        if (size > 0) {
            for (Map.Entry<AnalyticsRecipient, String> entry : recipients.entrySet()) {
                parcel.writeInt(entry.getKey().ordinal());
                parcel.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int hashCode() {
        return defaultName != null ? defaultName.hashCode() : 0;
    }

    public static Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {

        @Override
        public AnalyticsEvent createFromParcel(Parcel parcel) {
            return new AnalyticsEvent(parcel);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

}
