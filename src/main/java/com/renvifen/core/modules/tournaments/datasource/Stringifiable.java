/*
 * Interface for objects that render themselves as a string, plus a shared function adapter.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.cydero.functional.Function;

import org.jetbrains.annotations.NotNull;

public interface Stringifiable {
    public String stringify();

    /**
     * Adapter that exposes stringify as a Function, passing each evaluate call on to the given
     * object.
     */
    public static final Function<Stringifiable, String> STRINGIFY = new Function<Stringifiable, String>() {
        @NotNull
        @Override
        public String evaluate(@NotNull Stringifiable stringifiable) {
            return stringifiable.stringify();
        }
    };
}
