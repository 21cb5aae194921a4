/*
 * Carries the server's reply to a game fetch: the game, its messages, the users by id, unread
 * count, inventory and add-ons. The add-ons map is transient, so Java serialization moves it as
 * the JSON string jsonAddons, filled in writeObject and parsed back in readObject.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.util.serialization.RestoreJsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGetResponse implements Serializable {
    private Game game;
    /**
     * Starts as an empty list rather than null.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    private HashMap<Long, User> users;
    private String jsonAddons;
    private transient Map<String, JsonElement> addons;
    private int unreadMessageCount;
    private List<InventoryLineItem> inventory;

    public Game getGame() {
        return game;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public HashMap<Long, User> getUsers() {
        return users;
    }

    public Map<String, JsonElement> getAddons() {
        return addons;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // With no stored JSON, addons stays null.
        if (jsonAddons != null) {
            TypeToken<HashMap<String, JsonElement>> token = new TypeToken<HashMap<String, JsonElement>>() {
            };
            Gson gson = new GsonBuilder().create();
            addons = gson.fromJson(jsonAddons, token.getType());
            // Each parsed entry passes through FP.applyCosliceMorphism with a RestoreJsonElement,
            // and that result replaces the map Gson built.
            addons = FP.applyCosliceMorphism(new RestoreJsonElement(), addons);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Gson gson = new GsonBuilder().create();
        // A null map leaves jsonAddons unchanged instead of writing it as null.
        if (addons != null) {
            jsonAddons = gson.toJson(addons);
        }
        out.defaultWriteObject();
    }
}
