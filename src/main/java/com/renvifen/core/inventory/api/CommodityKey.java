/*
 * Typed string keys for single commodities, each optionally tied to an Android string resource for
 * its display name. The known keys are declared as constants and collected into knownKeys.
 * fromString searches that list, so a matching name returns the shared instance with its
 * resources. getName tries a plural resource first, then a plain string resource, and finally
 * falls back to toString. The Parcelable creator restores only the string, so it loses the
 * resource ids.
 */
package com.renvifen.core.inventory.api;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.WrappedString;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommodityKey extends WrappedString {
    public static final CommodityKey BonusRolls = new CommodityKey("BonusRoll", R.plurals.currency_bonus_roll);
    public static final CommodityKey Coins = new CommodityKey("Coins", R.plurals.currency_coin);
    /**
     * Neither resource id is set, so getName falls back to toString for this key.
     */
    public static final CommodityKey Dollar = new CommodityKey("USD");

    /**
     * A plural id of 0 means none, so getName skips the plural lookup and uses the plain string
     * resource.
     */
    public static final CommodityKey NoAds = new CommodityKey("NoAds", 0, R.string.remove_ads);
    public static final CommodityKey Stars = new CommodityKey("Stars", R.plurals.commodity_key_star);
    public static final CommodityKey Energy = new CommodityKey("Energy", R.plurals.commodity_key_energy);
    public static final CommodityKey TournamentEntries = new CommodityKey("FreeTournaments", 0, R.string.tournament_subscription_key_description);
    public static final CommodityKey WildTiles = new CommodityKey("WordlyFreeTile");
    public static final CommodityKey ResetStats = new CommodityKey("ResetStats", 0, R.string.reset_stats);

    public static final CommodityKey Balls = new CommodityKey("Balls", R.plurals.commodity_key_ball);
    public static final CommodityKey UnknownScratcher = new CommodityKey("UnknownScratcher", R.plurals.commodity_key_scratcher);

    public static final CommodityKey Repeats = new CommodityKey("Repeats", R.plurals.commodity_key_repeat);

    /**
     * Filled in the static block, which runs after the constant initializers above because static
     * initialization follows textual order. This means every entry added there is non-null.
     */
    public static final List<CommodityKey> knownKeys;
    public static Parcelable.Creator<CommodityKey> CREATOR;

    static {
        knownKeys = new ArrayList<CommodityKey>();
        knownKeys.add(CommodityKey.BonusRolls);
        knownKeys.add(CommodityKey.Coins);
        knownKeys.add(CommodityKey.Dollar);
        knownKeys.add(CommodityKey.NoAds);
        knownKeys.add(CommodityKey.Stars);
        knownKeys.add(CommodityKey.Energy);
        knownKeys.add(CommodityKey.TournamentEntries);
        knownKeys.add(CommodityKey.WildTiles);
        knownKeys.add(CommodityKey.ResetStats);
        knownKeys.add(CommodityKey.Balls);
        knownKeys.add(CommodityKey.UnknownScratcher);
        knownKeys.add(CommodityKey.Repeats);
        CREATOR = new Parcelable.Creator<CommodityKey>() {
            @Override
            @Nullable
            public CommodityKey createFromParcel(Parcel parcel) {
                // Only the key string is read, so both resource ids stay 0 and getName returns
                // toString, even when the name matches a constant. Passing the same string to
                // fromString would return the constant instead.
                return new CommodityKey(parcel.readString());
            }

            @Override
            public CommodityKey[] newArray(int i) {
                return new CommodityKey[i];
            }
        };
    }

    /**
     * 0 means unset; int fields default to 0, so the one-argument constructor leaves both unset.
     */
    private int pluralsResourceId;
    private int nonPluralResourceId;

    public CommodityKey(String key) {
        super(key);
    }

    public CommodityKey (@NotNull String key, int nameResourceId) {
        super(key);
        this.pluralsResourceId = nameResourceId;
    }

    public CommodityKey (@NotNull String key, int pluralResourceId, int nonPluralResourceId) {
        super(key);
        this.pluralsResourceId = pluralResourceId;
        this.nonPluralResourceId = nonPluralResourceId;
    }

    /**
     * Linear, case-sensitive search of knownKeys. For example, "Coins" returns the Coins constant
     * with its plural resource, while "coins" matches nothing and yields a new key with no
     * resources.
     */
    public static CommodityKey fromString(@NotNull String name) {
        for (CommodityKey val : knownKeys) {
            if (val.getKey().equals(name)) {
                return val;
            }
        }
        return new CommodityKey(name);
    }

    public String getName() {
        // Uses quantity 1, so a plural resource gives its form for a single item.
        return getName(1);
    }
    /**
     * Reads resources through the application context on each call. The quantity matters only when
     * a plural id is set; for example, Coins with 5 gives the "other" plural form in English.
     */
    public String getName(int quantity) {
        if (pluralsResourceId != 0) {
            Resources resource = Application.getContext().getResources();
            return resource.getQuantityString(pluralsResourceId, quantity);
        }
        else if (nonPluralResourceId != 0){
            return Application.getContext().getString(nonPluralResourceId);
        }
        else {
            return this.toString();
        }
    }
    /**
     * True when either resource id was set to a positive value.
     */
    public boolean hasNameResource() {
        return pluralsResourceId > 0 || nonPluralResourceId > 0;
    }
}
