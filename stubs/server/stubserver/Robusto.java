/*
 * Stand-in server, part 2: the Robusto JSON API (signed genToken; addClient/modClient; history and
 * read state; chats: info, home, search, join, create; snaps; telechat watched marks; abuse reports).
 * Requests are {method, reqId, authToken, clientId, params}; replies {status{code,reason}, results}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Account;
import stubserver.StubServer.Chat;
import stubserver.StubServer.Dialog;
import stubserver.StubServer.Login;
import stubserver.StubServer.Msg;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.Snap;

import static stubserver.StubServer.now;
import static stubserver.StubServer.toArray;

final class Robusto {
    static final long SNAP_TTL = 86400;
    private final StubServer s;
    private final Map<String, Account> tokens = new HashMap<>();
    final List<JsonObject> abuseReports = new ArrayList<>();

    Robusto(StubServer s) {
        this.s = s;
    }

    Reply route(Req r) {
        if (r.path.equals("/genToken")) return genToken(r);
        if (!r.path.equals("/") || !r.method.equals("POST")) return null;
        JsonObject req = JsonParser.parseString(r.text()).getAsJsonObject();
        JsonObject p = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
        Account me = tokens.get(str(req, "authToken"));
        long clientId = req.has("clientId") ? req.get("clientId").getAsLong() : 0;
        String method = str(req, "method");
        if (me == null) return reply(req, 40201, "Invalid authToken", null);
        JsonObject results = new JsonObject();
        if ("addClient".equals(method)) {
            long id = ++s.lastId;
            me.clients.put(id, p.getAsJsonObject("client"));
            results.addProperty("clientId", id);
            return reply(req, 20000, "Ok", results);
        }
        if (!me.clients.containsKey(clientId)) return reply(req, 40301, "Unknown client", null);
        String sn = str(p, "sn");
        Chat chat = s.chats.get(sn);
        switch (String.valueOf(method)) {
            case "modClient":
                me.clients.put(clientId, p);
                return reply(req, 20000, "Ok", null);
            case "getHistoryBatch":
                if (s.account(sn) == null && chat == null) return reply(req, 40401, "No such dialog", null);
                return reply(req, 20000, "Ok", history(me, sn, p));
            case "setDlgState":
                if (s.account(sn) == null && chat == null) return reply(req, 40401, "No such dialog", null);
                Dialog d = s.dialog(me.sn, sn);
                d.lastRead.put(me.sn, Math.max(d.lastRead.getOrDefault(me.sn, 0L), p.get("lastRead").getAsLong()));
                s.push(me, "histDlgState", s.wim.hist(me, sn, d, null));
                if (chat == null) s.push(s.account(sn), "histDlgState", s.wim.hist(s.account(sn), me.sn, d, null));
                return reply(req, 20000, "Ok", null);
            case "telechatSetWatched":
                return watched(req, me, sn, p);
            case "getChatInfo":
                for (Chat c : s.chats.values()) if (c.stamp.equals(str(p, "stamp"))) chat = c;
                if (chat == null) return reply(req, 40401, "No such chat", null);
                return reply(req, 20000, "Ok", chat(me, chat, p.has("memberLimit") ? p.get("memberLimit").getAsInt() : 10, chat.members));
            case "getChatAdmins":
                if (chat == null) return reply(req, 40401, "No such chat", null);
                return reply(req, 20000, "Ok", chat(me, chat, Integer.MAX_VALUE, admins(chat)));
            case "getChatHome":
            case "findChat":
                return reply(req, 20000, "Ok", chats(me, p, method.equals("findChat")));
            case "joinChat":
                return join(req, me, str(p, "stamp"));
            case "createChat":
                return create(req, me, p);
            case "getUserSnaps":
            case "getUserSnapsPatch":
                Account owner = s.account(sn);
                if (owner == null) return reply(req, 40401, "No such user", null);
                results = snapUser(me, owner);
                results.add("persons", s.wim.persons(Collections.singletonList(owner.sn)));
                results.addProperty("final", true);
                if (method.equals("getUserSnapsPatch")) {
                    // the live snaps come whole; the patch deletes those that are gone
                    List<Long> gone = new ArrayList<>();
                    for (Snap snap : owner.snaps) if (!live(owner).contains(snap)) gone.add(snap.id);
                    JsonObject delete = new JsonObject();
                    delete.addProperty("type", "delete");
                    delete.add("targets", toArray(gone));
                    results.add("patch", toArray(Collections.singletonList(delete)));
                }
                return reply(req, 20000, "Ok", results);
            case "getSnapHome":
                JsonArray users = new JsonArray();
                List<String> sns = new ArrayList<>(Collections.singletonList(me.sn));
                for (String buddy : me.buddies.keySet()) {
                    Account a = s.account(buddy);
                    if (a != null && !live(a).isEmpty()) sns.add(buddy);
                }
                for (String user : sns) users.add(snapUser(me, s.account(user)));
                results.add("users", users);
                results.add("persons", s.wim.persons(sns));
                return reply(req, 20000, "Ok", results);
            case "snapViewed":
                return snapViewed(req, me, s.account(sn), p.get("snapId").getAsLong());
            case "getSnapViewers":
                long snapId = p.get("snapId").getAsLong();
                for (Snap snap : me.snaps) {
                    if (snap.id == snapId) {
                        List<String> viewers = new ArrayList<>(snap.viewers);
                        int limit = p.has("limit") ? p.get("limit").getAsInt() : 100;
                        results.add("persons", s.wim.persons(viewers.subList(0, Math.min(limit, viewers.size()))));
                        return reply(req, 20000, "Ok", results);
                    }
                }
                return reply(req, 40401, "No such snap", null);
            case "reportAbuse":
                if (!p.has("reason") || !p.has("context")) return reply(req, 40000, "Missing reason", null);
                p.addProperty("reporter", me.sn);
                abuseReports.add(p);
                return reply(req, 20000, "Ok", null);
            default:
                return reply(req, 40400, "Unknown method", null);
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Reply reply(JsonObject req, int code, String reason, JsonObject results) {
        JsonObject o = new JsonObject(), status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("reason", reason);
        if (req != null) {
            o.add("method", req.get("method"));
            o.add("reqId", req.get("reqId"));
        }
        o.add("status", status);
        o.add("results", results == null ? new JsonObject() : results);
        return StubServer.json(o);
    }

    /** genToken: a form signed with the WIM session key; answers a Robusto authToken. */
    private Reply genToken(Req r) {
        String a = r.p("a") != null ? r.p("a") : r.p("token");
        Login login = a == null ? null : s.logins.get(a);
        if (login == null) return reply(null, 40001, "Unknown token", null);
        if (s.signedBy(r, r.form) != login) return reply(null, 40003, "Invalid signature", null);
        JsonObject results = new JsonObject();
        results.addProperty("ts", now());
        if (Math.abs(r.l("ts", r.l("timeStamp", 0)) - now()) > 600) return reply(null, 40004, "Invalid ts", results);
        String token = s.newId(32);
        tokens.put(token, login.acc);
        results.addProperty("authToken", token);
        return reply(null, 20000, "Ok", results);
    }

    /**
     * History of a dialog: read state, the patches after the caller's patchVersion, and one page per
     * sub-request. fromMsgId/tillMsgId -1 stands for the newest; a negative count pages backwards.
     */
    private JsonObject history(Account me, String sn, JsonObject p) {
        Dialog d = s.dialog(me.sn, sn);
        JsonObject results = s.wim.hist(me, sn, d, null);
        long known;
        try {
            known = Long.parseLong(str(p, "patchVersion"));
        } catch (Exception e) {
            known = 0;
        }
        JsonArray patch = new JsonArray();
        for (Object[] item : d.patches) {
            if ((Long) item[0] <= known) continue;
            JsonObject o = new JsonObject();
            o.addProperty("msgId", String.valueOf(item[1]));
            o.addProperty("type", (String) item[2]);
            patch.add(o);
        }
        results.add("patch", patch);
        JsonArray subresps = new JsonArray();
        for (JsonElement e : p.has("subreqs") ? p.getAsJsonArray("subreqs") : new JsonArray()) {
            JsonObject sub = e.getAsJsonObject();
            long from = sub.get("fromMsgId").getAsLong(), till = sub.get("tillMsgId").getAsLong();
            int count = sub.get("count").getAsInt();
            boolean telechat = sub.has("telechat") && sub.get("telechat").getAsBoolean();
            List<Msg> page = new ArrayList<>();
            for (Msg m : d.msgs) {
                if (m.telechat != telechat) continue;
                boolean in = count < 0 ? (from == -1 || m.id <= from) && m.id > Math.max(till, 0)
                        : m.id >= from && (till == -1 || m.id < till);
                if (in) page.add(m);
            }
            int n = Math.min(Math.abs(count), page.size());
            page = count < 0 ? page.subList(page.size() - n, page.size()) : page.subList(0, n);
            JsonObject block = s.wim.block(me, sn, d, page);
            block.add("id", sub.get("id"));
            subresps.add(block);
        }
        results.add("subresps", subresps);
        return results;
    }

    private Reply watched(JsonObject req, Account me, String sn, JsonObject p) {
        if (s.account(sn) == null && !s.chats.containsKey(sn)) return reply(req, 40401, "No such dialog", null);
        Dialog d = s.dialog(me.sn, sn);
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : p.has("msgids") ? p.getAsJsonArray("msgids") : new JsonArray()) ids.add(e.getAsLong());
        List<Long> known = new ArrayList<>();
        for (Msg m : d.msgs) known.add(m.id);
        if (!known.containsAll(ids)) return reply(req, 40401, "No such message", null);
        for (Msg m : d.msgs) {
            if (m.telechat && ids.contains(m.id) && !m.from.equals(me.sn) && m.watchedBy.add(me.sn)) {
                d.patches.add(new Object[]{++d.patch, m.id, "watched"});
                Account sender = s.account(m.from);
                s.push(sender, "histDlgState", s.wim.hist(sender, s.chats.containsKey(sn) ? sn : me.sn, d, null));
            }
        }
        return reply(req, 20000, "Ok", null);
    }

    // ---- chats ----

    /** The chat's admins: its creator while a member (no call names others). */
    private static List<String> admins(Chat c) {
        return c.members.contains(c.creator) ? Collections.singletonList(c.creator) : Collections.emptyList();
    }

    /** A chat's info as the account sees it, listing those members (up to the limit). */
    private JsonObject chat(Account me, Chat c, int memberLimit, Iterable<String> listed) {
        JsonObject o = new JsonObject();
        o.addProperty("sn", c.sn);
        o.addProperty("stamp", c.stamp);
        o.addProperty("name", c.name);
        o.addProperty("about", c.about);
        o.addProperty("createTime", c.created);
        o.addProperty("public", c.pub);
        o.addProperty("live", c.live);
        o.addProperty("controlled", c.controlled);
        o.addProperty("joinModeration", c.joinModeration);
        o.addProperty("ageRestriction", c.ageRestriction);
        o.addProperty("defaultRole", c.defaultRole);
        o.addProperty("infoVersion", String.valueOf(c.infoVersion));
        o.addProperty("membersVersion", String.valueOf(c.membersVersion));
        if (c.avatarId != null) o.addProperty("largeIconId", c.avatarId);
        o.addProperty("membersCount", c.members.size());
        o.addProperty("pendingCount", c.pending.size());
        o.addProperty("adminsCount", admins(c).size());
        JsonArray members = new JsonArray();
        int friends = 0;
        for (String sn : c.members) friends += me.buddies.containsKey(sn) ? 1 : 0;
        for (String sn : listed) {
            Account a = s.account(sn);
            boolean friend = me.buddies.containsKey(sn);
            if (members.size() >= memberLimit || a == null) continue;
            JsonObject m = new JsonObject(), anketa = new JsonObject();
            m.addProperty("sn", sn);
            m.addProperty("friend", friend);
            m.addProperty("creator", sn.equals(c.creator));
            m.addProperty("noAvatar", a.avatarId == null);
            anketa.addProperty("nickname", a.name());
            anketa.addProperty("firstName", a.name());
            m.add("anketa", anketa);
            members.add(m);
        }
        o.addProperty("friendsCount", friends);
        o.add("members", members);
        JsonObject you = new JsonObject();
        you.addProperty("role", me.sn.equals(c.creator) ? "admin" : c.members.contains(me.sn) ? c.defaultRole : "none");
        you.addProperty("pending", c.pending.contains(me.sn));
        you.addProperty("blocked", false);
        o.add("you", you);
        JsonObject geo = new JsonObject();
        if (c.hasGeo) {
            geo.addProperty("lat", c.lat);
            geo.addProperty("lon", c.lon);
        }
        o.add("geo", geo);
        return o;
    }

    /** Chat home (public live chats, nearest first when a place is given) or search by text, 20 a page. */
    private JsonObject chats(Account me, JsonObject p, boolean search) {
        JsonObject geo = p.has("geo") && p.get("geo").isJsonObject() ? p.getAsJsonObject("geo") : p;
        double lat = geo.has("lat") && !geo.get("lat").isJsonNull() ? geo.get("lat").getAsDouble() : Double.NaN;
        double lon = geo.has("lon") && !geo.get("lon").isJsonNull() ? geo.get("lon").getAsDouble() : Double.NaN;
        String query = str(p, "query") == null ? "" : str(p, "query").toLowerCase();
        List<Chat> found = new ArrayList<>();
        for (Chat c : s.chats.values()) {
            String text = (c.name + " " + c.about).toLowerCase();
            if (c.pub && (search ? text.contains(query) : c.live)) found.add(c);
        }
        Comparator<Chat> bySize = Comparator.comparingInt(c -> -c.members.size());
        found.sort(Double.isNaN(lat) || Double.isNaN(lon) ? bySize
                : Comparator.comparingDouble((Chat c) -> c.hasGeo ? Math.hypot(c.lat - lat, c.lon - lon) : Double.MAX_VALUE));
        int offset = 0;
        try {
            offset = Integer.parseInt(str(p, "tag"));
        } catch (Exception ignored) {
        }
        List<JsonObject> page = new ArrayList<>();
        int limit = p.has("memberLimit") ? p.get("memberLimit").getAsInt() : 5;
        for (int i = offset; i < Math.min(found.size(), offset + 20); i++) page.add(chat(me, found.get(i), limit, found.get(i).members));
        JsonObject results = new JsonObject();
        results.add("chats", toArray(page));
        if (search) {
            results.addProperty("newTag", String.valueOf(offset + page.size()));
            results.addProperty("finish", offset + page.size() >= found.size());
        }
        return results;
    }

    private Reply join(JsonObject req, Account me, String stamp) {
        Chat chat = null;
        for (Chat c : s.chats.values()) if (c.stamp.equals(stamp)) chat = c;
        if (chat == null) return reply(req, 40401, "No such chat", null);
        if (chat.members.contains(me.sn)) return reply(req, 40601, "Already a member", null);
        if (chat.joinModeration) {
            chat.pending.add(me.sn);
            return reply(req, 20001, "Pending", null);
        }
        chat.members.add(me.sn);
        chat.membersVersion++;
        s.wim.addBuddy(me, chat.sn);
        for (String member : chat.members) s.push(s.account(member), "MChat", mchat(chat, "members", null));
        return reply(req, 20000, "Ok", null);
    }

    JsonObject mchat(Chat chat, String method, String reqId) {
        JsonObject data = new JsonObject();
        data.addProperty("method", method);
        data.addProperty("sip_code", 200);
        data.addProperty("sender", chat.sn);
        data.addProperty("chat_name", chat.name);
        data.addProperty("members", String.join(",", chat.members));
        data.addProperty(reqId != null ? "sendReqIdStr" : "sendReqId", reqId != null ? reqId : "0");
        JsonObject o = new JsonObject();
        o.add("mchats", toArray(Collections.singletonList(data)));
        return o;
    }

    private Reply create(JsonObject req, Account me, JsonObject p) {
        String name = str(p, "name");
        if (name == null || name.trim().isEmpty()) return reply(req, 40000, "Name is required", null);
        Chat c = new Chat();
        c.sn = ++s.lastId + "@chat.agent";
        c.stamp = s.newId(10);
        c.name = name.trim();
        c.about = str(p, "about") == null ? "" : str(p, "about");
        c.avatarId = str(p, "avatarId");
        c.creator = me.sn;
        c.defaultRole = str(p, "defaultRole") == null ? "member" : str(p, "defaultRole");
        c.pub = p.has("public") && p.get("public").getAsBoolean();
        c.live = p.has("live") && p.get("live").getAsBoolean();
        c.controlled = p.has("controlled") && p.get("controlled").getAsBoolean();
        c.joinModeration = p.has("joinModeration") && p.get("joinModeration").getAsBoolean();
        c.ageRestriction = p.has("ageRestriction") && p.get("ageRestriction").getAsBoolean();
        if (p.has("geo") && p.get("geo").isJsonObject()) {
            c.hasGeo = true;
            c.lat = p.getAsJsonObject("geo").get("lat").getAsDouble();
            c.lon = p.getAsJsonObject("geo").get("lon").getAsDouble();
        }
        c.members.add(me.sn);
        for (JsonElement e : p.has("members") ? p.getAsJsonArray("members") : new JsonArray()) {
            String sn = str(e.getAsJsonObject(), "sn");
            if (s.account(sn) != null) c.members.add(sn);
        }
        s.chats.put(c.sn, c);
        for (String member : c.members) {
            s.wim.addBuddy(s.account(member), c.sn);
            s.push(s.account(member), "MChat", mchat(c, "create", member.equals(me.sn) ? str(req, "reqId") : null));
        }
        JsonObject results = new JsonObject();
        results.addProperty("sn", c.sn);
        results.addProperty("stamp", c.stamp);
        return reply(req, 20000, "Ok", results);
    }

    // ---- snaps ----

    static List<Snap> live(Account a) {
        List<Snap> list = new ArrayList<>();
        for (Snap snap : a.snaps) if (snap.time + SNAP_TTL > now()) list.add(snap);
        return list;
    }

    /** The account has seen the owner's snaps up to snapId: it is a viewer of each, and the owner is told. */
    void viewed(Account me, Account owner, long snapId) {
        for (Snap snap : live(owner)) if (snap.id <= snapId && owner != me) snap.viewers.add(me.sn);
        me.viewedSnaps.merge(owner.sn, snapId, Math::max);
        if (owner != me) snapsEvent(owner, owner);
    }

    /** Whether a Robusto token and client id are the account's live ones. */
    boolean knows(Account a, String token, long clientId) {
        return tokens.get(token) == a && a.clients.containsKey(clientId);
    }

    /** The account's Robusto tokens and client ids expire. */
    void expire(Account a) {
        tokens.values().removeIf(x -> x == a);
        a.clients.clear();
    }

    /** A new snap: its owner's buddies and the owner get a snapsEvent. */
    void snapPosted(Account owner, Snap snap) {
        owner.snaps.add(snap);
        owner.snapPatch++;
        for (Account x : s.accounts.values()) {
            if (x == owner || x.buddies.containsKey(owner.sn) || owner.buddies.containsKey(x.sn)) snapsEvent(x, owner);
        }
    }

    private void snapsEvent(Account viewer, Account owner) {
        JsonObject e = new JsonObject();
        e.addProperty("sn", owner.sn);
        e.add("state", state(viewer, owner));
        s.push(viewer, "snapsEvent", e);
    }

    private JsonObject state(Account viewer, Account owner) {
        List<Snap> snaps = live(owner);
        long viewed = viewer.viewedSnaps.getOrDefault(owner.sn, -1L), next = -1;
        for (Snap snap : snaps) if (next == -1 && snap.id > viewed) next = snap.id;
        Snap latest = snaps.isEmpty() ? null : snaps.get(snaps.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("patchVersion", owner.snapPatch);
        o.addProperty("latestSnapId", latest == null ? -1 : latest.id);
        o.addProperty("newSnapId", next);
        o.addProperty("lastViewedSnapId", viewed);
        o.addProperty("viewNextSnapId", next);
        o.addProperty("validThru", latest == null ? 0 : latest.time + SNAP_TTL);
        o.addProperty("views", latest == null ? 0 : latest.viewers.size());
        return o;
    }

    private JsonObject snapUser(Account viewer, Account owner) {
        boolean visible = viewer == owner || owner.buddies.containsKey(viewer.sn) || viewer.buddies.containsKey(owner.sn);
        JsonArray snaps = new JsonArray();
        for (Snap snap : visible ? live(owner) : Collections.<Snap>emptyList()) {
            JsonObject o = new JsonObject();
            o.addProperty("snapId", snap.id);
            o.addProperty("linkCode", snap.fileId);
            o.addProperty("url", snap.url);
            o.addProperty("contentType", snap.mime);
            o.addProperty("duration", snap.duration);
            o.addProperty("timestamp", snap.time);
            o.addProperty("ttl", SNAP_TTL);
            o.addProperty("views", snap.viewers.size());
            snaps.add(o);
        }
        JsonObject user = new JsonObject();
        user.addProperty("sn", owner.sn);
        user.addProperty("friendly", owner.name());
        user.addProperty("official", false);
        user.add("labels", toArray(Collections.singletonList(viewer == owner ? "myself" : "buddy")));
        user.add("state", state(viewer, owner));
        user.add("snaps", snaps);
        return user;
    }

    private Reply snapViewed(JsonObject req, Account me, Account owner, long snapId) {
        if (owner == null) return reply(req, 40401, "No such user", null);
        viewed(me, owner, snapId);
        JsonObject results = new JsonObject();
        results.add("state", state(me, owner));
        return reply(req, 20000, "Ok", results);
    }
}
