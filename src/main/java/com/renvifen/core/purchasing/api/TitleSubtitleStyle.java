/*
 * Holds title and subtitle styling either as two Android CharacterStyle spans or as two nested
 * TitleSubtitleStyle objects, which lets styles nest; the getters return whatever the chosen
 * constructor stored.
 */
package com.renvifen.core.purchasing.api;

import android.text.style.CharacterStyle;

public class TitleSubtitleStyle {
    private static final String TAG = TitleSubtitleStyle.class.getCanonicalName();

    private CharacterStyle titleStyle;
    private CharacterStyle subtitleStyle;

    private TitleSubtitleStyle title;
    private TitleSubtitleStyle subtitle;

    public TitleSubtitleStyle(CharacterStyle titleStyle, CharacterStyle subtitleStyle) {
        this.titleStyle = titleStyle;
        this.subtitleStyle = subtitleStyle;
    }

    /**
     * Sets only the nested pair and leaves both CharacterStyle fields null, while the other
     * constructor leaves these two null instead, so callers must check which pair is present.
     */
    public TitleSubtitleStyle(TitleSubtitleStyle title, TitleSubtitleStyle subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public CharacterStyle getTitleStyle() {
        return titleStyle;
    }

    public CharacterStyle getSubtitleStyle() {
        return subtitleStyle;
    }

    public TitleSubtitleStyle getTitle() {
        return title;
    }

    public TitleSubtitleStyle getSubtitle() {
        return subtitle;
    }

}
