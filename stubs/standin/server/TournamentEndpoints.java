// Stand-in for the game server's achievements, stats, tournaments and leaderboards endpoints
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps tournaments (TournamentDto fields), their entries and scores, and the achievements
 * (AchievementWithProgressDto fields) with each user's progress, and answers from them; stats are
 * counted from the games the server holds.
 */
public final class TournamentEndpoints {
    private static final Map<GameServer, TournamentEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    static final int PAGE = 10;
    // Enums.AchievementStatus / AchievementRewardType / AchievementIncrementMode values
    static final int INCOMPLETE = 0, READY = 1, COMPLETE = 2, REWARD_STAR = 1, MODE_SET = 1, CLIENT_TRACKS_PER_GAME = 2;

    private final GameServer server;
    /** Tournaments by id, in the order they were added. */
    public final Map<String, JsonObject> tournaments = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Tournament id -> user id -> the scores of the user's entries (null while a game is open). */
    public final Map<String, Map<Long, List<Integer>>> entries = new ConcurrentHashMap<>();
    /** Tournament id -> user ids invited into it. */
    public final Map<String, Set<Long>> invites = new ConcurrentHashMap<>();
    /** The achievements offered, as defined (status and progress are kept per user). */
    public final List<JsonObject> achievements = Collections.synchronizedList(new ArrayList<>());
    /** User id -> achievement id -> that user's copy. */
    private final Map<Long, Map<Integer, JsonObject>> progress = new ConcurrentHashMap<>();
    /** User id -> {StarsInInventory, TotalStarsEarned, Complete}. */
    private final Map<Long, JsonObject> userAchievements = new ConcurrentHashMap<>();

    private TournamentEndpoints(GameServer server) {
        this.server = server;
    }

    public static TournamentEndpoints of(GameServer server) {
        return BY_SERVER.get(server);
    }

    static void register(GameServer server) {
        TournamentEndpoints t = new TournamentEndpoints(server);
        BY_SERVER.put(server, t);
        server.route("GET /v4/achievements/", r -> t.withUser(r, u -> GameServer.ok(t.achievementsOf(u))));
        server.route("POST /v4/achievements/", t::achievementPost);
        server.route("GET /v3/stats/", t::stats);
        server.route("GET /v3/tournaments/", t::tournamentGet);
        server.route("POST /v3/tournaments/", t::invite);
        server.route("GET /v3/leaderboards/", t::leaderboard);
    }

    interface UserHandler {
        GameServer.Response handle(long userId) throws java.io.IOException;
    }

    private GameServer.Response withUser(GameServer.Request r, UserHandler h) throws java.io.IOException {
        Long userId = r.param("SessionToken") == null ? null : server.sessions.get(r.param("SessionToken"));
        return userId == null ? GameServer.error(401, 401, "Not logged in") : h.handle(userId);
    }

    // ---- tournaments: entries and scores (also for the games endpoints) ----

    /** An entry into the tournament: a game the user has started there. */
    public void enter(String tournamentId, long userId) {
        entries.computeIfAbsent(tournamentId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>())).add(null);
    }

    /** The score of the user's open (or a new) entry. */
    public void score(String tournamentId, long userId, int score) {
        List<Integer> scores = entries.computeIfAbsent(tournamentId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
        int open = scores.indexOf(null);
        if (open < 0) scores.add(score); else scores.set(open, score);
    }

    /** Best score per user (the most points), the best first, ranked 1, 2, 3... */
    private List<JsonObject> board(String tournamentId) {
        List<JsonObject> board = new ArrayList<>();
        for (Map.Entry<Long, List<Integer>> e : entries.getOrDefault(tournamentId, Map.of()).entrySet()) {
            Integer best = best(e.getValue());
            if (best == null) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("UserId", e.getKey());
            entry.addProperty("Score", best);
            entry.add("Player", player(e.getKey()));
            board.add(entry);
        }
        board.sort((a, b) -> b.get("Score").getAsInt() - a.get("Score").getAsInt());
        for (int i = 0; i < board.size(); i++) board.get(i).addProperty("Rank", i + 1);
        return board;
    }

    private static Integer best(List<Integer> scores) {
        Integer best = null;
        synchronized (scores) {
            for (Integer s : scores) if (s != null && (best == null || s > best)) best = s;
        }
        return best;
    }

    private JsonObject player(long userId) {
        JsonObject player = new JsonObject();
        player.addProperty("UserId", userId);
        JsonObject user = server.users.get(userId);
        if (user != null) {
            for (String field : new String[]{"Name", "DisplayName", "PictureUrlSmall", "PictureUrlMedium", "PictureUrlLarge"}) {
                if (user.has(field)) player.add(field, user.get(field));
            }
        }
        return player;
    }

    /** StandingsDto: the user's best, and the scores needed for the grand prize, a place and a mention. */
    private JsonObject standings(JsonObject tournament, long userId) {
        String id = tournament.get("Id").getAsString();
        List<JsonObject> board = board(id);
        JsonObject standings = new JsonObject();
        Integer mine = best(entries.getOrDefault(id, Map.of()).getOrDefault(userId, List.of()));
        standings.addProperty("PlayerHighScore", mine == null ? 0 : mine);
        standings.addProperty("GrandPrizeScore", board.isEmpty() ? 0 : board.get(0).get("Score").getAsInt());
        standings.addProperty("PlaceScore", scoreAt(board, tournament, "PlaceRank"));
        standings.addProperty("HonorableMentionScore", scoreAt(board, tournament, "HonorableMentionRank"));
        return standings;
    }

    /** The score at the rank named by the tournament's PlaceRank / HonorableMentionRank (a fraction of the board). */
    private static int scoreAt(List<JsonObject> board, JsonObject tournament, String rankField) {
        if (board.isEmpty() || !tournament.has(rankField)) return 0;
        int index = (int) Math.ceil(tournament.get(rankField).getAsDouble() * board.size()) - 1;
        return board.get(Math.max(0, Math.min(index, board.size() - 1))).get("Score").getAsInt();
    }

    private JsonObject tournamentFor(JsonObject tournament, long userId) {
        JsonObject copy = tournament.deepCopy();
        copy.add("Standings", standings(tournament, userId));
        copy.addProperty("IsReentry", entries.getOrDefault(tournament.get("Id").getAsString(), Map.of()).containsKey(userId));
        return copy;
    }

    /** GET /v3/tournaments/{G}[?filters[i].type=&filters[i].subtype=], /{g}/history, /{g}/{tid}. */
    private GameServer.Response tournamentGet(GameServer.Request r) throws java.io.IOException {
        return withUser(r, userId -> {
            String[] s = r.segments();
            if (s.length == 3) {
                JsonArray list = new JsonArray();
                for (JsonObject t : snapshot()) if (matchesFilters(r, t)) list.add(tournamentFor(t, userId));
                JsonObject data = new JsonObject();
                data.add("Tournaments", list);
                return GameServer.ok(data);
            }
            if (s.length == 4 && s[3].equals("history")) return GameServer.ok(Map.of("History", history(userId)));
            JsonObject t = s.length == 4 ? tournaments.get(s[3]) : null;
            return t == null ? GameServer.error(404, 404, "No such tournament") : GameServer.ok(tournamentFor(t, userId));
        });
    }

    private List<JsonObject> snapshot() {
        synchronized (tournaments) {
            return new ArrayList<>(tournaments.values());
        }
    }

    private static boolean matchesFilters(GameServer.Request r, JsonObject t) {
        if (r.param("filters[0].type") == null) return true;
        for (int i = 0; r.param("filters[" + i + "].type") != null; i++) {
            if (r.param("filters[" + i + "].type").equals(t.get("Type").getAsString())
                    && r.param("filters[" + i + "].subtype").equals(t.get("SubType").getAsString())) return true;
        }
        return false;
    }

    /** TournamentHistoryDto for each tournament the user entered. */
    private JsonArray history(long userId) {
        JsonArray history = new JsonArray();
        for (JsonObject t : snapshot()) {
            String id = t.get("Id").getAsString();
            List<Integer> scores = entries.getOrDefault(id, Map.of()).get(userId);
            if (scores == null) continue;
            JsonObject player = new JsonObject();
            player.addProperty("UserId", userId);
            player.addProperty("TournamentId", id);
            player.addProperty("Entries", scores.size());
            int completed = 0, sum = 0, min = Integer.MAX_VALUE, max = 0;
            synchronized (scores) {
                for (Integer score : scores) {
                    if (score == null) continue;
                    completed++;
                    sum += score;
                    min = Math.min(min, score);
                    max = Math.max(max, score);
                }
            }
            player.addProperty("CompletedEntries", completed);
            if (completed > 0) {
                player.addProperty("MinScore", min);
                player.addProperty("MaxScore", max);
                player.addProperty("AverageScore", sum / completed);
                List<JsonObject> board = board(id);
                for (JsonObject e : board) {
                    if (e.get("UserId").getAsLong() != userId) continue;
                    player.add("Rank", e.get("Rank"));
                    player.add("FinalRank", e.get("Rank"));
                    player.addProperty("PrizeWon", prize(t, e.get("Rank").getAsInt(), board.size()));
                }
            }
            JsonObject item = new JsonObject();
            item.add("Tournament", tournamentFor(t, userId));
            item.add("Player", player);
            item.addProperty("LeaderboardAvailable", completed > 0);
            history.add(item);
        }
        return history;
    }

    /** What a rank wins (the prize commodities' quantities): the grand prize for first, else a place or a mention within their share of the board. */
    private static int prize(JsonObject tournament, int rank, int entrants) {
        String prizes = rank == 1 ? "GrandPrizes" : within(tournament, "PlaceRank", rank, entrants) ? "PlacePrizes"
                : within(tournament, "HonorableMentionRank", rank, entrants) ? "HonorableMentionPrizes" : null;
        int won = 0;
        if (prizes != null && tournament.has(prizes)) for (JsonElement c : tournament.getAsJsonArray(prizes)) won += c.getAsJsonObject().get("Quantity").getAsInt();
        return won;
    }

    private static boolean within(JsonObject tournament, String rankField, int rank, int entrants) {
        return tournament.has(rankField) && rank <= Math.ceil(tournament.get(rankField).getAsDouble() * entrants);
    }

    /** POST /v3/tournaments/{g}/{tid}/invite {UserIds}. */
    private GameServer.Response invite(GameServer.Request r) throws java.io.IOException {
        return withUser(r, userId -> {
            String[] s = r.segments();
            if (s.length != 5 || !s[4].equals("invite") || !tournaments.containsKey(s[3])) return GameServer.error(404, 404, "Not found");
            Set<Long> invited = invites.computeIfAbsent(s[3], k -> ConcurrentHashMap.newKeySet());
            for (JsonElement id : r.json().getAsJsonArray("UserIds")) invited.add(id.getAsLong());
            return GameServer.ok(null);
        });
    }

    /** GET /v3/leaderboards/{g}/{tid}[?Start=&End=&InitialLoad=] and /{g}/{tid}/buddies: LeaderboardsGetResponse. */
    private GameServer.Response leaderboard(GameServer.Request r) throws java.io.IOException {
        return withUser(r, userId -> {
            String[] s = r.segments();
            JsonObject t = s.length >= 4 ? tournaments.get(s[3]) : null;
            if (t == null) return GameServer.error(404, 404, "No such tournament");
            List<JsonObject> board = board(s[3]);
            JsonArray page = new JsonArray();
            JsonObject data = new JsonObject();
            if (s.length == 5 && s[4].equals("buddies")) {
                Set<Long> buddies = GameEndpoints.of(server).buddiesOf(userId).keySet(); // the user's opponents
                JsonArray inviteList = new JsonArray();
                for (JsonObject e : board) {
                    long id = e.get("UserId").getAsLong();
                    if (id == userId || buddies.contains(id)) page.add(e);
                }
                for (Long friend : buddies) {
                    if (entries.getOrDefault(s[3], Map.of()).containsKey(friend)) continue;
                    JsonObject e = new JsonObject();
                    e.addProperty("UserId", friend);
                    e.add("Player", player(friend));
                    e.addProperty("Invited", invites.getOrDefault(s[3], Set.of()).contains(friend));
                    inviteList.add(e);
                }
                data.add("InviteList", inviteList);
            } else {
                // After rank Start the next page; first load: the top page, then the user's neighbourhood.
                long start = r.param("Start") == null ? 0 : Long.parseLong(r.param("Start"));
                int mine = -1;
                for (int i = 0; i < board.size(); i++) if (board.get(i).get("UserId").getAsLong() == userId) mine = i;
                for (int i = 0; i < board.size(); i++) {
                    boolean inPage = i >= start && i < start + PAGE;
                    boolean nearMe = r.param("Start") == null && mine >= 0 && Math.abs(i - mine) <= 2;
                    if (inPage || nearMe) page.add(board.get(i));
                }
            }
            data.add("Leaderboard", page);
            data.add("Standings", standings(t, userId));
            data.addProperty("TotalEntries", board.size());
            return GameServer.ok(data);
        });
    }

    // ---- stats ----

    /** GET /v3/stats/{g}/{id,id...}: user id -> Stats. */
    private GameServer.Response stats(GameServer.Request r) throws java.io.IOException {
        return withUser(r, me -> {
            String[] s = r.segments();
            Map<String, JsonObject> answer = new LinkedHashMap<>();
            for (String id : s[s.length - 1].split(",")) {
                long userId = Long.parseLong(id);
                JsonObject stat = statsOf(userId);
                JsonObject player = player(userId);
                if (player.has("Name")) stat.add("Name", player.get("Name"));
                if (player.has("PictureUrlMedium")) stat.add("PictureUrlMedium", player.get("PictureUrlMedium"));
                answer.put(id, stat);
            }
            return GameServer.ok(answer);
        });
    }

    /**
     * Stats fields counted from the user's finished games (won or lost 4, tied 5, resigned 6): results, the
     * totals of the games played out, and every hole played.
     */
    private JsonObject statsOf(long userId) {
        int games = 0, wins = 0, losses = 0, ties = 0, resigns = 0;
        int scored = 0, total = 0, high = 0, low = 0, holes = 0, holeTotal = 0, holeHigh = 0, holeLow = 0;
        for (JsonObject game : new ArrayList<>(GameEndpoints.of(server).games.values())) {
            int index = GameEndpoints.indexOf(game, userId), status = game.get("Status").getAsInt();
            if (index < 0 || status < 4) continue;
            games++;
            long winner = game.has("WinningPlayerId") ? game.get("WinningPlayerId").getAsLong() : 0;
            if (winner == userId) wins++; else if (winner == 0) ties++; else losses++;
            if (status == 6 && game.get("ResigningPlayerId").getAsLong() == userId) resigns++;
            int score = 0;
            for (JsonElement hole : game.getAsJsonArray("Players").get(index).getAsJsonObject().getAsJsonArray("Scores")) {
                int strokes = hole.getAsInt();
                score += strokes;
                holeHigh = holes == 0 ? strokes : Math.max(holeHigh, strokes);
                holeLow = holes == 0 ? strokes : Math.min(holeLow, strokes);
                holeTotal += strokes;
                holes++;
            }
            if (status == 6) continue;
            high = scored == 0 ? score : Math.max(high, score);
            low = scored == 0 ? score : Math.min(low, score);
            total += score;
            scored++;
        }
        JsonObject s = new JsonObject();
        s.addProperty("GamesPlayed", games);
        s.addProperty("GamesCompleted", games);
        s.addProperty("Wins", wins);
        s.addProperty("Losses", losses);
        s.addProperty("Ties", ties);
        s.addProperty("Resigns", resigns);
        s.addProperty("TotalScore", total);
        s.addProperty("HighScore", high);
        s.addProperty("LowScore", low);
        s.addProperty("AverageScore", scored == 0 ? 0 : total / scored);
        s.addProperty("RoundsPlayed", holes);
        s.addProperty("RoundTotalScore", holeTotal);
        s.addProperty("RoundHighScore", holeHigh);
        s.addProperty("RoundLowScore", holeLow);
        s.addProperty("RoundAverageScore", holes == 0 ? 0 : holeTotal / holes);
        return s;
    }

    // ---- achievements ----

    private Map<Integer, JsonObject> progressOf(long userId) {
        return progress.computeIfAbsent(userId, k -> {
            Map<Integer, JsonObject> mine = new ConcurrentHashMap<>();
            synchronized (achievements) {
                for (JsonObject a : achievements) mine.put(a.get("Id").getAsInt(), a.deepCopy());
            }
            return mine;
        });
    }

    private JsonObject userAchievementsOf(long userId) {
        return userAchievements.computeIfAbsent(userId, k -> {
            JsonObject u = new JsonObject();
            u.addProperty("StarsInInventory", 0);
            u.addProperty("TotalStarsEarned", 0);
            u.add("Complete", new JsonObject());
            return u;
        });
    }

    /** V4AchievementResponseDto: {Achievements: {scope: {type: [...]}}, UserAchievements}. */
    private JsonObject achievementsOf(long userId) {
        JsonObject grouped = new JsonObject();
        int possible = 0, complete = 0, total = 0;
        for (JsonObject a : progressOf(userId).values()) {
            String scope = a.get("Scope").getAsString(), type = a.get("Type").getAsString();
            if (!grouped.has(scope)) grouped.add(scope, new JsonObject());
            JsonObject byType = grouped.getAsJsonObject(scope);
            if (!byType.has(type)) byType.add(type, new JsonArray());
            byType.getAsJsonArray(type).add(a);
            total++;
            if (a.get("Status").getAsInt() == COMPLETE) complete++;
            if (isStar(a)) possible += a.get("RewardQuantity").getAsInt();
        }
        JsonObject user = userAchievementsOf(userId).deepCopy();
        user.addProperty("TotalStarsPossible", possible);
        user.addProperty("MetaAchievementProgressPercentage", total == 0 ? 0 : complete * 100 / total);
        JsonObject data = new JsonObject();
        data.add("Achievements", grouped);
        data.add("UserAchievements", user);
        return data;
    }

    private static boolean isStar(JsonObject a) {
        return a.has("RewardType") && a.get("RewardType").getAsInt() == REWARD_STAR;
    }

    /** POST /v4/achievements/{G}/complete {ids}, /purchasecompletion {id}, /progress {Quantities}. */
    private GameServer.Response achievementPost(GameServer.Request r) throws java.io.IOException {
        return withUser(r, userId -> {
            String action = r.segments()[r.segments().length - 1];
            JsonObject body = r.json();
            Map<Integer, JsonObject> mine = progressOf(userId);
            switch (action) {
                case "complete":
                    for (JsonElement id : body.getAsJsonArray("ids")) {
                        JsonObject a = mine.get(id.getAsInt());
                        if (a == null || a.get("Status").getAsInt() == COMPLETE) continue;
                        // goals tracked per game by the client come with their progress held on the device
                        boolean clientTracked = a.has("TrackingMethod") && a.get("TrackingMethod").getAsInt() == CLIENT_TRACKS_PER_GAME;
                        if (!clientTracked && a.get("MetricProgress").getAsInt() < a.get("MetricQuantity").getAsInt()) {
                            return GameServer.error(400, 26001, "Achievement " + id + " is not complete");
                        }
                        complete(userId, a);
                    }
                    break;
                case "purchasecompletion":
                    JsonObject a = mine.get(body.get("id").getAsInt());
                    if (a == null) return GameServer.error(404, 404, "No such achievement");
                    if (a.get("Status").getAsInt() == COMPLETE) break;
                    // the price is paid in coins from the inventory (StoreEndpoints)
                    Map<String, JsonObject> items = StoreEndpoints.of(server).items(userId);
                    int price = a.get("CoinPrice").getAsInt();
                    JsonObject coins = items.get("Coins");
                    if (coins == null || coins.get("Quantity").getAsInt() < price) return GameServer.error(400, 26005, "Cost cannot be debited");
                    coins.addProperty("Quantity", coins.get("Quantity").getAsInt() - price);
                    complete(userId, a);
                    break;
                case "progress":
                    for (Map.Entry<String, JsonElement> q : body.getAsJsonObject("Quantities").entrySet()) {
                        JsonObject p = mine.get(Integer.parseInt(q.getKey()));
                        if (p == null || p.get("Status").getAsInt() == COMPLETE) continue;
                        boolean set = p.has("IncrementMode") && p.get("IncrementMode").getAsInt() == MODE_SET;
                        int value = q.getValue().getAsInt() + (set ? 0 : p.get("MetricProgress").getAsInt());
                        p.addProperty("MetricProgress", value);
                        if (value >= p.get("MetricQuantity").getAsInt()) p.addProperty("Status", READY);
                    }
                    break;
                default:
                    return GameServer.error(404, 404, "Not found");
            }
            return GameServer.ok(achievementsOf(userId));
        });
    }

    /** Marks the achievement complete and credits its reward: stars, and its commodity into the inventory (held or not yet). */
    private void complete(long userId, JsonObject a) {
        a.addProperty("Status", COMPLETE);
        a.addProperty("MetricProgress", Math.max(a.get("MetricProgress").getAsInt(), a.get("MetricQuantity").getAsInt()));
        JsonObject u = userAchievementsOf(userId);
        u.getAsJsonObject("Complete").addProperty(a.get("Id").getAsString(), "/Date(" + System.currentTimeMillis() + ")/");
        if (isStar(a)) {
            int reward = a.get("RewardQuantity").getAsInt();
            u.addProperty("StarsInInventory", u.get("StarsInInventory").getAsInt() + reward);
            u.addProperty("TotalStarsEarned", u.get("TotalStarsEarned").getAsInt() + reward);
        }
        if (!a.has("RewardCommodityId")) return;
        StoreEndpoints store = StoreEndpoints.of(server);
        int commodityId = a.get("RewardCommodityId").getAsInt();
        String key = store.commodities.get(commodityId);
        for (JsonObject item : store.items(userId).values()) {
            if (item.get("CommodityId").getAsInt() == commodityId) key = item.get("CommodityKey").getAsString();
        }
        if (key != null) StoreEndpoints.add(store.items(userId), key, commodityId, a.get("RewardQuantity").getAsInt());
    }
}
