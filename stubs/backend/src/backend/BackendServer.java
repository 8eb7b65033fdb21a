package backend;

/*
 * Stand-in for the app's backend, which can't be had. It answers the calls the app makes (property
 * API "version=1", the legacy js7tv API "version=20", its html form, uploads and static files) over
 * HTTPS on 127.0.0.1:443, keeping users, sessions, house bindings, repairs, renovations and uploads in
 * memory. Reference data and seed content come from stubs/backend/data; stubs/backend/hosts and
 * stub.p12 (password stubpass) point the app's hosts here and let its JVM trust the certificate.
 * Calls no screen shows the form of yet: repairs_comment (id_repairs, content), submitOrderReview
 * (id_decoration, content) and feedback_add (content; token optional), all GET.
 *
 * Start (from the project directory): java -cp target/test-classes:<gson jar> backend.BackendServer
 * (-Dbackend.home defaults to stubs/backend, -Dbackend.port to 443); tests call start() and stop().
 *
 * Operator calls, for the staff steps that no screen does. GET on any host, e.g.
 * https://interface.property-test.example/operator?op=OP&id=N&... ; the answer is {"code":"0","data":record}.
 *   bind          id, pass=1|0 [reason]       approve or reject a house binding
 *   repair_accept id                          take a submitted repair in hand
 *   repair_reject id, reason                  refuse a repair
 *   repair_reply  id, content                 answer a repair without work (closes it)
 *   repair_quote  id, price                   quote a price; the owner accepts or refuses it
 *   repair_done   id                          report the work done; the owner confirms, then pays
 *                                             (if quoted) and evaluates
 *   repair_visit  id [content]                return visit on a finished repair; the owner replies
 *   deco_review   id, pass=1|0 [reason]       approve (to 待缴费) or reject a renovation application
 *   deco_fee      id, list=deducted|deposit [name, money, reason]   add a fee line; without name: clear
 *   deco_check    id, pass=1|0 [reason]       result of an acceptance check
 *   deco_state    id, state=0..11 [reason]    move a renovation, e.g. 3->4 paid, 8->7, 10->11 refunded
 *   sms           phone                       the code get_code last sent to that phone (as the user reads it)
 *   notice        id_community, title [summary, content]             publish a notice
 *   document      id_community, type, title [summary, content]       publish a document
 *   article       title [id_type, tag, type_name]                    publish an article (search, tag lists)
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class BackendServer {
    static final SecureRandom RANDOM = new SecureRandom();
    static final Object LOCK = new Object();
    /** Uploaded files by path ("/files/<name>"). */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static Path home;
    static JsonObject ref, content;
    private static SSLServerSocket server;
    private static ExecutorService pool;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on https://127.0.0.1:" + server.getLocalPort());
        Thread.currentThread().join();
    }

    /** Starts the server once; later calls return at once. Returns when it is listening. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        home = Paths.get(System.getProperty("backend.home", "stubs/backend"));
        if (ref == null) {
            ref = JsonParser.parseString(Files.readString(home.resolve("data/ref.json"))).getAsJsonObject();
            content = JsonParser.parseString(Files.readString(home.resolve("data/content.json"))).getAsJsonObject();
            Property.seed(content);
        }
        char[] pw = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home.resolve("stub.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket ss = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(
                Integer.getInteger("backend.port", 443), 64, InetAddress.getByName("127.0.0.1"));
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        workers.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    workers.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        server = ss;
        pool = workers;
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
            pool.shutdownNow();
            server = null;
        }
    }

    /** One HTTP/1.1 exchange per connection (answered with Connection: close). */
    static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] parts = line.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) {
                    headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
            }
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                        n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    body.write(in.readNBytes(n));
                    readLine(in);
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            } else if (headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
            }
            // The target runs to the last " HTTP/": a raw space in a value stays in the value.
            int t0 = line.indexOf(' ') + 1, t1 = line.lastIndexOf(" HTTP/");
            Req r = new Req(parts[0], line.substring(t0, t1 > t0 ? t1 : line.length()), headers, body.toByteArray());
            Map<String, String> extra = new HashMap<>();
            Object[] res = respond(r, extra);
            byte[] bytes = (byte[]) res[2];
            int status = (Integer) res[0];
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " "
                    + (status == 200 ? "OK" : status == 206 ? "Partial Content" : status == 404 ? "Not Found" : "Error") + "\r\n");
            head.append("Content-Type: ").append(res[1]).append("\r\nContent-Length: ").append(bytes.length)
                    .append("\r\nConnection: close\r\n");
            extra.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!r.method.equals("HEAD")) {
                out.write(bytes);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("backend: connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** {status, content type, bytes} for a request. */
    static Object[] respond(Req r, Map<String, String> extra) {
        String p = r.path;
        try {
            if (p.equals("/index.php") || p.equals("/operator") || p.startsWith("/app_") && p.endsWith(".html")) {
                JsonElement answer;
                synchronized (LOCK) {
                    if (p.equals("/operator")) {
                        answer = envelope(() -> Property.operator(r));
                    } else if (p.startsWith("/app_")) {
                        answer = Legacy.html(r);
                    } else if ("1".equals(r.p("version"))) {
                        answer = envelope(() -> Property.api(r));
                    } else {
                        answer = Legacy.api(r);
                    }
                }
                System.out.println("backend: " + r.method + " " + r.host + p + " "
                        + (p.equals("/operator") ? "op=" + r.q.get("op") : "api=" + r.q.get("api")) + " -> " + shorten(answer.toString()));
                return new Object[]{200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8)};
            }
            if (p.startsWith("/news/")) {
                return new Object[]{200, "text/html; charset=utf-8", Legacy.page(p).getBytes(StandardCharsets.UTF_8)};
            }
            byte[] file = p.startsWith("/files/") ? FILES.get(p) : staticFile(p);
            if (file == null) {
                return new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)};
            }
            String range = r.header("range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] se = range.substring(6).split("-", -1);
                int from = Math.min(Integer.parseInt(se[0]), file.length);
                int to = se[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(se[1]), file.length - 1);
                extra.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
                return new Object[]{206, contentType(p), Arrays.copyOfRange(file, from, Math.max(from, to + 1))};
            }
            return new Object[]{200, contentType(p), file};
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Object[]{500, "application/json; charset=utf-8",
                    fail("服务器错误: " + e).toString().getBytes(StandardCharsets.UTF_8)};
        }
    }

    private static String shorten(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    private static byte[] staticFile(String p) {
        Path f = home.resolve("data/static").resolve(p.substring(1)).normalize();
        try {
            return f.startsWith(home.resolve("data/static")) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static String contentType(String p) {
        String ext = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "txt": return "text/plain; charset=utf-8";
            case "apk": return "application/vnd.android.package-archive";
            case "amr": return "audio/amr";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/mp4";
            default: return "application/octet-stream";
        }
    }

    // ---- envelopes ----

    interface Call {
        JsonElement run();
    }

    /** {"code":"0","msg","data"} on success; any Fail becomes a non-zero code with data {}. */
    static JsonObject envelope(Call c) {
        try {
            JsonElement data = c.run();
            return obj("code", "0", "msg", "success", "data", data == null ? new JsonObject() : data);
        } catch (Fail f) {
            JsonObject o = fail(f.getMessage());
            if (f.relogin) {
                o.addProperty("code", "1001");
                o.add("data", obj("ex_do", "relogin"));
            }
            return o;
        }
    }

    static JsonObject fail(String msg) {
        return obj("code", "1", "msg", msg, "data", new JsonObject());
    }

    /** A refused call: its message goes to the app. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final boolean relogin;

        Fail(String msg) {
            this(msg, false);
        }

        Fail(String msg, boolean relogin) {
            super(msg);
            this.relogin = relogin;
        }
    }

    static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(msg);
        }
    }

    // ---- requests ----

    static final class Req {
        final String host, path, method;
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, String> headers;
        final byte[] body;

        Req(String method, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.headers = headers;
            this.body = body;
            String h = headers.get("host");
            host = h == null ? "interface.property-test.example" : h.replaceFirst(":\\d+$", "");
            int qm = target.indexOf('?');
            String rawPath = qm < 0 ? target : target.substring(0, qm);
            path = "/" + rawPath.replaceFirst("^https?://[^/]*", "").replaceFirst("^/+", "");
            parseQuery(qm < 0 ? null : target.substring(qm + 1), q);
        }

        Req(String host, String query) {
            this("GET", "/index.php?" + query, Map.of("host", host), new byte[0]);
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String base() {
            return "https://" + host;
        }

        /** The trimmed value, or null when absent, empty or the text "null". */
        String p(String k) {
            String v = q.get(k);
            if (v == null) {
                return null;
            }
            v = v.trim();
            return v.isEmpty() || v.equals("null") || v.equals("undefined") ? null : v;
        }

        String p(String k, String dflt) {
            String v = p(k);
            return v == null ? dflt : v;
        }

        String need(String k, String msg) {
            String v = p(k);
            check(v != null, msg);
            return v;
        }

        /** An id such as "12" or "12.0"; -1 when absent or not a whole number. */
        int id(String k) {
            return BackendServer.id(p(k));
        }

        int num(String k, int dflt) {
            int v = id(k);
            return v < 0 ? dflt : v;
        }

        /** Free text the app sends URL-encoded (content): decoded once more if still encoded. */
        String text(String k) {
            String v = p(k);
            if (v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*")) {
                v = decode(v);
            }
            return v;
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            into.putIfAbsent(k, i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    /** Percent-decoding at byte level ('+' is a space), so raw UTF-8 and %XX both come out right. */
    static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        if (s.chars().anyMatch(c -> c > 0xff)) {
            in = s.getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    static int id(String v) {
        if (v == null) {
            return -1;
        }
        try {
            double d = Double.parseDouble(v.trim());
            return d == Math.rint(d) && d >= 0 && d < Integer.MAX_VALUE ? (int) d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "12.0" -> "12"; other text unchanged (null stays null). */
    static String norm(String v) {
        int i = id(v);
        return i >= 0 ? String.valueOf(i) : v;
    }

    /** The one file of a multipart/form-data body (or the whole body), stored; returns its URL. */
    static String storeUpload(Req r) {
        byte[] b = r.body;
        String name = "upload.bin";
        String ct = r.header("Content-Type");
        if (ct != null && ct.contains("boundary=")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            String latin = new String(b, StandardCharsets.ISO_8859_1);
            int part = latin.indexOf("--" + boundary);
            while (part >= 0) {
                int headEnd = latin.indexOf("\r\n\r\n", part);
                if (headEnd < 0) {
                    break;
                }
                String head = latin.substring(part, headEnd);
                int next = latin.indexOf("\r\n--" + boundary, headEnd + 4);
                if (next < 0) {
                    next = b.length;
                }
                if (head.contains("filename=") || head.contains("name=\"file\"")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    if (m.find()) {
                        name = m.group(1);
                    }
                    b = Arrays.copyOfRange(b, headEnd + 4, next);
                    break;
                }
                part = latin.indexOf("--" + boundary, next + 2);
            }
        }
        check(b.length > 0, "上传的文件为空");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "") : ".bin";
        String path = "/files/" + hex(8) + ext;
        FILES.put(path, b);
        return r.base() + path;
    }

    // ---- small helpers ----

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return new JsonPrimitive("");
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** A string member, "" when absent or null. */
    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A path from the data files made absolute on the host that was asked. */
    static String url(Req r, String pathOrUrl) {
        return pathOrUrl == null || pathOrUrl.isEmpty() || pathOrUrl.startsWith("http") ? pathOrUrl : r.base() + "/" + pathOrUrl;
    }

    /** One page (1-based) of a list. */
    static <T> java.util.List<T> page(java.util.List<T> all, int page, int limit) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(limit, 1));
        return from >= all.size() ? new java.util.ArrayList<>() : all.subList(from, Math.min(all.size(), from + Math.max(limit, 1)));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    private BackendServer() {
    }
}
