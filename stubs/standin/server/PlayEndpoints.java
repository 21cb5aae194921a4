// Stand-in for the game server's chat, single-player, blob and content endpoints
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Endpoints for the play jobs: downloadable content, chat messages, single player and blobs. */
public final class PlayEndpoints {
    /** Downloadable content (what Unity asks for by URL), by path. */
    public static final Map<String, byte[]> content = new ConcurrentHashMap<>();
    /** Chat messages by game id, oldest first, as the client reads them. */
    public static final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    /** "userId:messageId" of every message its recipient has read. */
    public static final Set<String> read = ConcurrentHashMap.newKeySet();

    private PlayEndpoints() {
    }

    /** A new server starts empty. */
    static void register(GameServer server) {
        content.clear();
        messages.clear();
        read.clear();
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
