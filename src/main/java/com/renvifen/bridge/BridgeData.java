/*
 * Wraps each JSON message passed across the bridge. A message holds a numeric command code, its
 * name, a config payload of type U, a results payload of type T and a map of raw state. One static
 * Gson instance does all conversion: it writes field names in upper camel case, keeps only @Expose
 * fields, writes a BridgeMessage as its integer code and registers adapters for many enum and
 * value types. Incoming text goes through fromString, which reads the code first and then reparses
 * with the payload type that code declares in BridgeMessage. Outgoing messages are built with the
 * setters and turned into the same JSON form by toString.
 */
package com.renvifen.bridge;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.GenericRoundState;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.game.api.v3.StatisticAggregationMethod;
import com.renvifen.core.modules.game.api.v3.StatisticCondition;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.MapStatus;
import com.renvifen.core.modules.singleplayer.model.MapUnlockRequirementType;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerTurnConfig;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerWorldConfig;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.util.Duration;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * T is the results payload type and U the config payload type; the TypeTokens in BridgeMessage fix
 * both for each command that declares them.
 */
public class BridgeData<T, U> {
    /**
     * Type used to parse incoming messages whose code declares no payload type. It is also the
     * payload type for messages that carry generic turn results and config.
     */
    private static final Type DEFAULT_MESSAGE_TYPE = new TypeToken<BridgeData<GenericTurnResults, GenericTurnConfig>>() {}.getType();

    /**
     * Writes the constant's numeric code rather than its name, so COMMAND_CLIENT_CREATE_GAME
     * appears in JSON as 29.
     */
    protected static JsonSerializer<BridgeMessage> bridgeMessageSerializer = new JsonSerializer<BridgeData.BridgeMessage>() {
        @Override
        public JsonElement serialize(BridgeMessage src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getValue());
        }
    };

    /**
     * Maps the number back through BridgeMessage.valueOf(int), so a code that no constant carries,
     * such as 35, parses as COMMAND_NONE instead of raising an error.
     */
    protected static JsonDeserializer<BridgeMessage> bridgeMessageDeserializer = new JsonDeserializer<BridgeData.BridgeMessage>() {
        @Override
        public BridgeMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return BridgeMessage.valueOf(json.getAsInt());
        }
    };

    protected static JsonSerializer<GenericRoundState> roundStateSerializer = new JsonSerializer<GenericRoundState>() {
        @Override
        public JsonElement serialize(GenericRoundState src, Type typeOfSrc, JsonSerializationContext context) {
            // Delegates to the context, so the held value is written by whatever adapter its
            // runtime type has.
            return context.serialize((src.getValue()));
        }
    };

    protected static JsonDeserializer<GenericRoundState> roundStateDeserializer = new JsonDeserializer<GenericRoundState>() {
        @Override
        public GenericRoundState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GenericRoundState roundState = new GenericRoundState();
            // Keeps the element as its raw JSON text without interpreting it, so an object {"a":1}
            // is stored as the string {"a":1}.
            roundState.setValue(json.toString());

            return roundState;
        }
    };

    /**
     * Must stay below the adapter fields above: static fields initialize in textual order, so
     * moving it up would hand registerTypeAdapter null adapters. Where a serializer and a
     * deserializer are registered separately for one type, each handles its own direction;
     * StartContext and DeviceGameStatus use one adapter for both. The naming policy turns the
     * field messageName into the key MessageName.
     */
    protected static Gson serializer = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .excludeFieldsWithoutExposeAnnotation()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .registerTypeAdapter( BridgeMessage.class, bridgeMessageSerializer )
            .registerTypeAdapter( BridgeMessage.class, bridgeMessageDeserializer )
            .registerTypeAdapter( GenericRoundState.class, roundStateSerializer )
            .registerTypeAdapter( GenericRoundState.class, roundStateDeserializer )
            .registerTypeAdapter(Enums.TutorialType.class, JsonParser.tutorialTypeDeserializer)
            .registerTypeAdapter( Enums.TutorialType.class, JsonParser.tutorialTypeSerializer )
            .registerTypeAdapter(Enums.Games.class, JsonParser.gamesDeserializer)
            .registerTypeAdapter( Enums.Games.class, JsonParser.gamesSerializer )
            .registerTypeAdapter(Enums.AchievementScope.class, JsonParser.achievementScopeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementScope.class, JsonParser.achievementScopeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementType.class, JsonParser.achievementTypeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementType.class, JsonParser.achievementTypeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementTrackingMethod.class, JsonParser.achievementTrackingMethodJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementTrackingMethod.class, JsonParser.achievementTrackingMethodJsonSerializer)
            .registerTypeAdapter(Enums.AchievementRewardType.class, JsonParser.achievementRewardTypeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementRewardType.class, JsonParser.achievementRewardTypeJsonSerializer)
            .registerTypeAdapter(Enums.AchievementStatus.class, JsonParser.achievementStatusJsonSerializer)
            .registerTypeAdapter(Enums.AchievementStatus.class, JsonParser.achievementStatusJsonDeserializer)
            .registerTypeAdapter(Date.class, JsonParser.dateSerializer)
            .registerTypeAdapter(Date.class, JsonParser.dateDeserializer)
            .registerTypeAdapter(Enums.AchievementIncrementMode.class, JsonParser.achievementIncrementModeJsonDeserializer)
            .registerTypeAdapter(Enums.AchievementIncrementMode.class, JsonParser.achievementIncrementModeJsonSerializer)
            .registerTypeAdapter(Enums.TournamentStatus.class, JsonParser.tournamentStatusDeserializer)
            .registerTypeAdapter(Enums.TournamentStatus.class, JsonParser.tournamentStatusSerializer)
            .registerTypeAdapter(Enums.TournamentType.class, JsonParser.tournamentTypeDeserializer)
            .registerTypeAdapter(Enums.TournamentType.class, JsonParser.tournamentTypeSerializer)
            .registerTypeAdapter(StatisticAggregationMethod.class, JsonParser.statisticAggregationMethodJsonDeserializer)
            .registerTypeAdapter(StatisticAggregationMethod.class, JsonParser.statisticAggregationMethodJsonSerializer)
            .registerTypeAdapter(StatisticCondition.class, JsonParser.statisticConditionJsonDeserializer)
            .registerTypeAdapter(StatisticCondition.class, JsonParser.statisticConditionJsonSerializer)
            .registerTypeAdapter(LevelStatus.class, JsonParser.levelStatusJsonDeserializer)
            .registerTypeAdapter(LevelStatus.class, JsonParser.levelStatusJsonSerializer)
            .registerTypeAdapter(Duration.class, JsonParser.durationJsonDeserializer)
            .registerTypeAdapter(Duration.class, JsonParser.durationJsonSerializer)
            .registerTypeAdapter(MapUnlockRequirementType.class, JsonParser.mapUnlockRequirementTypeJsonDeserializer)
            .registerTypeAdapter(MapUnlockRequirementType.class, JsonParser.mapUnlockRequirementTypeJsonSerializer)
            .registerTypeAdapter(MapStatus.class, JsonParser.mapStatusJsonDeserializer)
            .registerTypeAdapter(MapStatus.class, JsonParser.mapStatusJsonSerializer)
            .registerTypeAdapter(Enums.StartContext.class, JsonParser.startContextTypeAdapter)
            .registerTypeAdapter(CommodityCategoryKey.class, JsonParser.commodityCategoryKeyJsonSerializer)
            .registerTypeAdapter(CommodityCategoryKey.class, JsonParser.commodityCategoryKeyJsonDeserializer)
            .registerTypeAdapter(CommodityKey.class, JsonParser.commodityKeyJsonDeserializer)
            .registerTypeAdapter(CommodityKey.class, JsonParser.commodityKeyJsonSerializer)
            .registerTypeAdapter(Enums.CommodityItemType.class, JsonParser.commodityItemTypeJsonDeserializer)
            .registerTypeAdapter(Enums.CommodityItemType.class, JsonParser.commodityItemTypeJsonSerializer)
            .registerTypeAdapter(FastTrack.FastTrackLayout.class, JsonParser.fastTrackLayoutJsonDeserializer)
            .registerTypeAdapter(FastTrack.FastTrackLayout.class, JsonParser.fastTrackLayoutJsonSerializer)
            .registerTypeAdapter(Enums.DeviceGameStatus.class, JsonParser.deviceGameStatusTypeAdapter)
            .create();

    /**
     * Command codes for the wire. Constants named CLIENT use codes below 1000 and constants named
     * UNITY use 1000 and above. Codes must stay unique because valueOf(int) returns the first
     * match. A constant built without a Type is parsed with DEFAULT_MESSAGE_TYPE, exactly like one
     * given it explicitly.
     */
    public enum BridgeMessage
    {
        /**
         * Also the result of valueOf(int) for any unknown code, so after parsing an unknown code
         * cannot be told apart from 0.
         */
        COMMAND_NONE(0),
        COMMAND_CLIENT_READY(1),
        COMMAND_CLIENT_SHOW_IAP(2, new TypeToken<BridgeData<ShowIapDto, GenericTurnConfig>>() {}.getType()),
        COMMAND_CLIENT_DISMISS_UNITY(3),
        COMMAND_CLIENT_PRELOAD_AD(4),
        COMMAND_CLIENT_INTERRUPT_TURN(5, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_END_TURN(6, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_ADJUST_INVENTORY(7, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_PURCHASE_COMMODITY(8, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_INTERRUPT_ROUND_AND_DISMISS(9, DEFAULT_MESSAGE_TYPE),
        @Deprecated COMMAND_CLIENT_ACHIEVEMENT_UNLOCKED(10),
        COMMAND_CLIENT_SHOW_CHAT(11),
        COMMAND_CLIENT_END_TUTORIAL(12),
        COMMAND_CLIENT_TRACK_EVENT(13, DEFAULT_MESSAGE_TYPE),
        COMMAND_CLIENT_MINIMIZE_OVERLAY(14),
        COMMAND_CLIENT_MAXIMIZE_OVERLAY(15),
        COMMAND_CLIENT_SHOW_OVERLAY(16),
        COMMAND_CLIENT_SHOW_AD(17),
        COMMAND_CLIENT_SHOW_RESIGN_DIALOG(18),
        @Deprecated COMMAND_CLIENT_LOCAL_GAME_END(19),
        /**
         * Results arrive as ProgressDto while config keeps GenericTurnConfig.
         */
        COMMAND_CLIENT_TRACK_ACHIEVEMENT_PROGRESS(20, new TypeToken<BridgeData<ProgressDto, GenericTurnConfig>>() {}.getType()),
        COMMAND_CLIENT_REQUEST_ACHIEVEMENT_SUMMARY(21),
        COMMAND_CLIENT_PROMPT_UPGRADE(22),
        COMMAND_CLIENT_SHOW_EARN_CURRENCY_PROMPT(23),
        COMMAND_CLIENT_PROMPT_INTERNAL_ERROR(24),
        COMMAND_CLIENT_SHOW_ACHIEVEMENTS(25),
        COMMAND_CLIENT_SHOW_DEVICE_STATS(26),
        COMMAND_CLIENT_SHOW_OPPONENT_CHATS(27),
        COMMAND_CLIENT_CHAT_MESSAGES_READ(28),
        COMMAND_CLIENT_CREATE_GAME(29, new TypeToken<BridgeData<CreateGameDto, GenericTurnConfig>>() {}.getType()),
        COMMAND_CLIENT_PICTURE_BRAG(30),
        COMMAND_CLIENT_SHOW_WORLD(31),
        COMMAND_CLIENT_SHOW_POPOVER(32),
        COMMAND_CLIENT_DOWNLOAD_CONTENT(33, new TypeToken<BridgeData<DownloadContentDto, GenericTurnConfig>>() {}.getType()),
        COMMAND_CLIENT_GAME_SCENE_LOADED(34),
        /**
         * Codes 35 to 38 have no constant and parse as COMMAND_NONE.
         */
        COMMAND_CLIENT_REDEEM_DAILY_BONUS(39),

        /**
         * From here the specific class sits in the config slot U with GenericTurnResults as
         * results. This is the reverse of the CLIENT constants above that name their own class,
         * which put it in the results slot.
         */
        COMMAND_UNITY_NEW_TURN(1000, new TypeToken<BridgeData<GenericTurnResults, SinglePlayerTurnConfig>>(){}.getType()),
        COMMAND_UNITY_RESTORE_TURN(1001, new TypeToken<BridgeData<GenericTurnResults, SinglePlayerTurnConfig>>(){}.getType()),
        COMMAND_UNITY_UPDATE_INVENTORY(1002),
        REQUEST_UNITY_INTERRUPT_TURN(1003),
        COMMAND_UNITY_DID_DISMISS_IAP(1004),
        COMMAND_UNITY_CORE_READY(1005, new TypeToken<BridgeData<GenericTurnResults, CoreReadyDto>>(){}.getType()),
        COMMAND_UNITY_WILL_DISMISS_UNITY(1006),
        @Deprecated COMMAND_UNITY_UNPAUSE(1007),
        COMMAND_UNITY_START_TUTORIAL(1008),
        COMMAND_UNITY_BACK_BUTTON_PRESSED(1009),
        @Deprecated COMMAND_UNITY_PAUSE(1010),
        COMMAND_UNITY_CHAT_UPDATE(1011),
        COMMAND_UNITY_AD_WILL_SHOW(1012),
        COMMAND_UNITY_AD_WILL_DISMISS(1013),
        COMMAND_UNITY_SHOW_HARNESS(1014),
        COMMAND_UNITY_DISMISS_HARNESS(1015),
        COMMAND_UNITY_ACHIEVEMENT_COMPLETE(1016),
        /**
         * The full ArrayList element type lets Gson build AchievementWithProgressDto objects; with
         * a raw list the elements would come back as generic maps.
         */
        COMMAND_UNITY_ACHIEVEMENT_SUMMARY(1017, new TypeToken<BridgeData<GenericTurnResults, ArrayList<AchievementWithProgressDto>>>(){}.getType()),
        COMMAND_UNITY_IAP_WILL_SHOW(1018),
        COMMAND_UNITY_IAP_WILL_DISMISS(1019),
        COMMAND_UNITY_CHAT_WILL_SHOW(1020),
        COMMAND_UNITY_CHAT_WILL_DISMISS(1021),
        COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_SHOW(1022),
        COMMAND_UNITY_EARN_CURRENCY_PROMPT_WILL_DISMISS(1023),
        COMMAND_UNITY_UPDATE_SETTINGS(1024),
        COMMAND_UNITY_SHOW_IDLE_SCREEN(1025),
        COMMAND_UNITY_SHOW_VIEW(1026, new TypeToken<BridgeData<GenericTurnResults, ShowViewDto>>() {}.getType()),
        COMMAND_UNITY_SHOW_SINGLE_PLAYER(1027, new TypeToken<BridgeData<GenericTurnResults, SinglePlayerWorldConfig>>() {}.getType()),
        COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT(1028, new TypeToken<BridgeData<GenericTurnResults, DownloadedContentDto>>() {}.getType());

        private int value;
        /**
         * Null for every constant built with the one-argument constructor; fromString treats null
         * as a request for DEFAULT_MESSAGE_TYPE.
         */
        private Type type;
        BridgeMessage(int value, Type type)
        {
            this.value = value;
            this.type = type;
        }
        BridgeMessage(int value)
        {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }

        /**
         * Scans values() linearly in declaration order and never returns null, falling back to
         * COMMAND_NONE. This overload takes the numeric code, unlike the generated
         * valueOf(String), which takes the constant's name.
         */
        public static BridgeMessage valueOf(int value) {
            for (BridgeMessage message : BridgeMessage.values()) {
                if (message.getValue() == value) {
                    return message;
                }
            }

            return COMMAND_NONE;
        }
    }

    /**
     * Serialized as the integer code under the key Message.
     */
    @Expose private BridgeMessage message;
    @Expose private U config;
    /**
     * Kept in step with message only by setMessage. A parse fills each field straight from the
     * JSON, so after fromString this holds whatever MessageName text arrived, or null if the key
     * was absent.
     */
    @Expose private String messageName;
    /**
     * Values stay as parsed JSON elements; nothing here interprets them.
     */
    @Expose private Map<String, JsonElement> state;
    @Expose private T results;

    /**
     * Leaves every field null; Gson can construct through it when parsing.
     */
    public BridgeData(){}
    public BridgeData(BridgeMessage message) {
        setMessage(message);
    }

    public BridgeMessage getMessage() {
        return message;
    }

    public U getConfig() {
        return config;
    }

    public Map<String, JsonElement> getState() {
        return state;
    }

    public T getResults() {
        return results;
    }

    /**
     * message must not be null, since name() is called on it. For COMMAND_CLIENT_READY the name
     * field becomes "COMMAND_CLIENT_READY".
     */
    public void setMessage(BridgeMessage message) {
        this.message = message;
        this.messageName = message.name();
    }

    public void setConfig(U config) {
        this.config = config;
    }

    public void setState(Map<String, JsonElement> state) { this.state = state; }

    public void setResults(T results) {
        this.results = results;
    }

    /**
     * Two-pass parse. The first pass keeps Config and Results as raw JSON only to learn the message
     * code. If that constant declares a payload type, the whole string is parsed again so Config and
     * Results become the right classes; otherwise it is parsed again with the default type. For
     * example, code 29 is reparsed with CreateGameDto results. The first parse's payload is then
     * discarded.
     */
    public static BridgeData fromString(String json)
    {
        // Typing both payloads as JsonElement lets any payload shape pass this first pass without
        // a type error.
        BridgeData d = fromString(json, new TypeToken<BridgeData<JsonElement, JsonElement>>() {}.getType());
        // Null when the JSON has no Message key. Both that case and COMMAND_NONE, whose type is
        // null, take the default branch.
        BridgeMessage message = d.getMessage();
        if (message != null
                && message.getType() != null) {
            d = fromString(json, message.getType());
        } else {
            d = fromString(json, DEFAULT_MESSAGE_TYPE);
        }
        return d;
    }

    /**
     * The caller picks the payload classes through type, which should be a BridgeData
     * parameterization such as those declared in BridgeMessage.
     */
    public static BridgeData fromString(String json, Type type)
    {
        return serializer.fromJson(json, type);
    }

    @Override
    public String toString() {
        // Returns the wire JSON, not a debug string. Because Gson omits nulls by default, new
        // BridgeData(COMMAND_CLIENT_READY) yields
        // {"Message":1,"MessageName":"COMMAND_CLIENT_READY"}.
        return serializer.toJson(this);
    }
}
