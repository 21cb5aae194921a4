/*
 * Holds one dice player's user ID, name, score and two picture URLs, and converts them to and from
 * a JSON object with capitalized keys. Parsing and generation errors are logged rather than
 * thrown, so both directions always return an object.
 */
package com.renvifen.core.modules.home.api.v2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DicePlayerInfo {

    private static final String TAG = "com.renvifen.dice.DicePlayerInfo";

    private long userId;
    private String name;
    private int score;
    private String pictureUrlSmall;
    private String pictureUrlMedium;

    /**
     * UserId, Name and Score are read in that order with throwing getters, so a missing or
     * mistyped key stops parsing there: later fields, including the pictures, stay at their
     * defaults and the partly filled object is still returned. The picture URLs use optString,
     * which does not throw when a key is absent.
     */
    public static DicePlayerInfo fromJSON(JSONObject json) {
        DicePlayerInfo dicePlayerInfo = new DicePlayerInfo();
        try {
            dicePlayerInfo.setUserId(json.getLong("UserId"));
            dicePlayerInfo.setName(json.getString("Name"));
            dicePlayerInfo.setScore(json.getInt("Score"));
            dicePlayerInfo.setPictureUrlSmall(json.optString("PictureUrlSmall"));
            dicePlayerInfo.setPictureUrlMedium(json.optString("PictureUrlMedium"));
        } catch (JSONException e) {
            Log.e(TAG, "Invalid JSON when parsing DicePlayerInfo", e);
        }
        return dicePlayerInfo;
    }

    /**
     * Writes the same keys that fromJSON reads, so a round trip keeps all five fields; on an
     * exception the object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject dpi = new JSONObject();
        try {
            dpi.put("UserId", userId);
            dpi.put("Name", name);
            dpi.put("Score", score);
            dpi.put("PictureUrlSmall", pictureUrlSmall);
            dpi.put("PictureUrlMedium", pictureUrlMedium);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid DicePlayerInfo when generating JSON", e);
        }
        return dpi;
    }

    @Override
    public String toString() {
        // Goes through toJSON, so any generation error is logged here too.
        return toJSON().toString();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public void setPictureUrlSmall(String pictureUrlSmall) {
        this.pictureUrlSmall = pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }
}
