// Stand-in for the game server's social endpoints: avatar, block list, promos, invites, incentives, Facebook chat, aid
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps what it is sent; state is per server (the server made last). */
public final class SocialEndpoints {
    /** Pictures uploaded, by user id. */
    public static final Map<Long, byte[]> pictures = new ConcurrentHashMap<>();
    /** Blocked user ids, by the blocking user's id. */
    public static final Map<Long, List<Long>> blocked = new ConcurrentHashMap<>();
    /** The promo messages on offer (V3PromoMessageDto fields), as an operator sets them up. */
    public static final List<JsonObject> promos = Collections.synchronizedList(new ArrayList<>());
    /** Promo step reports (PUT) and forced promos (POST) received. */
    public static final List<JsonObject> promoReports = Collections.synchronizedList(new ArrayList<>());
    /** Promo content zips (a step's contentUrl /promo-content/{name}), by name: entry name to bytes, as an operator uploads them. */
    public static final Map<String, Map<String, byte[]>> promoContent = new ConcurrentHashMap<>();
    /** Offer codes on offer ({Amount, CommodityKey}: credited to the redeeming user's inventory), and the codes each user has redeemed ("code/userId"). */
    public static final Map<String, JsonObject> offers = new ConcurrentHashMap<>();
    public static final List<String> offersRedeemed = Collections.synchronizedList(new ArrayList<>());
    /** Players' results in finished tournaments (TournamentsMorningAfterPromoGetResponse fields), by "tournamentId/userId". */
    public static final Map<String, JsonObject> tournamentResults = new ConcurrentHashMap<>();
    /** The invite incentives on offer (Incentive fields). */
    public static final List<JsonObject> incentives = Collections.synchronizedList(new ArrayList<>());
    /** Invitations sent, by invite code, with the inviting user's id as "UserId". */
    public static final Map<String, JsonObject> invitations = new ConcurrentHashMap<>();
    /** Codes redeemed, by the redeeming user's id. */
    public static final Map<String, Long> redeemed = new ConcurrentHashMap<>();
    /** Facebook game requests and chat invites sent, as received. */
    public static final List<JsonObject> facebookRequests = Collections.synchronizedList(new ArrayList<>());
    /** Facebook friendships as Facebook tells them: a Facebook uid to its friends ({FacebookUid, Name}). */
    public static final Map<String, List<JsonObject>> facebookFriends = new ConcurrentHashMap<>();
    /** Aid sent or asked for: {RequestId, Type (1 sent, 2 asked), From (user id), To (Facebook ids), Accepted}. */
    public static final List<JsonObject> aid = Collections.synchronizedList(new ArrayList<>());

    private SocialEndpoints() {
    }

    /** The body of the upload's first part (the image), between its headers and the closing boundary. */
    private static byte[] imagePart(GameServer.Request r) {
        String type = String.valueOf(r.header("Content-Type"));
        if (!type.contains("boundary=")) return r.body;
        String text = new String(r.body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int stop = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), start);
        return java.util.Arrays.copyOfRange(r.body, start, stop < 0 ? r.body.length : stop);
    }

    static void register(GameServer server) {
        for (Map<?, ?> map : List.of(pictures, blocked, invitations, redeemed, promoContent, offers, tournamentResults, facebookFriends)) map.clear();
        for (List<?> list : List.of(promos, promoReports, incentives, facebookRequests, aid, offersRedeemed)) list.clear();

        // Avatar: multipart upload of one JPEG; the user's picture URLs then point at it.
        server.route("POST /v2/users/*/picture/", r -> {
            long id = Long.parseLong(r.segments()[2]);
            JsonObject user = server.users.get(id);
            if (user == null) return GameServer.error(404, 404, "No such user");
            pictures.put(id, imagePart(r));
            String url = "http://127.0.0.1:" + server.getPort() + "/v2/users/" + id + "/picture/";
            for (String size : new String[]{"Small", "Medium", "Large"}) user.addProperty("PictureUrl" + size, url);
            return GameServer.ok(null);
        });
        server.route("GET /v2/users/*/picture/", r -> {
            byte[] picture = pictures.get(Long.parseLong(r.segments()[2]));
            return picture == null ? new GameServer.Response(404, "text/plain", null) : new GameServer.Response(200, "image/jpeg", picture);
        });

        // Block list: BlockListItem {Id, Name, PictureUrlSmall}
        server.route("GET /v2/users/*/blocklist/", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (long id : blocked.getOrDefault(Long.parseLong(r.segments()[2]), List.of())) items.add(blockItem(server.users.get(id)));
            return GameServer.ok(items);
        });
        server.route("POST /v2/users/*/blocklist/", r -> {
            JsonObject body = r.json();
            JsonObject target = null;
            for (JsonObject user : server.users.values()) {
                if (body.has("BuddyId") && user.get("UserId").getAsLong() == body.get("BuddyId").getAsLong()
                        || body.has("BuddyName") && user.get("Name").getAsString().equalsIgnoreCase(body.get("BuddyName").getAsString())) {
                    target = user;
                }
            }
            if (target == null) return GameServer.error(404, 404, "User not found");
            List<Long> list = blocked.computeIfAbsent(Long.parseLong(r.segments()[2]), k -> Collections.synchronizedList(new ArrayList<>()));
            if (!list.contains(target.get("UserId").getAsLong())) list.add(target.get("UserId").getAsLong());
            return GameServer.ok(blockItem(target));
        });
        server.route("DELETE /v2/users/*/blocklist/", r -> {
            blocked.getOrDefault(Long.parseLong(r.segments()[2]), new ArrayList<>()).remove(Long.valueOf(r.segments()[4]));
            return GameServer.ok(null);
        });

        // Promos: the inbox, one promo, step reports (PUT {Updates}) and forced promos (POST {RequestType, PromoId}).
        server.route("GET /v3/promos/", r -> {
            String which = r.segments()[3];
            if (which.equals("inbox")) {
                Map<String, Object> inbox = new LinkedHashMap<>();
                inbox.put("Version", "3");
                inbox.put("PromoMessages", new ArrayList<>(promos));
                return GameServer.ok(inbox);
            }
            for (JsonObject promo : promos) {
                if (promo.get("PromoId").getAsString().equals(which)) return GameServer.ok(promo);
            }
            return GameServer.error(404, 404, "No such promo");
        });
        server.route("PUT /v3/promos/", r -> {
            promoReports.add(r.json());
            return GameServer.ok(null);
        });
        server.route("POST /v3/promos/", r -> {
            promoReports.add(r.json());
            return GameServer.ok(null);
        });

        // A promo step's content: the zip of the entries uploaded under its name.
        server.route("GET /promo-content/", r -> {
            Map<String, byte[]> entries = promoContent.get(r.segments()[1]);
            if (entries == null) return new GameServer.Response(404, "text/plain", null);
            java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    out.putNextEntry(new java.util.zip.ZipEntry(entry.getKey()));
                    out.write(entry.getValue());
                }
            }
            return new GameServer.Response(200, "application/zip", zip.toByteArray());
        });
        // Offer codes (a promo's reward): {Code} redeemed once per user gives {RedemptionCode, Amount}.
        server.route("POST /v2/offers", r -> {
            JsonObject user = server.userOf(r);
            String code = r.json().has("Code") ? r.json().get("Code").getAsString() : "";
            JsonObject offer = offers.get(code);
            if (user == null) return GameServer.error(401, 401, "Not signed in");
            if (offer == null || offersRedeemed.contains(code + "/" + user.get("UserId").getAsLong())) return GameServer.error(400, 400, "Invalid offer code");
            offersRedeemed.add(code + "/" + user.get("UserId").getAsLong());
            JsonObject item = StoreEndpoints.of(server).items(user.get("UserId").getAsLong()).computeIfAbsent(offer.get("CommodityKey").getAsString(), k -> {
                JsonObject fresh = new JsonObject();
                fresh.addProperty("CommodityKey", k);
                fresh.addProperty("Quantity", 0);
                return fresh;
            });
            item.addProperty("Quantity", item.get("Quantity").getAsInt() + offer.get("Amount").getAsInt());
            return GameServer.ok(Map.of("RedemptionCode", code, "Amount", offer.get("Amount").getAsInt()));
        });
        // A player's result in a finished tournament (the morning-after promo): /v3/tournaments/{G}/{id}/player/{userId}
        server.route("GET /v3/tournaments/*/*/player/", r -> {
            JsonObject result = tournamentResults.get(r.segments()[3] + "/" + r.segments()[5]);
            return result == null ? GameServer.error(404, 404, "No result") : GameServer.ok(result);
        });

        // Invites: incentives, invitations (a code each), Facebook requests, redeeming a code.
        server.route("GET /v3/incentives/", r -> GameServer.ok(Map.of("Incentives", new ArrayList<>(incentives))));
        server.route("POST /v3/invites/*/$", r -> {
            JsonObject user = server.userOf(r);
            if (user == null) return GameServer.error(401, 401, "Not signed in");
            JsonObject invitation = r.json();
            invitation.addProperty("UserId", user.get("UserId").getAsLong());
            String code = Long.toString(server.ids.incrementAndGet(), 36).toUpperCase();
            invitations.put(code, invitation);
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("InviteCode", code);
            created.put("Message", user.get("Name").getAsString() + " invites you to play! Code: " + code);
            // Inviting the whole address book is rewarded at once, in the game's currency without an incentive.
            if (invitation.has("IsAddressBook") && invitation.get("IsAddressBook").getAsBoolean()) {
                redeemed.put(code, user.get("UserId").getAsLong());
                created.put("CommodityKey", "Coins");
                created.putAll(reward(invitation, invitation.getAsJsonArray("Invitees").size()));
            }
            return GameServer.ok(created);
        });
        // A Facebook request ({RecipientFacebookUids}) from the sender: a code and the message to post with it.
        server.route("POST /v3/invites/*/facebookrequest/", r -> {
            JsonObject user = server.userOf(r);
            if (user == null) return GameServer.error(401, 401, "Not signed in");
            JsonObject request = r.json();
            request.addProperty("UserId", user.get("UserId").getAsLong());
            facebookRequests.add(request);
            String code = Long.toString(server.ids.incrementAndGet(), 36).toUpperCase();
            return GameServer.ok(Map.of("InviteCode", code, "Message", user.get("Name").getAsString() + " invites you to play! Code: " + code));
        });
        // The user's Facebook friends (Friend fields): the player with that Facebook uid, or UserId -1.
        server.route("GET /v2/users/*/friends/", r -> {
            JsonObject user = server.users.get(Long.parseLong(r.segments()[2]));
            if (user == null || facebookUid(user) == null) return GameServer.error(400, 2005, "Facebook is not connected");
            List<Map<String, Object>> friends = new ArrayList<>();
            for (JsonObject friend : facebookFriends.getOrDefault(facebookUid(user), List.of())) {
                long userId = -1;
                for (JsonObject player : server.users.values()) {
                    if (friend.get("FacebookUid").getAsString().equals(facebookUid(player))) userId = player.get("UserId").getAsLong();
                }
                friends.add(Map.of("UserId", userId, "FacebookUid", friend.get("FacebookUid").getAsLong(), "Name", friend.get("Name").getAsString()));
            }
            return GameServer.ok(Map.of("Friends", friends));
        });
        // Claiming the reward for a sent invitation: {InviteCode, Count}, once, by its sender.
        server.route("PUT /v3/invites/", r -> {
            JsonObject user = server.userOf(r);
            String code = r.segments()[3];
            JsonObject invitation = invitations.get(code);
            if (user == null) return GameServer.error(401, 401, "Not signed in");
            if (invitation == null || redeemed.containsKey(code) || invitation.get("UserId").getAsLong() != user.get("UserId").getAsLong()) {
                return GameServer.error(400, 400, "Invalid invite code");
            }
            redeemed.put(code, user.get("UserId").getAsLong());
            return GameServer.ok(reward(invitation, Math.min(r.json().get("Count").getAsInt(), invitation.getAsJsonArray("Invitees").size())));
        });

        // Facebook chat: the caller's Facebook friends who play ({Name, UserId, FacebookUid, ...}), invites sent.
        server.route("GET /v4/fbchat/", r -> {
            List<Map<String, Object>> suggestions = new ArrayList<>();
            JsonObject me = server.userOf(r);
            for (JsonObject user : server.users.values()) {
                if (user != me && facebookUid(user) != null) {
                    suggestions.add(Map.of("Name", user.get("Name").getAsString(), "UserId", user.get("UserId").getAsLong(),
                            "FacebookUid", Long.parseLong(facebookUid(user)), "FacebookName", user.get("Name").getAsString(), "HasDevice", true));
                }
            }
            return GameServer.ok(suggestions);
        });
        server.route("POST /v4/fbchat/", r -> {
            facebookRequests.add(r.json());
            return GameServer.ok(null);
        });

        // Aid: help sent to or asked of Facebook friends, the inbox of what is addressed to the caller, accepting.
        server.route("POST /v4/aid/*/send", r -> sendAid(server, r, 1));
        server.route("POST /v4/aid/*/request", r -> sendAid(server, r, 2));
        server.route("GET /v4/aid/*/inbox", r -> {
            JsonObject me = server.userOf(r);
            List<JsonObject> received = new ArrayList<>();
            List<JsonObject> requested = new ArrayList<>();
            for (JsonObject entry : new ArrayList<>(aid)) {
                if (me == null || facebookUid(me) == null || entry.get("Accepted").getAsBoolean()) continue;
                for (JsonElement to : entry.getAsJsonArray("To")) {
                    if (!to.getAsString().equals(facebookUid(me))) continue;
                    JsonObject from = server.users.get(entry.get("From").getAsLong());
                    JsonObject dto = new JsonObject();
                    dto.addProperty("Type", entry.get("Type").getAsInt());
                    dto.addProperty("FriendName", from.get("Name").getAsString());
                    dto.addProperty("FriendFacebookUserId", facebookUid(from));
                    dto.addProperty("FacebookRequestId", entry.get("RequestId").getAsString());
                    dto.addProperty("CommodityQuantity", 1);
                    (entry.get("Type").getAsInt() == 1 ? received : requested).add(dto);
                }
            }
            return GameServer.ok(Map.of("AidReceived", received, "AidRequested", requested));
        });
        server.route("GET /v4/aid/*/suggestions", r -> {
            JsonObject me = server.userOf(r);
            List<Map<String, Object>> suggestions = new ArrayList<>();
            for (JsonObject user : server.users.values()) {
                if (user != me && facebookUid(user) != null) {
                    suggestions.add(Map.of("Id", user.get("UserId").getAsLong(), "Name", user.get("Name").getAsString(),
                            "DisplayName", user.get("Name").getAsString(), "FacebookUserId", facebookUid(user)));
                }
            }
            return GameServer.ok(Map.of("Suggestions", suggestions));
        });
        server.route("POST /v4/aid/*/accept", r -> {
            Map<String, Object> results = new LinkedHashMap<>();
            for (JsonElement id : r.json().getAsJsonArray("RequestIds")) {
                boolean found = false;
                for (JsonObject entry : new ArrayList<>(aid)) {
                    if (entry.get("RequestId").getAsString().equals(id.getAsString()) && !entry.get("Accepted").getAsBoolean()) {
                        entry.addProperty("Accepted", true);
                        found = true;
                    }
                }
                results.put(id.getAsString(), Map.of("IsSuccess", found));
            }
            return GameServer.ok(Map.of("Results", results));
        });
    }

    private static GameServer.Response sendAid(GameServer server, GameServer.Request r, int type) {
        JsonObject me = server.userOf(r);
        if (me == null) return GameServer.error(401, 401, "Not signed in");
        JsonObject body = r.json();
        JsonObject entry = new JsonObject();
        entry.addProperty("RequestId", body.has("RequestId") ? body.get("RequestId").getAsString() : UUID.randomUUID().toString());
        entry.addProperty("Type", type);
        entry.addProperty("From", me.get("UserId").getAsLong());
        entry.add("To", body.has("FacebookUserIds") ? body.getAsJsonArray("FacebookUserIds") : new JsonArray());
        entry.addProperty("Accepted", false);
        // Help sent answers each recipient's open request to the sender.
        String sender = facebookUid(me);
        for (JsonObject asked : new ArrayList<>(aid)) {
            String asker = facebookUid(server.users.get(asked.get("From").getAsLong()));
            if (type == 1 && sender != null && asked.get("Type").getAsInt() == 2 && asker != null
                    && entry.getAsJsonArray("To").contains(new JsonPrimitive(asker)))
                asked.getAsJsonArray("To").remove(new JsonPrimitive(sender));
        }
        aid.add(entry);
        return GameServer.ok(null);
    }

    private static String facebookUid(JsonObject user) {
        return user.has("FacebookUid") && !user.get("FacebookUid").isJsonNull() ? user.get("FacebookUid").getAsString() : null;
    }

    private static JsonObject blockItem(JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", user.get("UserId").getAsLong());
        item.addProperty("Name", user.get("Name").getAsString());
        if (user.has("PictureUrlSmall")) item.add("PictureUrlSmall", user.get("PictureUrlSmall"));
        return item;
    }

    /** The reward for count invitees of an invitation: the incentive's credit for every IncentiveDenominator of them (1 each without one). */
    private static Map<String, Object> reward(JsonObject invitation, int count) {
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("Quantity", incentives.isEmpty() ? count : 0);
        for (JsonObject incentive : incentives) {
            if (!invitation.has("IncentiveKey") || incentive.get("IncentiveKey").equals(invitation.get("IncentiveKey"))) {
                JsonObject credit = incentive.getAsJsonObject("Credit");
                reward.put("CommodityKey", credit.get("CommodityKey").getAsString());
                reward.put("Quantity", count / incentive.get("IncentiveDenominator").getAsInt() * credit.get("Quantity").getAsInt());
                break;
            }
        }
        return reward;
    }
}
