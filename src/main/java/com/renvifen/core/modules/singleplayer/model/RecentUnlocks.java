package com.renvifen.core.modules.singleplayer.model;

import java.io.Serializable;

/**
 * Maps and levels unlocked since the world was last shown, stored under "sp-recent-unlocks" and
 * handed once to the engine with the world. The app itself only stores and clears it.
 */
public class RecentUnlocks implements Serializable {
}
