/*
 * Adds no members; it inherits the whole GenericGameSummary contract unchanged.
 */
package com.renvifen.core.modules.game;

import com.renvifen.core.db.models.interfaces.GenericGameSummary;

public interface GenericGame extends GenericGameSummary {
}
