/*
 * A lazily created single instance that looks incentives up by key and builds the SMS incentive.
 * Lookup scans the incentives list and returns null when the list is null or no key matches; when
 * several match, the first in list order wins.
 */
package com.renvifen.core.modules.invite.api.v3;

import android.text.format.DateUtils;

import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Duration;

import java.util.List;

public class IncentiveManager {
    private static IncentiveManager ourInstance;

    public static IncentiveManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new IncentiveManager();
        }
        return ourInstance;
    }

    private List<Incentive> incentives;

    private IncentiveManager() {

    }

    public Incentive getIncentiveForKey(IncentiveKey key) {
        if (incentives == null) {
            return null;
        }
        for (Incentive incentive : incentives) {
            if (incentive.getIncentiveKey().equals(key)) {
                return incentive;
            }
        }
        return null;
    }

    public Incentive getSMSIncentive() {
        // Only the DICE game has an SMS incentive; every other game gets null. Each call builds a
        // new object worth 1 BonusRolls per 5 invites, with at most 5 rewards a day, so with no
        // invites counted getMaximumInvitesAllowed gives (5 - 0) * 5 = 25.
        if (Config.GAME == Enums.Games.DICE) {
            StoreCommodity commodity = new StoreCommodity();
            commodity.setQuantity(1);
            commodity.setCommodityKey(CommodityKey.BonusRolls);

            // Hardcoded incentive values, reset once a day
            Incentive incentive = new Incentive(new IncentiveKey("DiceBuddiesShazam"), 5, commodity);
            incentive.setMaximumReward(5);
            incentive.setMaximumRewardPeriod(new Duration(DateUtils.DAY_IN_MILLIS));
            return incentive;
        } else {
            return null;
        }
    }
}
