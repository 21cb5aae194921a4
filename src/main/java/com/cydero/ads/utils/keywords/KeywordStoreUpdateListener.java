/*
 * Told the key whose value changed in a keyword store.
 */
package com.cydero.ads.utils.keywords;

public interface KeywordStoreUpdateListener {
    void onKeywordStoreUpdate(String key);
}
