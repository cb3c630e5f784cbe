/*
 * Stand-in server, part 4: what the app reports and asks of its maker's services: crash reports
 * (the crash service's form POST), spam reports (the Blowfish-encrypted XML the app sends, read
 * back with the key of the day it was sent) and the update service's list of builds, which holds
 * none until a run adds one. Each is kept where a run can read it back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.StubServer.json;

final class Reports {
    /** The app's spam-report key, to which the number of days since the epoch is appended. */
    private static final String SPAM_KEY = "{SPAM-REPORT-KEY-PLACEHOLDER}";
    final List<Map<String, String>> crashes = new ArrayList<>();
    final List<Map<String, String>> spam = new ArrayList<>();
    final Map<String, JsonArray> builds = new HashMap<>();   // app id -> builds on offer

    Reply route(Req r) throws Exception {
        String[] seg = r.path.substring(1).split("/");
        if (r.path.equals("/spamreport") && r.method.equals("POST")) return spamReport(r);
        if (seg.length == 5 && r.path.startsWith("/api/2/apps/") && seg[4].equals("crashes") && r.method.equals("POST")) {
            Map<String, String> crash = new HashMap<>();
            crash.put("app", seg[3]);
            for (String field : new String[]{"raw", "userID", "contact"}) crash.put(field, r.p(field));
            if (crash.get("raw") == null) return new Reply(400, "text/plain", "raw is required".getBytes(StandardCharsets.UTF_8));
            crashes.add(crash);
            return new Reply(201, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
        if (seg.length == 4 && r.path.startsWith("/api/2/apps/") && "json".equals(r.p("format"))) {
            return json(builds.getOrDefault(seg[3], new JsonArray()));
        }
        return null;
    }

    /** A build on offer for an app id, as the update service lists it. */
    void addBuild(String appId, int versionCode, boolean mandatory) {
        JsonObject build = new JsonObject();
        build.addProperty("version", String.valueOf(versionCode));
        build.addProperty("shortversion", "build " + versionCode);
        build.addProperty("title", "O");
        build.addProperty("timestamp", StubServer.now());
        build.addProperty("minimum_os_version", "4.0");
        build.addProperty("mandatory", mandatory);
        build.addProperty("notes", "");
        builds.computeIfAbsent(appId, k -> new JsonArray()).add(build);
    }

    /** "xml=" and the percent-encoded cipher text; a report that reads back is kept and answered baz true. */
    private Reply spamReport(Req r) {
        String text = r.text();
        Map<String, String> report = text.startsWith("xml=") ? read(text.substring(4)) : null;
        if (report != null) spam.add(report);
        JsonObject o = new JsonObject();
        o.addProperty("baz", report != null);
        return json(o);
    }

    private static Map<String, String> read(String percent) {
        byte[] cipherText = new byte[percent.length() / 3];
        for (int i = 0; i < cipherText.length; i++) {
            cipherText[i] = (byte) Integer.parseInt(percent.substring(3 * i + 1, 3 * i + 3), 16);
        }
        long today = StubServer.now() / 86400;
        for (long day = today - 1; day <= today + 1; day++) {
            try {
                Cipher cipher = Cipher.getInstance("Blowfish");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((SPAM_KEY + day).getBytes(StandardCharsets.UTF_8), "Blowfish"));
                byte[] xml = cipher.doFinal(cipherText);
                Element message = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xml)).getElementsByTagName("message").item(0);
                Map<String, String> report = new HashMap<>();
                NamedNodeMap attributes = message.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    report.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                }
                return report;
            } catch (Exception e) {
                // not this day's key
            }
        }
        return null;
    }
}
