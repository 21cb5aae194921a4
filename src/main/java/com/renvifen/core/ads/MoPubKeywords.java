/*
 * Builds MoPub targeting keywords as comma-separated entries: a device tag on Kindle, the Facebook
 * attribution keyword when one exists, and the bundle name with the app version.
 */
package com.renvifen.core.ads;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.util.Config;

import java.util.ArrayList;

public class MoPubKeywords {
    public MoPubKeywords() {
        if (Config.isKindle()) {
            add("device", "kindlefire");
        }
        addFacebook();
        addVersion();
    }

    public void add(String k, String v) {
        // Stores the entry as key:value, so add("device", "kindlefire") gives device:kindlefire.
        keywords.add(k + ":" + v);
    }

    @Override
    public String toString() {
        return StringUtils.join(keywords, ",");
    }

    private void addFacebook() {
        String fbAttrId = FacebookProvider.getFacebookAttributionKeyword();
        if (fbAttrId != null) {
            // Added as given, with no key prefix.
            keywords.add(fbAttrId);
        }
    }

    private void addVersion() {
        add("version", Config.BUNDLE.name() + " " + Config.VERSION);
    }

    /**
     * Field initializers run before the constructor body, so the list exists when the constructor
     * calls add.
     */
    private ArrayList<String> keywords = new ArrayList<String>();
}
