/*
 * Contract for turning either a string or an integer id into a string.
 */
package com.renvifen.core.util;

public interface StringProcessor {
    public String process(String input);
    public String process(int id);
}
