// Stand-in for the game server's chat, single-player, blob and content endpoints
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Endpoints for play: downloadable content, chat messages, single player and blobs. */
public final class PlayEndpoints {
    /** Downloadable content (what Unity asks for by URL), by path. */
    public static final Map<String, byte[]> content = new ConcurrentHashMap<>();
    /** Chat messages by game id, oldest first, as the client reads them. */
    public static final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    /** "userId:messageId" of every message its recipient has read. */
    public static final Set<String> read = ConcurrentHashMap.newKeySet();
    /** The single-player levels in play order, as the operator set them up ({Id, Name, ContentUrl...}). */
    public static final List<JsonObject> levels = Collections.synchronizedList(new ArrayList<>());
    /** Each user's level statuses (LevelStatus values) by level id; a level's status version counts its changes. */
    public static final Map<Long, Map<Integer, int[]>> levelStatus = new ConcurrentHashMap<>();
    /** Blobs by "userId:key": {content, version}. */
    public static final Map<String, Object[]> blobs = new ConcurrentHashMap<>();

    private static final int LOCKED = 0, UNLOCKED = 1, COMPLETE = 3;

    private PlayEndpoints() {
    }

    /** A new server starts empty. */
    static void register(GameServer server) {
        content.clear();
        messages.clear();
        read.clear();
        levels.clear();
        levelStatus.clear();
        blobs.clear();
        server.route("GET /content/", r -> content.containsKey(r.path)
                ? new GameServer.Response(200, "application/octet-stream", content.get(r.path))
                : new GameServer.Response(404, "text/plain", "Not found".getBytes()));

        // Chat: /v3/games/{GAME}/{gameId}/messages/
        server.route("GET /v3/games/*/*/messages/", r -> {
            long user = userId(server, r);
            String gameId = r.segments()[3];
            if ("true".equals(r.param("clearUnreadCount"))) markRead(gameId, user);
            return GameServer.ok(Map.of("Messages", messagesOf(gameId)));
        });
        server.route("POST /v3/games/*/*/messages/", r -> {
            String text = r.json().has("Message") ? r.json().get("Message").getAsString() : null;
            if (text == null || text.isEmpty()) return GameServer.error(400, 400, "Empty message");
            return GameServer.ok(Map.of("Message", post(r.segments()[3], userId(server, r), text)));
        });
        server.route("PUT /v3/games/*/*/messages/", r -> {
            markRead(r.segments()[3], userId(server, r));
            return GameServer.ok(null);
        });
        registerSinglePlayer(server);
    }

    /** Single player (/v4/singleplayer/{GAME}[/levels/{id|next}]) and blobs (/v4/blobs/{GAME}/{key}). */
    private static void registerSinglePlayer(GameServer server) {
        server.route("GET /v4/singleplayer/", r -> {
            long user = userId(server, r);
            String[] s = r.segments();
            if (s.length == 3) {
                JsonObject map = new JsonObject();
                map.addProperty("Id", 1);
                map.addProperty("Name", "World");
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (JsonObject level : new ArrayList<>(levels)) list.add(level(user, level));
                map.add("Levels", list);
                map.add("Maps", new com.google.gson.JsonArray());
                return GameServer.ok(Map.of("Maps", List.of(map)));
            }
            for (JsonObject level : new ArrayList<>(levels)) {
                JsonObject answer = level(user, level);
                boolean next = s[4].equals("next") && answer.get("Status").getAsInt() != COMPLETE && answer.get("Status").getAsInt() != LOCKED;
                if (next || s[4].equals(level.get("Id").getAsString())) return GameServer.ok(answer);
            }
            return GameServer.ok(null);
        });
        server.route("POST /v4/singleplayer/", r -> {
            long user = userId(server, r);
            int id = Integer.parseInt(r.segments()[4]);
            for (JsonObject level : new ArrayList<>(levels)) {
                if (level.get("Id").getAsInt() != id) continue;
                int[] status = statusOf(user, id);
                status[0] = r.json().get("Status").getAsInt();
                status[1]++;
                return GameServer.ok(level(user, level));
            }
            return GameServer.error(404, 404, "No such level");
        });
        server.route("GET /v4/blobs/", r -> {
            Object[] blob = blobs.get(userId(server, r) + ":" + r.segments()[3]);
            if (blob == null) return new GameServer.Response(404, null, null);
            r.exchange.getResponseHeaders().set("ETag", String.valueOf(blob[1]));
            if (String.valueOf(blob[1]).equals(r.header("ETag"))) return new GameServer.Response(304, null, null);
            return new GameServer.Response(200, GameServer.JSON, (byte[]) blob[0]);
        });
        server.route("PUT /v4/blobs/", r -> {
            String key = userId(server, r) + ":" + r.segments()[3];
            Object[] blob = blobs.get(key);
            // A write names the version it replaces; a stale one gets the current blob back.
            if (blob != null && r.header("ETag") != null && !String.valueOf(blob[1]).equals(r.header("ETag"))) {
                r.exchange.getResponseHeaders().set("ETag", String.valueOf(blob[1]));
                return new GameServer.Response(409, GameServer.JSON, (byte[]) blob[0]);
            }
            long version = blob == null ? 1 : (Long) blob[1] + 1;
            blobs.put(key, new Object[]{r.body, version});
            r.exchange.getResponseHeaders().set("ETag", String.valueOf(version));
            return new GameServer.Response(200, GameServer.JSON, r.body);
        });
        server.route("DELETE /v4/blobs/", r -> {
            blobs.remove(userId(server, r) + ":" + r.segments()[3]);
            return new GameServer.Response(200, null, null);
        });
    }

    /** A level as the user sees it: the first levels unlocked up to the first not complete, the rest locked. */
    private static JsonObject level(long user, JsonObject level) {
        JsonObject answer = level.deepCopy();
        int[] status = statusOf(user, level.get("Id").getAsInt());
        int value = status[0];
        if (value == LOCKED) {
            int index = levels.indexOf(level);
            value = index == 0 || statusOf(user, levels.get(index - 1).get("Id").getAsInt())[0] == COMPLETE ? UNLOCKED : LOCKED;
        }
        answer.addProperty("Status", value);
        answer.addProperty("StatusVersion", status[1]);
        return answer;
    }

    private static int[] statusOf(long user, int levelId) {
        return levelStatus.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).computeIfAbsent(levelId, k -> new int[]{LOCKED, 0});
    }

    /** Adds a message from a user to a game's chat (what POST does for the signed-in sender). */
    public static JsonObject post(String gameId, long senderUserId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("Id", String.valueOf(System.nanoTime()));
        message.addProperty("ConversationId", gameId);
        message.addProperty("MessageType", 1);
        message.addProperty("SenderUserId", senderUserId);
        message.addProperty("Text", text);
        message.addProperty("SentDate", "/Date(" + System.currentTimeMillis() + ")/");
        messagesOf(gameId).add(message);
        return message;
    }

    /** The game's messages not sent by the user and not yet read by them. */
    public static int unreadCount(String gameId, long userId) {
        int count = 0;
        for (JsonObject m : messagesOf(gameId)) {
            if (m.get("SenderUserId").getAsLong() != userId && !read.contains(userId + ":" + m.get("Id").getAsString())) count++;
        }
        return count;
    }

    private static void markRead(String gameId, long userId) {
        for (JsonObject m : messagesOf(gameId)) {
            if (m.get("SenderUserId").getAsLong() != userId) read.add(userId + ":" + m.get("Id").getAsString());
        }
    }

    private static List<JsonObject> messagesOf(String gameId) {
        return messages.computeIfAbsent(gameId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The signed-in user's id, or -1. */
    private static long userId(GameServer server, GameServer.Request r) {
        Long id = r.param("SessionToken") == null ? null : server.sessions.get(r.param("SessionToken"));
        return id == null ? -1 : id;
    }
}
