/*
 * Groups the app's enums that translate between integer or string codes and typed constants. Most
 * enums store an explicit code, expose it through a getter, and offer a static valueOf(int) that
 * returns a fixed fallback constant when nothing matches, so unknown codes never throw. Several
 * override toString to print the numeric code instead of the constant name. IapContext holds bit
 * flags and adds mask helpers that pick analytics source and fast-track labels from a combined
 * mask. CommodityItemType can be written to and read from an Android Parcel.
 */
package com.renvifen.core.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.api.CommodityKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves only as a namespace; it holds TAG and the nested enums and nothing else.
 */
public class Enums
{
    private static final String TAG = Enums.class.getCanonicalName();

    /**
     * Each constant carries a display name used for lookup and a leaderboard id; only CLASSIC has
     * a non-empty id, so every other machine returns an empty string from getLeaderboardId.
     */
    public enum MachineType
    {
        UNKNOWN("Unknown", ""),
        CLASSIC("Classic", "CgkIxZ3eta0OEAIQAQ"),
        BASKETBALL("Basketball", ""),
        GALAXY("Galaxy", ""),
        PINBALL("Pinball", ""),
        CANDYLAND("Candy", ""),
        WESTERN("Western", ""),
        JUNGLE("Jungle", ""),
        PIRATE("Pirate", ""),
        FARM("Farm", ""),
        WINTER("Winter", ""),
        CARNIVAL("Carnival", ""),
        CASINO("Casino", ""),
        GOLF("Golf", "");

        private String name;
        private String leaderboardId;

        MachineType(String name, String leaderboardId)
        {
            this.name = name;
            this.leaderboardId = leaderboardId;
        }

        public String getName()
        {
            return this.name;
        }

        public String getLeaderboardId()
        {
            return this.leaderboardId;
        }

        /**
         * Matches against display names, not constant names: "Candy" gives CANDYLAND, while
         * "CANDYLAND" or any unlisted text gives UNKNOWN. The comparison is case-sensitive, and
         * type must not be null because equals is called on it.
         */
        public static MachineType fromString(String type)
        {
            if (type.equals(CLASSIC.getName())) {
                return CLASSIC;
            } else if (type.equals(BASKETBALL.getName())) {
                return BASKETBALL;
            } else if (type.equals(GALAXY.getName())) {
                return GALAXY;
            } else if (type.equals(PINBALL.getName())) {
                return PINBALL;
            } else if (type.equals(CANDYLAND.getName())) {
                return CANDYLAND;
            } else if (type.equals(WESTERN.getName())) {
                return WESTERN;
            } else if (type.equals(JUNGLE.getName())) {
                return JUNGLE;
            } else if (type.equals(PIRATE.getName())) {
                return PIRATE;
            } else if (type.equals(FARM.getName())) {
                return FARM;
            } else if (type.equals(WINTER.getName())) {
                return WINTER;
            } else if (type.equals(CARNIVAL.getName())) {
                return CARNIVAL;
            } else if (type.equals(CASINO.getName())) {
                return CASINO;
            } else if (type.equals(GOLF.getName())) {
                return GOLF;
            } else {
                return UNKNOWN;
            }
        }
    }

    public enum SSOType
    {
        Facebook(0),
        Google(1);

        private int value;
        SSOType (int value) { this.value = value; }
        /**
         * Prints the numeric code, so Google becomes "1"; string concatenation and logging show
         * the code, not the name.
         */
        @Override
        public String toString() { return ""+value; }
    }


    public enum Store
    {
        Unknown(0),
        AppleAppStore(1),
        GoogleCheckout(2),
        AmazonMarketplace(3),
        Facebook(4);

        private int value;
        Store(int value) { this.value=value; }

        /**
         * Overloads the built-in valueOf(String) with a scan by code; a code with no match, such
         * as 5 or -1, yields Unknown.
         */
        public static Store valueOf(int value) {
            for (Store val : Store.values()) if (val.value == value) return val;
            return Unknown;
        }

        /**
         * Looks up by constant name through the built-in valueOf(String), which throws
         * IllegalArgumentException for an unknown name; that is caught and mapped to Unknown.
         * "GoogleCheckout" gives GoogleCheckout, but "2" gives Unknown.
         */
        public static Store getEnum(String value) {
            try {
                return valueOf(value);
            } catch(java.lang.IllegalArgumentException e) {
                return Unknown;
            }
        }
        /**
         * Because toString returns the code, getEnum(store.toString()) does not round-trip:
         * GoogleCheckout prints "2", which getEnum maps to Unknown; use valueOf(int) for the
         * numeric form.
         */
        @Override
        public String toString() { return ""+value; }
    }

    /**
     * Each bundle has a numeric id and a free flag. Ids run from 0 to 33 and then jump to 35, so
     * valueOf(34) finds no constant and returns Unknown.
     */
    public enum Bundle
    {
        Unknown(0, true),
        DiceFree(1, true),
        Dice(2, false),
        CheckersFree(3, true),
        CheckersPaid(4, false),
        GemsFree(5, true),
        Gems(6, false),
        RocksFree(7, true),
        Rocks(8, false),

        @Deprecated    Gems1Free     (9,  true),
        Gems1         (10, false),
        BubblesFree   (11, true),
        BubblesPremium(12, false),
        @Deprecated    Gems2         (13, true),
        GemsPremium   (14, false),
        PinoutFree    (15, true),
        Pinout        (16, false),
        Bubbles1      (17, true),
        Bubbles2      (18, true),
        MiniGolfFree(19, true),
        MiniGolfPremium(20, true),

        StubFree      (21, true),
        StubPaid      (22, false),
        PictureWarsFree(23, true),
        PictureWarsPremium(24, false),

        SkeeballFree (25, true),
        SkeeballPremium(26, false),

        SlideTriviaFree(27, true),
        SlideTriviaPremium (28, false),

        WordWarsFree(29, true),
        WordWarsPremium (30, true),

        MindShareFree(31, true),
        MindSharePremium(32, false),
        DiceUltimate(33, true),

        Snowpoc(35, true);

        private int value;
        private boolean isFree;
        Bundle(int value, boolean isFree) { this.value=value; this.isFree = isFree; }
        public static Bundle valueOf(int value) {
            for (Bundle val : Bundle.values()) if (val.value == value) return val;
            return Unknown;
        }

        public static Bundle fromString(String value) {
            // Case-insensitive match on the constant name: "gemsfree" and "GEMSFREE" both give
            // GemsFree. No match gives Unknown, and a null value throws because toUpperCase is
            // called on it.
            for (Bundle val : Bundle.values()) if (val.name().toUpperCase().equals(value.toUpperCase())) return val;
            return Unknown;
        }
        public int getId() { return this.value; }
        @Override
        public String toString() { return ""+value; }
        /**
         * Reports the flag fixed in the constant's declaration; it does not depend on the id.
         */
        public boolean isFree() { return isFree; }
    }

    public enum Platform
    {
        Unknown(0),
        iOS(1),
        Android(2);

        private int value;
        Platform(int value) { this.value=value; }
        public static Platform valueOf(int value) {
            for (Platform val : Platform.values()) if (val.value == value) return val;
            // Unmatched codes, including negatives, map to Unknown.
            return Unknown;
        }
        @Override
        public String toString() { return ""+value; }
    }

    /**
     * Implements Parcelable by writing only the ordinal; for all three constants the id happens to
     * equal the ordinal.
     */
    public enum CommodityItemType implements Parcelable
    {
        INVENTORY(0),
        SUBSCRIPTION(1),
        GIFT(2);

        private int id;

        CommodityItemType(int id)
        {
            this.id = id;
        }

        public static CommodityItemType valueOf(int id)
        {
            for (CommodityItemType m : CommodityItemType.values()) {
                if (m.getId() == id)
                    return m;
            }
            // Unknown ids fall back to INVENTORY rather than throwing.
            return INVENTORY;
        }

        public int getId()
        {
            return this.id;
        }

        @Override
        public String toString()
        {
            return "" + getId();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // Writes the ordinal rather than getId(), and CREATOR reads it back as an index into
            // values(). Reordering the constants therefore changes what a previously parceled
            // value decodes to.
            out.writeInt(this.ordinal());
        }

        public static Creator<CommodityItemType> CREATOR = new Creator<CommodityItemType>()
        {

            @Nullable
            @Override
            public CommodityItemType createFromParcel(Parcel source)
            {
                // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException, so the parcel
                // must hold a value written by writeToParcel.
                return CommodityItemType.values()[source.readInt()];
            }

            @Override
            public CommodityItemType[] newArray(int size)
            {
                return new CommodityItemType[size];
            }
        };
    }

    /**
     * Each status has its own value and a mappedStatus code. Several statuses share a mapped code:
     * both rejections map to 2, won and lost to 4, and both resignations to 6. A mappedStatus
     * therefore cannot be turned back into a single status.
     */
    public enum DeviceGameStatus {
        EMPTY(0, -1),
        REQUEST(1, 1),
        PLAYING(2, 3),
        DEVICE_REJECTED(3, 2),
        OPPONENT_REJECTED(4, 2),
        DEVICE_WON(5, 4),
        DEVICE_LOST(6, 4),
        TIED(7, 5),
        DEVICE_RESIGNED(8, 6),
        OPPONENT_RESIGNED(9, 6);

        private int value;
        private int mappedStatus;
        private DeviceGameStatus(int value, int mappedStatus) { this.value = value; this.mappedStatus = mappedStatus;  }
        public int getValue() { return this.value; }
        public int getMappedStatus() { return this.mappedStatus; }

        /**
         * True for the seven terminal statuses; only EMPTY, REQUEST and PLAYING return false.
         */
        public boolean isGameOver() {
            return     (this == DEVICE_REJECTED)
                    || (this == OPPONENT_REJECTED)
                    || (this == DEVICE_WON)
                    || (this == DEVICE_LOST)
                    || (this == TIED)
                    || (this == DEVICE_RESIGNED)
                    || (this == OPPONENT_RESIGNED);
        }

        public static DeviceGameStatus valueOf(int value) {
            for (DeviceGameStatus val : DeviceGameStatus.values()) if (val.getValue() == value) return val;
            // Unmatched values fall back to EMPTY.
            return EMPTY;
        }
    }

    public enum SubscriptionType {
        Unknown(0), Trial(1), Paid(2);

        private int value;
        SubscriptionType (int value) { this.value = value; }
        public int getValue() { return value; }

        public static SubscriptionType valueOf(int value) {
            for (SubscriptionType val : SubscriptionType.values()) if (val.getValue() == value) return val;
            // Unmatched values, such as 3, give Unknown.
            return Unknown;
        }
    }

    public enum AchievementIncrementMode {
        INCREMENT(0),
        SET(1);

        private int value;
        AchievementIncrementMode (int value) { this.value = value; }
        public int getValue() { return value; }

        public static AchievementIncrementMode valueOf(int value) {
            for (AchievementIncrementMode val : AchievementIncrementMode.values()) if (val.getValue() == value) return val;
            // Any code other than 1 decodes as INCREMENT.
            return INCREMENT;
        }
    }

    public enum AchievementStatus {
        /**
         * ClientMarkedReadyForCompletion uses 15, leaving 3 to 14 unassigned; valueOf decodes
         * those to Incomplete.
         */
        Incomplete(0), ReadyForCompletion(1), Complete(2), ClientMarkedReadyForCompletion(15);

        private int value;
        AchievementStatus (int value) { this.value = value; }
        public int getValue() { return value; }

        public static AchievementStatus valueOf(int value) {
            for (AchievementStatus val : AchievementStatus.values()) if (val.getValue() == value) return val;
            return Incomplete;
        }
    }


    public enum AchievementRewardType {
        Unknown(0), Star(1), Commodity(2);

        private int value;
        AchievementRewardType (int value) { this.value = value; }
        public int getValue() { return value; }

        public static AchievementRewardType valueOf(int value) {
            for (AchievementRewardType val : AchievementRewardType.values()) if (val.getValue() == value) return val;
            return Unknown;
        }
    }

    public enum AchievementTrackingMethod {
        Unknown(0),
        None(1),
        ClientTracksPerGame(2),
        ClientTracksCrossGame(3),
        ServerTracks(4);

        private int value;
        AchievementTrackingMethod (int value) { this.value = value; }
        public int getValue() { return value; }

        public static AchievementTrackingMethod valueOf(int value) {
            for (AchievementTrackingMethod val : AchievementTrackingMethod.values()) if (val.getValue() == value) return val;
            // Unmatched codes fall back to Unknown, which is distinct from None (1).
            return Unknown;
        }
    }

    public enum AchievementType {
        Unknown(0),
        Goal(1),
        MetaAchievement(2),
        CyderoAchievement(3);

        private int value;
        AchievementType (int value) { this.value = value; }
        public int getValue() { return value; }

        public static AchievementType valueOf(int value) {
            for (AchievementType val : AchievementType.values()) if (val.getValue() == value) return val;
            return Unknown;
        }
    }

    public enum AchievementScope {
        Unknown(0), Default(1), Daily(2);

        private int value;
        AchievementScope (int value) { this.value = value; }
        public int getValue() { return value; }

        public static AchievementScope valueOf(int value) {
            for (AchievementScope val : AchievementScope.values()) if (val.getValue() == value) return val;
            return Unknown;
        }
    }

    /**
     * Codes are grouped in ranges with gaps, such as 17 to 19 and 25 to 29; unassigned codes
     * decode through valueOf's fallback.
     */
    public enum LedgerEntryType {
        UNKNOWN(0),
        PURCHASE_CREDIT(1),
        PURCHASE_DEBIT(2),
        IN_GAME_BONUS(3),
        IN_GAME_USE(4),
        INCENTIVIZED_INVITE(5),
        HOLIDAY_PROMOTION(6),
        CUSTOMER_SERVICE_ADMIN(7),
        DATA_MIGRATION(8),
        ADDRESS_BOOK_INVITE(9),
        OFFER_REDEMPTION(10),
        OFFER_REDEMPTION_ROLLBACK(11),
        V1_PURCHASE(12),
        V2_PURCHASE(13),
        V1_REDEEM_FREE_BONUS_ROLLS(14),
        V1_CREDIT_BONUS_ROLLS(15),
        V1_DEBIT_BONUS_ROLLS(16),

        JOIN_GAME_INCENTIVE(20),
        REFERRAL_INCENTIVE(21),
        REFERRED_USER_FINISHED_GAME(22),
        ACHIEVEMENT(23),
        END_OF_GAME_INCENTIVE(24),

        TUTORIAL_FINISH_BONUS(30),
        INCENTIVIZED_INVITE_APP_REQUEST(31),
        GAME_OVER_AWARD(32),
        FACEBOOK_CONNECT_BONUS(33),

        OUTAGE_CREDIT(40),

        PROMO_LAUNCH_TOOL(50),

        INCENTIVIZED_VIDEO_WATCHED(60),

        HOTFIX_SUBSCRIPTION_BUG(70),

        TOURNAMENT_ENTRY(80),
        TOURNAMENT_PRIZE(81),
        TOURNAMENT_BUDDIES_LIST_PRIZE(82),

        UNLOCK_ACHIEVEMENT_WITH_COINS(90),

        IAP_CORRECTION(100),

        SINGLE_PLAYER_LEVEL_ENTRY_FEE(110),

        INITIAL_CAPPED_INVENTORY_REFIL(120),

        GIFT_DEBIT(131),
        GIFT_CREDIT(132),
        GIFT_DEBIT_ROLLBACK(133),

        DICE_ULTIMATE_RANDOM_SKIN_AWARD(140),
        DICE_ULTIMATE_NO_ADS_FOR_PAID_USERS(141);


        private int value;
        LedgerEntryType (int value) { this.value = value; }
        public int getValue() { return value; }

        public static LedgerEntryType valueOf(int value) {
            for (LedgerEntryType val : LedgerEntryType.values()) if (val.getValue() == value) return val;
            // The fallback is PURCHASE_CREDIT, not UNKNOWN, so UNKNOWN results only from the code
            // 0 itself. For example, valueOf(17) returns PURCHASE_CREDIT.
            return PURCHASE_CREDIT;
        }
    }

    /**
     * Ties each currency to an inventory commodity id, a CommodityKey, and an Android plurals
     * resource used for its display name.
     */
    public enum CurrencyType {
        BONUS_ROLLS(1, CommodityKey.BonusRolls, R.plurals.currency_bonus_roll),
        COINS(2, CommodityKey.Coins, R.plurals.currency_coin);

        final private int commodityId;
        final private CommodityKey commodityKey;
        final private int namePluralsResource;
        CurrencyType (int commodityId, CommodityKey commodityKey, int namePluralsResource) {
            this.commodityId = commodityId;
            this.commodityKey = commodityKey;
            this.namePluralsResource = namePluralsResource;
        }

        public int getCommodityId() {
            return commodityId;
        }

        public static CurrencyType valueOf(int commodityId) {
            for (CurrencyType val : CurrencyType.values()) if (val.getCommodityId() == commodityId) return val;
            // Unmatched ids fall back to COINS.
            return COINS;
        }

        public String getName() {
            // Uses quantity 1, so the locale's plural rules select the form for a single unit.
            return getName(1);
        }

        public String getName(int quantity) {
            // Resolves through the application context on each call, so the name follows the
            // current locale's plural rules. In English, 1 selects the "one" entry and 3 the
            // "other" entry.
            return Application.getContext().getResources().getQuantityString(namePluralsResource, quantity);
        }

        public CommodityKey getCommodityKey() {
            return commodityKey;
        }
    }

    public enum TutorialType
    {
        TUTORIAL_TYPE_NONE,
        TUTORIAL_TYPE_1,
        TUTORIAL_TYPE_2,
        TUTORIAL_TYPE_3,
        TUTORIAL_TYPE_4;

        /**
         * The code is the ordinal, so adding or reordering constants shifts the value of every
         * constant after the change.
         */
        public int getValue()
        {
            return ordinal();
        }

        public static TutorialType valueOf(int value)
        {
            TutorialType[] values = TutorialType.values();
            // The bounds check keeps codes such as -1 or 5 from throwing and maps them to
            // TUTORIAL_TYPE_NONE.
            if (value >= 0 && value < values.length) {
                return values[value];
            } else {
                return TUTORIAL_TYPE_NONE;
            }
        }

        @Override
        public String toString()
        {
            return "" + ordinal();
        }
    }

    /**
     * Each context other than NONE is a single bit flag, from 0x0001 up to 0x8000, that can be
     * OR-ed into a mask. Some also carry an analytics source name, while the fast-track contexts
     * and PROMO_SALE leave it null.
     */
    public enum IapContext
    {
        NONE(0x0000, "unknown"),
        IAP_SCREEN(0x0001, "menu"),
        IN_GAME(0x0002, "in_game_screen"),
        FAST_TRACK_MORE(0x0004),
        SLOT_MACHINE(0x008, "slot"),
        POWERUP_SELECT(0x0010, "select"),
        FAST_TRACK_OPTION_3(0x0020),
        FAST_TRACK_OPTION_4(0x0040),
        FAST_TRACK_OPTION_5(0x0080),
        PROMO_SALE(0x0100),
        @Deprecated CHARACTER(0x0200, "character"),
        RESTORE_PURCHASE(0x0400, "restore_purchase"),
        LINK(0x0800, "link"),
        TOURNAMENT(0x1000, "tournament"),
        ACHIEVEMENT(0x2000, "achievement"),
        REMOVE_ADS(0x4000, "remove_ads"),
        SCRATCHERS(0x8000, "scratchers");

        private int value;
        private @Nullable String analyticsSourceName;
        /**
         * The one-argument constructor leaves analyticsSourceName null, and getSource skips any
         * context with a null name.
         */
        IapContext(int value) {this.value = value;}
        IapContext(int value, String analyticsSourceName) {
            this.value = value;
            this.analyticsSourceName = analyticsSourceName;
        }
        public int getValue() {return value;}

        public String getSource(){
            return getSource(this.value);
        }

        public boolean matchesMask(int mask){
            // True when every bit of this flag is set in mask. For NONE, whose value is 0, it is
            // true for any mask.
            return (mask & this.value) == this.value;
        }

        @NotNull
        public static String getSource(int mask){

            // A mask of 0 returns "unknown" at once.
            if (mask == IapContext.NONE.getValue()){
                return "unknown";
            }

            // Walks the constants in declaration order and returns the first set flag that has a
            // source name, so order decides ties. Mask 0x0006 (IN_GAME | FAST_TRACK_MORE) gives
            // "in_game_screen", while 0x0024 matches only unnamed flags and falls through to
            // "unknown".
            for (IapContext context: values()){

                // NONE must be skipped, since its zero value matches every mask and its "unknown"
                // name would hide the real source.
                if (context == NONE)
                    continue;

                if (context.matchesMask(mask) && (context.analyticsSourceName != null))
                    return context.analyticsSourceName;
            }

            return "unknown";
        }

        public static String getFastTrack(int mask){
            // Checks option 3, then 4, then 5, then FAST_TRACK_MORE, so the first set flag wins.
            // Mask 0x0060 (options 3 and 4) returns "fast_track_3", and a mask with none of the
            // four bits returns "none".
            if(IapContext.FAST_TRACK_OPTION_3.matchesMask(mask)){
                return "fast_track_3";
            }
            else if(IapContext.FAST_TRACK_OPTION_4.matchesMask(mask)){
                return "fast_track_4";
            }
            else if(IapContext.FAST_TRACK_OPTION_5.matchesMask(mask)){
                return "fast_track_5";
            }
            else if(IapContext.FAST_TRACK_MORE.matchesMask(mask)){
                return "fast_track_4_more";
            }else {
                return "none";
            }

        }

        public static List<IapContext> valuesOf(int mask) {
            // Collects every flag contained in mask in declaration order. NONE is always included
            // because its zero value matches any mask, so 0x0003 gives NONE, IAP_SCREEN and
            // IN_GAME.
            List<IapContext>context = new ArrayList<>();
            for (IapContext val : IapContext.values()) {
                if (val.matchesMask(mask))
                    context.add(val);
            }
            return context;
        }

        /**
         * Looks up by declaration index, not by flag value. valueOf(2) gives IN_GAME, whose flag
         * is also 0x0002, but valueOf(4) gives SLOT_MACHINE rather than FAST_TRACK_MORE.
         */
        public static IapContext valueOf(int value) {
            IapContext[] values = IapContext.values();
            if (value >= 0 && value < values.length) {
                return values[value];
            } else {
                return NONE;
            }
        }

        public static IapContext fromValue(int value) {
            // Matches the flag value exactly, so a combined mask such as 0x0003 matches no
            // constant and returns NONE.
            for (IapContext context : values()) {
                if (context.getValue() == value) {
                    return context;
                }
            }
            return NONE;

        }
    }

    public enum StartContext
    {
        /**
         * LobalPlay is the only negative code. Codes 32 to 39 are unassigned, and valueOf maps
         * them to Unknown.
         */
        LobalPlay(-1),
        Unknown(0),
        Random(1),
        PostGameRematch(2),
        Username(3),
        Friend(4),
        RematchList(5),
        BotInitiatedRematch(6),
        BotRetentionChallenge(7),
        BotSlowRandom(8),
        AfterTurnOverlayFacebook(9),
        AfterTurnOverlayRematchList(10),
        AfterTurnOverlayStranger(11),
        BotPromo(12),
        FriendJoinPush(13),
        NotificationInbox(14),
        DeepLink(15),
        TournamentStandings(16),
        TournamentLeaderboards(17),
        TournamentNewGameMenu(18),
        TournamentTakeover(19),
        TournamentTakeoverMoreInfo(20),
        TournamentPostGame(21),
        TournamentDeepLink(22),
        TournamentMainMenu(23),
        TournamentAfterTurn(24),
        TournamentPromo(25),
        BotChallengeRequested(26),
        TournamentIncentivizedEntry(27),
        LeaderboardPlayerChallenged(28),
        TournamentReentry(29),
        SinglePlayer(30),
        FriendFinder(31),
        PhantomFacebookFriend(40),
        PhantomNUXGame(41);

        private int value;
        StartContext(int value) { this.value = value;  }
        public int getValue() { return this.value; }

        public static StartContext valueOf(int value) {
            for (StartContext val : StartContext.values()) if (val.getValue() == value) return val;

            return Unknown;
        }

        /**
         * Prints the numeric code, so LobalPlay appears as "-1" in concatenated strings.
         */
        @Override
        public String toString() { return ""+value; }
    }

    public enum Medium
    {
        SMS(0),
        EMAIL(1),
        FACEBOOK(2),
        WEB(3),
        TWITTER(4),
        /**
         * UNKNOWN uses 0x0400 (1024) rather than the next small code, and valueOf also returns it
         * for any unmatched value.
         */
        UNKNOWN(0x0400);

        private int value;
        Medium (int value) { this.value = value; }
        public int getValue() { return this.value; }

        public static Medium valueOf(int value) {
            for (Medium val : Medium.values()) if (val.getValue() == value) return val;
            return UNKNOWN;
        }
    }

    public enum TournamentStatus
    {
        UNKNOWN(0),
        PENDING(1),
        ACTIVE(2),
        DEACTIVATED(3);

        private int value;
        TournamentStatus(int value) { this.value=value; }
        public int getValue() { return value; }

        public static TournamentStatus valueOf(int value) {
            for (TournamentStatus val : TournamentStatus.values()) if (val.getValue() == value) return val;
            return UNKNOWN;
        }
    }

    public enum LeaderboardRankMethod {
        FIXED(0),
        PERCENTAGE(1);

        private int value;

        private LeaderboardRankMethod(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        public static LeaderboardRankMethod valueOf(int value) {
            for (LeaderboardRankMethod val: LeaderboardRankMethod.values()) {
                if (val.getValue() == value) {
                    return val;
                }
            }

            // Unmatched values fall back to FIXED.
            return FIXED;
        }
    }

    public enum ItemType {
        INVENTORY(0),
        SUBSCRIPTION(1),
        GIFTABLE(2);

        private int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ItemType valueOf(int value) {
            for (ItemType val : ItemType.values()) {
                if (val.getValue() == value) {
                    return val;
                }
            }
            // Unmatched values fall back to INVENTORY.
            return INVENTORY;
        }
    }

    public enum TournamentSubType
    {
        UNKNOWN(0),
        STANDARD(1),
        CHAMPIONSHIP(2);

        private int value;
        TournamentSubType(int value) { this.value=value; }
        public int getValue() { return value; }

        public static TournamentSubType valueOf(int value) {
            for (TournamentSubType val : TournamentSubType.values()) if (val.getValue() == value) return val;
            return UNKNOWN;
        }
    }

    public enum TournamentType
    {
        UNKNOWN(0),
        DAILY(1),
        WEEKLY(2),
        MONTHLY(3),
        LEVELED(4);

        private int value;
        TournamentType(int value) { this.value=value; }
        public int getValue() { return value; }

        public static TournamentType valueOf(int value) {
            for (TournamentType val : TournamentType.values()) if (val.getValue() == value) return val;
            // The fallback is DAILY, so UNKNOWN results only from the code 0.
            return DAILY;
        }
    }

    public enum Games
    {
        DICE(0),
        CHECKERS(1),
        BACKGAMMON(2),
        FARKLE(3),
        GEMS(4),
        ROCKS(5),
        BUBBLES(6),
        PINOUT(7),
        MINIGOLF(8),
        STUB(9),
        PICTURE_WARS(10),
        SKEEBALL(11),
        SLIDETRIVIA(12),
        WORDWARS(13),
        MINDSHARE(14),
        SNOWPOC(15);

        private int value;
        Games(int value) { this.value=value; }
        public int getValue() { return value; }

        public static Games valueOf(int value) {
            for (Games val : Games.values()) if (val.getValue() == value) return val;
            // Unmatched values fall back to DICE, the game with code 0.
            return DICE;
        }

        /**
         * Locale.ENGLISH keeps the result stable under locales with special casing rules, such as
         * Turkish dotted and dotless i; PICTURE_WARS becomes "picture_wars".
         */
        public String toLowerString() { return this.name().toLowerCase(Locale.ENGLISH); }
    }

    public enum AppRequestEntityType {
        OFFER(1),
        TURN_REQUEST(2),
        INVITE(3);

        private int value;

        AppRequestEntityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AppRequestEntityType valueOf(int value) {
            for (AppRequestEntityType val : AppRequestEntityType.values()) {
                if (val.getValue() == value) {
                    return val;
                }
            }

            // No constant uses 0, so any unmatched code, 0 included, decodes as INVITE.
            return INVITE;
        }
    }
}
