// Stand-in for the app's REST backend: the championship and complex paths of ConnectionService.
package backend;

import static backend.Store.arr;
import static backend.Store.empty;
import static backend.Store.obj;
import static backend.Store.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendStandIn.Req;
import backend.BackendStandIn.Res;

class Sports {

    private final Rest rest;
    private final Store st;

    Sports(Rest rest) {
        this.rest = rest;
        this.st = rest.st;
    }

    Res handle(Req r) {
        List<String> g = r.seg;
        if (rest.is(r, "POST", "complexes/timeAssignations")) return assign(r);
        if (!r.method.equals("GET")) return null;
        if (!g.isEmpty() && g.get(0).equals("complexes")) return complexes(r);
        if (g.isEmpty() || !g.get(0).equals("championships")) return null;
        if (g.size() == 1) return rest.list(r, championships(r));
        if (g.size() == 3 && g.get(2).equals("sports")) return Rest.ok(templates(g.get(1)));
        if (g.size() == 6 && g.get(2).equals("collectives") && g.get(4).equals("player")) return athlete(g.get(5));
        if (g.size() == 4 && g.get(3).startsWith("list")) {
            if (rest.auth(r) == null) return Rest.unauthorized();
            r.parseQuery(g.get(3).substring(4).replaceFirst("^\\?", ""));
            return Rest.ok(eventsAdmin(g.get(1)));
        }
        if (g.size() < 5 || !g.get(2).equals("stages")) return null;
        JsonObject stage = st.find("stages", g.get(3));
        if (stage == null || !g.get(1).equals(s(stage, "championship_id"))) return Rest.notFound("La etapa " + g.get(3));
        String what = g.get(4);
        List<String> tail = g.subList(5, g.size());
        switch (what) {
            case "events": {
                List<JsonObject> events = new ArrayList<>();
                for (JsonObject e : children(s(stage, "id"))) events.add(stageView(e));
                return rest.list(r, events);
            }
            case "collectives": return collectives(r, stage, tail);
            case "sports": {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonObject e : descendants(s(stage, "id"))) if (!empty(s(e, "sport_id"))) ids.add(s(e, "sport_id"));
                return rest.list(r, sports(ids));
            }
            case "days":
            case "groupDays":
                if (tail.isEmpty()) return Rest.ok(days(stage));
                List<JsonObject> games = new ArrayList<>();
                for (JsonObject game : gamesUnder(stage)) if (tail.get(0).equals(s(game, "day_id"))) games.add(gameView(game));
                return Rest.ok(Store.json(games));
            case "games": return games(r, stage, tail);
            case "ranking":
            case "rankingConsolidated": return Rest.ok(Store.json(ranking(stage, what.equals("rankingConsolidated"))));
            default: return null;
        }
    }

    // ---- stages ----

    List<JsonObject> children(String id) {
        List<JsonObject> list = st.where("stages", "parent_id", id);
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.compareValues(s(a, "id"), s(b, "id"));
            }
        });
        return list;
    }

    List<JsonObject> descendants(String id) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : children(id)) {
            all.add(c);
            all.addAll(descendants(s(c, "id")));
        }
        return all;
    }

    JsonObject stageView(JsonObject stage) {
        JsonObject v = Store.copy(stage);
        v.addProperty("isHeader", "0");
        JsonArray kids = new JsonArray();
        for (JsonObject c : children(s(stage, "id"))) kids.add(stageView(c));
        v.add("children", kids);
        return v;
    }

    private List<JsonObject> championships(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : rest.scoped(r, st.all("championships"))) {
            JsonObject v = Store.copy(c);
            JsonArray stages = new JsonArray();
            for (JsonObject root : st.where("stages", "championship_id", s(c, "id"))) if (empty(s(root, "parent_id"))) stages.add(stageView(root));
            v.add("stages", stages);
            list.add(v);
        }
        return list;
    }

    private List<JsonObject> sports(Iterable<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            JsonObject sport = Store.copy(st.find("sports", id));
            sport.remove("template");
            list.add(sport);
        }
        return list;
    }

    private JsonArray templates(String championship) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject e : st.where("stages", "championship_id", championship)) if (!empty(s(e, "sport_id"))) ids.add(s(e, "sport_id"));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject sport = st.find("sports", id), v = Store.copy(sport.getAsJsonObject("template"));
            for (String k : new String[]{"id", "name", "key", "type"}) v.addProperty(k, s(sport, k));
            list.add(v);
        }
        return list;
    }

    private JsonArray days(JsonObject stage) {
        JsonArray list = new JsonArray();
        for (JsonObject d : st.where("days", "stage_id", s(stage, "id"))) list.add(d);
        return list;
    }

    // ---- delegations, teams, athletes ----

    JsonObject collectiveView(JsonObject d) {
        return obj("id", s(d, "id"), "name", s(d, "name"), "fullname", s(d, "name"), "logo", s(d, "logo"), "region_id", s(d, "region_id"));
    }

    JsonObject teamView(JsonObject t) {
        JsonObject d = st.find("delegations", s(t, "collective_id")), sport = Store.copy(st.find("sports", s(t, "sport_id")));
        sport.remove("template");
        JsonObject v = Store.copy(t);
        v.remove("events");
        v.add("sport", sport);
        v.addProperty("fullname", s(t, "name") + " - " + s(d, "name"));
        v.addProperty("collective_name", s(d, "name"));
        v.addProperty("collective_logo", s(d, "logo"));
        v.addProperty("collective_region_id", s(d, "region_id"));
        v.add("collective", collectiveView(d));
        return v;
    }

    JsonObject playerView(JsonObject p) {
        JsonObject u = st.find("users", s(p, "user_id")), t = st.find("teams", s(p, "team_id"));
        JsonObject v = obj("id", s(p, "id"), "key", s(p, "number", ""), "collective_id", s(t, "collective_id"), "team", teamView(t), "stats", new JsonArray(),
                "user", obj("id", s(u, "id"), "name", s(u, "name"), "f_lastname", s(u, "f_lastname"), "m_lastname", s(u, "m_lastname"), "photo", s(u, "photo"), "gender", s(u, "gender"), "birthdate", s(u, "birthdate")));
        v.addProperty("numberOfExtraStats", 0);
        return v;
    }

    /** Teams under a stage: entered in it or below it, or playing its games; a root stage takes all. */
    private List<JsonObject> teamsOf(JsonObject stage) {
        Set<String> ids = new LinkedHashSet<>(), playing = new LinkedHashSet<>();
        ids.add(s(stage, "id"));
        for (JsonObject d : descendants(s(stage, "id"))) ids.add(s(d, "id"));
        for (JsonObject game : gamesUnder(stage)) {
            playing.add(s(game, "home_team_id"));
            playing.add(s(game, "foreign_team_id"));
        }
        List<JsonObject> teams = new ArrayList<>();
        for (JsonObject t : st.where("teams", "championship_id", s(stage, "championship_id"))) {
            boolean in = empty(s(stage, "parent_id")) || playing.contains(s(t, "id"));
            for (String e : Store.strings(t, "events")) in |= ids.contains(e);
            if (in) teams.add(t);
        }
        return teams;
    }

    private Res collectives(Req r, JsonObject stage, List<String> tail) {
        if (tail.isEmpty()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : st.where("delegations", "championship_id", s(stage, "championship_id"))) list.add(d);
            return rest.list(r, list);
        }
        String delegation = tail.size() > 1 ? tail.get(1) : null;
        switch (tail.get(0)) {
            case "teams": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject t : teamsOf(stage)) if (delegation == null || delegation.equals(s(t, "collective_id"))) list.add(teamView(t));
                return rest.list(r, list);
            }
            case "players": {
                JsonObject within = r.param("championship_stage_id") == null ? stage : st.find("stages", r.param("championship_stage_id"));
                List<JsonObject> teams = within == null ? new ArrayList<JsonObject>() : teamsOf(within), list = new ArrayList<>();
                for (JsonObject p : st.all("players")) {
                    JsonObject t = st.find("teams", s(p, "team_id"));
                    if (!teams.contains(t) || (delegation != null && !delegation.equals(s(t, "collective_id")))) continue;
                    JsonObject v = playerView(p);
                    String name = r.param("name"), full = s(v.getAsJsonObject("user"), "name") + " " + s(v.getAsJsonObject("user"), "f_lastname") + " " + s(v.getAsJsonObject("user"), "m_lastname");
                    if (empty(name) || Store.fold(full).contains(Store.fold(name))) list.add(v);
                }
                return rest.list(r, list);
            }
            case "sports": {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonObject t : teamsOf(stage)) if (delegation == null || delegation.equals(s(t, "collective_id"))) ids.add(s(t, "sport_id"));
                return rest.list(r, sports(ids));
            }
            default: return null;
        }
    }

    private Res athlete(String id) {
        JsonObject p = st.find("players", id);
        if (p == null) return Rest.notFound("El deportista " + id);
        JsonArray results = new JsonArray(), history = new JsonArray();
        for (JsonObject game : st.all("games")) {
            for (JsonElement res : arr(game, "results")) {
                if (!id.equals(s(res.getAsJsonObject(), "player_id"))) continue;
                JsonObject stage = st.find("stages", s(game, "stage_id"));
                results.add(obj("result_name", s(stage, "name") + " - " + s(game, "fullname"), "full_mark_name", s(res.getAsJsonObject(), "mark") + " (" + s(res.getAsJsonObject(), "position") + "° lugar)"));
            }
        }
        JsonObject u = st.find("users", s(p, "user_id"));
        for (JsonObject other : st.where("players", "user_id", s(u, "id"))) {
            JsonObject t = st.find("teams", s(other, "team_id"));
            JsonObject c = st.find("championships", s(t, "championship_id"));
            JsonObject root = null;
            for (JsonObject x : st.where("stages", "championship_id", s(c, "id"))) if (empty(s(x, "parent_id"))) root = x;
            history.add(obj("history_name", s(c, "name") + " - " + s(t, "name"), "start_date", s(root, "start"), "end_date", s(root, "end")));
        }
        JsonArray user = new JsonArray();
        user.add(playerView(p));
        return Rest.ok(obj("code", s(p, "code", s(p, "id")), "user", user, "results", results, "history", history));
    }

    // ---- games ----

    List<JsonObject> gamesUnder(JsonObject stage) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(s(stage, "id"));
        for (JsonObject d : descendants(s(stage, "id"))) ids.add(s(d, "id"));
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject game : st.all("games")) if (ids.contains(s(game, "stage_id"))) games.add(game);
        return games;
    }

    private JsonObject side(JsonObject game, String teamKey, String isHome, String score) {
        JsonObject t = st.find("teams", s(game, teamKey));
        JsonObject d = st.find("delegations", s(t, "collective_id"));
        JsonArray players = new JsonArray();
        for (JsonObject p : st.where("players", "team_id", s(t, "id"))) {
            JsonObject v = playerView(p);
            v.add("stats", Store.json(BackendStandIn.list(s(p, "number", ""), String.valueOf(typed(game, "fouls", s(p, "id"))), String.valueOf(typed(game, "points", s(p, "id"))))));
            players.add(v);
        }
        return obj("id", s(t, "id"), "entity_id", s(t, "id"), "is_home", isHome, "points", score, "fullname", s(t, "name") + " - " + s(d, "name"),
                "entity", obj("id", s(t, "id"), "name", s(t, "name"), "fullname", s(t, "name") + " - " + s(d, "name"), "logo", s(t, "logo", s(d, "logo")), "region_id", s(d, "region_id")),
                "collective", collectiveView(d), "players", players);
    }

    JsonObject gameView(JsonObject game) {
        JsonObject v = obj("id", s(game, "id"), "date", s(game, "date"), "status", s(game, "status"), "fullname", s(game, "fullname"),
                "score_home", s(game, "score_home", ""), "score_foreign", s(game, "score_foreign", ""));
        JsonArray collectives = new JsonArray(), stats = new JsonArray();
        if (!empty(s(game, "home_team_id"))) {
            collectives.add(side(game, "home_team_id", "1", s(game, "score_home", "")));
            collectives.add(side(game, "foreign_team_id", "0", s(game, "score_foreign", "")));
        }
        v.addProperty("results_subsets", arr(game, "sets").size() > 0 ? "true" : "false");
        for (JsonElement e : arr(game, "timeline")) {
            JsonObject event = e.getAsJsonObject();
            JsonObject p = playerView(st.find("players", s(event, "player_id")));
            p.addProperty("key", s(event, "key"));
            p.addProperty("relative_time", String.valueOf(Integer.parseInt(s(event, "minute")) * 60));
            stats.add(p);
        }
        for (JsonElement e : arr(game, "results")) {
            JsonObject res = e.getAsJsonObject(), p = playerView(st.find("players", s(res, "player_id")));
            p.add("stats", Store.json(BackendStandIn.list(s(res, "position"), s(res, "mark"))));
            stats.add(p);
        }
        v.add("collectives", collectives);
        v.add("stats", stats);
        return v;
    }

    private Res games(Req r, JsonObject stage, List<String> tail) {
        if (tail.isEmpty()) {
            JsonArray groups = new JsonArray();
            List<JsonObject> parts = children(s(stage, "id"));
            if (parts.isEmpty()) parts.add(stage);
            String order = r.param("day_order");
            for (JsonObject part : parts) {
                JsonArray games = new JsonArray();
                for (JsonObject game : gamesUnder(part)) if (empty(order) || order.equals(s(game, "day_order"))) games.add(gameView(game));
                groups.add(obj("name", s(part, "name"), "sport", sportOf(part), "games", games));
            }
            return Rest.ok(groups);
        }
        if (tail.get(0).equals("calendar") || tail.get(0).equals("list")) {
            if (rest.auth(r) == null) return Rest.unauthorized();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject game : gamesUnder(stage)) rows.add(game);
            rows = st.query(r, rows);
            if (tail.get(0).equals("list")) {
                List<JsonObject> views = new ArrayList<>();
                for (JsonObject game : rows) views.add(gameView(game));
                return Rest.ok(Store.json(views));
            }
            Set<String> dates = new LinkedHashSet<>();
            for (JsonObject game : rows) dates.add(s(game, "date").substring(0, 10));
            return Rest.ok(Store.json(dates));
        }
        JsonObject game = st.find("games", tail.get(0));
        if (game == null || !gamesUnder(stage).contains(game)) return Rest.notFound("El partido " + tail.get(0));
        if (tail.size() == 1 || tail.get(1).equals("teamStats")) return Rest.ok(gameView(game));
        switch (tail.get(1)) {
            case "setStats": return Rest.ok(setStats(game));
            case "playerStats": return Rest.ok(playerStats(game));
            case "stats": return Rest.ok(teamStats(game));
            default: return null;
        }
    }

    private JsonObject sportOf(JsonObject stage) {
        for (JsonObject s = stage; s != null; s = st.find("stages", s(s, "parent_id"))) {
            if (!empty(s(s, "sport_id"))) {
                JsonObject sport = Store.copy(st.find("sports", s(s, "sport_id")));
                sport.remove("template");
                return sport;
            }
        }
        return null;
    }

    /** One row a game: the set numbers, and per side the sets won followed by each set's points. */
    private JsonArray setStats(JsonObject game) {
        JsonArray rows = new JsonArray();
        List<String> labels = new ArrayList<>(), home = new ArrayList<>(), away = new ArrayList<>();
        int won = 0, lost = 0;
        for (JsonElement set : arr(game, "sets")) {
            int h = set.getAsJsonArray().get(0).getAsInt(), a = set.getAsJsonArray().get(1).getAsInt();
            labels.add(String.valueOf(labels.size() + 1));
            home.add(String.valueOf(h));
            away.add(String.valueOf(a));
            if (h > a) won++;
            else lost++;
        }
        home.add(0, String.valueOf(won));
        away.add(0, String.valueOf(lost));
        rows.add(obj("name", s(game, "fullname"), "game_labels", labels, "results", Store.json(Arrays.asList(home, away))));
        return rows;
    }

    /** Per player: counts of each timeline key for team games, position and mark for individual ones. */
    private JsonObject playerStats(JsonObject game) {
        if (arr(game, "results").size() > 0) {
            return obj("headers", BackendStandIn.list("Lugar", "Marca"), "stats", gameView(game).get("stats"));
        }
        List<String> keys = new ArrayList<>(), names = new ArrayList<>();
        for (JsonElement group : arr(templateOf(game), "stats")) {
            for (JsonElement item : arr(group.getAsJsonObject(), "items")) {
                keys.add(s(item.getAsJsonObject(), "key"));
                names.add(s(item.getAsJsonObject(), "name"));
            }
        }
        JsonArray stats = new JsonArray();
        for (String team : new String[]{s(game, "home_team_id"), s(game, "foreign_team_id")}) {
            for (JsonObject p : st.where("players", "team_id", team)) {
                List<String> counts = new ArrayList<>();
                for (String key : keys) counts.add(String.valueOf(count(game, key, null, s(p, "id"))));
                JsonObject v = playerView(p);
                v.add("stats", Store.json(counts));
                stats.add(v);
            }
        }
        return obj("headers", names, "stats", stats);
    }

    private JsonArray teamStats(JsonObject game) {
        JsonArray groups = new JsonArray();
        for (JsonElement group : arr(templateOf(game), "stats")) {
            JsonArray stats = new JsonArray();
            for (JsonElement item : arr(group.getAsJsonObject(), "items")) {
                String key = s(item.getAsJsonObject(), "key");
                stats.add(obj("name", s(item.getAsJsonObject(), "name"), "home_stat", count(game, key, s(game, "home_team_id"), null), "foreign_stat", count(game, key, s(game, "foreign_team_id"), null)));
            }
            groups.add(obj("name", s(group.getAsJsonObject(), "name"), "stats", stats));
        }
        return groups;
    }

    private JsonObject templateOf(JsonObject game) {
        JsonObject sport = st.find("sports", s(sportOf(st.find("stages", s(game, "stage_id"))), "id"));
        return sport == null ? new JsonObject() : sport.getAsJsonObject("template");
    }

    /** A player's timeline events in the game whose key belongs to the sport's stat group of that type. */
    private int typed(JsonObject game, String type, String player) {
        int n = 0;
        for (JsonElement group : arr(templateOf(game), "stats")) {
            if (!type.equals(s(group.getAsJsonObject(), "type"))) continue;
            for (JsonElement item : arr(group.getAsJsonObject(), "items")) n += count(game, s(item.getAsJsonObject(), "key"), null, player);
        }
        return n;
    }

    private int count(JsonObject game, String key, String team, String player) {
        int n = 0;
        for (JsonElement e : arr(game, "timeline")) {
            JsonObject event = e.getAsJsonObject();
            String eventTeam = s(st.find("players", s(event, "player_id")), "team_id");
            if (key.equals(s(event, "key")) && (team == null || team.equals(eventTeam)) && (player == null || player.equals(s(event, "player_id")))) n++;
        }
        return n;
    }

    /** Tables from the finished games: 3 points a win, 1 a draw; individual events by best mark. */
    private List<JsonObject> ranking(JsonObject stage, boolean consolidated) {
        List<JsonObject> parts = consolidated ? new ArrayList<JsonObject>() : children(s(stage, "id"));
        if (parts.isEmpty()) parts.add(stage);
        List<JsonObject> tables = new ArrayList<>();
        for (JsonObject part : parts) {
            final Map<String, Double> points = new LinkedHashMap<>();
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            boolean marks = false;
            for (JsonObject game : gamesUnder(part)) {
                for (JsonElement e : arr(game, "results")) {
                    marks = true;
                    JsonObject res = e.getAsJsonObject(), p = st.find("players", s(res, "player_id")), u = st.find("users", s(p, "user_id"));
                    double mark = Double.parseDouble(s(res, "mark"));
                    if (points.containsKey(s(p, "id")) && points.get(s(p, "id")) <= mark) continue;
                    points.put(s(p, "id"), mark);
                    String name = s(u, "name") + " " + s(u, "f_lastname");
                    rows.put(s(p, "id"), obj("id", s(p, "id"), "entity_id", s(p, "id"), "fullname", name, "entity", obj("id", s(p, "id"), "fullname", name, "name", name, "logo", s(u, "photo")),
                            "collective", collectiveView(st.find("delegations", s(st.find("teams", s(p, "team_id")), "collective_id"))), "players", new JsonArray()));
                }
                if (empty(s(game, "home_team_id")) || !"finished".equals(s(game, "status"))) continue;
                double h = Double.parseDouble(s(game, "score_home")), f = Double.parseDouble(s(game, "score_foreign"));
                String[][] sides = {{"home_team_id", h > f ? "3" : h == f ? "1" : "0", "1"}, {"foreign_team_id", f > h ? "3" : h == f ? "1" : "0", "0"}};
                for (String[] sd : sides) {
                    String team = s(game, sd[0]);
                    points.put(team, (points.containsKey(team) ? points.get(team) : 0) + Double.parseDouble(sd[1]));
                    JsonObject row = side(game, sd[0], sd[2], "");
                    row.remove("players");
                    row.addProperty("is_home", "0");
                    rows.put(team, row);
                }
            }
            final int direction = marks ? 1 : -1;
            List<String> order = new ArrayList<>(rows.keySet());
            Collections.sort(order, new Comparator<String>() {
                public int compare(String a, String b) {
                    return direction * Double.compare(points.get(a), points.get(b));
                }
            });
            JsonArray collectives = new JsonArray();
            for (String id : order) {
                JsonObject row = rows.get(id);
                double value = points.get(id);
                row.addProperty("points", value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
                collectives.add(row);
            }
            tables.add(obj("id", s(part, "id"), "name", s(part, "name"), "fullname", s(part, "fullname", s(part, "name")), "start", s(part, "start"), "end", s(part, "end"),
                    "sport", sportOf(part), "collectives", collectives));
        }
        return tables;
    }

    private JsonArray eventsAdmin(String championship) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : st.where("stages", "championship_id", championship)) if (!empty(s(e, "sport_id"))) events.add(e);
        Collections.sort(events, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.compareValues(s(a, "sport_id"), s(b, "sport_id"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject e : events) {
            list.add(obj("id", s(e, "id"), "name", s(e, "name"), "fullname", s(e, "fullname", s(e, "name")), "start", s(e, "start"), "end", s(e, "end"), "sport", sportOf(e), "collectives", new JsonArray()));
        }
        return list;
    }

    // ---- complexes: tags, free slots, facilities, prices, bookings ----

    private static int minutes(String time) {
        String[] p = time.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    private static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private List<JsonObject> facilities(JsonObject complex, String tag) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement f : arr(complex, "facilities")) if (empty(tag) || tag.equals(s(f.getAsJsonObject(), "tag_id"))) list.add(f.getAsJsonObject());
        return list;
    }

    private boolean free(JsonObject facility, String day, int from, int to) {
        for (JsonObject a : st.where("time_assignations", "lease_entity_id", s(facility, "id"))) {
            if (day.equals(s(a, "date")) && minutes(s(a, "start_time")) < to && from < minutes(s(a, "end_time"))) return false;
        }
        return true;
    }

    /** Start times from "start_time" (or opening) on, every 30 minutes, where some facility is free for the range. */
    private Map<String, List<JsonObject>> slots(JsonObject complex, Req r, int range) {
        Map<String, List<JsonObject>> slots = new LinkedHashMap<>();
        Date date = Store.date(r.param("date"));
        if (date == null || range <= 0) return slots;
        String day = Store.format(date, "yyyy-MM-dd");
        int open = minutes(s(complex, "open")), close = minutes(s(complex, "close"));
        int from = empty(r.param("start_time")) ? open : Math.max(open, minutes(r.param("start_time")));
        int until = empty(r.param("end_time")) ? close : Math.min(close, minutes(r.param("end_time")) + 1);
        from = (from + 29) / 30 * 30;
        for (int t = from; t + range <= close && t <= until; t += 30) {
            List<JsonObject> free = new ArrayList<>();
            for (JsonObject f : facilities(complex, r.param("tag_id"))) if (s(f.getAsJsonObject("prices"), String.valueOf(range)) != null && free(f, day, t, t + range)) free.add(f);
            if (!free.isEmpty()) slots.put(clock(t), free);
        }
        return slots;
    }

    private int shortestRange(JsonObject complex, String tag) {
        int best = 0;
        for (JsonObject f : facilities(complex, tag)) for (Map.Entry<String, JsonElement> p : f.getAsJsonObject("prices").entrySet()) {
            int m = Integer.parseInt(p.getKey());
            if (best == 0 || m < best) best = m;
        }
        return best;
    }

    private Res complexes(Req r) {
        List<String> g = r.seg;
        if (g.size() == 2 && g.get(1).equals("tags")) return Rest.ok(st.conf("complex_tags"));
        if (g.size() == 3 && g.get(1).equals("users") && g.get(2).equals("externalCheck")) return externalCheck(r);
        if (g.size() == 1) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.all("complexes")) {
                if (!empty(r.param("tag_id")) && facilities(c, r.param("tag_id")).isEmpty()) continue;
                Map<String, String> offers = new LinkedHashMap<>();
                for (String t : slots(c, r, shortestRange(c, r.param("tag_id"))).keySet()) if (offers.size() < 3) offers.put(t, t);
                list.add(obj("id", s(c, "id"), "name", s(c, "name"), "address", s(c, "address"), "photo", s(c, "photo"), "offers", offers));
            }
            return rest.list(r, list);
        }
        JsonObject complex = st.find("complexes", g.get(1));
        if (complex == null || g.size() < 3) return Rest.notFound("El recinto " + g.get(1));
        JsonObject ranges = st.conf("time_ranges");
        switch (g.get(2)) {
            case "timeRanges": {
                Map<String, String> offered = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : ranges.entrySet()) {
                    for (JsonObject f : facilities(complex, r.param("tag_id"))) if (f.getAsJsonObject("prices").has(e.getKey())) offered.put(e.getKey(), e.getValue().getAsString());
                }
                return Rest.ok(Store.json(offered));
            }
            case "timeTags": {
                int range = empty(r.param("time_range")) ? 0 : Integer.parseInt(r.param("time_range"));
                Map<String, JsonObject> tags = new LinkedHashMap<>();
                for (String t : slots(complex, r, range).keySet()) {
                    String end = clock(minutes(t) + range);
                    String route = "?date=" + r.param("date") + "&tag_id=" + (r.param("tag_id") == null ? "" : r.param("tag_id")) + "&start_time=" + t + "&end_time=" + end + "&range=" + range;
                    tags.put(t, obj("tag_label", t + " - " + end, "route", route, "range", range, "date", r.param("date"), "start_time", t, "end_time", end));
                }
                return Rest.ok(Store.json(tags));
            }
            case "facilities": {
                String range = r.param("range"), day = Store.date(r.param("date")) == null ? "" : Store.format(Store.date(r.param("date")), "yyyy-MM-dd");
                JsonArray list = new JsonArray();
                JsonObject prices = new JsonObject();
                for (JsonObject f : facilities(complex, r.param("tag_id"))) {
                    if (empty(r.param("start_time")) || empty(r.param("end_time")) || !free(f, day, minutes(r.param("start_time")), minutes(r.param("end_time")))) continue;
                    if (range != null && !f.getAsJsonObject("prices").has(range)) continue;
                    JsonObject v = Store.copy(f);
                    v.remove("prices");
                    v.addProperty("is_selected", "false");
                    list.add(v);
                    prices.add(s(f, "id"), f.get("prices"));
                }
                if (g.size() == 5 && g.get(4).equals("priceList")) {
                    JsonObject facility = null;
                    for (JsonObject f : facilities(complex, null)) if (g.get(3).equals(s(f, "id"))) facility = f;
                    if (facility == null) return Rest.notFound("La instalación " + g.get(3));
                    Map<String, String> list2 = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> p : facility.getAsJsonObject("prices").entrySet()) {
                        if (range == null || range.equals(p.getKey())) list2.put(s(ranges, p.getKey(), p.getKey() + " min"), p.getValue().getAsString());
                    }
                    return Rest.ok(Store.json(list2));
                }
                return Rest.ok(obj("facilities", list, "prices", prices));
            }
            default: return null;
        }
    }

    private Res externalCheck(Req r) {
        String rut = r.param("rut");
        JsonObject u = rest.userByRut(rut);
        if (u == null) return Res.json(200, obj("error", "false", "data", obj("valid", "false", "user", null)));
        Date birth = Store.date(r.param("birthdate"));
        if (birth == null || !Store.format(birth, "yyyy-MM-dd").equals(s(u, "birthdate"))) {
            return Res.json(200, obj("error", "true", "data", obj("valid", "false", "message", "La fecha de nacimiento no corresponde al RUT " + rut)));
        }
        return Res.json(200, obj("error", "false", "data", obj("valid", "true", "user", rest.userView(u))));
    }

    /** Books a facility for a renter; a priced slot gets a payment order, a free one none. */
    private Res assign(Req r) {
        if (!r.jsonOk()) return Res.json(200, obj("error", "true", "data", obj("code", "400", "error", obj("body", BackendStandIn.list("El cuerpo de la solicitud no es JSON válido")))));
        JsonObject body = r.json(), m = new JsonObject(), facility = null, complex = null;
        for (JsonObject c : st.all("complexes")) for (JsonObject f : facilities(c, null)) if (s(f, "id").equals(s(body, "lease_entity_id"))) {
            facility = f;
            complex = c;
        }
        JsonObject renter = st.find("users", s(body, "renter_entity_id"));
        Date date = Store.date(s(body, "date"));
        if (facility == null || !"ComplexFacility".equals(s(body, "lease_entity_type"))) Rest.err(m, "lease_entity_id", "La instalación no existe");
        if (renter == null || !"User".equals(s(body, "renter_entity_type"))) Rest.err(m, "renter_entity_id", "El arrendatario no existe");
        if (date == null) Rest.err(m, "date", "La fecha no es válida");
        String start = s(body, "start_time", ""), end = s(body, "end_time", "");
        if (!start.matches("\\d{1,2}:\\d{2}(:\\d{2})?") || !end.matches("\\d{1,2}:\\d{2}(:\\d{2})?") || minutes(end) <= minutes(start)) Rest.err(m, "start_time", "El horario no es válido");
        if (m.entrySet().size() > 0) return Res.json(200, obj("error", "false", "data", obj("code", "422", "error", m)));
        String day = Store.format(date, "yyyy-MM-dd"), range = String.valueOf(minutes(end) - minutes(start));
        String price = s(facility.getAsJsonObject("prices"), range);
        if (price == null) Rest.err(m, "range", "La instalación no se arrienda por " + range + " minutos");
        if (day.compareTo(Store.format(new Date(), "yyyy-MM-dd")) < 0) Rest.err(m, "date", "La fecha ya pasó");
        if (minutes(start) < minutes(s(complex, "open")) || minutes(end) > minutes(s(complex, "close"))) Rest.err(m, "start_time", "El recinto atiende de " + s(complex, "open") + " a " + s(complex, "close"));
        if (!free(facility, day, minutes(start), minutes(end))) Rest.err(m, "start_time", "El horario " + start + " - " + end + " ya está reservado");
        if (m.entrySet().size() > 0) return Res.json(200, obj("error", "false", "data", obj("code", "422", "error", m)));
        JsonObject booking = st.add("time_assignations", obj("lease_entity_type", "ComplexFacility", "lease_entity_id", s(facility, "id"), "renter_entity_type", "User",
                "renter_entity_id", s(renter, "id"), "date", day, "start_time", clock(minutes(start)), "end_time", clock(minutes(end)), "range", range, "price", price,
                "payment_method", s(body, "payment_method", ""), "created_at", Store.now()));
        String code = "";
        long amount = Long.parseLong(price);
        if (amount > 0) code = s(rest.paymentOrder(s(complex, "name") + " - " + s(facility, "name") + " " + day + " " + start, amount, "time_assignation", s(booking, "id")), "code");
        booking.addProperty("payment_order", code);
        return Res.json(200, obj("error", "false", "data", obj("code", "200", "paymentOrderCode", code, "error", new JsonObject())));
    }
}
