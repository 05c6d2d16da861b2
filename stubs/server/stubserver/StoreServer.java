/*
 * Stand-in for the program's one server, which is not to be had: the store and home endpoints
 * (answered by Catalogue), the SDK endpoints /v1/app/errors, /v1/app/binary-errors,
 * /v1/app/config and /v1/track, and plain GETs of the image, video and APK files under
 * stubs/data/media/. Listens on 127.0.0.1 at the port of the server_url string resource.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class StoreServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File mediaDir;
    private final Catalogue catalogue;
    /** Accepted request bodies per path, gunzipped, in arrival order. */
    private final Map<String, List<byte[]>> uploads = new ConcurrentHashMap<>();

    private StoreServer(int port, File dataDir) throws IOException {
        catalogue = new Catalogue(dataDir);
        mediaDir = new File(dataDir, "media").getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Serves stubs/data on 127.0.0.1 at port; 0 picks a free one (see getPort). */
    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port, dataDir());
    }

    /** Serves at the port of the program's server_url setting. */
    public static StoreServer start() throws IOException {
        return start(configuredPort());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Bodies accepted at path (e.g. "/v1/track"), gunzipped, oldest first. */
    public List<byte[]> uploadBytes(String path) {
        List<byte[]> list = uploads.get(path);
        return list == null ? new ArrayList<byte[]>() : new ArrayList<>(list);
    }

    /** The same bodies as UTF-8 text. */
    public List<String> uploads(String path) {
        List<String> out = new ArrayList<>();
        for (byte[] b : uploadBytes(path)) {
            out.add(new String(b, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** How often /v1/one/notify/download counted appId. */
    public int downloads(String appId) {
        return catalogue.downloads(appId);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        final StoreServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server on http://127.0.0.1:" + s.getPort() + "/ serving " + s.mediaDir.getParent());
    }

    /** The port of server_url in src/main/res/values/server.xml (80 when it names none). */
    public static int configuredPort() throws IOException {
        File xml = new File(dataDir().getParentFile().getParentFile(), "src/main/res/values/server.xml");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_url\"[^>]*>([^<]+)<").matcher(text);
        if (!m.find()) {
            throw new IOException("no server_url in " + xml);
        }
        int port = new URL(m.group(1).trim()).getPort();
        return port < 0 ? 80 : port;
    }

    /** stubs/data: the stubserver.data property, else found from the working directory up. */
    static File dataDir() throws IOException {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop).getAbsoluteFile();
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/data");
            if (new File(data, "catalogue.json").isFile()) {
                return data;
            }
        }
        throw new IOException("stubs/data/catalogue.json not found above " + new File("").getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/media/") && ("GET".equals(method) || "HEAD".equals(method))) {
                serveFile(ex, path.substring("/media/".length()));
            } else if (!"POST".equals(method)) {
                sendJson(ex, 405, error("method not allowed"));
            } else if (path.startsWith("/v1/app/") || path.equals("/v1/track")) {
                sdk(ex, path, body(ex));
            } else {
                store(ex, path, body(ex));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void store(HttpExchange ex, String path, byte[] body) throws IOException {
        JsonElement data;
        try {
            if (body == null) {
                throw new IllegalArgumentException("body is not a gzip stream");
            }
            JsonElement req = body.length == 0 ? new JsonObject() : new JsonParser().parse(utf8(body));
            data = catalogue.answer(path, req.getAsJsonObject(), "http://127.0.0.1:" + getPort() + "/media/");
        } catch (Catalogue.NotFound e) {
            sendJson(ex, 404, error(e.getMessage()));
            return;
        } catch (RuntimeException e) {
            sendJson(ex, 400, error("bad request: " + e));
            return;
        }
        keep(path, body);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        sendJson(ex, 200, reply.toString());
    }

    /**
     * Crash texts must be JSON with error_infos, a track upload JSON with actions, a config query
     * JSON with keys, a binary crash file any gzip stream. Anything else gets the 400
     * validation_failed that the crash uploader deletes its files on.
     */
    private void sdk(HttpExchange ex, String path, byte[] body) throws IOException {
        boolean binary = path.equals("/v1/app/binary-errors");
        String field = path.equals("/v1/app/errors") ? "error_infos" : path.equals("/v1/track") ? "actions"
                : path.equals("/v1/app/config") ? "keys" : null;
        if (field == null && !binary) {
            sendJson(ex, 404, error("no endpoint " + path));
            return;
        }
        String reply = "{\"success\":true}";
        try {
            if (body == null || (binary && !gzipped(ex))) {
                throw new IllegalArgumentException("body is not a gzip stream");
            } else if (!binary) {
                JsonObject req = new JsonParser().parse(utf8(body)).getAsJsonObject();
                if (!req.has(field)) {
                    throw new IllegalArgumentException("no " + field);
                } else if (field.equals("keys")) {
                    reply = configs(req.getAsJsonObject(field)).toString();
                }
            }
        } catch (RuntimeException e) {
            sendJson(ex, 400, "{\"success\":false,\"error_code\":\"validation_failed\",\"message\":"
                    + quote(e.getMessage()) + "}");
            return;
        }
        keep(path, body);
        sendJson(ex, 200, reply);
    }

    /** The catalogue's config entries newer than the version asked for each name. */
    private JsonArray configs(JsonObject keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.configs()) {
            JsonObject c = e.getAsJsonObject();
            JsonElement asked = keys.get(c.get("name").getAsString());
            if (asked != null && c.get("version").getAsInt() > asked.getAsInt()) {
                out.add(c);
            }
        }
        return out;
    }

    private void keep(String path, byte[] body) {
        uploads.computeIfAbsent(path, k -> new CopyOnWriteArrayList<byte[]>()).add(body);
    }

    /** GET or HEAD of a media file, whole or one "bytes=a-b" range. */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        File f = new File(mediaDir, rel).getCanonicalFile();
        if (!f.getPath().startsWith(mediaDir.getPath() + File.separator) || !f.isFile()) {
            sendJson(ex, 404, error("no file " + rel));
            return;
        }
        long len = f.length();
        long start = 0;
        long end = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        long count = end - start + 1;
        ex.getResponseHeaders().set("Content-Type", contentType(rel));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
    }

    /** The request body, gunzipped when it starts with the gzip magic bytes; null if broken. */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        ex.setAttribute("gzip", raw.length >= 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b);
        if (gzipped(ex)) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                return readAll(in);
            } catch (IOException e) {
                return null;
            }
        }
        return raw;
    }

    private static boolean gzipped(HttpExchange ex) {
        return Boolean.TRUE.equals(ex.getAttribute("gzip"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static String error(String msg) {
        return "{\"data\":null,\"message\":" + quote(msg) + "}";
    }

    private static String quote(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        String t = a.toString();
        return t.substring(1, t.length() - 1);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
