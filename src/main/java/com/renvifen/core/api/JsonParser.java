/*
 * Builds and caches the Gson instances the app uses to turn its model objects into JSON and back,
 * together with the adapters and date helpers those instances rely on. newDefaultBuilder registers
 * the adapters declared here, and every instance starts from it. getSerializingInstance adds a
 * rule that only @Expose fields are written. getDeserializingInstance adds custom readers for Game
 * and GenericPlayer. Each of those two readers first parses its object through a sibling instance
 * that lacks its own registration, then copies raw JSON into state the object keeps. Many
 * enum-like types travel as int codes, keys and durations travel as strings, and dates travel as
 * /Date(millis)/ style text.
 */
package com.renvifen.core.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.StatisticAggregationMethod;
import com.renvifen.core.modules.game.api.v3.StatisticCondition;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.game.api.v3.UserSuggestionType;
import com.renvifen.core.modules.invite.api.v3.IncentiveKey;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.MapStatus;
import com.renvifen.core.modules.singleplayer.model.MapUnlockRequirementType;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.push.PushType;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.analytics.datasource.ClientEvent;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

/**
 * Holds only static members. All of its state is the four lazily built Gson fields below, shared
 * by every caller of the getters in the process.
 */
public final class JsonParser {
    private static final String TAG = JsonParser.class.getCanonicalName();
    /**
     * Cached result of newSerializingInstance. It stays null until getSerializingInstance is first
     * called and is then reused for every later call.
     */
    private static Gson mSerializingInstance;
    /**
     * Cached instance that has both the Game and the GenericPlayer readers; this is the one for
     * ordinary parsing.
     */
    private static Gson mDeserializingInstance;
    /**
     * Lacks the Game reader, so gameDeserializer can parse a Game's plain fields without calling
     * itself again. It keeps the GenericPlayer reader, so players nested inside a game are still
     * unpacked.
     */
    private static Gson withoutGameDeserializingInstance;
    /**
     * Mirror of the field above. It lacks the GenericPlayer reader for genericPlayerDeserializer's
     * own base parse but keeps the Game reader.
     */
    private static Gson withoutGenericPlayerDeserializingInstance;

    /**
     * Writes a Date as a single JSON string built by dateToJSON instead of Gson's default date
     * format, so that dateFromJSON can read it back.
     */
    public static JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
            // A null Date becomes a null element, and Gson writes a null element as JSON null.
            return src == null ? null : new JsonPrimitive(dateToJSON(src));
        }
    };

    /**
     * Reads a date by handing the element's text to dateFromJSON, which keeps only the first run
     * of digits as epoch milliseconds. Text with no digits yields null rather than an exception.
     */
    public static JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // Because this goes through getAsString(), a bare JSON number such as 1500 also reads
            // as 1500 ms, since its text is all digits.
            return json == null ? null : dateFromJSON(json.getAsString());
        }
    };

    public static JsonSerializer<Duration> durationJsonSerializer = new JsonSerializer<Duration>() {
        @Override
        public JsonElement serialize(Duration src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? null : new JsonPrimitive(src.toString());
        }
    };

    public static JsonDeserializer<Duration> durationJsonDeserializer = new JsonDeserializer<Duration>() {
        @Override
        public Duration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A JSON number works here as well, because getAsString on a number primitive returns
            // its digits.
            return json == null ? null : new Duration(json.getAsString());
        }
    };

    /**
     * This shows the scheme that many adapters below share: write the constant's getValue() code
     * as a JSON number and read it back with the type's valueOf(int). Serializer and deserializer
     * are separate objects, registered in two calls in newDefaultBuilder, and each serves only its
     * own direction.
     */
    public static JsonSerializer<Enums.Medium> mediumSerializer = new JsonSerializer<Enums.Medium>() {
        @Override
        public JsonElement serialize(Enums.Medium src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.Medium> mediumDeserializer = new JsonDeserializer<Enums.Medium>() {
        @Override
        public Enums.Medium deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.Medium.valueOf(json.getAsInt());
        }
    };

    /**
     * Tournament type, status and sub-type each pair a getValue() writer with a valueOf(int)
     * reader. They are declared out of order here but are matched by class when newDefaultBuilder
     * registers them.
     */
    public static JsonSerializer<Enums.TournamentType> tournamentTypeSerializer = new JsonSerializer<Enums.TournamentType>() {
        @Override
        public JsonElement serialize(final Enums.TournamentType src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.TournamentStatus> tournamentStatusDeserializer = new JsonDeserializer<Enums.TournamentStatus>() {
        @Override
        public Enums.TournamentStatus deserialize(final JsonElement json, final Type typeofT, final JsonDeserializationContext context) throws JsonParseException {
            return Enums.TournamentStatus.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.TournamentStatus> tournamentStatusSerializer = new JsonSerializer<Enums.TournamentStatus>() {
        @Override
        public JsonElement serialize(final Enums.TournamentStatus src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.TournamentType> tournamentTypeDeserializer = new JsonDeserializer<Enums.TournamentType>() {
        @Override
        public Enums.TournamentType deserialize(final JsonElement json, final Type typeofT, final JsonDeserializationContext context) throws JsonParseException {
            return Enums.TournamentType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.TournamentSubType> tournamentSubTypeSerializer = new JsonSerializer<Enums.TournamentSubType>() {
        @Override
        public JsonElement serialize(final Enums.TournamentSubType src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.TournamentSubType> tournamentSubTypeDeserializer = new JsonDeserializer<Enums.TournamentSubType>() {
        @Override
        public Enums.TournamentSubType deserialize(final JsonElement json, final Type typeofT, final JsonDeserializationContext context) throws JsonParseException {
            return Enums.TournamentSubType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.ItemType> itemTypeSerializer = new JsonSerializer<Enums.ItemType>() {
        @Override
        public JsonElement serialize(Enums.ItemType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.ItemType> itemTypeTypeDeserializer = new JsonDeserializer<Enums.ItemType>() {
        @Override
        public Enums.ItemType deserialize(final JsonElement json, final Type typeofT, final JsonDeserializationContext context) throws JsonParseException {
            return Enums.ItemType.valueOf(json.getAsInt());
        }
    };

    /**
     * Leaderboard rank method and tutorial type, below, use the same int-code scheme as Medium.
     */
    public static JsonSerializer<Enums.LeaderboardRankMethod> leaderboardRankMethodSerializer = new JsonSerializer<Enums.LeaderboardRankMethod>() {
        @Override
        public JsonElement serialize(Enums.LeaderboardRankMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.LeaderboardRankMethod> leaderboardRankMethodDeserializer = new JsonDeserializer<Enums.LeaderboardRankMethod>() {
        @Override
        public Enums.LeaderboardRankMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.LeaderboardRankMethod.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.TutorialType> tutorialTypeSerializer = new JsonSerializer<Enums.TutorialType>() {
        @Override
        public JsonElement serialize(Enums.TutorialType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.TutorialType> tutorialTypeDeserializer = new JsonDeserializer<Enums.TutorialType>() {
        @Override
        public Enums.TutorialType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.TutorialType.valueOf(json.getAsInt());
        }
    };

    /**
     * Unlike its neighbours, Bundle is written as its ordinal(), the position of the constant in
     * its declaration. Inserting or reordering Bundle constants therefore changes the numbers this
     * writes.
     */
    public static JsonSerializer<Enums.Bundle> bundleSerializer = new JsonSerializer<Enums.Bundle>() {
        @Override
        public JsonElement serialize(Enums.Bundle src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }
    };

    public static JsonDeserializer<Enums.Bundle> bundleDeserializer = new JsonDeserializer<Enums.Bundle>() {
        @Override
        public Enums.Bundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.Bundle.valueOf(json.getAsInt());
        }
    };

    /**
     * Games, AppRequestEntityType and the six Achievement types that follow all use the getValue()
     * and valueOf(int) pair.
     */
    public static JsonSerializer<Enums.Games> gamesSerializer = new JsonSerializer<Enums.Games>() {
        @Override
        public JsonElement serialize(Enums.Games src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.Games> gamesDeserializer = new JsonDeserializer<Enums.Games>() {
        @Override
        public Enums.Games deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.Games.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AppRequestEntityType> appRequestEntityTypeSerializer = new JsonSerializer<Enums.AppRequestEntityType>() {
        @Override
        public JsonElement serialize(Enums.AppRequestEntityType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.AppRequestEntityType> appRequestEntityTypeDeserializer = new JsonDeserializer<Enums.AppRequestEntityType>() {
        @Override
        public Enums.AppRequestEntityType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AppRequestEntityType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementScope> achievementScopeJsonSerializer = new JsonSerializer<Enums.AchievementScope>() {
        @Override
        public JsonElement serialize(Enums.AchievementScope src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.AchievementScope> achievementScopeJsonDeserializer = new JsonDeserializer<Enums.AchievementScope>() {
        @Override
        public Enums.AchievementScope deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AchievementScope.valueOf(json.getAsInt());
        }
    };
    public static JsonSerializer<Enums.AchievementType> achievementTypeJsonSerializer = new JsonSerializer<Enums.AchievementType>() {
        @Override
        public JsonElement serialize(Enums.AchievementType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.AchievementType> achievementTypeJsonDeserializer = new JsonDeserializer<Enums.AchievementType>() {
        @Override
        public Enums.AchievementType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AchievementType.valueOf(json.getAsInt());
        }
    };
    public static JsonSerializer<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonSerializer = new JsonSerializer<Enums.AchievementTrackingMethod>() {
        @Override
        public JsonElement serialize(Enums.AchievementTrackingMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonDeserializer = new JsonDeserializer<Enums.AchievementTrackingMethod>() {
        @Override
        public Enums.AchievementTrackingMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AchievementTrackingMethod.valueOf(json.getAsInt());
        }
    };
    public static JsonSerializer<Enums.AchievementRewardType> achievementRewardTypeJsonSerializer = new JsonSerializer<Enums.AchievementRewardType>() {
        @Override
        public JsonElement serialize(Enums.AchievementRewardType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.AchievementRewardType> achievementRewardTypeJsonDeserializer = new JsonDeserializer<Enums.AchievementRewardType>() {
        @Override
        public Enums.AchievementRewardType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AchievementRewardType.valueOf(json.getAsInt());
        }
    };


    public static JsonSerializer<Enums.AchievementIncrementMode> achievementIncrementModeJsonSerializer = new JsonSerializer<Enums.AchievementIncrementMode>() {
        @Override
        public JsonElement serialize(Enums.AchievementIncrementMode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementIncrementMode> achievementIncrementModeJsonDeserializer = new JsonDeserializer<Enums.AchievementIncrementMode>() {
        @Override
        public Enums.AchievementIncrementMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AchievementIncrementMode.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementStatus> achievementStatusJsonSerializer = new JsonSerializer<Enums.AchievementStatus>() {
        @Override
        public JsonElement serialize(Enums.AchievementStatus src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };
    public static JsonDeserializer<Enums.AchievementStatus> achievementStatusJsonDeserializer = new JsonDeserializer<Enums.AchievementStatus>() {
        @Override
        public Enums.AchievementStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.AchievementStatus.valueOf(json.getAsInt());
        }
    };


    public static JsonDeserializer<IncentiveKey> incentiveKeyJsonDeserializer = new JsonDeserializer<IncentiveKey>() {
        @Override
        public IncentiveKey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new IncentiveKey(json.getAsString());
        }
    };

    public static JsonSerializer<IncentiveKey> incentiveKeyJsonSerializer = new JsonSerializer<IncentiveKey>() {
        @Override
        public JsonElement serialize(IncentiveKey src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getKey());
        }
    };

    /**
     * Prize categories are read from an int but written with getKey(). The round trip holds only
     * when getKey() yields that same int code.
     */
    public static JsonDeserializer<TournamentPrizeCategory> tournamentPrizeCategoryJsonDeserializer = new JsonDeserializer<TournamentPrizeCategory>() {
        @Override
        public TournamentPrizeCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return TournamentPrizeCategory.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<TournamentPrizeCategory> tournamentPrizeCategoryJsonSerializer = new JsonSerializer<TournamentPrizeCategory>() {
        @Override
        public JsonElement serialize(TournamentPrizeCategory src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getKey());
        }
    };

    /**
     * This is a full TypeAdapter rather than a serializer and deserializer pair, so it handles
     * JSON null itself. Missing or unreadable input falls back to EMPTY.
     */
    public static TypeAdapter<Enums.DeviceGameStatus> deviceGameStatusTypeAdapter = new TypeAdapter<Enums.DeviceGameStatus>() {

        @Override
        public void write(JsonWriter out, Enums.DeviceGameStatus value) throws IOException {
            // Null is replaced by EMPTY before writing, so the output carries EMPTY's code instead
            // of JSON null.
            value = null == value ? Enums.DeviceGameStatus.EMPTY : value;
            out.value(value.getValue());
        }

        @Override
        public Enums.DeviceGameStatus read(JsonReader in) throws IOException {
            Enums.DeviceGameStatus result = Enums.DeviceGameStatus.EMPTY;
            // The NULL token still has to be consumed with nextNull. Otherwise the reader would
            // stay on it and the next field read would fail.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else if (in.peek() == JsonToken.STRING) {
                // Accepts a constant name written as a string, e.g. "EMPTY", as well as the int
                // code handled by the next branch.
                result = Enums.DeviceGameStatus.valueOf(in.nextString());
            } else if (in.peek() == JsonToken.NUMBER) {
                result = Enums.DeviceGameStatus.valueOf(in.nextInt());
            } else {
                // Booleans, arrays and objects are logged and reported as EMPTY.
                Timber.e("Could not deserialize DeviceGameStatus.");
            }

            return result;
        }
    };

    /**
     * Same shape as the adapter above, with Unknown as the fallback. Here a string may hold either
     * a constant name or a number written as text.
     */
    public static TypeAdapter<Enums.StartContext> startContextTypeAdapter = new TypeAdapter<Enums.StartContext>() {
        @Override
        public void write(JsonWriter out, Enums.StartContext value) throws IOException {
            value = null == value ? Enums.StartContext.Unknown : value;
            out.value(value.getValue());
        }

        @Override
        public Enums.StartContext read(JsonReader in) throws IOException {
            Enums.StartContext result = Enums.StartContext.Unknown;
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else if (in.peek() == JsonToken.STRING) {
                // Trace: "Unknown" matches the name, then fails the integer parse and stays
                // Unknown. "5" is not a name, so valueOf throws, and the text is parsed as 5 and
                // looked up with valueOf(int).
                String inString = in.nextString();
                try {
                    result = Enums.StartContext.valueOf(inString);
                } catch (IllegalArgumentException e) {
                    result = fromStringRepresentationOfInteger(inString);
                }

                // Runs when either path produced Unknown. After the integer path, the same text is
                // parsed again with the same outcome. After a name match on "Unknown", it ends in
                // the logged parse failure and the result stays Unknown.
                if (result == Enums.StartContext.Unknown) {
                    result = fromStringRepresentationOfInteger(inString);
                }
            } else if (in.peek() == JsonToken.NUMBER) {
                // A bare JSON number is looked up directly, e.g. 5 goes to
                // StartContext.valueOf(5).
                result = Enums.StartContext.valueOf(in.nextInt());
            } else {
                Timber.e("Could not deserialize StartContext.");
            }

            return result;
        }

        // Parses decimal text to an int and looks it up. Text that is non-numeric or outside the
        // int range is logged and gives Unknown instead of throwing.
        private Enums.StartContext fromStringRepresentationOfInteger(String inString) {
            try {
                return Enums.StartContext.valueOf(Integer.parseInt(inString, 10));
            } catch (NumberFormatException e) {
                Timber.e("Could not deserialize StartContext.");
            }

            return Enums.StartContext.Unknown;
        }
    };

    /**
     * Category keys travel as their getKey() string and are rebuilt with the constructor.
     * CommodityKey, below, differs only in reading through its fromString factory.
     */
    public static JsonSerializer<CommodityCategoryKey> commodityCategoryKeyJsonSerializer = new JsonSerializer<CommodityCategoryKey>() {
        @Override
        public JsonElement serialize(CommodityCategoryKey src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getKey());
        }
    };

    public static JsonDeserializer<CommodityCategoryKey> commodityCategoryKeyJsonDeserializer = new JsonDeserializer<CommodityCategoryKey>() {
        @Override
        public CommodityCategoryKey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new CommodityCategoryKey(json.getAsString());
        }
    };

    public static JsonSerializer<CommodityKey> commodityKeyJsonSerializer = new JsonSerializer<CommodityKey>() {
        @Override
        public JsonElement serialize(CommodityKey src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getKey());
        }
    };

    public static JsonDeserializer<CommodityKey> commodityKeyJsonDeserializer = new JsonDeserializer<CommodityKey>() {
        @Override
        public CommodityKey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return CommodityKey.fromString(json.getAsString());
        }
    };

    /**
     * Command is written through its own toJson() result. No reader is registered for it, so
     * parsing a Command falls back to Gson's reflective field handling.
     */
    public static JsonSerializer<Command> commandSerializer = new JsonSerializer<Command>() {
        @Override
        public JsonElement serialize(Command src, Type typeOfSrc, JsonSerializationContext context) {
            return src.toJson();
        }
    };

    /**
     * Ledger entry types, subscription types and IAP contexts all use int codes. IapContext reads
     * through fromValue(int) rather than valueOf(int).
     */
    public static JsonDeserializer<Enums.LedgerEntryType> ledgerEntryTypeDeserializer = new JsonDeserializer<Enums.LedgerEntryType>() {
        @Override
        public Enums.LedgerEntryType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.LedgerEntryType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.LedgerEntryType> ledgerEntryTypeSerializer = new JsonSerializer<Enums.LedgerEntryType>() {
        @Override
        public JsonElement serialize(Enums.LedgerEntryType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonSerializer<Enums.SubscriptionType> subscriptionTypeSerializer = new JsonSerializer<Enums.SubscriptionType>() {
        @Override
        public JsonElement serialize(Enums.SubscriptionType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.SubscriptionType> subscriptionTypeDeserializer = new JsonDeserializer<Enums.SubscriptionType>() {
        @Override
        public Enums.SubscriptionType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.SubscriptionType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<Enums.IapContext> iapContextSerializer = new JsonSerializer<Enums.IapContext>() {
        @Override
        public JsonElement serialize(final Enums.IapContext src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<Enums.IapContext> iapContextDeserializer = new JsonDeserializer<Enums.IapContext>() {
        @Override
        public Enums.IapContext deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return Enums.IapContext.fromValue(json.getAsInt());
        }
    };

    /**
     * CommodityItemType writes getId() rather than getValue() and reads back with valueOf(int).
     */
    public static JsonSerializer<Enums.CommodityItemType> commodityItemTypeJsonSerializer = new JsonSerializer<Enums.CommodityItemType>() {
        @Override
        public JsonElement serialize(Enums.CommodityItemType src, Type typeOfSrc,
                JsonSerializationContext context) {
            return new JsonPrimitive(src.getId());
        }
    };

    public static JsonDeserializer<Enums.CommodityItemType> commodityItemTypeJsonDeserializer = new JsonDeserializer<Enums.CommodityItemType>() {
        @Override
        public Enums.CommodityItemType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Enums.CommodityItemType.valueOf(json.getAsInt());
        }
    };

    /**
     * PushType and the statistic, level and map status types that follow use the getValue() and
     * valueOf(int) pair.
     */
    public static JsonSerializer<PushType> pushTypeSerializer = new JsonSerializer<PushType>() {
        @Override
        public JsonElement serialize(final PushType src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<PushType> pushTypeDeserializer = new JsonDeserializer<PushType>() {
        @Override
        public PushType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return PushType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<StatisticCondition> statisticConditionJsonSerializer = new JsonSerializer<StatisticCondition>() {
        @Override
        public JsonElement serialize(StatisticCondition src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<StatisticCondition> statisticConditionJsonDeserializer = new JsonDeserializer<StatisticCondition>() {
        @Override
        public StatisticCondition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return StatisticCondition.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<StatisticAggregationMethod> statisticAggregationMethodJsonSerializer = new JsonSerializer<StatisticAggregationMethod>() {
        @Override
        public JsonElement serialize(StatisticAggregationMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<StatisticAggregationMethod> statisticAggregationMethodJsonDeserializer = new JsonDeserializer<StatisticAggregationMethod>() {
        @Override
        public StatisticAggregationMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return StatisticAggregationMethod.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<LevelStatus> levelStatusJsonSerializer = new JsonSerializer<LevelStatus>() {
        @Override
        public JsonElement serialize(LevelStatus src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<LevelStatus> levelStatusJsonDeserializer = new JsonDeserializer<LevelStatus>() {
        @Override
        public LevelStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return LevelStatus.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<MapStatus> mapStatusJsonSerializer = new JsonSerializer<MapStatus>() {
        @Override
        public JsonElement serialize(final MapStatus src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<MapStatus> mapStatusJsonDeserializer = new JsonDeserializer<MapStatus>() {
        @Override
        public MapStatus deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return MapStatus.valueOf(json.getAsInt());
        }
    };

    /**
     * Layouts are identified by getLayoutId() on write and by valueOf(int) on read.
     */
    public static JsonSerializer<FastTrack.FastTrackLayout> fastTrackLayoutJsonSerializer = new JsonSerializer<FastTrack.FastTrackLayout>() {
        @Override
        public JsonElement serialize(final FastTrack.FastTrackLayout src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getLayoutId());
        }
    };

    public static JsonDeserializer<FastTrack.FastTrackLayout> fastTrackLayoutJsonDeserializer = new JsonDeserializer<FastTrack.FastTrackLayout>() {
        @Override
        public FastTrack.FastTrackLayout deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return FastTrack.FastTrackLayout.valueOf(json.getAsInt());
        }
    };

    /**
     * The only reader here that turns a failed int read into a JsonParseException, by way of
     * getAsIntThrowsJsonParseException.
     */
    public static JsonSerializer<MapUnlockRequirementType> mapUnlockRequirementTypeJsonSerializer = new JsonSerializer<MapUnlockRequirementType>() {
        @Override
        public JsonElement serialize(MapUnlockRequirementType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<MapUnlockRequirementType> mapUnlockRequirementTypeJsonDeserializer = new JsonDeserializer<MapUnlockRequirementType>() {
        @Override
        public MapUnlockRequirementType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return MapUnlockRequirementType.valueOf(getAsIntThrowsJsonParseException(json));
        }
    };

    /**
     * Phantom user types and user suggestion types use the int-code pair as well.
     */
    public static JsonSerializer<PhantomUserType> phantomUserTypeJsonSerializer = new JsonSerializer<PhantomUserType>() {
        @Override
        public JsonElement serialize(final PhantomUserType src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<PhantomUserType> phantomUserTypeJsonDeserializer = new JsonDeserializer<PhantomUserType>() {
        @Override
        public PhantomUserType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return PhantomUserType.valueOf(json.getAsInt());
        }
    };

    public static JsonSerializer<UserSuggestionType> userSuggestionTypeJsonSerializer = new JsonSerializer<UserSuggestionType>() {
        @Override
        public JsonElement serialize(final UserSuggestionType src, final Type typeOfSrc, final JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    public static JsonDeserializer<UserSuggestionType> userSuggestionTypeJsonDeserializer = new JsonDeserializer<UserSuggestionType>() {
        @Override
        public UserSuggestionType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return UserSuggestionType.valueOf(json.getAsInt());
        }
    };

    /**
     * Writes UUIDs in upper case, and Locale.US keeps that casing independent of the device
     * locale. No reader is registered, so Gson's built-in UUID handling parses them, and
     * UUID.fromString accepts either case.
     */
    public static JsonSerializer<UUID> uuidJsonSerializer = new JsonSerializer<UUID>() {
        @Override
        public JsonElement serialize(UUID src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString().toUpperCase(Locale.US));
        }
    };

    /**
     * Emits a two-element array instead of an object: the event name first, then its date as
     * dateToJSON text.
     */
    public static JsonSerializer<ClientEvent> clientEventSerializer = new JsonSerializer<ClientEvent>() {
        @Override
        public JsonElement serialize(ClientEvent src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();

            JsonPrimitive name = new JsonPrimitive(src.getName());
            array.add(name);

            // Calls dateToJSON directly instead of going through the context, so this date format
            // is fixed whatever Date adapter a Gson instance carries.
            JsonPrimitive date = new JsonPrimitive(dateToJSON(src.getDate()));
            array.add(date);

            return array;
        }
    };

    /**
     * Turns a JSON object into a GenericPlayer and keeps every other top-level field of that
     * object, in raw form, in the player's persisted state map.
     */
    public static JsonDeserializer<GenericPlayer> genericPlayerDeserializer = new JsonDeserializer<GenericPlayer>() {
        @Override
        public GenericPlayer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Must parse through the instance that lacks this deserializer. The context, or any
            // instance that has it, would call back into this method without end.
            GenericPlayer player = getWithoutGenericPlayerDeserializingInstance().fromJson(json, GenericPlayer.class);

            // Copies every key except PersistedPlayerState, including keys already bound to
            // fields. For example, {"Id":1,"Score":9} adds Id and Score to the map. This needs
            // json to be an object and getPersistedPlayerState() to return a non-null map.
            for (Map.Entry<String, JsonElement> elements : json.getAsJsonObject().entrySet()) {
                if (!elements.getKey().equals("PersistedPlayerState")) {
                    player.getPersistedPlayerState().put(elements.getKey(), elements.getValue());
                }
            }

            return player;
        }
    };

    /**
     * Turns a JSON object into a Game. It then packs the raw entries of the State object, plus
     * three parsed fields, into a GenericTurnConfig and stores the BridgeData text in the game.
     */
    public static JsonDeserializer<Game> gameDeserializer = new JsonDeserializer<Game>() {
        @Override
        public Game deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Game game = getWithoutGameDeserializingInstance().fromJson(json, Game.class);

            BridgeData bridgeData = new BridgeData();

            GenericTurnConfig gtc = new GenericTurnConfig();
            // Keeps the State entries as untouched JsonElements, so numbers, strings and nested
            // objects stay in their JSON form for whoever reads the persisted state later.
            HashMap<String, JsonElement> gameState = new HashMap<String, JsonElement>();

            // State is optional, and without it the persisted state map is empty. When present it
            // must be a JSON object, or getAsJsonObject throws IllegalStateException.
            if (json.getAsJsonObject().has("State")) {
                for (Map.Entry<String, JsonElement> state : json.getAsJsonObject().get("State").getAsJsonObject().entrySet()) {
                    gameState.put(state.getKey(), state.getValue());
                }
            }

            gtc.setPersistedGameState(gameState);

            bridgeData.setConfig(gtc);

            gtc.setGameId(game.getGameId());
            gtc.setDeviceGameStatus(game.getDeviceGameStatus());
            gtc.setWinningPlayerId(game.getWinningPlayerId());
            // Runs after every setter on gtc has been called, so the text is taken from the
            // finished config.
            game.setGameData(bridgeData.toString());

            return game;
        }
    };

    /**
     * Lazy cache with no locking. Two first calls made at the same time may each build an
     * instance, and one assignment wins; since both are configured the same way, either serves.
     */
    public static Gson getWithoutGameDeserializingInstance() {
        if (withoutGameDeserializingInstance == null) {
            withoutGameDeserializingInstance = newWithoutGameDeserializingInstance();
        }

        return withoutGameDeserializingInstance;
    }

    /**
     * Same lazy pattern; this is the instance that genericPlayerDeserializer parses through.
     */
    public static Gson getWithoutGenericPlayerDeserializingInstance() {
        if (withoutGenericPlayerDeserializingInstance == null) {
            withoutGenericPlayerDeserializingInstance = newWithoutGenericPlayerDeserializingInstance();
        }

        return withoutGenericPlayerDeserializingInstance;
    }

    /**
     * Same lazy pattern, for the general-purpose parsing instance.
     */
    public static Gson getDeserializingInstance() {
        if (mDeserializingInstance == null) {
            mDeserializingInstance = newDeserializingInstance();
        }

        return mDeserializingInstance;
    }

    public static Gson getSerializingInstance() {
        if (mSerializingInstance == null) {
            mSerializingInstance = newSerializingInstance();
        }


        return mSerializingInstance;
    }

    public static Gson newSerializingInstance() {
        return newDefaultBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    }

    /**
     * Adds the two readers that unpack raw JSON into Game and GenericPlayer. Their self-calls go
     * only through the two reduced instances below.
     */
    private static Gson newDeserializingInstance() {
        return newDefaultBuilder()
            .registerTypeAdapter(GenericPlayer.class, genericPlayerDeserializer)
            .registerTypeAdapter(Game.class, gameDeserializer)
            .create();
    }

    /**
     * Each reduced instance drops exactly one reader: the one whose deserializer parses through
     * that instance.
     */
    private static Gson newWithoutGameDeserializingInstance() {
        return newDefaultBuilder()
            .registerTypeAdapter(GenericPlayer.class, genericPlayerDeserializer)
            .create();
    }

    private static Gson newWithoutGenericPlayerDeserializingInstance() {
        return newDefaultBuilder()
            .registerTypeAdapter(Game.class, gameDeserializer)
            .create();
    }

    public static GsonBuilder newDefaultBuilder() {
        return new GsonBuilder()
            .disableHtmlEscaping()
            .enableComplexMapKeySerialization()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.VOLATILE)
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(Date.class, dateSerializer)
            .registerTypeAdapter(Date.class, dateDeserializer)
            .registerTypeAdapter(Enums.Medium.class, mediumSerializer)
            .registerTypeAdapter(Enums.Medium.class, mediumDeserializer)
            .registerTypeAdapter(Enums.Games.class, gamesSerializer)
            .registerTypeAdapter(Enums.Games.class, gamesDeserializer)
            .registerTypeAdapter(Enums.Bundle.class, bundleSerializer)
            .registerTypeAdapter(Enums.Bundle.class, bundleDeserializer)
            .registerTypeAdapter(Enums.AppRequestEntityType.class, appRequestEntityTypeSerializer)
            .registerTypeAdapter(Enums.AppRequestEntityType.class, appRequestEntityTypeDeserializer)
            .registerTypeAdapter(Enums.StartContext.class, startContextTypeAdapter)
            .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeSerializer)
            .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeDeserializer)
            .registerTypeAdapter(Command.class, commandSerializer)
            .registerTypeAdapter(Enums.LedgerEntryType.class, ledgerEntryTypeSerializer)
            .registerTypeAdapter(Enums.LedgerEntryType.class, ledgerEntryTypeDeserializer)
            .registerTypeAdapter(ClientEvent.class, clientEventSerializer)
            .registerTypeAdapter(Enums.TournamentType.class, tournamentTypeSerializer)
            .registerTypeAdapter(Enums.TournamentType.class, tournamentTypeDeserializer)
            .registerTypeAdapter(Enums.TournamentSubType.class, tournamentSubTypeSerializer)
            .registerTypeAdapter(Enums.TournamentSubType.class, tournamentSubTypeDeserializer)
            .registerTypeAdapter(Enums.TournamentStatus.class, tournamentStatusSerializer)
            .registerTypeAdapter(Enums.TournamentStatus.class, tournamentStatusDeserializer)
            .registerTypeAdapter(Enums.ItemType.class, itemTypeSerializer)
            .registerTypeAdapter(Enums.ItemType.class, itemTypeTypeDeserializer)
            .registerTypeAdapter(Enums.LeaderboardRankMethod.class, leaderboardRankMethodSerializer)
            .registerTypeAdapter(Enums.LeaderboardRankMethod.class, leaderboardRankMethodDeserializer)
            .registerTypeAdapter(Enums.AchievementScope.class, achievementScopeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementScope.class, achievementScopeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementType.class, achievementTypeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementType.class, achievementTypeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementTrackingMethod.class, achievementTrackingMethodJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementTrackingMethod.class, achievementTrackingMethodJsonSerializer)
            .registerTypeAdapter(Enums.AchievementRewardType.class, achievementRewardTypeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementRewardType.class, achievementRewardTypeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementStatus.class, achievementStatusJsonSerializer)
            .registerTypeAdapter(Enums.AchievementStatus.class, achievementStatusJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementIncrementMode.class, achievementIncrementModeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementIncrementMode.class, achievementIncrementModeJsonDeserializer)
            .registerTypeAdapter(Enums.SubscriptionType.class, subscriptionTypeSerializer)
            .registerTypeAdapter(Enums.SubscriptionType.class, subscriptionTypeDeserializer)
            .registerTypeAdapter(Enums.TutorialType.class, tutorialTypeSerializer)
            .registerTypeAdapter(Enums.TutorialType.class, tutorialTypeDeserializer)
            .registerTypeAdapter(Enums.IapContext.class, iapContextDeserializer)
            .registerTypeAdapter(Enums.IapContext.class, iapContextSerializer)
            .registerTypeAdapter(Enums.CommodityItemType.class, commodityItemTypeJsonSerializer)
            .registerTypeAdapter(Enums.CommodityItemType.class, commodityItemTypeJsonDeserializer)
            .registerTypeAdapter(CommodityKey.class, commodityKeyJsonSerializer)
            .registerTypeAdapter(CommodityKey.class, commodityKeyJsonDeserializer)
            .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonSerializer)
            .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonDeserializer)
            .registerTypeAdapter(PushType.class, pushTypeDeserializer)
            .registerTypeAdapter(PushType.class, pushTypeSerializer)
            .registerTypeAdapter(StatisticAggregationMethod.class, statisticAggregationMethodJsonDeserializer)
            .registerTypeAdapter(StatisticAggregationMethod.class, statisticAggregationMethodJsonSerializer)
            .registerTypeAdapter(StatisticCondition.class, statisticConditionJsonDeserializer)
            .registerTypeAdapter(StatisticCondition.class, statisticConditionJsonSerializer)
            .registerTypeAdapter(LevelStatus.class, levelStatusJsonDeserializer)
            .registerTypeAdapter(LevelStatus.class, levelStatusJsonSerializer)
            .registerTypeAdapter(Duration.class, durationJsonDeserializer)
            .registerTypeAdapter(Duration.class, durationJsonSerializer)
            .registerTypeAdapter(MapUnlockRequirementType.class, mapUnlockRequirementTypeJsonDeserializer)
            .registerTypeAdapter(MapUnlockRequirementType.class, mapUnlockRequirementTypeJsonSerializer)
            .registerTypeAdapter(MapStatus.class, mapStatusJsonDeserializer)
            .registerTypeAdapter(MapStatus.class, mapStatusJsonSerializer)
            .registerTypeAdapter(FastTrack.FastTrackLayout.class, fastTrackLayoutJsonDeserializer)
            .registerTypeAdapter(FastTrack.FastTrackLayout.class, fastTrackLayoutJsonSerializer)
            .registerTypeAdapter(PhantomUserType.class, phantomUserTypeJsonDeserializer)
            .registerTypeAdapter(PhantomUserType.class, phantomUserTypeJsonSerializer)
            .registerTypeAdapter(UserSuggestionType.class, userSuggestionTypeJsonDeserializer)
            .registerTypeAdapter(UserSuggestionType.class, userSuggestionTypeJsonSerializer)
            .registerTypeAdapter(IncentiveKey.class, incentiveKeyJsonDeserializer)
            .registerTypeAdapter(IncentiveKey.class, incentiveKeyJsonSerializer)
            .registerTypeAdapter(TournamentPrizeCategory.class, tournamentPrizeCategoryJsonDeserializer)
            .registerTypeAdapter(TournamentPrizeCategory.class, tournamentPrizeCategoryJsonSerializer)
            .registerTypeAdapter(Enums.DeviceGameStatus.class, deviceGameStatusTypeAdapter)
            .registerTypeAdapter(UUID.class, uuidJsonSerializer);
    }

    /**
     * Reads epoch milliseconds from a date string by keeping only its first run of digits. Null or
     * empty input gives null. For example, "/Date(1500+0100)/" gives 1500 ms; the trailing offset
     * is dropped, not applied.
     */
    public static Date dateFromJSON(String dateString) {
        // "/Date(1396036686000)/"
        Date value = null;
        String parsed;

        if (dateString != null && dateString.length() != 0) {
            // Trace: [^\d]* eats "/Date(", (\d+) captures "1500", .* eats "+0100)/", and the whole
            // string is replaced by the capture. If there is no digit at all, the pattern does not
            // match and the text stays as it is, e.g. "abc".
            parsed = dateString.replaceAll("[^\\d]*(\\d+).*", "$1");
            try {
                // This first conversion only tests the digits. A NumberFormatException, from text
                // like "abc" or a digit run too long for a long, is logged and the method returns
                // null.
                new Date(Long.valueOf(parsed, 10));
            } catch (NumberFormatException e) {
                Timber.e(e, "Error making long from: " + dateString);
                return null;
            }

            // Reached only after the test above has passed, so this conversion of the same text
            // succeeds.
            value = new Date(Long.valueOf(parsed, 10));
        }

        return value;
    }

    /**
     * Produces text with a backslash before each slash, e.g. a getTime() of 1500 gives
     * \/Date(1500)\/. dateFromJSON reads it back to the same milliseconds because it skips
     * everything before the digits.
     */
    public static String dateToJSON(Date date) {
        // "\/Date(1396036686000)\/"
        return "\\/Date(" + date.getTime() + ")\\/";
    }

    /**
     * Wraps any failure of getAsInt, such as a non-numeric string or an object, in a
     * JsonParseException, the exception type Gson's deserializer API declares. The original
     * exception is not attached as the cause.
     */
    public static int getAsIntThrowsJsonParseException(JsonElement element) throws JsonParseException {
        try {
            return element.getAsInt();
        } catch (Exception e) {
            throw new JsonParseException("Exception parsing an integer from this element");
        }
    }

    /**
     * Disallow instantiation
     */
    private JsonParser() {
    }
}
