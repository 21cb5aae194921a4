package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The game server's client-event endpoint (RenviFen analytics): keeps the events it is sent. */
public final class AdEndpoints {
    private static final Map<GameServer, List<String>> CLIENT_EVENTS = Collections.synchronizedMap(new WeakHashMap<>());

    private AdEndpoints() {
    }

    static void register(GameServer server) {
        List<String> events = clientEvents(server);
        // POST /v3/events/{game}/ {CompactEvents: [[name, date], ...]}
        server.route("POST /v3/events/", r -> {
            JsonArray sent = r.json().getAsJsonArray("CompactEvents");
            for (JsonElement e : sent) {
                events.add(e.getAsJsonArray().get(0).getAsString());
            }
            return GameServer.ok(Map.of("Count", sent.size()));
        });
    }

    /** The names of the client events this server was sent, in order. */
    public static List<String> clientEvents(GameServer server) {
        return CLIENT_EVENTS.computeIfAbsent(server, s -> Collections.synchronizedList(new ArrayList<String>()));
    }
}
