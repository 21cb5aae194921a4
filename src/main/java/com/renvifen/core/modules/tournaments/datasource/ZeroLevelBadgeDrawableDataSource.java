package com.renvifen.core.modules.tournaments.datasource;

import java.util.Collections;
import java.util.Map;

/**
 * Default source for games without level badges: no level has a drawable.
 */
public class ZeroLevelBadgeDrawableDataSource extends LevelToResIdLevelBadgeDrawableDataSource {

    @Override
    public Map<Integer, Integer> getUnderlyingIntegerIntegerMap() {
        return Collections.emptyMap();
    }
}
