/*
 * Stand-in for the store's server-side data: answers the store and home endpoints of the
 * program's HttpService from stubs/data/catalogue.json, computing every reply per request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Catalogue {

    /** A request the catalogue cannot answer, such as an unknown id. */
    public static class NotFound extends RuntimeException {
        NotFound(String msg) {
            super(msg);
        }
    }

    private final JsonObject root;
    private final File mediaDir;
    /** Every game and app by package name, games first, in catalogue order. */
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    public Catalogue(File dataDir) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(r).getAsJsonObject();
        }
        mediaDir = new File(dataDir, "media");
        for (String kind : new String[]{"game", "app"}) {
            for (JsonElement e : root.getAsJsonArray(kind + "s")) {
                JsonObject item = e.getAsJsonObject();
                item.addProperty("type", kind);
                items.put(str(item, "app_id"), item);
            }
        }
    }

    public int downloads(String appId) {
        Integer n = downloads.get(appId);
        return n == null ? 0 : n;
    }

    /** The config entries: name, version and value each. */
    public JsonArray configs() {
        return root.getAsJsonArray("configs");
    }

    /** Relative path of an item's APK under media/. */
    public static String apkPath(String appId) {
        return "apk/" + appId + ".apk";
    }

    /**
     * The payload for one endpoint. media is the absolute URL of media/ on this server, put in
     * front of every file path the catalogue names.
     */
    public JsonElement answer(String path, JsonObject body, String media) {
        switch (path) {
            case "/v1/one/game/cate":
                return root.get("game_cates");
            case "/v1/one/app/cate":
                return root.get("app_cates");
            case "/v1/one/games":
                return page(gameList(str(body, "category")), body, media);
            case "/v1/one/apps":
                return page(filter("app", "cate", str(body, "category")), body, media);
            case "/v1/one/game/info":
            case "/v1/one/app/info":
                return detail(item(str(body, "app_id")), media);
            case "/v1/one/game/banner":
                return list(byIds(root.getAsJsonArray("banner")), media);
            case "/v1/one/game/ranking":
                return list(ranked(filter("game", null, null)), media);
            case "/v1/one/game/cate-sel":
                return selects(media);
            case "/v1/one/game/topic":
                return topics(media);
            case "/v1/one/game/topic-info":
                return topicDetail(topic(body.has("id") ? body.get("id").getAsInt() : -1), media);
            case "/v1/one/search":
                return search(str(body, "keywords"), media);
            case "/v1/one/search/recommend":
                return searchRecommend(media);
            case "/v1/one/updates":
                return updates(body.getAsJsonArray("apps"), media);
            case "/v1/one/notify/download":
                return countDownload(str(body, "app_id"));
            case "/v1/one/game/appids":
                return appIds();
            case "/v1/one/home/recommend":
                return homeRecommend(media);
            case "/v1/one/screen/saver":
                return screenSaver(media);
            default:
                throw new NotFound("no endpoint " + path);
        }
    }

    private List<JsonObject> gameList(String category) {
        // The first game category is the recommend tab: every game, best rated first.
        if (category != null && category.equals(str(root.getAsJsonArray("game_cates").get(0).getAsJsonObject(), "id"))) {
            List<JsonObject> all = filter("game", null, null);
            all.sort(Comparator.comparing((JsonObject o) -> -o.get("rating").getAsFloat()));
            return all;
        }
        for (JsonElement sel : root.getAsJsonArray("selects")) {
            if (str(sel.getAsJsonObject(), "id").equals(category)) {
                return byIds(sel.getAsJsonObject().getAsJsonArray("apps"));
            }
        }
        return filter("game", "cate", category);
    }

    private JsonArray page(List<JsonObject> all, JsonObject body, String media) {
        int start = Math.max(0, Math.min(num(body, "start"), all.size()));
        int count = num(body, "count");
        int end = count > 0 ? Math.min(all.size(), start + count) : all.size();
        return list(all.subList(start, end), media);
    }

    private JsonObject detail(JsonObject item, String media) {
        JsonObject d = listBean(item, media);
        for (String k : new String[]{"version_name", "version_code", "rating", "brief"}) {
            d.add(k, item.get(k));
        }
        d.addProperty("size", new File(mediaDir, apkPath(str(item, "app_id"))).length());
        d.addProperty("download_url", media + apkPath(str(item, "app_id")));
        List<String> input = new ArrayList<>();
        if (item.has("input")) {
            for (JsonElement e : item.getAsJsonArray("input")) {
                input.add(e.getAsString());
            }
        }
        for (String device : new String[]{"keyboard", "control", "mouse", "handle"}) {
            d.addProperty(device, input.contains(device) ? 1 : 0);
        }
        JsonArray mediaList = new JsonArray();
        for (JsonElement e : item.getAsJsonArray("media")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            for (String k : new String[]{"url", "cover"}) {
                if (m.has(k)) {
                    m.addProperty(k, media + str(m, k));
                }
            }
            mediaList.add(m);
        }
        d.add("media", mediaList);
        String producer = str(item, "producer");
        d.addProperty("producer_name", str(root.getAsJsonObject("producers"), producer));
        d.add("producer_games", list(without(filter(null, "producer", producer), item), media));
        d.add("relation_games", list(without(filter(str(item, "type"), "cate", str(item, "cate")), item), media));
        return d;
    }

    private JsonArray selects(String media) {
        JsonArray out = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("selects")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", s.get("id"));
            o.add("name", s.get("name"));
            o.addProperty("cover", media + str(s, "cover"));
            out.add(o);
        }
        return out;
    }

    private JsonArray topics(String media) {
        JsonArray out = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("topics")) {
            JsonObject t = topicDetail(e.getAsJsonObject(), media);
            t.remove("games");
            out.add(t);
        }
        return out;
    }

    private JsonObject topic(int id) {
        for (JsonElement e : root.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new NotFound("no topic " + id);
    }

    private JsonObject topicDetail(JsonObject t, String media) {
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.addProperty("banner", media + str(t, "banner"));
        o.add("name", t.get("name"));
        o.add("brief", t.get("brief"));
        o.add("games", list(byIds(t.getAsJsonArray("apps")), media));
        return o;
    }

    private JsonArray search(String keywords, String media) {
        JsonArray out = new JsonArray();
        String key = keywords == null ? "" : keywords.replace(" ", "").toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return out;
        }
        for (JsonObject item : items.values()) {
            if (str(item, "name").replace(" ", "").toLowerCase(Locale.ROOT).contains(key)) {
                JsonObject o = new JsonObject();
                o.add("name", item.get("name"));
                o.add("app_id", item.get("app_id"));
                o.addProperty("icon_160", media + str(item, "icon"));
                o.add("type", item.get("type"));
                out.add(o);
            }
        }
        return out;
    }

    /** The six most downloaded games and apps, as cover cards. */
    private JsonArray searchRecommend(String media) {
        JsonArray out = new JsonArray();
        List<JsonObject> top = ranked(new ArrayList<>(items.values()));
        for (JsonObject item : top.subList(0, Math.min(6, top.size()))) {
            out.add(card(item, media));
        }
        return out;
    }

    private JsonArray updates(JsonArray apps, String media) {
        JsonArray out = new JsonArray();
        if (apps == null) {
            return out;
        }
        for (JsonElement e : apps) {
            JsonObject asked = e.getAsJsonObject();
            JsonObject item = items.get(str(asked, "app_id"));
            if (item != null && item.get("version_code").getAsInt() > num(asked, "version_code")) {
                JsonObject o = new JsonObject();
                o.add("app_id", item.get("app_id"));
                o.add("version_code", item.get("version_code"));
                o.addProperty("icon_160", media + str(item, "icon"));
                o.addProperty("download_url", media + apkPath(str(item, "app_id")));
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement countDownload(String appId) {
        item(appId);
        JsonObject o = new JsonObject();
        o.addProperty("app_id", appId);
        o.addProperty("downloads", downloads.merge(appId, 1, Integer::sum));
        return o;
    }

    private JsonArray appIds() {
        JsonArray out = new JsonArray();
        for (JsonObject item : filter("game", null, null)) {
            out.add(item.get("app_id"));
        }
        return out;
    }

    /** The banner games, then the topics; version changes whenever that content does. */
    private JsonObject homeRecommend(String media) {
        JsonArray recommends = new JsonArray();
        for (JsonObject item : byIds(root.getAsJsonArray("banner"))) {
            recommends.add(homeEntry(str(item, "cover_hori"), str(item, "app_id"), str(item, "name"), 5, "game"));
        }
        for (JsonElement e : root.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            recommends.add(homeEntry(str(t, "banner"), t.get("id").getAsString(), str(t, "name"), 8, "topic"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("version", Integer.toHexString(recommends.toString().hashCode()));
        for (JsonElement e : recommends) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("cover_url", media + str(r, "cover_url"));
        }
        o.add("recommends", recommends);
        return o;
    }

    private static JsonObject homeEntry(String cover, String id, String name, int seconds, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("cover_url", cover);
        o.addProperty("package_name", id);
        o.addProperty("display_name", name);
        o.addProperty("display_time", seconds);
        o.addProperty("type", type);
        return o;
    }

    /** The banner games, the best rated app, then the topics. */
    private JsonObject screenSaver(String media) {
        JsonArray screen = new JsonArray();
        for (JsonObject item : byIds(root.getAsJsonArray("banner"))) {
            screen.add(card(item, media));
        }
        List<JsonObject> apps = filter("app", null, null);
        apps.sort(Comparator.comparing((JsonObject o) -> -o.get("rating").getAsFloat()));
        if (!apps.isEmpty()) {
            screen.add(card(apps.get(0), media));
        }
        for (JsonElement e : root.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("cover_hori", media + str(t, "banner"));
            o.add("name", t.get("name"));
            o.add("brief", t.get("brief"));
            o.addProperty("type", "topic");
            o.addProperty("rid", t.get("id").getAsString());
            screen.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("screen", screen);
        return o;
    }

    private static JsonObject card(JsonObject item, String media) {
        JsonObject o = new JsonObject();
        o.addProperty("cover_hori", media + str(item, "cover_hori"));
        o.add("name", item.get("name"));
        o.add("brief", item.get("brief"));
        o.add("type", item.get("type"));
        o.add("rid", item.get("app_id"));
        return o;
    }

    private JsonObject item(String appId) {
        JsonObject item = appId == null ? null : items.get(appId);
        if (item == null) {
            throw new NotFound("no app " + appId);
        }
        return item;
    }

    /** Items of a kind (null: any) whose field equals value (null field: all of them). */
    private List<JsonObject> filter(String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if ((kind == null || kind.equals(str(item, "type")))
                    && (field == null || (value != null && value.equals(str(item, field))))) {
                out.add(item);
            }
        }
        return out;
    }

    private List<JsonObject> byIds(JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : ids) {
            out.add(item(id.getAsString()));
        }
        return out;
    }

    /** Most downloaded first; equal counts keep catalogue order. */
    private List<JsonObject> ranked(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.sort(out, Comparator.comparing((JsonObject o) -> -downloads(str(o, "app_id"))));
        return out;
    }

    private static List<JsonObject> without(List<JsonObject> list, JsonObject item) {
        list.remove(item);
        return list;
    }

    private static JsonArray list(List<JsonObject> list, String media) {
        JsonArray out = new JsonArray();
        for (JsonObject item : list) {
            out.add(listBean(item, media));
        }
        return out;
    }

    private static JsonObject listBean(JsonObject item, String media) {
        JsonObject o = new JsonObject();
        o.add("app_id", item.get("app_id"));
        o.add("name", item.get("name"));
        o.addProperty("icon_160", media + str(item, "icon"));
        o.addProperty("icon_512", media + str(item, "icon"));
        o.addProperty("cover_hori", media + str(item, "cover_hori"));
        o.addProperty("cover_vert", media + str(item, "cover_vert"));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
