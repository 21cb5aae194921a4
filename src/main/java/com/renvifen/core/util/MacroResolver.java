/*
 * Expands macros in a template: each span between the subclass's prefix and the next suffix is
 * replaced by the map value for its trimmed key, or by nothing when the key is absent. Subclasses
 * supply the delimiters and the map through the three abstract methods, which resolve reads once
 * per call.
 */
package com.renvifen.core.util;

import java.util.Map;

public abstract class MacroResolver {
    private static final String TAG = "com.renvifen.core.util.MacroResolver";

    /**
     * Walks the template with putIndex marking the start of text not yet copied; e.g. prefix "${",
     * suffix "}", map name→Bo: "Hi ${ name }!" copies "Hi ", looks up "name", appends "Bo", then
     * copies the tail "!" from index 12, giving "Hi Bo!". A null template gives null.
     */
    public String resolve(String template) {
        if (template == null) return null;
        String prefix = getPrefix();
        String suffix = getSuffix();
        Map<String, String> macroMap = getMap();

        StringBuilder result = new StringBuilder((int) (1.5 * template.length()));
        int putSuffixIndex = 0;
        int putIndex = 0;
        int currentIndex = 0;
        while (currentIndex != -1) {
            currentIndex = template.indexOf(prefix, currentIndex);
            // Returning the template itself avoids building a copy when it contains no prefix at
            // all.
            if (putIndex == 0 && currentIndex == -1) { // this template has no macros
                return template;
            }
            putSuffixIndex = template.indexOf(suffix, currentIndex + prefix.length());
            result.append(template.substring(putIndex, currentIndex));  // put down the stuff before this macro
            if (putSuffixIndex == -1) {
                break;
            } else {
                String key = template.substring(currentIndex + prefix.length(), putSuffixIndex).trim(); // trim off whitespace
                String value = macroMap.get(key);
                if (value == null) {
                    value = "";
                }
                result.append(value);

                // Values go into result, not the template, so a value that contains the prefix is
                // never expanded again.
                currentIndex = template.indexOf(prefix, putSuffixIndex + suffix.length());
                putIndex = putSuffixIndex + suffix.length();
            }
        }
        // Only after the last macro is the text following its suffix copied.
        if (currentIndex == -1) {
            result.append(template.substring(putSuffixIndex + suffix.length()));
        }
        return result.toString();
    }

    protected abstract String getPrefix();

    protected abstract String getSuffix();

    protected abstract Map<String, String> getMap();
}
