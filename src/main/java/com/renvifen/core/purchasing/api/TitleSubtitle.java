/*
 * Holds a display title and subtitle, where each part is either styled text or another nested
 * instance, so chains of lines can be built. getText flattens the tree recursively: nested pairs
 * are always joined with a space, and only the top pair follows the caller's line choice. Styling,
 * prefixing and upper-casing likewise step into the nested part when a text part is absent.
 * titleSubtitleFromStringCollection builds a chain down the subtitle side, and getTitleList reads
 * that chain back.
 */
package com.renvifen.core.purchasing.api;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/*
* This class creates a title and subtitle in the form of a spannablestringbuilder OR a TitleSubtitle in order to allow nesting.
*/
public class TitleSubtitle {
    public SpannableStringBuilder title;
    public SpannableStringBuilder subtitle;
    /**
     * The constructors set at most one form of each part. getText checks the nested form first,
     * while the mutating methods check the text form first.
     */
    private TitleSubtitle titleNotString;
    private TitleSubtitle subtitleNotString;

    public static final int SINGLE_LINE = 1;
    public static final int DOUBLE_LINE = 2;

    /**
     * A null string leaves that part unset, so getText shows only the other part.
     */
    public TitleSubtitle(String title, String subtitle) {
        if (title != null) {
            this.title = new SpannableStringBuilder(title);
        }
        if (subtitle != null) {
            this.subtitle = new SpannableStringBuilder(subtitle);
        }
    }

    public TitleSubtitle(String title, TitleSubtitle subtitleNotString) {
        if (title != null) {
            this.title = new SpannableStringBuilder(title);
        }
        this.subtitleNotString = subtitleNotString;
    }

    public TitleSubtitle(TitleSubtitle titleNotString, String subtitle) {
        this.titleNotString = titleNotString;

        if (subtitle != null) {
            this.subtitle = new SpannableStringBuilder(subtitle);
        }
    }

    public TitleSubtitle(TitleSubtitle titleNotString, TitleSubtitle subtitleNotString) {
        this.titleNotString = titleNotString;
        this.subtitleNotString = subtitleNotString;
    }

    public TitleSubtitle(String title) {
        this.title = new SpannableStringBuilder(title);
    }

    // Allows you to set different styles for the title and subtitle.
    public TitleSubtitle applySpan(CharacterStyle titleSpan, CharacterStyle subtitleSpan) {
        return applySpan(new TitleSubtitleStyle(titleSpan, subtitleSpan));
    }

    // Allows you to set different styles for the title and subtitle.
    public TitleSubtitle applySpan(TitleSubtitleStyle titleSubtitleStyle) {
        // A null style leaves everything unchanged. For a nested part, the part's style is first
        // applied to both halves of the nested instance, and then the style's own nested title or
        // subtitle style is applied on top.
        if (titleSubtitleStyle == null) {
            return this;
        }
        if (title != null) {
            applySpanToString(titleSubtitleStyle.getTitleStyle(), title);
        } else {
            if (titleNotString != null) {
                titleNotString.applySpan(titleSubtitleStyle.getTitleStyle(), titleSubtitleStyle.getTitleStyle());
                titleNotString.applySpan(titleSubtitleStyle.getTitle());
            }
        }

        if (subtitle != null) {
            applySpanToString(titleSubtitleStyle.getSubtitleStyle(), subtitle);
        } else {
            if (subtitleNotString != null) {
                subtitleNotString.applySpan(titleSubtitleStyle.getSubtitleStyle(), titleSubtitleStyle.getSubtitleStyle());
                subtitleNotString.applySpan(titleSubtitleStyle.getSubtitle());
            }
        }

        return this;
    }

    // Applies the style over the whole builder.
    private void applySpanToString(CharacterStyle characterStyle, SpannableStringBuilder spannableStringBuilder) {
        if (characterStyle != null && spannableStringBuilder != null) {
            // CharacterStyle.wrap gives a fresh span object, so one style instance can be attached
            // to several builders. The span covers the whole current text, and the inclusive flags
            // let it stretch over text inserted at either end.
            spannableStringBuilder.setSpan(CharacterStyle.wrap(characterStyle), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    public CharSequence getText() {
        return getText(DOUBLE_LINE);
    }

    /**
     * Nested parts are always rendered with SINGLE_LINE, so only the top-level join follows
     * lineCount. Example: title "A" with a nested subtitle ("B", "C") gives A, a newline, then "B
     * C" by default, and "A B C" with SINGLE_LINE.
     */
    public CharSequence getText(int lineCount) {
        if (titleNotString != null && subtitleNotString != null) {
            return getCharSequence(lineCount, titleNotString.getText(SINGLE_LINE), subtitleNotString.getText(SINGLE_LINE));
        } else if (titleNotString != null) {
            return getCharSequence(lineCount, titleNotString.getText(SINGLE_LINE), subtitle);
        } else if (subtitleNotString != null) {
            return getCharSequence(lineCount, title, subtitleNotString.getText(SINGLE_LINE));
        } else {
            return getCharSequence(lineCount, title, subtitle);
        }
    }

    private CharSequence getCharSequence(int lineCount, CharSequence title, CharSequence subtitle) {
        // Any value other than SINGLE_LINE gives a newline. If only one part exists it is returned
        // alone, and with neither part the result is null.
        String centerCharacter = lineCount == SINGLE_LINE ? " " : "\n";
        if (title != null && subtitle != null) {
            return TextUtils.concat(title, centerCharacter, subtitle);
        } else if (title != null) {
            return title;
        } else {
            return subtitle;
        }
    }

    public boolean hasSubtitle() {
        return subtitle != null || subtitleNotString != null;
    }

    public TitleSubtitle prependToTitle(String s) {
        if (title != null) {
            title = new SpannableStringBuilder(s).append(title);
        } else {
            titleNotString.prependToTitle(s);
        }
        return this;
    }

    public TitleSubtitle prependToSubtitle(String s) {
        if (subtitle != null) {
            subtitle = new SpannableStringBuilder(s).append(subtitle);
        } else {
            // With no subtitle text, the prefix goes in front of the nested subtitle's title,
            // which is the first text that its getText shows.
            subtitleNotString.prependToTitle(s);
        }
        return this;
    }

    /**
     * Replaces each text in place instead of swapping builders. Where a text part is missing it
     * recurses into the nested part, so every part needs one of the two forms.
     */
    public TitleSubtitle toUppercase() {
        if (title != null) {
            String s = title.toString().toUpperCase();
            title.replace(0, title.length(), s);
        } else {
            titleNotString.toUppercase();
        }

        if (subtitle != null) {
            String s = subtitle.toString().toUpperCase();
            subtitle.replace(0, subtitle.length(), s);
        } else {
            subtitleNotString.toUppercase();
        }

        return this;
    }

    public String getTitleString() {
        if (title == null) {
            return null;
        }
        return title.toString();
    }

    public String getSubtitleString() {
        if (subtitle == null) {
            return null;
        }
        return subtitle.toString();
    }

    public TitleSubtitle getTitleTitleSubtitle() {
        return titleNotString;
    }

    public TitleSubtitle getSubtitleTitleSubtitle() {
        return subtitleNotString;
    }

    /**
     * Unlike getTitleString, which sees only the text form, this also flattens a nested title onto
     * one line and returns an empty string instead of null.
     */
    public String getTitleAsString() {
        if (title != null) {
            return title.toString();
        } else if (titleNotString != null) {
            return titleNotString.getText(SINGLE_LINE).toString();
        } else {
            return "";
        }
    }

    public String getSubtitleAsString() {
        if (subtitle != null) {
            return subtitle.toString();
        } else if (subtitleNotString != null) {
            return subtitleNotString.getText(SINGLE_LINE).toString();
        } else {
            return "";
        }
    }

    // Turns a collection of strings into nested TitleSubtitles: the first string becomes the top-level title, each following string the title of the nested subtitle
    public static TitleSubtitle titleSubtitleFromStringCollection(Collection<String> collection) {
        // Walks the strings from last to first, so each new instance wraps the previous one as its
        // subtitle. For a, b, c the steps are (c), then (b, (c)), then (a, (b, (c))). An empty
        // collection gives null.
        List<String> listList = new ArrayList<String>(collection);
        Collections.reverse(listList);
        TitleSubtitle ts = null;

        for (String string : listList) {
            ts = new TitleSubtitle(string, ts);
        }

        return ts;
    }

    // Returns the title strings of this and its nested subtitles, top level first
    @NotNull
    public List<String> getTitleList() {
        // Reverses titleSubtitleFromStringCollection: it collects titles down the nested-subtitle
        // chain and stops at the first instance without title text, so the chain above gives [a,
        // b, c] in a new, mutable list.
        if (title == null) {
            return new ArrayList<String>();
        }
        String t = getTitleString();
        List<String> prior;
        if (subtitleNotString == null) {
            prior = new ArrayList<String>();
        } else {
            prior = subtitleNotString.getTitleList();
        }
        prior.add(0, t);
        return prior;
    }
}
