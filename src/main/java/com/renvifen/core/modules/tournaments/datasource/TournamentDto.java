/*
 * Gson model of one tournament: identity, timing, type and status, prize and entry-fee commodity
 * lists, standings and leaderboard links. Prize totals are summed from the commodity lists, and
 * the three prize-string lists are built lazily through TournamentCommodity's award function and
 * cached. Entry rules combine the start, lastEntry and end dates with the current clock, while the
 * static predicate factories test tournaments against a date the caller supplies. getMyEntryCost
 * asks InventoryManager which entry commodity the player can pay with.
 */
package com.renvifen.core.modules.tournaments.datasource;

import android.content.res.Resources;

import com.android.internal.util.Predicate;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.Identifiable;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TournamentDto implements Identifiable<String> {

    @Expose private String id;
    @Expose private Enums.Games game;
    @Expose private String name;
    @Expose private Date start;
    @Expose private Date end;
    @Expose private Date lastEntry;
    @Expose private Enums.TournamentType type;
    @Expose private Enums.TournamentStatus status;

    /**
     * Still exposed to Gson, but no getter here reads them; the prize totals come from the
     * commodity lists instead.
     */
    @Deprecated @Expose private int grandPrize;
    @Deprecated @Expose private int placePrize;
    @Deprecated @Expose private int honorableMentionPrize;

    @Expose private List<TournamentCommodity> entryCommodities;
    @Expose private List<TournamentCommodity> grandPrizes;
    @Expose private List<TournamentCommodity> placePrizes;
    @Expose private List<TournamentCommodity> honorableMentionPrizes;

    @Expose private double placeRank;
    @Expose private double honorableMentionRank;
    @Expose private boolean hasFreeEntry;
    @Expose private int promoId;

    @Expose private StandingsDto standings;
    @Expose private boolean isReentry;
    @Expose private String iconUrl;
    @Expose private BuddiesStandingsDto buddiesStandings;

    @Expose private Enums.LeaderboardRankMethod rankMethod;
    @Expose private Enums.TournamentSubType subType;
    @Expose private String leaderboardId;
    @Expose private String buddiesLeaderboardId;
    @Expose private JsonElement metadata;
    @Expose private int level;

    /**
     * Lazily filled caches of visible prize text; being transient keeps Gson from reading or
     * writing them.
     */
    private transient List<String> grandPrizeStrings;
    private transient List<String> placePrizeStrings;
    private transient List<String> honorableMentionPrizeStrings;
    @Expose @Deprecated private int firstEntryCost;
    @Expose @Deprecated private int reentryCost;


    @Override
    public String getIdentification() {
        return getId();
    }

    public String getId() {
        return id;
    }

    public Enums.Games getGame() {
        return game;
    }

    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public Enums.TournamentType getType() {
        return type;
    }

    public Enums.TournamentStatus getStatus() {
        return status;
    }

    /**
     * Total quantity across all grand prize commodities whatever their item type, e.g. quantities
     * 100 and 50 give 150.
     */
    public int getGrandPrize() {
        return sumCommodityQuantities(grandPrizes);
    }

    public int getPlacePrize() {
        return sumCommodityQuantities(placePrizes);
    }

    public int getHonorableMentionPrize() {
        return sumCommodityQuantities(honorableMentionPrizes);
    }

    public StandingsDto getStandings() {
        return standings;
    }

    public boolean isReentry() {
        return isReentry;
    }

    public boolean hasFreeEntry() {
        return hasFreeEntry;
    }

    public int getPromoId() {
        return promoId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Enums.TournamentType type) {
        this.type = type;
    }

    public void setStatus(Enums.TournamentStatus status) {
        this.status = status;
    }

    public void setHasFreeEntry(boolean hasFreeEntry) {
        this.hasFreeEntry = hasFreeEntry;
    }

    public boolean isExpired() {
        return new Date().after(end);
    }

    public Date getLastEntry() {
        return lastEntry;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public BuddiesStandingsDto getBuddiesStandings() {
        return buddiesStandings;
    }

    public List<TournamentCommodity> getEntryCommodities() {
        return entryCommodities;
    }

    public List<TournamentCommodity> getGrandPrizes() {
        return grandPrizes;
    }

    public List<TournamentCommodity> getPlacePrizes() {
        return placePrizes;
    }

    public List<TournamentCommodity> getHonorableMentionPrizes() {
        return honorableMentionPrizes;
    }

    @NotNull
    public List<String> getGrandPrizeStrings() {
        // Computed on the first call and reused afterwards, so later changes inside grandPrizes
        // are not reflected.
        if (grandPrizeStrings == null) {
            grandPrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, grandPrizes);
        }
        return grandPrizeStrings;
    }

    /**
     * Chooses the text by the number of visible grand prizes: none gives the general prize string,
     * ["A"] gives "A", ["A", "B"] gives "A & B", and three or more give the first string followed
     * by the and-more string.
     */
    public String getPrizeDescription() {
        Resources resources = Application.getContext().getResources();
        List<String> prizeStrings = getGrandPrizeStrings();

        String prizeDescriptionString;
        if (prizeStrings.isEmpty()) {
            prizeDescriptionString = resources.getString(R.string.tournament_prize_general);
        } else if (prizeStrings.size() == 1) {
            prizeDescriptionString = prizeStrings.get(0);
        } else if (prizeStrings.size() == 2) {
            prizeDescriptionString = StringUtils.join(prizeStrings, " & ");
        } else {
            String mainReward = prizeStrings.get(0);
            String andMoreString = resources.getString(R.string.tournament_prize_and_more);
            prizeDescriptionString = mainReward + andMoreString;
        }
        return prizeDescriptionString;
    }

    @NotNull
    public List<String> getHonorableMentionPrizeStrings() {
        if (honorableMentionPrizeStrings == null) {
            honorableMentionPrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, honorableMentionPrizes);
        }
        return honorableMentionPrizeStrings;
    }

    @NotNull
    public List<String> getPlacePrizeStrings() {
        if (placePrizeStrings == null) {
            placePrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, placePrizes);
        }
        return placePrizeStrings;
    }

    public Enums.LeaderboardRankMethod getRankMethod() {
        return rankMethod;
    }

    public Enums.TournamentSubType getSubType() {
        return subType;
    }

    public int getLevel() {
        return level;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getBuddiesLeaderboardId() {
        return buddiesLeaderboardId;
    }

    public boolean isEnterable() {
        Date today = new Date();
        // && binds tighter than ||, so a null lastEntry makes the tournament enterable whatever
        // its start; otherwise now must lie strictly between start and lastEntry.
        return lastEntry == null || today.before(lastEntry) && today.after(start);
    }

    @Nullable
    public TournamentCommodity getMyEntryCost() {
        TournamentCommodity cost = null;
        if (entryCommodities != null && !entryCommodities.isEmpty() && !hasFreeEntry) {
            for (TournamentCommodity tournamentCommodity : entryCommodities) {
                if (InventoryManager.getInstance().getQuantity(tournamentCommodity.getKey()) >= tournamentCommodity.getQuantity()) {
                    cost = tournamentCommodity;
                    if (tournamentCommodity.isHidden()) {
                        cost = null;
                    }
                    break;
                } else if (cost == null && !tournamentCommodity.isHidden()) {
                    cost = tournamentCommodity;
                }
            }
        }
        return cost;
    }

    /**
     * A tournament counts as current while entry has not closed at the given date, and a null
     * lastEntry counts as always open.
     */
    public static Predicate<TournamentDto> getIsCurrentTournamentDtoPredicate(@NotNull final Date date) {
        return new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto tournamentDto) {
                Date lastEntry = tournamentDto.getLastEntry();
                return lastEntry == null || date.before(lastEntry);
            }
        };
    }

    /**
     * isEnterable tests against the clock at call time, while the start and lastEntry tests use
     * the given date, which start must strictly precede.
     */
    public static Predicate<TournamentDto> getIsCurrentAndEnterableTournamentDtoPredicate(@NotNull final Date date) {
        return new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto tournamentDto) {
                if (!tournamentDto.isEnterable()) {
                    return false;
                }
                Date start = tournamentDto.getStart();
                if (start != null && !start.before(date)) {
                    return false;
                }

                Date lastEntry = tournamentDto.getLastEntry();
                return lastEntry == null || date.before(lastEntry);
            }
        };
    }

    /**
     * Passes anything enterable now, and otherwise anything whose lastEntry is absent or later
     * than the given date, such as a tournament that has not started yet.
     */
    public static Predicate<TournamentDto> getIsOrWillBeEnterableTournamentDtoPredicate(@NotNull final Date date) {
        return new Predicate<TournamentDto>() {
            @Override
            public boolean apply(TournamentDto tournamentDto) {
                if (tournamentDto.isEnterable()) {
                    return true;
                }

                Date lastEntry = tournamentDto.getLastEntry();
                return lastEntry == null || date.before(lastEntry);
            }
        };
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    public static final Function<TournamentDto, Enums.TournamentSubType> TOURNAMENT_DTO_TOURNAMENT_SUB_TYPE_FUNCTION =
            new Function<TournamentDto, Enums.TournamentSubType>() {
                @Override
                public Enums.TournamentSubType evaluate(TournamentDto tournamentDto) {
                    return tournamentDto.getSubType();
                }
            };

    private int sumCommodityQuantities(List<TournamentCommodity> commodities) {
        // Maps each commodity to its quantity, then left-folds the quantities with addition
        // starting from 0, so an empty list gives 0.
        return FP.foldl(FP.ADDITION_BINARY_OPERATOR, 0, FP.map(TournamentCommodity.GET_QUANTITY_FUNCTION, commodities)).intValue();
    }
}
