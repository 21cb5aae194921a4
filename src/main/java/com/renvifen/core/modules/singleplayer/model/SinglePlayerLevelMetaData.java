/*
 * Gson target for level metadata, mapping the JSON keys Core_MainMenuImage and Core_BragImage onto
 * two image strings. Keys missing from the JSON leave the fields null.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"NonConstantStringShouldBeStringBuffer", "CanBeFinal", "FieldMayBeFinal"})
public class SinglePlayerLevelMetaData {

    private static final String TAG = SinglePlayerLevelMetaData.class.getCanonicalName();
    @SerializedName("Core_MainMenuImage")  protected String mainMenuImage;

    @SerializedName("Core_BragImage") protected String bragImage;

    public String getMainMenuImage() {
        return mainMenuImage;

    }

    public String getBragImage() {
        return bragImage;
    }

}
