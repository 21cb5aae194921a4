/*
 * Map node in the single-player world: it can hold nested maps and levels, unlock requirements,
 * awards, a commodity id, a type string and JSON metadata. Its status can be read and set, as can
 * its content URL and commodity id. The metadata is transient and survives Java serialization by
 * being written to and parsed from the jsonMetadata string, the same way Level does.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class Map implements Serializable {

    private static final String TAG = Map.class.getCanonicalName();
    @Expose private int id;
    @Expose private String name;
    @Expose private String contentUrl;
    @Expose private MapStatus status;
    /**
     * A map can contain child maps, so the data forms a tree, with levels hanging off any node.
     */
    @Expose private List<Map> maps;
    @Expose private List<Level> levels;
    @Expose private int commodityId;
    @Expose private String type;
    @Expose private List<MapUnlockRequirement> unlockRequirements;
    @Expose private List<InventoryLineItem> awards;
    /**
     * Transient, so Java serialization carries it only through jsonMetadata; this class has no
     * getter for it.
     */
    @Expose private transient JsonElement metadata;
    private String jsonMetadata;

    public List<Map> getMaps() {
        return maps;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setStatus(MapStatus status) {
        this.status = status;
    }

    public MapStatus getStatus() {
        return status;
    }

    @SuppressWarnings({"FeatureEnvy", "UseOfObsoleteCollectionType"})

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Default fields come first so jsonMetadata is available to parse back into a tree.
        ois.defaultReadObject();

        if (jsonMetadata != null) {
            metadata = new GsonBuilder().create().fromJson(jsonMetadata, JsonElement.class);
        }
    }

    @SuppressWarnings({"FeatureEnvy", "UseOfObsoleteCollectionType"})
    private void writeObject(ObjectOutputStream oos) throws IOException {
        if (metadata != null) {
            // The string is set before defaultWriteObject so it is serialized; a null metadata
            // leaves the string unchanged.
            jsonMetadata = new GsonBuilder().create().toJson(metadata);
        }

        oos.defaultWriteObject();
    }

}
