/*
 * Level model for single-player play, with its name, content URL, status, entry costs, awards and
 * free-form JSON metadata. Equality and hashing use only the id, so copies made by fromLevel
 * compare equal to their source. Java serialization cannot carry the metadata field directly
 * because it is transient. writeObject therefore copies it into the jsonMetadata string first, and
 * readObject parses it back after the default fields are restored.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.CommodityDebit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

@SuppressWarnings("MethodOnlyUsedFromInnerClass")
public class Level implements Serializable, Cloneable {

    private static final String LEVEL_PREFIX = "Level";
    private static final String TAG = Level.class.getCanonicalName();
    @Expose private int id;

    @Expose private String name;
    @Expose private String contentUrl;
    @Expose private LevelStatus status;
    @Expose private List<CommodityDebit> entryCosts;
    @Expose private List<InventoryLineItem> awards;
    /**
     * Left out of Java serialization; the metadata crosses a serialize/deserialize round trip only
     * as the jsonMetadata string.
     */
    @Expose private transient JsonElement metadata;
    @Expose private int statusVersion;
    /**
     * Filled only by writeObject from metadata, and read back only by readObject.
     */
    private String jsonMetadata;


    /**
     * Clones a level. Falls back to the given instance if cloning is not supported.
     * @param l Level to clone
     * @return clone of level
     */
    public static Level fromLevel(Level l) {
        try {
            // Object.clone gives a shallow copy, so the entryCosts and awards lists and the
            // metadata element are shared with the source level.
            return (Level) l.clone();
        } catch (CloneNotSupportedException e) {
            return l;
        }
    }

    @Override
    public boolean equals(Object l) {
        // Only the id is compared, so two levels with id 7 are equal even if their status or
        // statusVersion differ.
        return l != null && l instanceof Level && ((Level) l).id == id;
    }

    /**
     * gets the blob key for storing a local game
     *
     * @return the blob key
     */
    public String getBlobKey() {
        // For id 12 the key is "Level-12"; SinglePlayerGame.getBlobKey reuses this, so a game is
        // stored under its level's key.
        return LEVEL_PREFIX + "-" + id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public LevelStatus getStatus() {
        return status;
    }

    public List<CommodityDebit> getEntryCosts() {
        return entryCosts;
    }

    public List<InventoryLineItem> getAwards() {
        return awards;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Gets the metadata for this level
     * @return the raw metadata JsonElement
     */
    public JsonElement getMetadata() {
        return metadata;
    }

    public <T> T getMetadataAs(Class<T> clazz) {
        // Parses the raw metadata tree into the caller's class; if metadata is null, Gson returns
        // null.
        return JsonParser.getDeserializingInstance().fromJson(getMetadata(), clazz);
    }

    public void setStatus(LevelStatus statusRaw) {
        status = statusRaw;
    }

    public int getStatusVersion() {
        return statusVersion;
    }

    @SuppressWarnings({"FeatureEnvy", "UseOfObsoleteCollectionType"})
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // The default fields must be read first, because only then is jsonMetadata populated for
        // parsing.
        ois.defaultReadObject();

        if (jsonMetadata != null) {
            metadata = new GsonBuilder().create().fromJson(jsonMetadata, JsonElement.class);
        }
    }

    @SuppressWarnings({"FeatureEnvy", "UseOfObsoleteCollectionType"})
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Must run before defaultWriteObject so the string is written with the other fields; a
        // null metadata leaves jsonMetadata as it was.
        if (metadata != null) {
            jsonMetadata = new GsonBuilder().create().toJson(metadata);
        }

        oos.defaultWriteObject();
    }

    @Override public int hashCode() {
        // Only the id, which equals compares.
        return id;
    }
}
