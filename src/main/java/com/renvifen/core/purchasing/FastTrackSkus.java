package com.renvifen.core.purchasing;

import java.util.HashMap;
import java.util.List;

/**
 * The ab_iap_fast_track_skus setting: for each fast-track layout (keyed by its layout id), the
 * SKUs it offers.
 */
public class FastTrackSkus extends HashMap<FastTrack.FastTrackLayout, List<String>> {
}
