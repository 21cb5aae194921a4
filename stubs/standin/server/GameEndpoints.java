// Stand-in for the game server's games, turns, game list, nudges, buddies, suggested users and phantom games
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Games are kept as the JSON the client reads (Game fields, Players[] with their state as top-level
 * keys, State{}); a posted turn's commands ([command, selector, args...]) are applied to it.
 */
public final class GameEndpoints {
    static final int USER_NOT_FOUND = 5101;
    /** Holes in a game: a bot that plays the last one ends the game. */
    static final int HOLES = 9;
    private static final Map<GameServer, GameEndpoints> BY_SERVER = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<GameServer, GameEndpoints>());

    /** Games by id. */
    public final Map<String, JsonObject> games = new ConcurrentHashMap<>();
    /** Phantom games made by GameStart/init, waiting for their first turn. */
    public final Map<String, JsonObject> phantomStarts = new ConcurrentHashMap<>();
    /** Game ids each user has hidden from the list. */
    public final Map<Long, Set<String>> hidden = new ConcurrentHashMap<>();
    /** Buddies each user has removed. */
    public final Map<Long, Set<Long>> removedBuddies = new ConcurrentHashMap<>();
    /** Nudges as {GameId, FromUserId, ToUserId}. */
    public final List<Map<String, Object>> nudges = java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private final GameServer server;
    private final String started = date();

    private GameEndpoints(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        GameEndpoints e = new GameEndpoints(server);
        BY_SERVER.put(server, e);
        server.route("POST /v3/games/", e::create);
        server.route("GET /v3/games/", e::get);
        server.route("DELETE /v3/games/", e::hide);
        server.route("POST /v3/nudge/", e::nudge);
        server.route("GET /v3/suggestedusers/", e::suggested);
        server.route("GET /v3/buddies/", e::buddies);
        server.route("DELETE /v3/buddies/", e::removeBuddy);
        server.route("POST /v4/phantom/", e::phantom);
    }

    /** The games side of a server. */
    public static GameEndpoints of(GameServer server) {
        return BY_SERVER.get(server);
    }

    // ---- routes ----

    /** POST /v3/games/{GAME} creates; /v3/games/{GAME}/list lists; /v3/games/{game}/{id}/turns plays. */
    private GameServer.Response create(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        if (me == null) return GameServer.error(401, 401, "Not logged in");
        String[] s = r.segments();
        if (s.length == 4 && s[3].equals("list")) return list(r, me);
        if (s.length == 5 && s[4].equals("turns")) return turn(r, me, s[3]);
        JsonObject body = r.json();
        JsonObject opponent = opponentFor(body, id(me));
        if (opponent == null) return GameServer.error(404, USER_NOT_FOUND, "User not found");
        JsonObject game = newGame(body, me, opponent);
        if (game.has("TournamentId")) enterTournament(body, game.get("TournamentId").getAsString(), id(me));
        games.put(game.get("GameId").getAsString(), game);
        playBots(game);
        return GameServer.ok(gameResponse(game, id(me)));
    }

    /** GET /v3/games/{GAME}/{id}. */
    private GameServer.Response get(GameServer.Request r) {
        String[] s = r.segments();
        JsonObject game = s.length == 4 ? games.get(s[3]) : null;
        JsonObject me = server.userOf(r);
        return game == null ? GameServer.error(404, 6003, "No such game") : GameServer.ok(gameResponse(game, me == null ? -1 : id(me)));
    }

    /** DELETE /v3/games/{GAME}/{id}: hides the game from the caller's list. */
    private GameServer.Response hide(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        String[] s = r.segments();
        if (me == null || s.length != 4 || !games.containsKey(s[3])) return GameServer.error(404, 6003, "No such game");
        hidden.computeIfAbsent(id(me), k -> ConcurrentHashMap.newKeySet()).add(s[3]);
        return GameServer.ok(true);
    }

    /** POST /v3/games/{GAME}/list: ExistingGames [{GameId, Version}] → the changed games, the gone ones, users. */
    private GameServer.Response list(GameServer.Request r, JsonObject me) {
        Map<String, Long> known = new LinkedHashMap<>();
        JsonObject body = r.json();
        if (body.has("ExistingGames")) {
            for (JsonElement v : body.getAsJsonArray("ExistingGames")) {
                known.put(v.getAsJsonObject().get("GameId").getAsString(), v.getAsJsonObject().get("Version").getAsLong());
            }
        }
        List<JsonObject> show = new ArrayList<>();
        Map<String, Object> users = new LinkedHashMap<>();
        Map<String, Integer> messageCounts = new LinkedHashMap<>();
        Set<String> hiddenByMe = hidden.getOrDefault(id(me), Set.of());
        for (JsonObject game : games.values()) {
            String gameId = game.get("GameId").getAsString();
            if (!hasPlayer(game, id(me)) || hiddenByMe.contains(gameId)) continue;
            messageCounts.put(gameId, PlayEndpoints.unreadCount(gameId, id(me)));
            for (JsonElement p : game.getAsJsonArray("Players")) {
                long userId = p.getAsJsonObject().get("UserId").getAsLong();
                users.put(String.valueOf(userId), userView(userId));
            }
            Long version = known.get(gameId);
            if (version == null || version != game.get("Version").getAsLong()) show.add(game);
        }
        List<String> hide = new ArrayList<>();
        for (String gameId : known.keySet()) if (!messageCounts.containsKey(gameId)) hide.add(gameId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ShowGames", show);
        data.put("HideGameIds", hide);
        data.put("Users", users);
        data.put("MessageCounts", messageCounts);
        return GameServer.ok(data);
    }

    /** POST /v3/games/{game}/{id}/turns: {Commands, Version}. */
    private GameServer.Response turn(GameServer.Request r, JsonObject me, String gameId) {
        JsonObject game = games.get(gameId);
        if (game == null) return GameServer.error(404, 6003, "No such game");
        applyTurn(game, r.json().getAsJsonArray("Commands"), id(me));
        playBots(game);
        return GameServer.ok(gameResponse(game, id(me)));
    }

    /** POST /v3/nudge/{GAME}/{id}: the caller nudges the player whose turn it is. */
    private GameServer.Response nudge(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        String[] s = r.segments();
        JsonObject game = s.length == 4 ? games.get(s[3]) : null;
        if (me == null || game == null) return GameServer.error(404, 6003, "No such game");
        Map<String, Object> nudge = new LinkedHashMap<>();
        nudge.put("GameId", s[3]);
        nudge.put("FromUserId", id(me));
        nudge.put("ToUserId", game.get("CurrentPlayerId").getAsLong());
        nudges.add(nudge);
        for (JsonElement p : game.getAsJsonArray("Players")) p.getAsJsonObject().addProperty("LastNudgeDate", date());
        return GameServer.ok(nudge);
    }

    /** GET /v3/suggestedusers/{game}: users the caller has no game going with; earlier opponents first, as buddies. */
    private GameServer.Response suggested(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        if (me == null) return GameServer.error(401, 401, "Not logged in");
        Set<Long> buddies = buddiesOf(id(me)).keySet();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject user : server.users.values()) {
            long userId = id(user);
            if (userId == id(me) || user.has("IsBot") || activeGameWith(id(me), userId) != null) continue;
            if ("2".equals(r.param("type")) && str(user, "FacebookUid") == null) continue; // type FACEBOOK: Facebook users only
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("Id", userId);
            s.put("Name", str(user, "Name"));
            s.put("DisplayName", str(user, "DisplayName"));
            s.put("FacebookUserId", str(user, "FacebookUid"));
            s.put("PictureMedium", str(user, "PictureUrlMedium"));
            s.put("Type", buddies.contains(userId) ? 2 : 0);
            s.put("Level", user.has("Level") ? user.get("Level").getAsInt() : 0);
            s.put("LastLoginDate", user.has("LastLoginDate") ? str(user, "LastLoginDate") : lastSeen(userId));
            if (buddies.contains(userId)) out.add(0, s); else out.add(s);
        }
        return GameServer.ok(out);
    }

    /** GET /v3/buddies/{GAME}: the caller's earlier opponents (RematchCandidate). */
    private GameServer.Response buddies(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        if (me == null) return GameServer.error(401, 401, "Not logged in");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Long, List<JsonObject>> buddy : buddiesOf(id(me)).entrySet()) {
            JsonObject user = server.users.get(buddy.getKey());
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("Id", buddy.getKey());
            c.put("Name", str(user, "Name"));
            c.put("DisplayName", str(user, "DisplayName"));
            c.put("PictureUrlMedium", str(user, "PictureUrlMedium"));
            c.put("Games", List.of(8));
            Map<String, Boolean> current = new LinkedHashMap<>();
            String lastPlayed = null;
            for (JsonObject game : buddy.getValue()) {
                if (!over(game)) current.put(game.get("GameId").getAsString(), game.get("CurrentPlayerId").getAsLong() == id(me));
                lastPlayed = str(game, "LastTurnDate") == null ? str(game, "StartDate") : str(game, "LastTurnDate");
            }
            c.put("CurrentGames", current);
            c.put("LastPlayed", lastPlayed);
            out.add(c);
        }
        return GameServer.ok(out);
    }

    /** DELETE /v3/buddies/{GAME}/{userId}. */
    private GameServer.Response removeBuddy(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        String[] s = r.segments();
        if (me == null || s.length != 4) return GameServer.error(404, USER_NOT_FOUND, "User not found");
        removedBuddies.computeIfAbsent(id(me), k -> ConcurrentHashMap.newKeySet()).add(Long.parseLong(s[3]));
        return GameServer.ok(true);
    }

    /**
     * POST /v4/phantom/{game}/GameStart/init: a game against a friend without an account, kept aside;
     * POST /v4/phantom/{game}/GameStart: its first turn, after which it is a real game.
     */
    private GameServer.Response phantom(GameServer.Request r) {
        JsonObject me = server.userOf(r);
        if (me == null) return GameServer.error(401, 401, "Not logged in");
        JsonObject body = r.json();
        JsonObject data = body.getAsJsonObject("Data");
        if (r.path.endsWith("/GameStart/init")) {
            JsonObject phantom = user(phantomName(str(body, "PhantomUserId")), false);
            phantom.addProperty("IsPhantom", true);
            JsonObject game = newGame(data.getAsJsonObject("GameCreateRequest"), me, phantom);
            phantomStarts.put(game.get("GameId").getAsString(), game);
            return GameServer.ok(gameResponse(game, id(me)));
        }
        if (r.path.endsWith("/GameStart")) {
            JsonObject turn = data.getAsJsonObject("TurnCreateRequest");
            String gameId = phantomStarts.keySet().stream().filter(id -> hasPlayer(phantomStarts.get(id), id(me))).findFirst().orElse(null);
            if (gameId == null) return GameServer.error(404, 6003, "No such game");
            JsonObject game = phantomStarts.remove(gameId);
            games.put(gameId, game);
            applyTurn(game, turn.getAsJsonArray("Commands"), id(me));
            return GameServer.ok(gameResponse(game, id(me)));
        }
        return GameServer.error(404, 404, "Unknown phantom action");
    }

    // ---- games ----

    /** The opponent a create asks for: a user by id or name, a bot, or a random other user. */
    private JsonObject opponentFor(JsonObject body, long myId) {
        boolean bot = body.has("FembotLust") && body.get("FembotLust").getAsBoolean();
        if (bot) return user("bot", true);
        if (body.has("OpponentUserId") && !body.get("OpponentUserId").isJsonNull() && body.get("OpponentUserId").getAsLong() != 0) {
            return server.users.get(body.get("OpponentUserId").getAsLong());
        }
        if (body.has("OpponentName") && !body.get("OpponentName").isJsonNull()) {
            String name = body.get("OpponentName").getAsString();
            for (JsonObject u : server.users.values()) {
                if (id(u) != myId && (name.equalsIgnoreCase(str(u, "Name")) || name.equalsIgnoreCase(str(u, "DisplayName")))) return u;
            }
            return null;
        }
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject u : server.users.values()) {
            if (id(u) != myId && !u.has("IsBot") && !u.has("IsPhantom")) others.add(u);
        }
        return others.isEmpty() ? user("bot", true) : others.get(new java.util.Random().nextInt(others.size()));
    }

    /** A phantom friend's name: the friend's in the operators' Facebook friends data, else a plain word. */
    private static String phantomName(String facebookUid) {
        for (List<JsonObject> friends : SocialEndpoints.facebookFriends.values()) {
            synchronized (friends) {
                for (JsonObject f : friends) if (f.get("FacebookUid").getAsString().equals(facebookUid)) return f.get("Name").getAsString();
            }
        }
        return "Friend";
    }

    /** A user the server makes for a bot (named with its id) or a phantom friend. */
    private JsonObject user(String name, boolean bot) {
        long userId = server.ids.incrementAndGet();
        JsonObject u = new JsonObject();
        u.addProperty("UserId", userId);
        String shown = bot ? name + userId : name;
        u.addProperty("Name", shown);
        u.addProperty("DisplayName", shown);
        if (bot) u.addProperty("IsBot", true);
        server.users.put(userId, u);
        return u;
    }

    /** Status 1 (requested) until the second player takes a turn; the creator plays first, unless a bot challenges. */
    private JsonObject newGame(JsonObject request, JsonObject me, JsonObject opponent) {
        JsonObject game = new JsonObject();
        game.addProperty("GameId", String.valueOf(server.ids.incrementAndGet()));
        game.addProperty("Game", 8);
        game.addProperty("Version", 1);
        game.addProperty("Status", 1);
        game.addProperty("CurrentTurn", 1);
        game.addProperty("StartDate", date());
        for (String field : new String[]{"StartContext", "TutorialType", "TournamentId"}) {
            if (request != null && request.has(field) && !request.get(field).isJsonNull()) game.add(field, request.get(field));
        }
        boolean botFirst = request != null && request.has("StartContext") && request.get("StartContext").getAsInt() == 26;
        JsonArray players = new JsonArray();
        players.add(player(botFirst ? opponent : me));
        players.add(player(botFirst ? me : opponent));
        game.add("Players", players);
        game.addProperty("CurrentPlayerId", id(botFirst ? opponent : me));
        game.add("State", new JsonObject());
        return game;
    }

    private JsonObject player(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("UserId", id(user));
        p.add("Scores", new JsonArray());
        return p;
    }

    /** Applies a turn's commands as the mover; the version moves on. */
    private void applyTurn(JsonObject game, JsonArray commands, long moverId) {
        for (JsonElement c : commands) {
            JsonArray command = c.getAsJsonArray();
            String op = command.get(0).getAsString();
            String selector = command.get(1).getAsString();
            if (op.equals("exec")) {
                exec(game, selector, command, moverId);
                continue;
            }
            int dot = selector.lastIndexOf('.');
            JsonObject parent = dot < 0 ? game : object(game, selector.substring(0, dot));
            String key = selector.substring(dot + 1);
            if (op.equals("set")) {
                parent.add(key, command.size() > 2 ? command.get(2) : JsonNull.INSTANCE);
            } else if (op.equals("xset")) {
                JsonElement value = parse(command.get(2));
                JsonElement existing = parent.get(key);
                if (value.isJsonObject() && existing != null && existing.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) existing.getAsJsonObject().add(e.getKey(), e.getValue());
                } else {
                    parent.add(key, value);
                }
            } else if (op.equals("xrpush") || op.equals("rpush")) {
                if (!parent.has(key) || !parent.get(key).isJsonArray()) parent.add(key, new JsonArray());
                for (int i = 2; i < command.size(); i++) parent.getAsJsonArray(key).add(parse(command.get(i)));
            }
        }
        game.addProperty("Version", game.get("Version").getAsLong() + 1);
        game.addProperty("LastTurnDate", date());
    }

    /** TurnOver passes the turn on; GameOver [status, winner] ends the game. */
    private void exec(JsonObject game, String what, JsonArray command, long moverId) {
        if (what.equals("TurnOver")) {
            JsonArray players = game.getAsJsonArray("Players");
            int mover = 0;
            for (int i = 0; i < players.size(); i++) if (players.get(i).getAsJsonObject().get("UserId").getAsLong() == moverId) mover = i;
            if (game.get("Status").getAsInt() == 1 && mover > 0) game.addProperty("Status", 3); // the challenge is taken up
            game.addProperty("CurrentPlayerId", players.get((mover + 1) % players.size()).getAsJsonObject().get("UserId").getAsLong());
            game.addProperty("CurrentTurn", game.get("CurrentTurn").getAsInt() + 1);
        } else if (what.equals("GameOver")) {
            JsonArray args = tail(command);
            int status = args.size() > 0 ? args.get(0).getAsInt() : 4;
            game.addProperty("Status", status);
            game.addProperty("WinningPlayerId", args.size() > 1 ? args.get(1).getAsLong() : 0);
            if (status == 6) game.addProperty("ResigningPlayerId", moverId);
            game.addProperty("EndDate", date());
            if (game.has("TournamentId")) scoreTournament(game);
        }
    }

    /** A tournament game is an entry: the fee the client expects (ExpectedEntryCost of ExpectedEntryCommodityKey) leaves the inventory. */
    private void enterTournament(JsonObject body, String tournamentId, long userId) {
        JsonElement key = body.get("ExpectedEntryCommodityKey");
        JsonObject fee = key == null || key.isJsonNull() ? null : StoreEndpoints.of(server).items(userId).get(key.getAsString());
        if (fee != null) fee.addProperty("Quantity", fee.get("Quantity").getAsInt() - body.get("ExpectedEntryCost").getAsInt());
        TournamentEndpoints.of(server).enter(tournamentId, userId);
    }

    /** A finished tournament game scores the entry of each player who entered: the sum of their holes. */
    private void scoreTournament(JsonObject game) {
        TournamentEndpoints tournaments = TournamentEndpoints.of(server);
        String id = game.get("TournamentId").getAsString();
        for (JsonElement p : game.getAsJsonArray("Players")) {
            long userId = p.getAsJsonObject().get("UserId").getAsLong();
            if (!tournaments.entries.getOrDefault(id, Map.of()).containsKey(userId)) continue;
            int total = 0;
            for (JsonElement score : p.getAsJsonObject().getAsJsonArray("Scores")) total += score.getAsInt();
            tournaments.score(id, userId, total);
        }
    }

    /** A bot whose turn it is plays a hole (par, 3 strokes: 7000 points, as the Unity stand-in scores) and passes the turn back. */
    private void playBots(JsonObject game) {
        JsonObject current = server.users.get(game.get("CurrentPlayerId").getAsLong());
        if (current == null || !current.has("IsBot") || over(game)) return;
        JsonArray turn = new JsonArray();
        for (JsonElement p : game.getAsJsonArray("Players")) {
            if (p.getAsJsonObject().get("UserId").getAsLong() == id(current)) {
                JsonArray push = new JsonArray();
                push.add("xrpush");
                push.add("Players[" + indexOf(game, id(current)) + "].Scores");
                push.add(7000);
                turn.add(push);
            }
        }
        JsonArray over = new JsonArray();
        over.add("exec");
        over.add("TurnOver");
        turn.add(over);
        applyTurn(game, turn, id(current));
        // After the last hole the most points win (4), or a tie (5).
        long winner = 0;
        int best = Integer.MIN_VALUE;
        for (JsonElement p : game.getAsJsonArray("Players")) {
            JsonArray scores = p.getAsJsonObject().getAsJsonArray("Scores");
            if (scores.size() < HOLES) return;
            int total = 0;
            for (JsonElement s : scores) total += s.getAsInt();
            if (total > best) {
                best = total;
                winner = p.getAsJsonObject().get("UserId").getAsLong();
            } else if (total == best) {
                winner = 0;
            }
        }
        game.addProperty("Status", winner == 0 ? 5 : 4);
        game.addProperty("WinningPlayerId", winner);
        game.addProperty("EndDate", date());
    }

    /** The game as the viewer gets it: with its chat messages and how many of them the viewer has not read. */
    private Map<String, Object> gameResponse(JsonObject game, long viewerId) {
        Map<String, Object> users = new LinkedHashMap<>();
        for (JsonElement p : game.getAsJsonArray("Players")) {
            long userId = p.getAsJsonObject().get("UserId").getAsLong();
            users.put(String.valueOf(userId), userView(userId));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Game", game);
        String gameId = game.get("GameId").getAsString();
        List<JsonObject> messages = PlayEndpoints.messages.getOrDefault(gameId, List.of());
        synchronized (messages) {
            data.put("Messages", new ArrayList<>(messages));
        }
        data.put("Users", users);
        data.put("UnreadMessageCount", PlayEndpoints.unreadCount(gameId, viewerId));
        return data;
    }

    /** The user as the client's User DTO. */
    private Map<String, Object> userView(long userId) {
        JsonObject u = server.users.get(userId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("UserId", userId);
        for (String f : new String[]{"Name", "DisplayName", "PictureUrlSmall", "PictureUrlMedium", "PictureUrlLarge", "Level"}) {
            if (u != null && u.has(f)) view.put(f, u.get(f));
        }
        return view;
    }

    /** Opponents from the user's games (not removed), with those games. */
    Map<Long, List<JsonObject>> buddiesOf(long userId) {
        Map<Long, List<JsonObject>> out = new LinkedHashMap<>();
        Set<Long> removed = removedBuddies.getOrDefault(userId, Set.of());
        for (JsonObject game : games.values()) {
            if (!hasPlayer(game, userId)) continue;
            for (JsonElement p : game.getAsJsonArray("Players")) {
                long other = p.getAsJsonObject().get("UserId").getAsLong();
                JsonObject u = server.users.get(other);
                if (other == userId || removed.contains(other) || u == null || u.has("IsBot") || u.has("IsPhantom")) continue;
                out.computeIfAbsent(other, k -> new ArrayList<>()).add(game);
            }
        }
        return out;
    }

    /** When the user was last seen: their latest move, else when this server started. */
    private String lastSeen(long userId) {
        String seen = started;
        for (JsonObject game : games.values()) {
            String moved = str(game, "LastTurnDate");
            if (hasPlayer(game, userId) && moved != null && millis(moved) > millis(seen)) seen = moved;
        }
        return seen;
    }

    private static long millis(String date) {
        return Long.parseLong(date.replaceAll("[^0-9]", ""));
    }

    private JsonObject activeGameWith(long a, long b) {
        for (JsonObject game : games.values()) if (!over(game) && hasPlayer(game, a) && hasPlayer(game, b)) return game;
        return null;
    }

    static boolean over(JsonObject game) {
        int status = game.get("Status").getAsInt();
        return status != -1 && status != 1 && status != 3;
    }

    static boolean hasPlayer(JsonObject game, long userId) {
        return indexOf(game, userId) >= 0;
    }

    static int indexOf(JsonObject game, long userId) {
        JsonArray players = game.getAsJsonArray("Players");
        for (int i = 0; i < players.size(); i++) if (players.get(i).getAsJsonObject().get("UserId").getAsLong() == userId) return i;
        return -1;
    }

    /** The object a selector names ("State", "Players[1]"), made when missing. */
    private static JsonObject object(JsonObject root, String path) {
        JsonObject at = root;
        for (String part : path.split("\\.")) {
            int bracket = part.indexOf('[');
            if (bracket < 0) {
                if (!at.has(part) || !at.get(part).isJsonObject()) at.add(part, new JsonObject());
                at = at.getAsJsonObject(part);
            } else {
                int index = Integer.parseInt(part.substring(bracket + 1, part.indexOf(']')));
                at = at.getAsJsonArray(part.substring(0, bracket)).get(index).getAsJsonObject();
            }
        }
        return at;
    }

    /** The client sends object and array arguments as their JSON text. */
    private static JsonElement parse(JsonElement argument) {
        if (argument.isJsonPrimitive() && argument.getAsJsonPrimitive().isString()) {
            String text = argument.getAsString().trim();
            if (text.startsWith("{") || text.startsWith("[") || text.equals("null")) return JsonParser.parseString(text);
        }
        return argument;
    }

    private static JsonArray tail(JsonArray command) {
        JsonArray out = new JsonArray();
        for (int i = 2; i < command.size(); i++) out.add(command.get(i));
        return out;
    }

    private static long id(JsonObject user) {
        return user.get("UserId").getAsLong();
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static String date() {
        return "/Date(" + System.currentTimeMillis() + ")/";
    }
}
