/*
 * Stand-in server, part 1: phone verification (the libverify stand-in's calls), WIM login
 * (smsreg loginWithSession, clientLogin, auth getInfo), signed startSession, the fetchEvents
 * long-poll and the WIM web API (im, buddylist, preference, presence, memberDir, expressions upload).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Account;
import stubserver.StubServer.Chat;
import stubserver.StubServer.Dialog;
import stubserver.StubServer.Login;
import stubserver.StubServer.Msg;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.Session;

import static stubserver.StubServer.dec;
import static stubserver.StubServer.now;
import static stubserver.StubServer.toArray;
import static stubserver.StubServer.wimReply;

final class Wim {
    private static final Set<String> WEB_API = new HashSet<>(Arrays.asList("im/sendIM", "im/sendSticker",
            "im/setTyping", "buddylist/addBuddy", "buddylist/removeBuddy", "buddylist/hideChat", "buddylist/Mute",
            "buddylist/updatePhoneContacts", "preference/setPermitDeny", "preference/getPermitDeny", "presence/get",
            "memberDir/nickExists", "memberDir/nickInfo", "memberDir/update", "expressions/upload",
            "aim/setSessionParam", "aim/endSession"));
    private final StubServer s;

    Wim(StubServer s) {
        this.s = s;
    }

    // ---- phone verification: session_id -> {phone, code, token, template, push token} ----

    Reply libverify(Req r, String call) {
        String[] v = s.verifications.get(r.p("session_id"));
        JsonObject o = new JsonObject();
        String status = "OK";
        if (call.equals("verify")) {
            String phone = r.p("phone");
            if (r.p("session_id") == null || phone == null) {
                status = "GENERAL_ERROR";
            } else if (!phone.matches("\\+?\\d{10,15}")) {
                status = "INCORRECT_PHONE_NUMBER";
            } else {
                v = new String[]{phone, null, null, r.p("template"), r.p("push_token")};
                s.verifications.put(r.p("session_id"), v);
            }
        }
        if (v == null) {
            status = status.equals("OK") ? "GENERAL_ERROR" : status;
        } else if (call.equals("verify") || call.equals("resend")) {
            v[1] = String.format("%04d", s.random.nextInt(10000));
            s.codes.put(v[0], v[1]);
            String template = v[3] == null || v[3].isEmpty() ? "Your code: {code}" : v[3];
            s.sendSms(v[0], template.contains("{code}") ? template.replace("{code}", v[1]) : template + " " + v[1]);
            if (v[4] != null && !v[4].isEmpty()) {
                // the SDK's own push, which its code reader takes instead of the SMS
                JsonObject push = new JsonObject();
                push.addProperty("libverify_session", r.p("session_id"));
                push.addProperty("libverify_code", v[1]);
                s.sendPush(v[4], push);
            }
            o.addProperty("code_length", 4);
            o.addProperty("digits_only", true);
            o.addProperty("timeout", 60);
        } else if (call.equals("attempt")) {
            if (v[1] == null || !v[1].equals(r.p("code"))) {
                status = "INCORRECT_SMS_CODE";
            } else {
                v[2] = s.newId(32);
                o.addProperty("token", v[2]);
            }
        } else if (call.equals("callin") && v[1] != null) {
            s.sendSms(v[0], "Call: your code is " + v[1]);
        } else {
            status = "GENERAL_ERROR";
        }
        if (!status.equals("OK")) o = new JsonObject();
        o.addProperty("status", status);
        return StubServer.json(o);
    }

    // ---- routing ----

    Reply route(Req r) throws InterruptedException {
        switch (r.path) {
            case "/smsreg/loginWithSession.php":
                return loginWithSession(r);
            case "/auth/clientLogin":
                return clientLogin(r);
            case "/auth/getInfo":
                return getInfo(r);
            case "/aim/startSession":
                return startSession(r);
            case "/aim/fetchEvents":
                return fetch(r);
        }
        String call = r.path.substring(1);
        if (!WEB_API.contains(call)) return null;
        Session session = s.sessions.get(r.p("aimsid"));
        if (session == null) return error(r, 401, "1002", "Invalid aimsid", null);
        Account me = session.acc;
        switch (call) {
            case "im/sendIM":
                return send(r, me, r.p("message"), false);
            case "im/sendSticker":
                return send(r, me, r.p("stickerId"), true);
            case "im/setTyping":
                return typing(r, me);
            case "buddylist/addBuddy":
                return addBuddy(r, me);
            case "buddylist/removeBuddy":
                if (me.buddies.remove(r.p("buddy")) == null) return error(r, 601, null, "Not in list", null);
                JsonObject gone = new JsonObject();
                gone.addProperty("aimId", r.p("buddy"));
                s.push(me, "diff", diff("deleted", Collections.singletonList(gone)));
                Chat left = s.chats.get(r.p("buddy"));
                if (left != null && left.members.remove(me.sn)) {
                    left.membersVersion++;
                    for (String member : left.members) s.push(s.account(member), "MChat", s.robusto.mchat(left, "members", null));
                }
                return ok(r, null);
            case "buddylist/hideChat":
                // no message id hides the dialog up to its last message
                Msg lastShown = s.dialog(me.sn, r.p("buddy")).last();
                me.hidden.put(r.p("buddy"), r.l("lastMsgId", 0) > 0 || lastShown == null ? r.l("lastMsgId", 0) : lastShown.id);
                JsonObject hidden = new JsonObject();
                hidden.addProperty("aimId", r.p("buddy"));
                hidden.addProperty("lastMsgId", me.hidden.get(r.p("buddy")));
                s.push(me, "hiddenChat", hidden);
                return ok(r, null);
            case "buddylist/Mute":
                me.buddies.put(r.p("buddy"), r.flag("eternal") ? 1 : 0);
                s.push(me, "diff", diff("updated", Collections.singletonList(buddy(me, r.p("buddy")))));
                return ok(r, null);
            case "buddylist/updatePhoneContacts":
                return phoneContacts(r, me);
            case "preference/setPermitDeny":
                if (r.p("pdIgnore") != null) me.ignores.add(r.p("pdIgnore"));
                if (r.p("pdIgnoreRemove") != null) me.ignores.remove(r.p("pdIgnoreRemove"));
                s.push(me, "permitDeny", permitDeny(me, false));
                return ok(r, null);
            case "preference/getPermitDeny":
                return ok(r, permitDeny(me, r.flag("friendly")));
            case "presence/get":
                return presence(r, me);
            case "memberDir/nickExists":
                String nick = r.p("nick");
                if (nick == null || !nick.matches("[\\p{L}\\p{N}_. -]{2,32}")) return error(r, 462, null, "Invalid nick", null);
                Account owner = byNick(nick);
                return owner != null && owner != me ? ok(r, null) : error(r, 404, null, "Nick is free", null);
            case "memberDir/nickInfo":
                return nickInfo(r);
            case "memberDir/update":
                return updateProfile(r, me);
            case "expressions/upload":
                return avatarUpload(r, me);
            case "aim/setSessionParam":
                for (String key : new String[]{"androidRegId", "notifyMode", "androidExtraPns", "sessionTimeout"}) {
                    if (r.p(key) != null) session.params.put(key, r.p(key));
                }
                return ok(r, null);
            default: // aim/endSession
                session.ended = true;
                me.lastSeen = now();
                s.sessions.remove(session.aimsid);
                s.notifyAll();
                return ok(r, null);
        }
    }

    static Reply ok(Req r, JsonObject data) {
        return wimReply(r, 200, null, "OK", data);
    }

    static Reply error(Req r, int status, String detail, String text, JsonObject data) {
        return wimReply(r, status, detail, text, data);
    }

    private static boolean badTs(long ts) {
        return Math.abs(ts - now()) > 600;
    }

    private static JsonObject tsData() {
        JsonObject o = new JsonObject();
        o.addProperty("ts", now());
        return o;
    }

    private static JsonObject token(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("a", token);
        o.addProperty("expiresIn", 31536000);
        return o;
    }

    // ---- login and session ----

    private Reply loginWithSession(Req r) {
        String[] v = s.verifications.get(r.p("sessionId"));
        String phone = r.p("phone"), token = r.p("token");
        if (r.p("k") == null) return error(r, 400, null, "Missing k", null);
        if (v == null || token == null || !token.equals(v[2]) || phone == null || !StubServer.samePhone(phone, v[0])) {
            return error(r, 401, null, "Phone number is not verified", null);
        }
        Account a = s.byPhone(phone);
        boolean created = a == null;
        if (created) {
            if (!r.flag("createAccount")) return error(r, 404, null, "No such account", null);
            a = s.newAccount(v[0], null, null);
            phoneJoined(a);
        }
        Login login = s.newLogin(a, s.newId(32));
        JsonObject data = sessionData(r, newSession(a, r));
        data.addProperty("autoCreated", created);
        data.addProperty("newUser", created);
        JsonObject loginData = new JsonObject();
        loginData.add("token", token(login.token));
        loginData.addProperty("loginId", a.sn);
        loginData.addProperty("sessionKey", login.sessionKey);
        data.add("clientLoginData", loginData);
        return ok(r, data);
    }

    private Reply clientLogin(Req r) {
        String name = r.p("s"), pwd = r.p("pwd");
        if (name == null || pwd == null || pwd.isEmpty() || r.p("k") == null) return error(r, 400, null, "Missing parameter", null);
        if (!name.matches("[\\w.@-]{2,64}") || name.endsWith("@chat.agent")) return error(r, 401, null, "Invalid login", null);
        Account a = null;
        for (Account x : s.accounts.values()) if (name.equals(x.login) || name.equals(x.sn)) a = x;
        if (a == null || !pwd.equals(a.password)) {
            return error(r, 401, null, "Invalid login or password", null);
        }
        String secret = s.newId(24);
        Login login = s.newLogin(a, StubServer.hmac(pwd, secret));
        JsonObject data = new JsonObject();
        data.add("token", token(login.token));
        data.addProperty("sessionSecret", secret);
        data.addProperty("hostTime", now());
        data.addProperty("loginId", name);
        JsonObject attributes = new JsonObject(), userData = new JsonObject();
        attributes.addProperty("displayName", a.friendly);
        userData.add("attributes", attributes);
        data.add("userData", userData);
        return ok(r, data);
    }

    private Reply getInfo(Req r) {
        Login login = s.logins.get(r.p("a"));
        if (login == null) return error(r, 403, "1010", "Token is stale", null);
        if (s.signedBy(r, r.query) != login) return error(r, 401, "1014", "Invalid signature", null);
        if (badTs(r.l("ts", 0))) return error(r, 400, "1015", "Invalid ts", tsData());
        Login fresh = r.flag("renewToken") ? s.newLogin(login.acc, login.sessionKey) : login;
        JsonObject data = new JsonObject();
        data.add("token", token(fresh.token));
        data.addProperty("hostTime", now());
        return ok(r, data);
    }

    private Reply startSession(Req r) {
        if (r.p("a") == null && r.p("aimsid") != null) {
            Session session = s.sessions.get(r.p("aimsid"));
            return session == null ? error(r, 401, "1002", "Invalid aimsid", null) : ok(r, sessionData(r, session));
        }
        Login login = s.logins.get(r.p("a"));
        if (login == null) return error(r, 401, "1010", "Authentication required", null);
        if (s.signedBy(r, r.form) != login) return error(r, 401, "1014", "Invalid signature", null);
        if (badTs(r.l("ts", 0))) return error(r, 400, "1015", "Invalid ts", tsData());
        return ok(r, sessionData(r, newSession(login.acc, r)));
    }

    /** A new session of the account gets its info, buddy list, privacy lists and the state of each dialog. */
    private Session newSession(Account a, Req r) {
        Set<String> types = new HashSet<>();
        for (String value : r.all("events")) for (String t : value.split(",")) if (!t.isEmpty()) types.add(t);
        Session session = new Session(s.newId(24), a, types);
        s.sessions.put(session.aimsid, session);
        enqueue(session, "myInfo", myInfo(a));
        enqueue(session, "buddylist", buddyList(a));
        enqueue(session, "permitDeny", permitDeny(a, false));
        for (String peer : peers(a)) {
            Dialog d = s.dialog(a.sn, peer);
            Msg last = d.last();
            if (last == null || last.id <= a.hidden.getOrDefault(peer, -1L)) continue;
            enqueue(session, "histDlgState", hist(a, peer, d, d.msgs.subList(Math.max(0, d.msgs.size() - 20), d.msgs.size())));
        }
        return session;
    }

    private void enqueue(Session session, String type, JsonElement eventData) {
        if (!session.wants(type)) return;
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("seqNum", ++session.seq);
        event.add("eventData", eventData);
        session.events.add(event);
    }

    private JsonObject sessionData(Req r, Session session) {
        JsonObject data = new JsonObject();
        data.addProperty("ts", now());
        data.addProperty("aimsid", session.aimsid);
        data.addProperty("fetchBaseURL", fetchUrl(r, session, session.acked));
        JsonObject urls = new JsonObject();
        urls.addProperty("webApiBase", r.scheme + "://" + r.host + "/");
        data.add("wellKnownUrls", urls);
        data.add("myInfo", myInfo(session.acc));
        return data;
    }

    /** The fetch URL that asks for the session's events past seq. */
    private static String fetchUrl(Req r, Session session, long seq) {
        return r.scheme + "://" + r.host + "/aim/fetchEvents?aimsid=" + session.aimsid + "&seqNum=" + seq;
    }

    /** Long-poll: holds the request until the session has events past seqNum or the timeout ends. */
    private Reply fetch(Req r) throws InterruptedException {
        Session session = s.sessions.get(r.p("aimsid"));
        if (session == null) return error(r, 401, "1002", "Invalid aimsid", null);
        long seq = r.l("seqNum", 0);
        session.acked = Math.max(session.acked, seq);
        long deadline = System.currentTimeMillis() + Math.min(r.l("timeout", 0), 60000);
        for (long left; !session.ended && session.seq <= seq && (left = deadline - System.currentTimeMillis()) > 0; ) {
            s.wait(left);
        }
        if (session.ended) return error(r, 401, "1002", "Session ended", null);
        JsonArray events = new JsonArray();
        for (JsonObject e : session.events) if (e.get("seqNum").getAsLong() > seq) events.add(e);
        JsonObject data = new JsonObject();
        data.addProperty("fetchBaseURL", fetchUrl(r, session, session.seq));
        data.addProperty("timeToNextFetch", 500);
        data.addProperty("ts", now());
        data.add("events", events);
        if ("notify:mobile".equals(r.p("mode"))) data.addProperty("notifySeqNum", session.seq);
        return ok(r, data);
    }

    // ---- messages ----

    private Reply send(Req r, Account me, String content, boolean sticker) {
        String to = r.p("t");
        if (to == null || content == null) return error(r, 460, null, "Missing parameter", null);
        Chat chat = s.chats.get(to);
        if (s.account(to) == null && (chat == null || !chat.members.contains(me.sn))) {
            return error(r, 462, null, "Target does not exist", null);
        }
        Dialog d = s.dialog(me.sn, to);
        Msg before = d.last();
        Msg m = new Msg();
        m.id = ++s.lastId;
        m.time = now();
        m.from = me.sn;
        m.reqId = r.p("r");
        m.telechat = r.flag("telechat");
        m.type = sticker ? "sticker" : r.p("type");
        if (sticker) m.stickerId = content;
        else m.text = content;
        d.msgs.add(m);
        for (Account x : recipients(me, to)) {
            String peer = chat != null ? to : me.sn;
            x.hidden.remove(peer);
            s.push(x, "histDlgState", hist(x, peer, d, Collections.singletonList(m)));
        }
        me.hidden.remove(to);
        JsonObject state = new JsonObject();
        state.addProperty("msgId", String.valueOf(m.id));
        state.addProperty("sendReqId", m.reqId);
        state.addProperty("state", "sent");
        state.addProperty("histMsgId", m.id);
        state.addProperty("beforeHistMsgId", before == null ? 0 : before.id);
        state.addProperty("ts", m.time);
        JsonObject imState = new JsonObject();
        imState.add("imStates", toArray(Collections.singletonList(state)));
        s.push(me, "imState", imState);
        s.push(me, "histDlgState", hist(me, to, d, Collections.singletonList(m)));
        return ok(r, state);
    }

    /** Who gets what the account sends to sn: the peer unless it ignores the sender, or the other chat members. */
    List<Account> recipients(Account me, String sn) {
        List<Account> list = new ArrayList<>();
        Chat chat = s.chats.get(sn);
        if (chat != null) {
            for (String member : chat.members) if (!member.equals(me.sn) && s.account(member) != null) list.add(s.account(member));
        } else if (s.account(sn) != null && !s.account(sn).ignores.contains(me.sn)) {
            list.add(s.account(sn));
        }
        return list;
    }

    private Reply typing(Req r, Account me) {
        String to = r.p("t");
        if (to == null) return error(r, 460, null, "Missing parameter", null);
        for (Account x : recipients(me, to)) {
            JsonObject e = new JsonObject();
            e.addProperty("aimId", s.chats.containsKey(to) ? to : me.sn);
            e.addProperty("typingStatus", r.p("typingStatus"));
            if (s.chats.containsKey(to)) {
                JsonObject attrs = new JsonObject();
                attrs.addProperty("sender", me.sn);
                e.add("MChat_Attrs", attrs);
            }
            s.push(x, "typing", e);
        }
        return ok(r, null);
    }

    /** Dialog partners of an account: everyone it exchanged messages with, and its chats. */
    List<String> peers(Account a) {
        List<String> list = new ArrayList<>();
        for (String key : s.dialogs.keySet()) {
            String[] pair = key.split(" ");
            if (pair.length == 2 && (pair[0].equals(a.sn) || pair[1].equals(a.sn))) {
                list.add(pair[0].equals(a.sn) ? pair[1] : pair[0]);
            } else if (pair.length == 1 && s.chats.get(key).members.contains(a.sn)) {
                list.add(key);
            }
        }
        return list;
    }

    /** A histDlgState of dialog peer as the account sees it; intro holds the messages to hand over, or null. */
    JsonObject hist(Account x, String peer, Dialog d, List<Msg> intro) {
        JsonObject e = new JsonObject();
        boolean chat = s.chats.containsKey(peer);
        Msg last = d.last();
        long myRead = d.lastRead.getOrDefault(x.sn, 0L);
        e.addProperty("sn", peer);
        e.addProperty("patchVersion", String.valueOf(d.patch));
        e.addProperty("lastMsgId", last == null ? 0 : last.id);
        e.addProperty("lastActivityTime", last == null ? 0 : last.time);
        e.addProperty("firstUnreadMsgId", firstUnread(x, d, myRead, false));
        e.add("yours", status(myRead, last));
        e.add("theirs", status(chat ? 0 : d.lastRead.getOrDefault(peer, 0L), last));
        List<Msg> plain = new ArrayList<>(), tele = new ArrayList<>();
        if (intro != null) for (Msg m : intro) (m.telechat ? tele : plain).add(m);
        if (intro != null && (!plain.isEmpty() || tele.isEmpty())) e.add("intro", block(x, peer, d, plain));
        if (!tele.isEmpty()) {
            JsonObject telechat = new JsonObject();
            telechat.add("intro", block(x, peer, d, tele));
            telechat.addProperty("lastMsgId", tele.get(tele.size() - 1).id);
            telechat.addProperty("firstUnwatchedMsgId", firstUnread(x, d, 0, true));
            e.add("telechat", telechat);
        }
        Set<String> persons = new LinkedHashSet<>(Arrays.asList(peer, x.sn));
        for (Msg m : plain) persons.add(m.from);
        e.add("persons", persons(persons));
        return e;
    }

    private static long firstUnread(Account x, Dialog d, long read, boolean telechat) {
        for (Msg m : d.msgs) {
            if (m.telechat == telechat && !m.from.equals(x.sn) && m.id > read && !(telechat && m.watchedBy.contains(x.sn))) return m.id;
        }
        return 0;
    }

    private static JsonObject status(long read, Msg last) {
        JsonObject o = new JsonObject();
        o.addProperty("lastRead", read);
        o.addProperty("lastDelivered", last == null ? 0 : last.id);
        return o;
    }

    /** A message block: the messages as the account sees them and the id of the one before them. */
    JsonObject block(Account x, String peer, Dialog d, List<Msg> msgs) {
        JsonObject o = new JsonObject();
        JsonArray array = new JsonArray();
        for (Msg m : msgs) array.add(message(x, peer, m));
        o.add("messages", array);
        int first = msgs.isEmpty() ? -1 : d.msgs.indexOf(msgs.get(0));
        o.addProperty("olderMsgId", first > 0 ? d.msgs.get(first - 1).id : 0);
        return o;
    }

    JsonObject message(Account x, String peer, Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", m.id);
        o.addProperty("time", m.time);
        o.addProperty("outgoing", m.from.equals(x.sn));
        if (m.text != null) o.addProperty("text", m.text);
        if (m.from.equals(x.sn) && m.reqId != null) o.addProperty("reqId", m.reqId);
        if (m.stickerId != null) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("id", m.stickerId);
            o.add("sticker", sticker);
        }
        Chat chat = s.chats.get(peer);
        if (chat != null) {
            JsonObject info = new JsonObject();
            info.addProperty("sender", m.from);
            info.addProperty("name", name(m.from));
            o.add("chat", info);
        }
        if (m.telechat) {
            o.add("telechat", new JsonObject());
            o.addProperty("watchedCount", m.watchedBy.size());
            o.addProperty("watchedTotal", chat == null ? 1 : chat.members.size() - 1);
        }
        return o;
    }

    String name(String sn) {
        Account a = s.account(sn);
        Chat c = s.chats.get(sn);
        return a != null ? a.name() : c != null ? c.name : "";
    }

    JsonArray persons(Iterable<String> sns) {
        JsonArray array = new JsonArray();
        for (String sn : sns) {
            JsonObject p = new JsonObject();
            p.addProperty("sn", sn);
            p.addProperty("friendly", name(sn));
            array.add(p);
        }
        return array;
    }

    // ---- contacts ----

    JsonObject myInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("aimId", a.sn);
        o.addProperty("displayId", a.friendly);
        o.addProperty("friendly", a.friendly);
        o.addProperty("state", "online");
        o.addProperty("userType", "icq");
        if (a.phone != null) o.addProperty("attachedPhoneNumber", a.phone);
        if (a.avatarId != null) o.addProperty("largeIconId", a.avatarId);
        return o;
    }

    /** How x sees sn in its buddy list: an account, a chat, or a phone-book number ("+digits"). */
    JsonObject buddy(Account x, String sn) {
        JsonObject o = new JsonObject();
        o.addProperty("aimId", sn);
        Account a = s.account(sn);
        Chat c = s.chats.get(sn);
        String phone = a != null ? a.phone : sn.startsWith("+") ? sn : null;
        if (a != null) {
            boolean online = false;
            for (Session session : s.sessions.values()) online |= session.acc == a;
            o.addProperty("friendly", a.name());
            o.addProperty("displayId", a.name());
            o.addProperty("state", online ? "online" : "offline");
            if (!online) o.addProperty("lastseen", a.lastSeen);
            if (a.avatarId != null) o.addProperty("largeIconId", a.avatarId);
        } else if (c != null) {
            o.addProperty("friendly", c.name);
            o.addProperty("public", c.pub ? 1 : 0);
            o.addProperty("readonly", "readonly".equals(c.defaultRole) && !x.sn.equals(c.creator) ? 1 : 0);
            o.addProperty("state", "online");
            if (c.avatarId != null) o.addProperty("largeIconId", c.avatarId);
        } else if (phone != null) {
            o.addProperty("userType", "sms");
            o.addProperty("smsNumber", phone);
        }
        for (Map.Entry<String, JsonArray> entry : x.phoneBook.entrySet()) {
            for (JsonElement number : entry.getValue()) {
                if (phone != null && StubServer.samePhone(number.getAsJsonObject().get("number").getAsString(), phone)) {
                    o.addProperty("abContactName", entry.getKey());
                    o.add("abPhones", entry.getValue());
                }
            }
        }
        o.addProperty("mute", x.buddies.getOrDefault(sn, 0));
        return o;
    }

    JsonObject buddyList(Account a) {
        List<JsonObject> buddies = new ArrayList<>();
        for (String sn : a.buddies.keySet()) buddies.add(buddy(a, sn));
        JsonObject o = new JsonObject();
        o.add("groups", toArray(Collections.singletonList(group(buddies))));
        return o;
    }

    private static JsonObject group(List<JsonObject> buddies) {
        JsonObject group = new JsonObject();
        group.addProperty("name", "General");
        group.add("buddies", toArray(buddies));
        return group;
    }

    /** A buddy-list diff event: [{type: created|updated|deleted, data: [group]}]. */
    static JsonArray diff(String type, List<JsonObject> buddies) {
        JsonObject part = new JsonObject();
        part.addProperty("type", type);
        part.add("data", toArray(Collections.singletonList(group(buddies))));
        return toArray(Collections.singletonList(part));
    }

    /** Adds sn to the account's buddy list and tells its sessions. */
    void addBuddy(Account a, String sn) {
        if (a.buddies.putIfAbsent(sn, 0) == null) s.push(a, "diff", diff("created", Collections.singletonList(buddy(a, sn))));
    }

    private Reply addBuddy(Req r, Account me) {
        String sn = r.p("buddy");
        if ((sn == null || sn.isEmpty()) && r.p("nick") != null) {
            Account owner = byNick(r.p("nick"));
            sn = owner == null ? null : owner.sn;
        }
        boolean found = sn != null && (s.account(sn) != null || s.chats.containsKey(sn));
        if (found) addBuddy(me, sn);
        // a chat's id makes the user a member again, as removeBuddy takes it out
        Chat joined = found ? s.chats.get(sn) : null;
        if (joined != null && joined.members.add(me.sn)) {
            joined.membersVersion++;
            for (String member : joined.members) s.push(s.account(member), "MChat", s.robusto.mchat(joined, "members", null));
        }
        JsonObject result = new JsonObject();
        result.addProperty("buddy", sn == null ? r.p("buddy") : sn);
        result.addProperty("nick", r.p("nick"));
        result.addProperty("resultCode", found ? 0 : 2);
        JsonObject data = new JsonObject();
        data.add("results", toArray(Collections.singletonList(result)));
        return ok(r, data);
    }

    private Reply phoneContacts(Req r, Account me) {
        if (r.flag("allContacts")) me.phoneBook.clear();
        for (String contact : r.all("contact")) {
            String[] parts = contact.split(",");
            JsonArray phones = new JsonArray();
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].startsWith("phone=")) {
                    JsonObject phone = new JsonObject();
                    phone.addProperty("number", dec(parts[i].substring(6)));
                    phone.addProperty("type", "mobile");
                    phones.add(phone);
                } else if (parts[i].startsWith("type=") && phones.size() > 0) {
                    phones.get(phones.size() - 1).getAsJsonObject().addProperty("type", dec(parts[i].substring(5)));
                }
            }
            me.phoneBook.put(dec(parts[0]), phones);
        }
        List<JsonObject> created = new ArrayList<>(), updated = new ArrayList<>(), gone = new ArrayList<>();
        Set<String> numbers = new HashSet<>();
        for (JsonArray phones : me.phoneBook.values()) {
            for (JsonElement phone : phones) {
                String number = phone.getAsJsonObject().get("number").getAsString();
                Account a = s.byPhone(number);
                String sn = a != null && a != me ? a.sn : "+" + number.replaceAll("\\D", "");
                numbers.add(sn);
                (me.buddies.putIfAbsent(sn, 0) == null ? created : updated).add(buddy(me, sn));
            }
        }
        // a number the phone book no longer holds (a changed or deleted contact) leaves the list
        for (Iterator<String> it = me.buddies.keySet().iterator(); it.hasNext(); ) {
            String sn = it.next();
            if (sn.startsWith("+") && !numbers.contains(sn)) {
                it.remove();
                JsonObject entry = new JsonObject();
                entry.addProperty("aimId", sn);
                gone.add(entry);
            }
        }
        JsonArray diff = diff("created", created);
        diff.addAll(diff("updated", updated));
        if (!gone.isEmpty()) diff.addAll(diff("deleted", gone));
        s.push(me, "diff", diff);
        return ok(r, null);
    }

    /** A new account with a phone becomes a buddy of those whose phone book has that number. */
    private void phoneJoined(Account a) {
        for (Account x : s.accounts.values()) {
            if (x == a || x.buddies.remove("+" + a.phone.replaceAll("\\D", "")) == null) continue;
            JsonObject gone = new JsonObject();
            gone.addProperty("aimId", "+" + a.phone.replaceAll("\\D", ""));
            s.push(x, "diff", diff("deleted", Collections.singletonList(gone)));
            addBuddy(x, a.sn);
        }
    }

    private JsonObject permitDeny(Account a, boolean friendly) {
        JsonObject o = new JsonObject();
        o.add("ignores", toArray(a.ignores));
        o.add("allows", new JsonArray());
        o.add("blocks", new JsonArray());
        o.add("nosnaps", new JsonArray());
        o.addProperty("pdMode", "permitAll");
        if (friendly) o.add("persons", persons(a.ignores));
        return o;
    }

    private Reply presence(Req r, Account me) {
        JsonArray users = new JsonArray();
        for (String value : r.all("t")) {
            for (String sn : value.split(",")) {
                if (s.account(sn) == null && !s.chats.containsKey(sn)) continue;
                JsonObject user = buddy(me, sn);
                JsonObject profile = new JsonObject();
                profile.addProperty("friendlyName", name(sn));
                user.add("profile", profile);
                users.add(user);
            }
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        return ok(r, data);
    }

    private Account byNick(String nick) {
        for (Account a : s.accounts.values()) if (nick.trim().equalsIgnoreCase(a.friendly)) return a;
        return null;
    }

    private Reply nickInfo(Req r) {
        String nick = r.p("nick") == null ? "" : r.p("nick");
        JsonObject data = new JsonObject();
        Account a = byNick(nick);
        if (a != null) {
            data.addProperty("sn", a.sn);
            data.addProperty("type", "user");
        }
        for (Chat c : s.chats.values()) {
            if (a == null && (nick.equalsIgnoreCase(c.stamp) || nick.equalsIgnoreCase(c.name))) {
                data.addProperty("sn", c.sn);
                data.addProperty("type", "chat");
            }
        }
        return ok(r, data);
    }

    private Reply updateProfile(Req r, Account me) {
        String set = r.p("set") == null ? "" : r.p("set");
        if (!set.contains("=")) set = dec(set);
        int eq = set.indexOf('=');
        String value = eq < 0 ? "" : set.substring(eq + 1).trim();
        if (!set.startsWith("friendlyName=") || value.isEmpty() || value.equals("null") || value.length() > 64) {
            return error(r, 462, null, "Invalid value", null);
        }
        me.friendly = value;
        profileChanged(me);
        return ok(r, null);
    }

    /** Name or avatar changed: the account's sessions get myInfo, those who list it a buddy diff. */
    void profileChanged(Account me) {
        s.push(me, "myInfo", myInfo(me));
        for (Account x : s.accounts.values()) {
            if (x.buddies.containsKey(me.sn)) s.push(x, "diff", diff("updated", Collections.singletonList(buddy(x, me.sn))));
        }
    }

    private Reply avatarUpload(Req r, Account me) throws RuntimeException {
        String id = s.media.storeAvatar(r.body, r.l("x", 0), r.l("y", 0), r.l("w", 0), r.l("h", 0));
        if (id == null) return error(r, 400, null, "Not an image", null);
        Chat chat = s.chats.get(r.p("t"));
        if (chat != null && chat.members.contains(me.sn)) {
            chat.avatarId = id;
            chat.infoVersion++;
        } else if (!r.flag("livechat")) {
            me.avatarId = id;
            profileChanged(me);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return ok(r, data);
    }
}
