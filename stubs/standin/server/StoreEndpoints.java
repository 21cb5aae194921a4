// Stand-in for the game server's store, purchase, inventory, gift and daily bonus endpoints
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalog is what the operator (a test) puts in {@link #products}; every user's inventory is
 * credited only by what the client sends: a verified store receipt, an internal purchase paid from
 * the inventory, a commodity credit, a gift or a daily bonus claim.
 */
public final class StoreEndpoints {
    private static final Map<GameServer, StoreEndpoints> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final int GIFT_ITEM_TYPE = 2;

    /** Products on sale, as the client's StoreCommodity objects (UpperCamelCase). */
    public final List<JsonObject> products = Collections.synchronizedList(new ArrayList<>());
    /** The game's commodities: id to key (a credit may name its commodity by id only). */
    public final Map<Integer, String> commodities = new ConcurrentHashMap<>();
    /** Inventory by user id: commodity key to line item {CommodityId, CommodityKey, CommodityName, Quantity}. */
    public final Map<Long, Map<String, JsonObject>> inventories = new ConcurrentHashMap<>();
    /** Gifts a user bought to hand on, by user id, as inventory. */
    public final Map<Long, Map<String, JsonObject>> gifts = new ConcurrentHashMap<>();
    /** Store receipts already credited (their data), so the same receipt is never credited twice. */
    public final Set<String> creditedReceipts = ConcurrentHashMap.newKeySet();
    /** The key that Google receipts' signatures are checked with (SHA1withRSA); none: no receipt passes. */
    public volatile PublicKey googleKey;
    /** The daily bonus schedule every user runs through: Schedule objects {Wait, Valid, CreditingRule}. */
    public final JsonArray bonusSchedule = new JsonArray();
    /** Daily bonus per user: {Redeemed: n, StartTime: ms}. */
    public final Map<Long, long[]> bonusState = new ConcurrentHashMap<>();

    private final GameServer server;

    private StoreEndpoints(GameServer server) {
        this.server = server;
    }

    public static StoreEndpoints of(GameServer server) {
        return ALL.get(server);
    }

    static void register(GameServer server) {
        StoreEndpoints store = new StoreEndpoints(server);
        ALL.put(server, store);
        server.route("GET /v3/iap/", store::productList);
        server.route("POST /v3/iap/", store::purchase);
        server.route("GET /v3/inventory/", r -> store.withUser(r, id -> GameServer.ok(store.inventoryOf(id))));
        server.route("POST /v3/inventory/", store::credit);
        server.route("POST /v4/gifts/", store::giveGift);
        server.route("GET /v4/retentionbonus/", r -> store.withUser(r, id -> GameServer.ok(store.bonusOf(id))));
        server.route("POST /v4/retentionbonus/", store::claimBonus);
    }

    private interface UserHandler {
        GameServer.Response handle(long userId);
    }

    private GameServer.Response withUser(GameServer.Request request, UserHandler handler) {
        JsonObject user = server.userOf(request);
        if (user == null) {
            // A request inside POST /batch is signed by the batch's session.
            user = server.userOf(new GameServer.Request(request.exchange, request.method, request.exchange.getRequestURI(), new byte[0]));
        }
        if (user == null) return GameServer.error(401, 401, "Not signed in");
        synchronized (this) {
            return handler.handle(user.get("UserId").getAsLong());
        }
    }

    /** GET /v3/iap/{g}/all: {PriceCategories: {category: [products]}}. */
    private GameServer.Response productList(GameServer.Request request) {
        Map<String, List<JsonObject>> categories = new LinkedHashMap<>();
        synchronized (products) {
            for (JsonObject product : products) {
                String category = product.has("PriceCategory") ? product.get("PriceCategory").getAsString() : "0";
                categories.computeIfAbsent(category, c -> new ArrayList<>()).add(product);
            }
        }
        return GameServer.ok(Map.of("PriceCategories", categories));
    }

    /** POST /v3/iap/{g}/ (a store receipt) or /v3/iap/{g}/internal (paid from the inventory). */
    private GameServer.Response purchase(GameServer.Request request) {
        JsonObject body = request.json();
        return withUser(request, id -> request.path.endsWith("/internal") ? internalPurchase(id, body) : storePurchase(id, body));
    }

    private GameServer.Response storePurchase(long userId, JsonObject body) {
        String data = string(body, "StoreReceiptData");
        String signature = string(body, "StoreReceiptSignature");
        if (data == null || !"GoogleCheckout".equals(string(body, "Store")) || !verified(data, signature)) {
            return GameServer.error(400, 15000, "Receipt not verified");
        }
        JsonObject receipt = GameServer.GSON.fromJson(data, JsonObject.class);
        JsonObject product = find("IAPSku", string(receipt, "productId"));
        if (product == null) return GameServer.error(404, 15002, "No such product");
        if (!creditedReceipts.add(data)) {
            return errorWithData(15001, "Receipt already credited", purchaseAnswer(userId, product));
        }
        creditProduct(userId, product);
        return GameServer.ok(purchaseAnswer(userId, product));
    }

    private GameServer.Response internalPurchase(long userId, JsonObject body) {
        JsonObject product = find("CommodityPriceId", string(body, "CommodityPriceId"));
        if (product == null) return GameServer.error(404, 15002, "No such product");
        String denomination = string(product, "DenominationCommodityKey");
        int price = (int) product.get("Price").getAsFloat();
        if (denomination == null || "USD".equals(denomination)) return GameServer.error(400, 15003, "Sold for money only");
        if (quantity(userId, denomination) < price) return GameServer.error(400, 15004, "Not enough " + denomination);
        add(items(userId), denomination, 0, -price);
        creditProduct(userId, product);
        return GameServer.ok(purchaseAnswer(userId, product));
    }

    /** Google signs the receipt data with its key; the signature is Base64. */
    private boolean verified(String data, String signature) {
        if (googleKey == null || signature == null) return false;
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(googleKey);
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The product's credits (or the product itself), gift items into the user's gifts. */
    private void creditProduct(long userId, JsonObject product) {
        JsonArray credits = product.has("Credits") && product.get("Credits").isJsonArray() && product.getAsJsonArray("Credits").size() > 0
                ? product.getAsJsonArray("Credits") : single(product);
        for (JsonElement element : credits) {
            JsonObject credit = element.getAsJsonObject();
            boolean gift = credit.has("ItemType") && credit.get("ItemType").getAsInt() == GIFT_ITEM_TYPE;
            Map<String, JsonObject> into = gift ? map(gifts, userId) : items(userId);
            add(into, string(credit, "CommodityKey"), credit.has("CommodityId") ? credit.get("CommodityId").getAsInt() : 0, credit.get("Quantity").getAsInt());
            if (credit.has("CategoryKey")) into.get(string(credit, "CommodityKey")).add("CategoryKey", credit.get("CategoryKey"));
        }
    }

    private Map<String, Object> purchaseAnswer(long userId, JsonObject product) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Inventory", new ArrayList<>(items(userId).values()));
        answer.put("Purchases", List.of(product));
        answer.put("Gifts", new ArrayList<>(map(gifts, userId).values()));
        return answer;
    }

    /** POST /v3/inventory/{G}/: CommodityCreditRequest; a debit below zero is refused. */
    private GameServer.Response credit(GameServer.Request request) {
        JsonObject body = request.json();
        return withUser(request, id -> {
            String key = string(body, "CommodityKey");
            if (key == null && body.has("CommodityId")) key = commodities.get(body.get("CommodityId").getAsInt());
            if (key == null) return GameServer.error(404, 15002, "No such commodity");
            int quantity = body.get("Quantity").getAsInt();
            if (quantity(id, key) + quantity < 0) return GameServer.error(400, 15004, "Not enough " + key);
            add(items(id), key, body.has("CommodityId") ? body.get("CommodityId").getAsInt() : 0, quantity);
            return GameServer.ok(inventoryOf(id));
        });
    }

    /** POST /v4/gifts/{G}: {CommodityId, Quantity, RecipientUserId}, taken from the sender's gifts. */
    private GameServer.Response giveGift(GameServer.Request request) {
        JsonObject body = request.json();
        return withUser(request, id -> {
            int commodityId = body.get("CommodityId").getAsInt();
            int quantity = body.get("Quantity").getAsInt();
            long recipient = body.get("RecipientUserId").getAsLong();
            JsonObject gift = null;
            for (JsonObject item : map(gifts, id).values()) {
                if (item.get("CommodityId").getAsInt() == commodityId) gift = item;
            }
            if (gift == null || gift.get("Quantity").getAsInt() < quantity || !server.users.containsKey(recipient)) {
                return GameServer.error(400, 16000, "Nothing to give");
            }
            add(map(gifts, id), string(gift, "CommodityKey"), commodityId, -quantity);
            add(items(recipient), string(gift, "CommodityKey"), commodityId, quantity);
            return GameServer.ok(inventoryOf(id));
        });
    }

    /** DailyBonusGetResponse: the schedule with the entries redeemed so far; ready between StartTime and EndTime. */
    private Map<String, Object> bonusOf(long userId) {
        long[] state = bonusState.computeIfAbsent(userId, u -> new long[]{0, System.currentTimeMillis() - 1000});
        JsonArray schedule = bonusSchedule.deepCopy();
        for (int i = 0; i < schedule.size(); i++) {
            schedule.get(i).getAsJsonObject().addProperty("Redeemed", i < state[0]);
        }
        long valid = state[0] < schedule.size() ? seconds(schedule.get((int) state[0]).getAsJsonObject(), "Valid") * 1000 : 0;
        Map<String, Object> bonus = new LinkedHashMap<>();
        bonus.put("Schedule", schedule);
        bonus.put("StartTime", "/Date(" + state[1] + ")/");
        bonus.put("EndTime", "/Date(" + (state[1] + valid) + ")/");
        bonus.put("PrizesList", new ArrayList<>());
        bonus.put("WinningPrizeIndex", 0);
        return bonus;
    }

    /** POST /v4/retentionbonus/{G}: credits the current entry's first rule, then the next entry waits. */
    private GameServer.Response claimBonus(GameServer.Request request) {
        return withUser(request, id -> {
            long[] state = bonusState.computeIfAbsent(id, u -> new long[]{0, System.currentTimeMillis() - 1000});
            long now = System.currentTimeMillis();
            Map<String, Object> current = bonusOf(id);
            if (state[0] >= bonusSchedule.size() || now < state[1] || now > state[1] + seconds(bonusSchedule.get((int) state[0]).getAsJsonObject(), "Valid") * 1000) {
                return GameServer.error(400, 17000, "No bonus ready");
            }
            JsonObject entry = bonusSchedule.get((int) state[0]).getAsJsonObject();
            JsonArray credits = entry.getAsJsonArray("CreditingRule").get(0).getAsJsonObject().getAsJsonArray("Credits");
            for (JsonElement credit : credits) {
                JsonObject item = credit.getAsJsonObject();
                add(items(id), string(item, "CommodityKey"), item.has("CommodityId") ? item.get("CommodityId").getAsInt() : 0, item.get("Quantity").getAsInt());
            }
            state[0]++;
            state[1] = now + (state[0] < bonusSchedule.size() ? seconds(bonusSchedule.get((int) state[0]).getAsJsonObject(), "Wait") * 1000 : 0);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("Credited", credits);
            answer.put("CurrentBonus", bonusOf(id));
            answer.put("Inventory", inventoryOf(id));
            return GameServer.ok(answer);
        });
    }

    /** InventoryGetResponse: {Items, Subscriptions, Gifts}. */
    private Map<String, Object> inventoryOf(long userId) {
        Map<String, Object> inventory = new LinkedHashMap<>();
        inventory.put("Items", new ArrayList<>(items(userId).values()));
        inventory.put("Subscriptions", new ArrayList<>());
        inventory.put("Gifts", new ArrayList<>(map(gifts, userId).values()));
        return inventory;
    }

    public int quantity(long userId, String key) {
        JsonObject item = items(userId).get(key);
        return item == null ? 0 : item.get("Quantity").getAsInt();
    }

    public Map<String, JsonObject> items(long userId) {
        return map(inventories, userId);
    }

    private static Map<String, JsonObject> map(Map<Long, Map<String, JsonObject>> maps, long userId) {
        return maps.computeIfAbsent(userId, u -> new ConcurrentHashMap<>());
    }

    static void add(Map<String, JsonObject> items, String key, int commodityId, int quantity) {
        JsonObject item = items.computeIfAbsent(key, k -> {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("CommodityId", commodityId);
            fresh.addProperty("CommodityKey", k);
            fresh.addProperty("CommodityName", k);
            fresh.addProperty("Quantity", 0);
            return fresh;
        });
        item.addProperty("Quantity", item.get("Quantity").getAsInt() + quantity);
    }

    private JsonObject find(String field, String value) {
        synchronized (products) {
            for (JsonObject product : products) {
                if (value != null && value.equals(string(product, field))) return product;
            }
        }
        return null;
    }

    private static JsonArray single(JsonObject product) {
        JsonArray array = new JsonArray();
        array.add(product);
        return array;
    }

    private static String string(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    /** A Duration as the client writes it: [d.]hh:mm:ss. */
    private static long seconds(JsonObject object, String field) {
        String value = string(object, field);
        if (value == null) return 0;
        long days = value.contains(".") ? Long.parseLong(value.substring(0, value.indexOf('.'))) : 0;
        String[] hms = value.substring(value.indexOf('.') + 1).split(":");
        return days * 86400 + Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    private static GameServer.Response errorWithData(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Data", data);
        body.put("Error", Map.of("Code", code, "HttpCode", 409, "Message", message));
        body.put("IsSuccess", false);
        body.put("StatusCode", 409);
        return new GameServer.Response(409, GameServer.JSON, GameServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
