// Stand-in for the Voxel SDK: remembers its app id and the campaigns asked for.
package com.voxel.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VoxelSDK {
    static String appId;
    static final List<Integer> preparedCampaigns = new ArrayList<>();

    public static void initialize(Context context, String appId, String apiKey) {
        VoxelSDK.appId = appId;
    }

    public static void prepareCampaign(int campaignId) {
        preparedCampaigns.add(campaignId);
    }
}
