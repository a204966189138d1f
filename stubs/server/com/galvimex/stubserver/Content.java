// Stand-in for the app's content API and social feed (part of StubServer, which stands for the app's
// remote services that cannot be reached here): every answer is computed from the request's path values
// (locale, category, stage, page, count, limit, offset, type, filter) and the data files.
package com.galvimex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.galvimex.stubserver.StubServer.obj;
import static com.galvimex.stubserver.StubServer.objects;
import static com.galvimex.stubserver.StubServer.str;

final class Content {

    private final Path dataDir;
    private final String base;

    Content(Path dataDir, String base) {
        this.dataDir = dataDir;
        this.base = base;
    }

    /** A data file, read on each call ({base} becomes this server's address; // comments allowed). */
    JsonElement load(String name) {
        try {
            String text = new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{base}", base));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The /tfc/ routes; segs are the decoded path segments without the ".ijson" suffix. */
    JsonElement tfc(String[] s) {
        String name = s.length > 0 ? s[0] : "";
        return switch (name + "/" + (s.length - 1)) {
            case "get_filter_stages/1" -> filterStages(s[1]);
            case "listestages/2" -> routes(num(s[1]), s[2]);
            case "getheaderhome/1" -> headerHome(s[1]);
            case "detailstages/2" -> stageDetail(s[1]);
            case "listecoureurs/1" -> pilots(num(s[1]));
            case "listgalleries/1" -> galleries(s[1]);
            case "listgalleriesphotos/3" -> photos(s[1], num(s[2]), num(s[3]));
            case "listinterviews/3" -> news(s[1], "3", 0, num(s[2]), num(s[3]));
            // listnews/{locale}/{count}/{page}/{newsType}
            case "listnews/4" -> news(s[1], s[4], 0, num(s[2]), num(s[3]));
            // listnews/{locale}/{count}/{page}/0/{category} has the literal 0 where the other form,
            // listnews/{locale}/{type}/{count}/{page}/{category}, has its page, which starts at 1.
            case "listnews/5" -> s[4].equals("0") ? news(s[1], "1,10", num(s[5]), num(s[2]), num(s[3]))
                    : news(s[1], s[2], num(s[5]), num(s[3]), num(s[4]));
            // {limit}/{page}/{category}/{stageId}, pages from 1
            case "showmoreranksbystage/4" ->
                    obj("flux", page(ranked(num(s[3]), s[4]), (Math.max(num(s[2]), 1) - 1) * num(s[1]), num(s[1])));
            case "withdrawals/3" -> withdrawals(num(s[1]));
            case "usersubscription/4" -> subscription(s[1], s[2], s[3], s[4]);
            case "get_dailymotion_videos/2" -> videos(s[1], s[2]);
            default -> null;
        };
    }

    // ---- news -------------------------------------------------------------------------------

    /** News of the given types ("1,10"), category (0 = all; else that one or the general "0"), paged from 1. */
    private JsonElement news(String locale, String types, int category, int count, int page) {
        List<String> wanted = Arrays.asList(types.split(","));
        List<JsonObject> all = objects(load("news.json"));
        List<JsonObject> hits = new ArrayList<>();
        long last = 0;
        for (JsonObject n : all) {
            last = Math.max(last, n.get("unixtime").getAsLong());
            String cat = n.get("fk_category_id").getAsString();
            if (forLocale(n, locale) && wanted.contains(n.get("news_type").getAsString())
                    && (category == 0 || cat.equals("0") || cat.equals(String.valueOf(category)))) {
                hits.add(n);
            }
        }
        hits.sort(Comparator.comparingLong((JsonObject n) -> n.get("unixtime").getAsLong()).reversed());
        return obj("lastupdate", String.valueOf(last), "flux", page(hits, (Math.max(page, 1) - 1) * count, count));
    }

    private JsonElement subscription(String email, String locale, String newsletter, String partners) {
        JsonObject sent = obj("email", email, "locale", locale, "newsletter", newsletter, "partners", partners);
        StubServer.record("tfc/usersubscription", null, sent.toString());
        return obj("status", "ok", "email", email);
    }

    // ---- stages and route ---------------------------------------------------------------------

    /** The app's four-digit stage code (Route.getStringNum): 0 -> "00P0", 3 -> "0300", 12 -> "1200". */
    static String code(int num) {
        return num == 0 ? "00P0" : num < 10 ? "0" + num * 100 : String.valueOf(num * 100);
    }

    private static String stageName(int num, String locale) {
        String[] words = locale.equals("fr") ? new String[]{"Prologue", "Étape"}
                : locale.equals("es") ? new String[]{"Prólogo", "Etapa"} : new String[]{"Prologue", "Stage"};
        return num == 0 ? words[0] : words[1] + " " + num;
    }

    private JsonObject stage(String idOrNum) {
        for (JsonObject st : objects(load("stages.json"))) {
            if (st.get("id").getAsString().equals(idOrNum) || st.get("num").getAsString().equals(idOrNum)) {
                return st;
            }
        }
        return null;
    }

    /** Index of the last stage run by today (UTC), 0 before the first. */
    private static int current(List<JsonObject> stages) {
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        int index = 0;
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).get("date").getAsString().compareTo(today) <= 0) {
                index = i;
            }
        }
        return index;
    }

    private static long daySeconds(JsonObject stage) {
        return LocalDate.parse(stage.get("date").getAsString()).atStartOfDay(ZoneOffset.UTC).toEpochSecond() + 8 * 3600;
    }

    private JsonElement routes(int category, String locale) {
        List<JsonObject> stages = objects(load("stages.json"));
        JsonArray flux = new JsonArray();
        for (JsonObject st : stages) {
            int num = st.get("num").getAsInt();
            JsonObject r = obj("id", st.get("id"), "fk_rally_id", "2025", "departure", st.get("departure"),
                    "arrival", st.get("arrival"), "s_name", num < 0 ? st.get("s_name") : stageName(num, locale),
                    "km", st.get("km"), "img_url", base + "/img/stage/" + code(Math.max(num, 0)) + ".png");
            List<JsonObject> ranks = ranked(category, st.get("id").getAsString());
            if (!ranks.isEmpty()) { // the category's stage winner
                r.add("last_name", ranks.get(0).get("last_name"));
                r.add("nation", ranks.get(0).get("nation"));
                r.add("numero", ranks.get(0).get("num"));
            }
            r.add("str_date", st.get("date"));
            r.addProperty("num", num);
            r.addProperty("day_date", daySeconds(st));
            flux.add(r);
        }
        return obj("flux", flux, "selected", current(stages));
    }

    private JsonElement stageDetail(String id) {
        JsonObject st = stage(id);
        if (st == null) {
            return null;
        }
        int num = st.get("num").getAsInt();
        String img = code(Math.max(num, 0)) + ".png";
        JsonObject desc = obj("title", st.get("title"), "chapo", st.get("chapo"), "content", st.get("content"));
        JsonObject stage = obj("departure", st.get("departure"), "arrival", st.get("arrival"), "km", st.get("km"),
                "num", num, "day_date", st.get("date"), "map_url", base + "/img/map/" + img,
                "img_url", base + "/img/stage/" + img, "image_displaying", num >= 0);
        return obj("flux", obj("desc", desc, "stage", stage));
    }

    /** The stages that have videos for the locale: name, num and tag (the stage code the videos carry). */
    private JsonElement filterStages(String locale) {
        List<JsonObject> stages = new ArrayList<>(objects(load("stages.json")));
        stages.removeIf(st -> st.get("num").getAsInt() < 0
                || videos(locale, code(st.get("num").getAsInt())).getAsJsonArray("flux").size() == 0);
        JsonArray flux = new JsonArray();
        for (JsonObject st : stages) {
            int num = st.get("num").getAsInt();
            flux.add(obj("name", stageName(num, locale), "num", num, "tag", code(num)));
        }
        return obj("selected_index", current(stages), "flux", flux);
    }

    // ---- pilots, rankings, withdrawals -----------------------------------------------------------

    /** Crews of one category, or of all for category 0, by crew number. */
    private Map<String, JsonObject> crews(int category) {
        Map<String, JsonObject> crews = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : load("pilots.json").getAsJsonObject().entrySet()) {
            if (category == 0 || e.getKey().equals(String.valueOf(category))) {
                objects(e.getValue()).forEach(crew -> crews.put(crew.get("num").getAsString(), crew));
            }
        }
        return crews;
    }

    /** A crew's members as the app's Pilot objects; rider_func follows their order (1 pilot, 2 co-pilot, 3 mechanic). */
    private JsonArray members(JsonObject crew) {
        JsonArray riders = new JsonArray();
        JsonArray crewList = crew.getAsJsonArray("crew");
        for (int i = 0; i < crewList.size(); i++) {
            JsonArray m = crewList.get(i).getAsJsonArray();
            riders.add(obj("first_name", m.get(0), "last_name", m.get(1), "nation", m.get(2), "birth", m.get(3),
                    "num", crew.get("num"), "rider_func", String.valueOf(i + 1), "mark", crew.get("mark"),
                    "model", crew.get("model"), "team", crew.get("team"),
                    "photo_url", base + "/img/pilot/" + crew.get("num").getAsString() + "-" + (i + 1) + ".png"));
        }
        return riders;
    }

    /**
     * PilotContainer: index lists the crew numbers, flux maps each to its members (both last first, as
     * a feed that does not sort them); for category 0 (all, the favourites list) index lists the
     * initials of the last names, A to Z, and flux maps each to the members whose last name starts
     * with it.
     */
    private JsonElement pilots(int category) {
        JsonArray index = new JsonArray();
        JsonObject flux = new JsonObject();
        if (category == 0) {
            Map<String, JsonArray> byLetter = new java.util.TreeMap<>();
            crews(0).values().forEach(crew -> members(crew).forEach(m -> byLetter.computeIfAbsent(
                    m.getAsJsonObject().get("last_name").getAsString().substring(0, 1).toUpperCase(),
                    k -> new JsonArray()).add(m)));
            byLetter.forEach((letter, list) -> {
                index.add(letter);
                flux.add(letter, list);
            });
            return obj("index", index, "flux", flux);
        }
        List<JsonObject> crews = new ArrayList<>(crews(category).values());
        java.util.Collections.reverse(crews);
        for (JsonObject crew : crews) {
            JsonArray members = members(crew);
            JsonArray reversed = new JsonArray();
            for (int i = members.size() - 1; i >= 0; i--) {
                reversed.add(members.get(i));
            }
            index.add(crew.get("num"));
            flux.add(crew.get("num").getAsString(), reversed);
        }
        return obj("index", index, "flux", flux);
    }

    private List<JsonObject> withdrawn(int category) {
        JsonElement list = load("withdrawals.json").getAsJsonObject().get(String.valueOf(category));
        return list == null ? List.of() : objects(list);
    }

    private static String time(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Ranking rows of a category: stage "0" is the general ranking (sum of the stage times of the crews
     * still running); another value is a stage id or num. Positions and gaps are computed.
     */
    private List<JsonObject> ranked(int category, String stageId) {
        JsonObject byStage = load("rankings.json").getAsJsonObject().getAsJsonObject(String.valueOf(category));
        boolean general = stageId.equals("0");
        JsonObject stage = general ? null : stage(stageId);
        Map<String, Long> secs = new LinkedHashMap<>(); // crew num -> time
        for (Map.Entry<String, JsonElement> results : byStage == null ? Set.<Map.Entry<String, JsonElement>>of() : byStage.entrySet()) {
            if (general || stage != null && results.getKey().equals(stage.get("num").getAsString())) {
                for (JsonElement row : results.getValue().getAsJsonArray()) {
                    secs.merge(row.getAsJsonArray().get(0).getAsString(), row.getAsJsonArray().get(1).getAsLong(), Long::sum);
                }
            }
        }
        if (general) {
            withdrawn(category).forEach(w -> secs.remove(w.get("num").getAsString()));
        }
        List<Map.Entry<String, Long>> rows = new ArrayList<>(secs.entrySet());
        rows.sort(Map.Entry.comparingByValue());
        Map<String, JsonObject> crews = crews(category);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject crew = crews.get(rows.get(i).getKey());
            JsonArray lead = crew.getAsJsonArray("crew").get(0).getAsJsonArray();
            long time = rows.get(i).getValue();
            list.add(obj("num", rows.get(i).getKey(), "pos", String.valueOf(i + 1), "nation", lead.get(2),
                    "last_name", lead.get(1), "mark", crew.get("mark"), "pass_time", time(time),
                    "pass_gap", i == 0 ? "" : time(time - rows.get(0).getValue())));
        }
        return list;
    }

    private JsonElement withdrawals(int category) {
        JsonArray flux = new JsonArray();
        Map<String, JsonObject> crews = crews(category);
        for (JsonObject w : withdrawn(category)) {
            JsonObject crew = crews.get(w.get("num").getAsString());
            flux.add(obj("id", category + "-" + w.get("num").getAsString(), "num", w.get("num"), "pos", "-",
                    "riders", members(crew),
                    "engine", obj("team", crew.get("team"), "model", crew.get("model"), "mark", crew.get("mark")),
                    "stage_num", code(w.get("stage").getAsInt()), "pass_gap", null, "pass_time", null,
                    "withdrawal_reason", w.get("reason"), "live", false, "rnkdate", w.get("date"),
                    "rnk_hour", w.get("hour")));
        }
        return obj("flux", flux);
    }

    // ---- photos, videos, home header ----------------------------------------------------------------

    private JsonElement galleries(String locale) {
        JsonArray flux = new JsonArray();
        for (JsonObject g : objects(load("galleries.json"))) {
            if (forLocale(g, locale)) {
                flux.add(obj("id", g.get("id"), "title", g.get("title"),
                        "first_img_url", g.getAsJsonArray("photos").get(0).getAsJsonObject().get("img_url"),
                        "createtime", g.get("createtime")));
            }
        }
        return obj("flux", flux);
    }

    /** A gallery's photos: offset counts pages of limit photos from 0 (the app passes its page there). */
    private JsonElement photos(String id, int limit, int offset) {
        for (JsonObject g : objects(load("galleries.json"))) {
            if (!g.get("id").getAsString().equals(id)) {
                continue;
            }
            JsonArray all = new JsonArray();
            for (JsonObject st : objects(load("stages.json"))) {
                int num = st.get("num").getAsInt();
                if (num >= 0) {
                    all.add(obj("num", num, "id", st.get("id"), "name", stageName(num, "en")));
                }
            }
            return obj("flux", page(objects(g.get("photos")), offset * limit, limit), "info", obj("allStages", all));
        }
        return null;
    }

    /** Videos for a locale whose tags hold the stage tag (the stage code), newest first. */
    private JsonObject videos(String locale, String stageTag) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject v : objects(load("videos.json"))) {
            if (forLocale(v, locale) && hasTag(v, stageTag)) {
                hits.add(v);
            }
        }
        return obj("flux", page(hits, 0, hits.size()));
    }

    /** playlist/{id}/videos?limit=N: the summary videos of the playlist's locale (its id ends in _locale), newest first. */
    JsonObject playlist(String[] s, Map<String, String> query) {
        String locale = s.length > 1 ? s[1].substring(s[1].lastIndexOf('_') + 1) : "";
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject v : objects(load("videos.json"))) {
            if (forLocale(v, locale) && hasTag(v, "summary")) {
                hits.add(v);
            }
        }
        return obj("list", page(hits, 0, Integer.parseInt(query.getOrDefault("limit", "100"))));
    }

    private static boolean hasTag(JsonObject video, String tag) {
        for (JsonElement t : video.getAsJsonArray("tags")) {
            if (t.getAsString().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /** Newest video (its thumbnail) and the newest gallery's first photo for the locale. */
    private JsonElement headerHome(String locale) {
        JsonObject flux = new JsonObject();
        JsonArray index = new JsonArray();
        for (JsonObject v : objects(load("videos.json"))) {
            if (forLocale(v, locale)) {
                flux.add("video", obj("id", v.get("id"), "url", v.get("thumbnail_url")));
                index.add("video");
                break;
            }
        }
        JsonArray galleries = ((JsonObject) galleries(locale)).getAsJsonArray("flux");
        if (galleries.size() > 0) {
            JsonObject first = galleries.get(0).getAsJsonObject();
            flux.add("photo", obj("id", first.get("id"), "url", first.get("first_img_url")));
            index.add("photo");
        }
        return obj("index", index, "flux", flux);
    }

    // ---- pipeline ---------------------------------------------------------------------------------

    /** Social posts, newest first, of one network (content_type) or all; pages start at 0. */
    JsonElement social(int page, int limit, String filter) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : objects(load("social.json"))) {
            if (filter == null || filter.isEmpty() || filter.equals(p.get("content_type").getAsString())) {
                hits.add(p);
            }
        }
        hits.sort(Comparator.comparingLong((JsonObject p) -> p.get("date").getAsLong()).reversed());
        return obj("posts", page(hits, Math.max(page, 0) * limit, limit));
    }

    /** The stage film for a language, stage code and category letter (as in categories.json): its URL. */
    JsonElement stageFilm(String lang, String stageCode, String categoryKey) {
        for (JsonObject c : objects(load("categories.json"))) {
            if (!c.get("key").getAsString().equalsIgnoreCase(categoryKey)) {
                continue;
            }
            for (JsonObject v : objects(load("videos.json"))) {
                if (forLocale(v, lang) && hasTag(v, stageCode) && hasTag(v, c.get("dm").getAsString())) {
                    return str(v.get("url").getAsString());
                }
            }
        }
        return null;
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** An item is for a locale unless its _locales list leaves that locale out. */
    private static boolean forLocale(JsonObject item, String locale) {
        JsonElement locales = item.get("_locales");
        return locales == null || locales.getAsJsonArray().contains(str(locale));
    }

    /** items[from, from + count) as a JSON array, without the "_" keys that only steer the stand-in. */
    private static JsonArray page(List<JsonObject> items, int from, int count) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(items.size(), from + count); i++) {
            JsonObject copy = items.get(i).deepCopy();
            copy.keySet().removeIf(k -> k.startsWith("_"));
            out.add(copy);
        }
        return out;
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }
}
