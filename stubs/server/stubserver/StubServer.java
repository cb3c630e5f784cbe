/*
 * Stand-in for the servers the app talks to (WIM login, session, events and web API; Robusto;
 * files; masks, badges, video filters, URL previews, sticker store, avatars; the phone-verification
 * service with an SMS inbox). Own code, written from the app's request and response classes; all
 * state is in memory, the files it serves are in stubs/data. It listens on a loopback port; the app
 * sends its requests here when the System property o.hostOverride holds the URL this prints.
 * Start by hand: see main().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    final SecureRandom random = new SecureRandom();
    final File data;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Wim wim = new Wim(this);
    final Robusto robusto = new Robusto(this);
    final Media media = new Media(this);
    final Reports reports = new Reports();

    // All state below is guarded by this object's monitor; every request is handled holding it.
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Login> logins = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Dialog> dialogs = new HashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final Map<String, String[]> verifications = new HashMap<>();   // session_id -> phone, code, token
    final Map<String, List<String>> inbox = new HashMap<>();       // phone -> SMS texts
    final Map<String, String> codes = new HashMap<>();             // phone -> newest code
    final Map<String, List<JsonObject>> pushInbox = new HashMap<>(); // push token -> data of the pushes sent to it
    final Map<String, Integer> hits = new HashMap<>();             // path -> requests made to it
    long lastId = 1000 + random.nextInt(1 << 20) * 1000L;  // ids differ from one server to the next

    private StubServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on the loopback port (0 picks a free one), serving files from stubs/data. */
    public static StubServer start(int port) throws IOException {
        File data = new File("stubs/data");
        return new StubServer(port, data.isDirectory() ? data : new File("../stubs/data"));
    }

    /** Usage: StubServer [port]; it runs until killed. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.url() + "  (app: -Do.hostOverride=" + server.url() + ")");
    }

    /** scheme://host:port to put in the o.hostOverride property. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Texts sent to a phone number, oldest first. */
    public synchronized List<String> sms(String phone) {
        return new ArrayList<>(inbox.getOrDefault(phone, new ArrayList<>()));
    }

    /** The digits of the newest code sent to a phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The parameters (androidRegId, notifyMode, ...) that the live sessions of an account set. */
    public synchronized Map<String, String> sessionParams(String sn) {
        Map<String, String> params = new HashMap<>();
        for (Session session : sessions.values()) {
            if (session.acc.sn.equals(sn)) params.putAll(session.params);
        }
        return params;
    }

    /** The type sendIM gave each message between two accounts ("text", "pts", ...), oldest first. */
    public synchronized List<String> messageTypes(String sn, String peer) {
        List<String> types = new ArrayList<>();
        for (Msg m : dialog(sn, peer).msgs) types.add(m.type);
        return types;
    }

    /** The ids of the messages between two accounts that sn has watched in the telechat viewer, oldest first. */
    public synchronized List<Long> watched(String sn, String peer) {
        List<Long> ids = new ArrayList<>();
        for (Msg m : dialog(sn, peer).msgs) if (m.watchedBy.contains(sn)) ids.add(m.id);
        return ids;
    }

    /** How many requests were made to that path. */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The data of the pushes sent to a device's push token, oldest first; a run hands them to the app as the push service would. */
    public synchronized List<JsonObject> pushes(String token) {
        return new ArrayList<>(pushInbox.getOrDefault(token, new ArrayList<>()));
    }

    synchronized void sendPush(String token, JsonObject data) {
        pushInbox.computeIfAbsent(token, t -> new ArrayList<>()).add(data);
    }

    /** The crash reports posted (app, raw, userID, contact), oldest first. */
    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(reports.crashes);
    }

    /** The spam reports that read back, as the attributes of their message element, oldest first. */
    public synchronized List<Map<String, String>> spamReports() {
        return new ArrayList<>(reports.spam);
    }

    /** The ids of an account's snaps, oldest first. */
    public synchronized List<Long> snapIds(String sn) {
        List<Long> ids = new ArrayList<>();
        for (Snap snap : account(sn).snaps) ids.add(snap.id);
        return ids;
    }

    /** Another account views the owner's snaps up to snapId, as its snapViewed call does. */
    public synchronized void viewSnaps(String viewer, String owner, long snapId) {
        robusto.viewed(account(viewer), account(owner), snapId);
    }

    /** Whether a Robusto token and client id are the account's live ones. */
    public synchronized boolean robustoKnows(String sn, String token, long clientId) {
        return robusto.knows(account(sn), token, clientId);
    }

    /** The account's Robusto tokens and client ids expire. */
    public synchronized void expireRobusto(String sn) {
        robusto.expire(account(sn));
    }

    /** Makes a password account (its login is its sn), as a run does before the app or a session logs in with it. */
    public synchronized void addAccount(String login, String password) {
        if (account(login) == null) newAccount(null, login, password);
    }

    /** Offers a build of the app to the update check of that app id. */
    public synchronized void addBuild(String appId, int versionCode, boolean mandatory) {
        reports.addBuild(appId, versionCode, mandatory);
    }

    synchronized void sendSms(String phone, String text) {
        inbox.computeIfAbsent(phone, p -> new ArrayList<>()).add(text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (InterruptedException e) {
            ex.close();  // stopping: a long-poll ends without an answer, as a lost connection
            return;
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body == null || reply.body.length == 0 || reply.code == 304;
        ex.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(Req r) throws Exception {
        String p = r.path;
        hits.merge(p, 1, Integer::sum);
        if (p.startsWith("/libverify/")) return wim.libverify(r, p.substring(11));
        if (p.equals("/sms")) return json(toArray(sms(r.p("phone"))));
        if (p.equals("/push")) return json(toArray(pushes(r.p("token"))));
        Reply reply = wim.route(r);
        if (reply == null) reply = robusto.route(r);
        if (reply == null) reply = media.route(r);
        if (reply == null) reply = reports.route(r);
        return reply != null ? reply : new Reply(404, "text/plain", ("no such call: " + p).getBytes());
    }

    // ---- shared helpers ----

    String newId(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Percent-encoding as the app's UrlEncoder does it: only A-Z a-z 0-9 - _ . ~ stay, space is %20. */
    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Base64 of HMAC-SHA256(key, value), the signature form the app uses. */
    static String hmac(String key, String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the sig_sha256 that ends a signed query or form: HMAC with the session key of the
     * login named by its token over METHOD&enc(url)&enc(the text before the signature). Returns
     * that login, or null when the signature is missing or wrong.
     */
    Login signedBy(Req r, String raw) {
        return signedBy(r, raw, r.scheme + "://" + r.host);
    }

    /** The same for a page whose signed URL names the origin (scheme://host) given, as a browser sends it here with none. */
    Login signedBy(Req r, String raw, String origin) {
        int i = raw == null ? -1 : raw.lastIndexOf("&sig_sha256=");
        String token = r.p("a") != null ? r.p("a") : r.p("token");
        Login login = token == null ? null : logins.get(token);
        if (i < 0 || login == null) return null;
        String signed = raw.substring(0, i);
        String sig = dec(raw.substring(i + 12)).trim();
        String base = enc(origin + r.path) + '&' + enc(signed);
        return hmac(login.sessionKey, r.method + '&' + base).equals(sig) ? login : null;
    }

    /** A service call signed by ProfileRequestSigner: a, k, ts and sig_sha256 in the query. */
    Account signedAccount(Req r) {
        Login login = signedBy(r, r.query);
        return login == null || Math.abs(r.l("ts", 0) - now()) > 600 ? null : login.acc;
    }

    Account account(String sn) {
        return sn == null ? null : accounts.get(sn);
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone != null && samePhone(a.phone, phone)) return a;
        return null;
    }

    static boolean samePhone(String a, String b) {
        String x = a.replaceAll("\\D", ""), y = b.replaceAll("\\D", "");
        return x.equals(y) || x.length() >= 10 && y.length() >= 10 && x.endsWith(y.substring(y.length() - 10));
    }

    /** A phone-registered account gets a number as its sn; a password account is known by its login. */
    Account newAccount(String phone, String login, String password) {
        Account a = new Account(login != null ? login : String.valueOf(++lastId + 700000));
        a.phone = phone;
        a.login = login;
        a.password = password;
        accounts.put(a.sn, a);
        return a;
    }

    Login newLogin(Account a, String sessionKey) {
        Login login = new Login(a, sessionKey, newId(40));
        logins.put(login.token, login);
        return login;
    }

    Dialog dialog(String me, String peer) {
        String key = chats.containsKey(peer) ? peer : me.compareTo(peer) < 0 ? me + ' ' + peer : peer + ' ' + me;
        return dialogs.computeIfAbsent(key, k -> new Dialog());
    }

    /** Queues an event for every session of the account that asked for its type, and wakes the fetches. */
    void push(Account a, String type, JsonElement eventData) {
        for (Session s : sessions.values()) {
            if (s.acc != a || !s.wants(type)) continue;
            JsonObject event = new JsonObject();
            event.addProperty("type", type);
            event.addProperty("seqNum", ++s.seq);
            event.add("eventData", eventData);
            s.events.add(event);
            if (s.events.size() > 500) s.events.remove(0);
        }
        notifyAll();
    }

    static JsonArray toArray(Iterable<?> values) {
        JsonArray array = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) array.add((JsonElement) v);
            else if (v instanceof Number) array.add((Number) v);
            else array.add(String.valueOf(v));
        }
        return array;
    }

    static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A WIM reply: {"response": {statusCode, statusText, statusDetailCode, requestId, data}}. */
    static Reply wimReply(Req r, int status, String detail, String text, JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", status);
        if (detail != null) response.addProperty("statusDetailCode", detail);
        response.addProperty("statusText", text);
        response.addProperty("requestId", r.p("r") == null ? "" : r.p("r"));
        if (data != null) response.add("data", data);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return json(root);
    }

    /** Serves bytes, honouring "Range: bytes=a-[b]" with 206 and Content-Range, 416 past the end. */
    static Reply bytes(Req r, String type, byte[] body) {
        String range = r.header("Range");
        if (range == null || !range.startsWith("bytes=")) return new Reply(200, type, body);
        String[] ab = range.substring(6).split("-", -1);
        long start = ab[0].isEmpty() ? 0 : Long.parseLong(ab[0].trim());
        long end = ab.length < 2 || ab[1].trim().isEmpty() ? body.length - 1 : Math.min(Long.parseLong(ab[1].trim()), body.length - 1);
        if (start >= body.length || start > end) {
            return new Reply(416, null, null).h("Content-Range", "bytes */" + body.length);
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(body, (int) start, part, 0, part.length);
        return new Reply(206, type, part).h("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
    }

    // ---- model ----

    static final class Account {
        final String sn;
        String phone, login, password, friendly, avatarId;  // friendly: null until the account names itself
        long lastSeen = now();
        final Map<String, Integer> buddies = new LinkedHashMap<>();       // sn or +phone -> mute flag
        final Set<String> ignores = new LinkedHashSet<>();
        final Map<String, JsonArray> phoneBook = new LinkedHashMap<>();   // contact name -> phones
        final Map<String, Long> hidden = new HashMap<>();                 // dialog -> hidden up to msgId
        final Map<Long, JsonObject> clients = new HashMap<>();            // Robusto client id -> its params
        final List<Snap> snaps = new ArrayList<>();
        final Map<String, Long> viewedSnaps = new HashMap<>();            // owner -> last viewed snapId
        long snapPatch;

        Account(String sn) {
            this.sn = sn;
        }

        /** The name others see: the one it set, else its sn. */
        String name() {
            return friendly != null ? friendly : sn;
        }
    }

    static final class Login {
        final Account acc;
        final String sessionKey, token;

        Login(Account acc, String sessionKey, String token) {
            this.acc = acc;
            this.sessionKey = sessionKey;
            this.token = token;
        }
    }

    static final class Session {
        final String aimsid;
        final Account acc;
        final Set<String> types;
        final List<JsonObject> events = new ArrayList<>();
        int seq;
        long acked;  // the newest seqNum a fetch asked past: a new session's first fetch gets its queued events
        boolean ended;
        final Map<String, String> params = new HashMap<>();

        Session(String aimsid, Account acc, Set<String> types) {
            this.aimsid = aimsid;
            this.acc = acc;
            this.types = types;
        }

        boolean wants(String type) {
            return types.isEmpty() || types.contains(type.equals("histDlgState") ? "hist" : type);
        }
    }

    static final class Msg {
        long id, time;
        String from, text, stickerId, reqId, type;
        boolean telechat;
        final Set<String> watchedBy = new HashSet<>();
    }

    static final class Dialog {
        final List<Msg> msgs = new ArrayList<>();
        final Map<String, Long> lastRead = new HashMap<>();
        final List<Object[]> patches = new ArrayList<>();  // {version, msgId, type}
        long patch = 1;

        Msg last() {
            return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        }
    }

    static final class Chat {
        String sn, stamp, name, about, avatarId, creator, defaultRole;
        boolean live, pub, controlled, joinModeration, ageRestriction, hasGeo;
        double lat, lon;
        long created = now(), infoVersion = 1, membersVersion = 1;
        final Set<String> members = new LinkedHashSet<>(), pending = new LinkedHashSet<>();
    }

    static final class Snap {
        long id, time, duration;
        String fileId, mime, url;
        final Set<String> viewers = new LinkedHashSet<>();
    }

    // ---- HTTP plumbing ----

    static final class Req {
        final String method, path, query, host, scheme;
        final byte[] body;
        String form;
        private final HttpExchange ex;
        private final Map<String, List<String>> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            query = ex.getRequestURI().getRawQuery();
            body = ex.getRequestBody().readAllBytes();
            String h = header("Host");
            host = h == null ? "127.0.0.1" : h;
            String proto = header("X-Forwarded-Proto");
            scheme = proto == null ? "http" : proto;
            parse(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form = new String(body, StandardCharsets.UTF_8);
                if (!form.startsWith("{")) parse(form);
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = dec(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : dec(pair.substring(eq + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String p(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        long l(String name, long fallback) {
            try {
                return Long.parseLong(p(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        boolean flag(String name) {
            String v = p(name);
            return "1".equals(v) || "true".equalsIgnoreCase(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply h(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
