// Stand-in for the game server's chat, single-player, blob and content endpoints
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Endpoints for the play jobs: downloadable content, chat messages, single player and blobs. */
public final class PlayEndpoints {
    /** Downloadable content (what Unity asks for by URL), by path. */
    public static final Map<String, byte[]> content = new ConcurrentHashMap<>();

    private PlayEndpoints() {
    }

    /** A new server starts with no content. */
    static void register(GameServer server) {
        content.clear();
        server.route("GET /content/", r -> content.containsKey(r.path)
                ? new GameServer.Response(200, "application/octet-stream", content.get(r.path))
                : new GameServer.Response(404, "text/plain", "Not found".getBytes()));
    }
}
