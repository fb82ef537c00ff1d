// Stand-in for the app's own backend: the stats part (scoreboards, schedules, standings, box scores).
package com.symenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import static com.symenix.server.BackendServer.Req;
import static com.symenix.server.BackendServer.Resp;
import static com.symenix.server.BackendServer.intOf;
import static com.symenix.server.BackendServer.str;
import static com.symenix.server.BackendServer.toInt;

/**
 * Games come from sports/games.json (teams, games with start time, per-period scores and team box scores),
 * standings from sports/standings.json and plays and player stats from sports/boxscores.json. A game's state
 * is computed from the clock: FUTURE before its start, CURRENT for its duration (default 180 minutes), PAST
 * after; a current game shows the periods played so far, a future one no score. Local dates and times use
 * the request's timeZoneOffset (hours times 100 plus minutes, as the app sends it; UTC when absent).
 */
final class Sports {
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Data mData;

    Sports(Data data) {
        mData = data;
    }

    /** Paths under /stats. */
    Resp route(Req r) {
        String a = r.segLower(1), b = r.segLower(2);
        Instant now = Instant.now();
        int off = Data.hhmmToMinutes(r.q("timeZoneOffset"), 0);
        Set<String> sports = sportFilter(r);
        if (a.equals("v2") && b.equals("scoreboard")) {
            // Every game from 3 days back to 7 days ahead.
            return Resp.json(v2(games(sports, now, g -> !start(g).isBefore(now.minus(3, ChronoUnit.DAYS))
                    && start(g).isBefore(now.plus(7, ChronoUnit.DAYS)), off)));
        }
        if (a.equals("v2") && b.equals("currentgames")) {
            return Resp.json(v2(games(sports, now, g -> state(g, now).equals("CURRENT"), off)));
        }
        if (a.equals("v3") && b.equals("currentgame")) return currentV3(sports, now, off);
        if ((a.equals("v2") || a.equals("v3")) && b.equals("schedule") && r.seg(3) != null) {
            return schedule(r.seg(3), now, off);
        }
        if (a.equals("schedule") && b.equals("dates")) return scheduleDates(sports, off);
        if (a.equals("schedule") && b.equals("games")) return scheduleGames(sports, now, off, r.q("selectedDate"));
        if (a.equals("standings") && r.seg(2) != null) return standings(r.seg(2));
        if (a.equals("pbp") && r.seg(2) != null) return playByPlay(r.seg(2), now, r.qInt("maxId", 0), r.qInt("pageSize", 50));
        if (a.equals("playerstats") && r.seg(3) != null) return playerStats(r.seg(2), r.seg(3), now);
        return BackendServer.notFound(r);
    }

    // ----- answers

    /** The stats envelope: IsSuccess true and the data. */
    private static JsonObject success(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        o.add("Data", data);
        return o;
    }

    private static JsonObject v2(JsonArray games) {
        JsonObject data = new JsonObject();
        data.add("Games", games);
        return success(data);
    }

    /** The games being played; when none, the next game (else the last one) stands alone as Data, and with no game no Data. */
    private Resp currentV3(Set<String> sports, Instant now, int off) {
        JsonArray current = games(sports, now, g -> state(g, now).equals("CURRENT"), off);
        if (current.size() > 0) return Resp.json(v2(current));
        JsonObject pick = null;
        for (JsonObject g : sorted(sports)) {
            if (start(g).isAfter(now)) {
                pick = g;
                break;
            }
            pick = g;
        }
        if (pick == null) return Resp.json(success(JsonNull.INSTANCE));
        JsonObject data = game(pick, now, off);
        data.add("Games", new JsonArray());
        return Resp.json(success(data));
    }

    /** The sport's season split into past games, the game being played and the games to come. */
    private Resp schedule(String sport, Instant now, int off) {
        JsonArray past = new JsonArray(), future = new JsonArray();
        JsonElement current = JsonNull.INSTANCE;
        Set<String> one = new HashSet<>();
        one.add(sport.toUpperCase(Locale.US));
        for (JsonObject g : sorted(one)) {
            String state = state(g, now);
            if (state.equals("PAST")) past.add(game(g, now, off));
            else if (state.equals("FUTURE")) future.add(game(g, now, off));
            else current = game(g, now, off);
        }
        JsonObject schedule = new JsonObject();
        schedule.add("PastGames", past);
        schedule.add("CurrentGame", current);
        schedule.add("FutureGame", future);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", true);
        o.add("Schedule", schedule);
        return Resp.json(o);
    }

    /** The local days that have games, for the schedule's date tabs. */
    private Resp scheduleDates(Set<String> sports, int off) {
        Set<LocalDate> days = new TreeSet<>();
        for (JsonObject g : sorted(sports)) days.add(localStart(g, off).toLocalDate());
        JsonArray arr = new JsonArray();
        for (LocalDate d : days) {
            JsonObject o = new JsonObject();
            o.addProperty("LocalStartDate", d.toString());
            arr.add(o);
        }
        JsonObject o = BackendServer.ok(null);
        o.add("Data", arr);
        return Resp.json(o);
    }

    /** The games of one local day. */
    private Resp scheduleGames(Set<String> sports, Instant now, int off, String selectedDate) {
        if (selectedDate == null || selectedDate.length() < 10) return Resp.error(200, 2, "selectedDate missing");
        String day = selectedDate.substring(0, 10);
        return Resp.json(v2(games(sports, now, g -> localStart(g, off).toLocalDate().toString().equals(day), off)));
    }

    /** The sport's conferences and divisions, teams ordered by conference then overall winning share. */
    private Resp standings(String sport) {
        JsonArray confs = mData.file("sports/standings.json").getAsJsonObject("sports").getAsJsonArray(sport.toUpperCase(Locale.US));
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", confs != null);
        if (confs != null) {
            JsonArray out = confs.deepCopy();
            for (JsonElement c : out) {
                for (JsonElement d : c.getAsJsonObject().getAsJsonArray("Divisions")) {
                    List<JsonObject> teams = new ArrayList<>();
                    for (JsonElement t : d.getAsJsonObject().getAsJsonArray("Teams")) teams.add(t.getAsJsonObject());
                    teams.sort(Comparator.comparingDouble((JsonObject t) -> -share(str(t, "Conf")))
                            .thenComparingDouble(t -> -share(str(t, "All"))));
                    d.getAsJsonObject().add("Teams", BackendServer.toArray(teams));
                }
            }
            o.add("Data", out);
        }
        return Resp.json(o);
    }

    /** The plays after maxId that have happened by now, oldest first, at most pageSize of them. */
    private Resp playByPlay(String id, Instant now, int maxId, int pageSize) {
        JsonObject g = findGame(id);
        JsonObject box = g == null ? null : boxScores().getAsJsonObject(id);
        if (g == null) return Resp.error(200, 5, "No game " + id);
        long elapsed = ChronoUnit.MINUTES.between(start(g), now);
        List<JsonObject> plays = new ArrayList<>();
        if (box != null && box.has("plays")) {
            for (JsonElement e : box.getAsJsonArray("plays")) {
                JsonObject p = e.getAsJsonObject();
                if (intOf(p, "PlayId") > maxId && intOf(p, "at") <= elapsed) plays.add(BackendServer.without(p, "at"));
            }
        }
        plays.sort(Comparator.comparingInt(p -> intOf(p, "PlayId")));
        return Resp.json(success(BackendServer.toArray(plays.subList(0, Math.min(plays.size(), Math.max(1, pageSize))))));
    }

    /** One team's player stats of a game, laid out as PlayerData; empty before the game starts. */
    private Resp playerStats(String id, String teamId, Instant now) {
        JsonObject g = findGame(id);
        if (g == null || (!str(g, "Home").equals(teamId) && !str(g, "Vis").equals(teamId))) {
            return Resp.error(200, 5, "No team " + teamId + " in game " + id);
        }
        JsonObject file = mData.file("sports/boxscores.json");
        JsonObject rows = file.getAsJsonObject("statsRows").getAsJsonObject(str(g, "SportType"));
        JsonObject box = boxScores().getAsJsonObject(id);
        JsonObject players = box == null || !box.has("players") ? null : box.getAsJsonObject("players").getAsJsonObject(teamId);
        JsonArray stats = new JsonArray();
        JsonObject sortOrder = new JsonObject();
        JsonArray sectionOrder = new JsonArray();
        JsonObject hasTotal = new JsonObject();
        if (rows != null && players != null && !state(g, now).equals("FUTURE")) {
            JsonObject sections = new JsonObject();
            int pos = 0;
            for (Map.Entry<String, JsonElement> s : rows.entrySet()) {
                if (!players.has(s.getKey())) continue;
                sections.add(s.getKey(), players.get(s.getKey()));
                sortOrder.addProperty(s.getKey(), pos++);
                sectionOrder.add(s.getKey());
                JsonObject totals = file.getAsJsonObject("hasTotal");
                hasTotal.addProperty(s.getKey(), totals.has(s.getKey()) && totals.get(s.getKey()).getAsBoolean());
            }
            stats.add(sections);
        }
        JsonObject o = new JsonObject();
        o.add("stats", stats);
        o.add("statsRows", rows == null ? new JsonObject() : rows);
        o.add("sortOrder", sortOrder);
        o.add("sectionSortOrder", sectionOrder);
        o.add("hasTotal", hasTotal);
        return Resp.json(o);
    }

    // ----- games

    private JsonArray games(Set<String> sports, Instant now, Predicate<JsonObject> test, int off) {
        JsonArray arr = new JsonArray();
        for (JsonObject g : sorted(sports)) {
            if (test.test(g)) arr.add(game(g, now, off));
        }
        return arr;
    }

    /** The games of the sports (all when empty), by start time. */
    private List<JsonObject> sorted(Set<String> sports) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mData.file("sports/games.json").getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            if (sports.isEmpty() || sports.contains(str(g, "SportType").toUpperCase(Locale.US))) list.add(g);
        }
        list.sort(Comparator.comparing(this::start));
        return list;
    }

    private JsonObject findGame(String id) {
        return BackendServer.find(mData.file("sports/games.json").getAsJsonArray("games"), "Id", id);
    }

    private JsonObject boxScores() {
        return mData.file("sports/boxscores.json").getAsJsonObject("games");
    }

    private Instant start(JsonObject g) {
        return Data.parseTime(str(g, "Start"));
    }

    private static int duration(JsonObject g) {
        return g.has("DurationMinutes") ? intOf(g, "DurationMinutes") : 180;
    }

    private String state(JsonObject g, Instant now) {
        Instant start = start(g);
        return now.isBefore(start) ? "FUTURE" : now.isBefore(start.plus(duration(g), ChronoUnit.MINUTES)) ? "CURRENT" : "PAST";
    }

    private LocalDateTime localStart(JsonObject g, int off) {
        return LocalDateTime.ofInstant(start(g), ZoneOffset.ofTotalSeconds(off * 60));
    }

    /** A game as both Games (v2) and GameData (v3, schedules) read it. */
    private JsonObject game(JsonObject g, Instant now, int off) {
        Instant start = start(g);
        String state = state(g, now);
        int total = g.has("TotalPeriods") ? intOf(g, "TotalPeriods") : 4;
        long elapsed = ChronoUnit.MINUTES.between(start, now);
        int perPeriod = Math.max(1, duration(g) / total);
        int shown = state.equals("PAST") ? total : state.equals("CURRENT") ? (int) Math.min(total, elapsed / perPeriod + 1) : 0;

        JsonObject o = new JsonObject();
        o.addProperty("Id", g.get("Id").getAsInt());
        for (String key : new String[]{"SportType", "SportName", "Venue", "TicketUrl", "ListenLiveUrl", "WatchLiveUrl", "TvStationsAbbr"}) {
            if (g.has(key)) o.add(key, g.get(key));
        }
        if (g.has("Tournament")) o.add("Tournament", g.get("Tournament"));
        o.addProperty("TotalPeriods", total);
        LocalDateTime local = localStart(g, off);
        o.addProperty("UtcStartTime", UTC.format(LocalDateTime.ofInstant(start, ZoneOffset.UTC)));
        o.addProperty("StartTime", UTC.format(local));
        o.addProperty("EndTime", UTC.format(local.plusMinutes(duration(g))));
        o.addProperty("Time", DateTimeFormatter.ofPattern("h:mm a", Locale.US).format(local));
        o.addProperty("Month", DateTimeFormatter.ofPattern("MMM", Locale.US).format(local));
        o.addProperty("DayNum", String.valueOf(local.getDayOfMonth()));
        o.addProperty("Day", DateTimeFormatter.ofPattern("EEE", Locale.US).format(local));
        o.addProperty("Year", String.valueOf(local.getYear()));
        o.addProperty("GameState", state);
        boolean home = !g.has("IsHomeGame") || g.get("IsHomeGame").getAsBoolean();
        o.addProperty("IsHomeGame", home);
        o.addProperty("IsHomeField", String.valueOf(home));
        o.addProperty("HeadToHead", true);
        o.addProperty("IsOvertime", "false");
        o.addProperty("IsPlayoff", "false");
        if (state.equals("PAST")) {
            o.addProperty("Period", "Final");
            o.addProperty("PeriodTime", "0:00");
        } else if (state.equals("CURRENT")) {
            long left = perPeriod - elapsed % perPeriod;
            o.addProperty("Period", String.valueOf(shown));
            o.addProperty("PeriodTime", left + ":00");
        }
        JsonObject homeTeam = team(g, "Home", shown), visTeam = team(g, "Vis", shown);
        o.add("HomeTeam", homeTeam);
        o.add("VisTeam", visTeam);
        JsonObject opponent = home ? visTeam : homeTeam;
        o.addProperty("OpponentName", str(opponent, "Name"));
        o.addProperty("OpponentMascot", str(opponent, "Mascot"));
        if (shown > 0) {
            JsonObject rows = mData.file("sports/games.json").getAsJsonObject("boxScoreRows").getAsJsonObject(str(g, "SportType"));
            if (rows != null) o.add("BoxScoreRows", rows);
        }
        return o;
    }

    /** A side of the game with the scores of the periods shown so far. */
    private JsonObject team(JsonObject g, String side, int shown) {
        String id = str(g, side);
        JsonObject team = mData.file("sports/games.json").getAsJsonObject("teams").getAsJsonObject(id);
        JsonObject t = team == null ? new JsonObject() : team.deepCopy();
        t.addProperty("Id", id);
        JsonArray lines = g.getAsJsonArray(side + "Line");
        if (shown > 0 && lines != null) {
            JsonArray played = new JsonArray();
            int score = 0;
            for (int i = 0; i < Math.min(shown, lines.size()); i++) {
                played.add(lines.get(i).getAsDouble());
                score += lines.get(i).getAsInt();
            }
            t.add("LineScore", played);
            t.addProperty("Score", String.valueOf(score));
            if (g.has(side + "Box")) t.add("BoxScore", g.get(side + "Box"));
        }
        return t;
    }

    // ----- helpers

    /**
     * The sports asked for: the ?categoryId= category ids mapped through the categories file (the ALL_SPORTS
     * entry, or id -2, means every sport). Empty means every sport.
     */
    private Set<String> sportFilter(Req r) {
        Set<String> set = new HashSet<>();
        Set<String> ids = BackendServer.csvLower(r.q("categoryId"));
        if (ids.isEmpty()) return set;
        if (ids.contains("-2")) return new HashSet<>();
        boolean matched = false;
        for (JsonElement e : mData.file("categories.json").getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!ids.contains(str(c, "categoryId"))) continue;
            if (str(c, "stringId").equalsIgnoreCase("ALL_SPORTS")) return new HashSet<>();
            set.add(str(c, "stringId").toUpperCase(Locale.US));
            matched = true;
        }
        if (!matched) set.add("-");
        return set;
    }

    /** "7-2" gives 7/9; no games gives 0. */
    private static double share(String record) {
        String[] p = record.split("-");
        int w = p.length > 0 ? toInt(p[0], 0) : 0, l = p.length > 1 ? toInt(p[1], 0) : 0;
        return w + l == 0 ? 0 : (double) w / (w + l);
    }
}
