/*
 * Stand-in server, part 3: files (signed upload init, Content-Range chunks, complete; getinfo,
 * ranged download, previews, snap info), avatars, and the services served from stubs/data: masks
 * (list with ETag, ranged archives), badges, video filters, URL previews, the sticker stores and the
 * registration intro's clip;
 * photo filters computed per pixel. The video-filter stand-in can't restyle video: its
 * "processed" result is the uploaded clip.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import stubserver.StubServer.Account;
import stubserver.StubServer.Chat;
import stubserver.StubServer.Login;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.Snap;

import static stubserver.StubServer.bytes;
import static stubserver.StubServer.json;

final class Media {
    private static final Pattern FILE_LINK = Pattern.compile("/files/(?:get|dl)/([A-Za-z0-9-]+)");
    private final StubServer s;
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, Stored> files = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, Date> avatarTimes = new HashMap<>();
    private final Map<String, byte[]> videos = new HashMap<>();
    private final Map<String, String> jobs = new HashMap<>();   // video id -> style of the finished job

    Media(StubServer s) {
        this.s = s;
        System.setProperty("java.awt.headless", "true");
    }

    private static final class Upload {
        Account acc;
        String name, type;
        boolean snap;
        long duration;
        byte[] buf = new byte[0];
        int length;
    }

    private static final class Stored {
        String id, name, mime, dlink;
        byte[] bytes;
        long created = StubServer.now();
        Snap snap;
    }

    Reply route(Req r) throws Exception {
        String p = r.path;
        String[] seg = p.substring(1).split("/");
        if (p.equals("/files/init")) return init(r);
        if (p.startsWith("/files/upload/")) return chunk(r, uploads.get(seg[2]));
        if (p.startsWith("/files/complete/")) return complete(r, uploads.get(seg[2]));
        if (p.equals("/getinfo") || p.equals("/snapinfo")) return info(r, files.get(r.p("file_id")), p.equals("/snapinfo"));
        if (p.startsWith("/files/get/") || p.startsWith("/files/dl/")) return download(r, files.get(seg[2]));
        if (p.startsWith("/preview/max/") && seg.length == 4) return preview(files.get(seg[3]), Integer.parseInt(seg[2]));
        if (p.startsWith("/preview/tiny/")) return preview(files.get(seg[2]), 64);
        if (p.equals("/expressions/get")) return avatar(r.p("t"), "floorLargeBuddyIcon".equals(r.p("type")) ? 600 : 200);
        if (p.matches("/[^/]+/[^/]+/_mrimavatar(big|128)")) return avatar(seg[1] + "@" + seg[0], p.endsWith("big") ? 600 : 128);
        if (p.startsWith("/masks/list/app")) return masks(r);
        if (p.startsWith("/masks/files/")) return dataFile(r, "masks", seg[2]);
        if (p.equals("/badge/list")) return badges(r);
        if (p.startsWith("/badge/img/")) return dataFile(r, "badges", seg[2]);
        if (p.startsWith("/videofilter/")) return videoFilter(r, seg);
        if (p.startsWith("/vinci/")) return photoFilter(r, seg);
        if (p.equals("/preview/getPreview")) return snippet(r);
        if (p.startsWith("/pages/")) return dataFile(r, "pages", seg[1]);
        if (p.startsWith("/registration/")) return dataFile(r, "registration", seg[1]);  // the intro's clip
        if (p.equals("/leaderboard/rating")) return leaderboard(r);
        if (p.equals("/openstore/contentlist") || p.startsWith("/api/v2/")) return stickerStore(r, seg);
        if (p.startsWith("/store/stickers/") && seg.length == 5) return sticker(seg[2], seg[3], seg[4]);
        return null;
    }

    private static Reply status(int code, String text) {
        return new Reply(code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The leaderboard page of the app's web host: a GET signed with the session key (a browser sends no
     * Host of that name here), listing the accounts, each a link to its profile.
     */
    private Reply leaderboard(Req r) {
        Login login = s.signedBy(r, r.query, "https://app.example");
        if (login == null || Math.abs(r.l("ts", 0) - StubServer.now()) > 600) return status(403, "bad signature");
        StringBuilder page = new StringBuilder("<html><head><title>Rating</title></head><body><ol>");
        for (Account a : s.accounts.values()) {
            page.append("<li><a href=\"olife://people/").append(StubServer.enc(a.sn)).append("\">")
                    .append(a.name().replace("&", "&amp;").replace("<", "&lt;")).append("</a></li>");
        }
        return new Reply(200, "text/html; charset=utf-8", page.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- files ----

    private Reply init(Req r) {
        Account acc = s.signedAccount(r);
        if (acc == null) return status(403, "bad signature");
        if (r.p("filename") == null || r.l("size", -1) < 0) return status(400, "filename and size are required");
        Upload up = new Upload();
        up.acc = acc;
        up.name = r.p("filename");
        up.type = r.p("type");
        up.snap = r.flag("is_snap");
        up.duration = r.l("duration", 0);
        String id = s.newId(20);
        uploads.put(id, up);
        JsonObject data = new JsonObject(), o = new JsonObject();
        data.addProperty("host", r.host);
        data.addProperty("url", "/files/upload/" + id);
        data.addProperty("complete_url", "/files/complete/" + id);
        o.addProperty("status", 200);
        o.add("data", data);
        return json(o);
    }

    private Login owner(Req r, Upload up) {
        Login login = up == null ? null : s.signedBy(r, r.query);
        return login != null && login.acc == up.acc ? login : null;
    }

    /** One "Content-Range: bytes a-b/total" chunk; 206 until the declared total is reached. */
    private Reply chunk(Req r, Upload up) {
        if (owner(r, up) == null) return status(403, "bad signature");
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(r.header("Content-Range")));
        if (!m.matches()) return status(400, "Content-Range is required");
        int start = Integer.parseInt(m.group(1)), end = Integer.parseInt(m.group(2));
        if (end - start + 1 != r.body.length) return status(400, "Content-Range does not match the body");
        if (start > up.length) return status(410, "gap in the upload, send it again");
        if (end + 1 > up.buf.length) up.buf = Arrays.copyOf(up.buf, Math.max(end + 1, up.buf.length * 2));
        System.arraycopy(r.body, 0, up.buf, start, r.body.length);
        up.length = Math.max(up.length, end + 1);
        return end + 1 == Long.parseLong(m.group(3)) ? finish(r, up, up.length) : new Reply(206, null, null);
    }

    private Reply complete(Req r, Upload up) {
        if (owner(r, up) == null) return status(403, "bad signature");
        long size = r.l("size", -1);
        if (size < 0 || size > up.length) return status(400, "size does not match what was sent");
        return finish(r, up, (int) size);
    }

    private Reply finish(Req r, Upload up, int size) {
        uploads.values().remove(up);
        Stored f = new Stored();
        f.name = up.name;
        f.bytes = Arrays.copyOf(up.buf, size);
        f.mime = mime(f.name, f.bytes);
        // the app reads a file's kind from the first character of its id (LinkParser): a snap's id is its
        // ttl id, 33 characters led by 1 (photo) or 9 (video); then A round video, 4 gif, 0 photo, 8 video, - other.
        // Characters 1-4 of an image's id are its width and height, two base-62 digits each (ImageSizeCodec).
        boolean video = f.mime.startsWith("video/");
        String shape = f.mime.startsWith("image/") ? imageSize(f.bytes) : "";
        f.id = (up.snap ? (video ? "9" : "1") + shape + s.newId(32 - shape.length())
                : ("pts".equals(up.type) ? "A" : f.mime.equals("image/gif") ? "4" : f.mime.startsWith("image/") ? "0"
                : video ? "8" : "-") + shape + s.newId(15 - shape.length()));
        f.dlink = r.scheme + "://" + r.host + "/files/dl/" + f.id + "/" + StubServer.enc(f.name);
        files.put(f.id, f);
        JsonObject data = new JsonObject(), o = new JsonObject();
        if (up.snap) {
            f.snap = new Snap();
            f.snap.id = ++s.lastId;
            f.snap.time = StubServer.now();
            f.snap.duration = up.duration;
            f.snap.fileId = f.id;
            f.snap.mime = f.mime;
            f.snap.url = f.dlink;
            s.robusto.snapPosted(up.acc, f.snap);
            data.addProperty("snapId", f.snap.id);
            data.addProperty("ttl_id", f.id);
        }
        data.addProperty("fileid", f.id);
        data.addProperty("filesize", size);
        data.addProperty("filename", f.name);
        data.addProperty("mime", f.mime);
        data.addProperty("dlink", f.dlink);
        data.addProperty("static_url", "https://media-share.example/files/get/" + f.id);  // the public share link
        o.addProperty("status", 200);
        o.add("data", data);
        return json(o);
    }

    /** An image's width and height as two base-62 digits each (0-9 a-z A-Z), or "" when it can't be read. */
    private static String imageSize(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? "" : base62(image.getWidth()) + base62(image.getHeight());
        } catch (IOException e) {
            return "";
        }
    }

    private static String base62(int n) {
        String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        n = Math.min(n, 62 * 62 - 1);
        return "" + digits.charAt(n / 62) + digits.charAt(n % 62);
    }

    private static String mime(String name, byte[] bytes) {
        String type = URLConnection.guessContentTypeFromName(name);
        try {
            if (type == null) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        } catch (IOException ignored) {
        }
        return type == null ? "application/octet-stream" : type;
    }

    private Reply info(Req r, Stored f, boolean snapInfo) {
        if (snapInfo && s.signedAccount(r) == null) return status(403, "bad signature");
        if (f == null) return status(404, "no such file");
        JsonObject o = new JsonObject(), link = new JsonObject();
        link.addProperty("dlink", f.dlink);
        link.addProperty("filename", f.name);
        link.addProperty("mime", f.mime);
        link.addProperty("filesize", f.bytes.length);
        o.addProperty("status", 200);
        o.add(snapInfo ? "links" : "file_list", StubServer.toArray(java.util.Collections.singletonList(link)));
        if (snapInfo) {
            BufferedImage image = image(f.bytes);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            o.addProperty("width", image == null ? 0 : image.getWidth());
            o.addProperty("height", image == null ? 0 : image.getHeight());
            o.addProperty("created", iso.format(new Date(f.created * 1000)));
            o.addProperty("expires", iso.format(new Date((f.created + Robusto.SNAP_TTL) * 1000)));
        }
        return json(o);
    }

    private static Reply download(Req r, Stored f) {
        if (f == null) return status(404, "no such file");
        return bytes(r, f.mime, f.bytes).h("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
    }

    /** A preview at most size px wide or high; 406 with the file's headers when it is no image. */
    private static Reply preview(Stored f, int size) throws IOException {
        if (f == null) return status(404, "no such file");
        byte[] preview = scaled(f.bytes, size, "jpg");
        Reply reply = preview == null ? new Reply(406, null, null) : new Reply(200, "image/jpeg", preview);
        return reply.h("Original-Mime-Type", f.mime).h("Original-File-Size", String.valueOf(f.bytes.length)).h("Original-Dlink", f.dlink);
    }

    // ---- avatars ----

    /** Keeps an uploaded avatar, cropped to x, y, w, h when given; null when it is no image. */
    String storeAvatar(byte[] body, long x, long y, long w, long h) {
        BufferedImage image = image(body);
        if (image == null) return null;
        if (w > 0 && h > 0) {
            int cx = (int) Math.min(Math.max(x, 0), image.getWidth() - 1), cy = (int) Math.min(Math.max(y, 0), image.getHeight() - 1);
            image = image.getSubimage(cx, cy, (int) Math.min(w, image.getWidth() - cx), (int) Math.min(h, image.getHeight() - cy));
        }
        String id = s.newId(12);
        avatars.put(id, write(image, "jpg"));
        avatarTimes.put(id, new Date());
        return id;
    }

    private Reply avatar(String sn, int size) throws IOException {
        Account a = s.account(sn);
        Chat c = s.chats.get(sn);
        String id = a != null ? a.avatarId : c != null ? c.avatarId : null;
        byte[] avatar = avatars.get(id);
        if (avatar == null) return status(404, "no avatar");
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new Reply(200, "image/jpeg", scaled(avatar, size, "jpg")).h("Last-Modified", http.format(avatarTimes.get(id)));
    }

    // ---- images ----

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] write(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The image scaled down to fit max x max, in format (jpg or png); null when bytes are no image. */
    static byte[] scaled(byte[] bytes, int max, String format) {
        BufferedImage image = image(bytes);
        if (image == null) return null;
        double k = Math.min(1.0, max / (double) Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * k)), h = Math.max(1, (int) (image.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return write(out, format);
    }

    // ---- files from stubs/data ----

    private File[] list(String dir, String suffix) {
        File[] found = new File(s.data, dir).listFiles((d, name) -> name.endsWith(suffix));
        if (found == null) return new File[0];
        Arrays.sort(found);
        return found;
    }

    private Reply dataFile(Req r, String dir, String name) throws IOException {
        File f = new File(new File(s.data, dir), StubServer.dec(name));
        if (name.contains("..") || !f.isFile()) return status(404, "no such file");
        byte[] body = Files.readAllBytes(f.toPath());
        return bytes(r, mime(f.getName(), body), body);
    }

    private static String crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return Long.toHexString(crc.getValue());
    }

    private static String base(String name) {
        return name.substring(0, name.lastIndexOf('.'));
    }

    /** Mask list: model.zip is the engine model, every other zip a mask with a png of the same name. */
    private Reply masks(Req r) throws IOException {
        JsonObject o = new JsonObject();
        JsonArray masks = new JsonArray();
        o.addProperty("base_url", r.scheme + "://" + r.host + "/masks/files/");
        for (File zip : list("masks", ".zip")) {
            byte[] body = Files.readAllBytes(zip.toPath());
            JsonObject entry = new JsonObject();
            entry.addProperty("archive", zip.getName());
            entry.addProperty("etag", crc(body));
            entry.addProperty("crc32", crc(body));
            if (zip.getName().equals("model.zip")) {
                entry.addProperty("lastModified", zip.lastModified() / 1000);
                o.add("model", entry);
            } else {
                entry.addProperty("name", base(zip.getName()));
                entry.addProperty("image", base(zip.getName()) + ".png");
                masks.add(entry);
            }
        }
        o.add("masks", masks);
        byte[] body = o.toString().getBytes(StandardCharsets.UTF_8);
        String etag = crc(body);
        if (etag.equals(r.header("If-None-Match"))) return new Reply(304, null, null).h("Etag", etag);
        return new Reply(200, "application/json", body).h("Etag", etag);
    }

    /** Badges from badges/<category>-<id>.png; frames apart; geo badges only when a place is given. */
    private Reply badges(Req r) {
        if (s.signedAccount(r) == null) return status(403, "bad signature");
        JsonObject data = new JsonObject(), o = new JsonObject();
        JsonArray badges = new JsonArray(), frames = new JsonArray();
        for (File png : list("badges", ".png")) {
            String category = png.getName().substring(0, png.getName().indexOf('-'));
            if (category.equals("geo") && (r.p("lat") == null || r.p("long") == null)) continue;
            JsonObject badge = new JsonObject();
            badge.addProperty("id", base(png.getName()));
            badge.addProperty("img", png.getName());
            badge.add("categories", StubServer.toArray(java.util.Collections.singletonList(category)));
            (category.equals("frame") ? frames : badges).add(badge);
        }
        data.addProperty("base_url", r.scheme + "://" + r.host + "/badge/img/");
        data.add("badges", badges);
        data.add("frames", frames);
        o.addProperty("status", 200);
        o.add("data", data);
        return json(o);
    }

    // ---- video filters ----

    private Reply videoFilter(Req r, String[] seg) throws Exception {
        JsonObject o = new JsonObject(), result = new JsonObject();
        String call = seg[1], id = r.p("id");
        switch (call) {
            case "list":
                JsonArray styles = new JsonArray();
                for (File png : list("videofilter", ".png")) {
                    JsonObject style = new JsonObject();
                    style.addProperty("id", base(png.getName()));
                    style.addProperty("url", r.scheme + "://" + r.host + "/videofilter/style/" + png.getName());
                    styles.add(style);
                }
                o.add("icq_styles_all", styles);
                return json(o);
            case "style":
                return dataFile(r, "videofilter", seg[2]);
            case "upload":
                Map<String, byte[]> parts = multipart(r);
                byte[] video = parts.get("video"), salt = "<signature-salt>".getBytes(StandardCharsets.UTF_8);
                if (video == null || parts.get("signature") == null) return status(400, "video and signature are required");
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(video);
                StringBuilder hex = new StringBuilder();
                for (byte b : sha1.digest(salt)) hex.append(String.format("%02x", b));
                if (!hex.toString().equalsIgnoreCase(new String(parts.get("signature"), StandardCharsets.UTF_8).trim())) {
                    return status(403, "bad signature");
                }
                id = s.newId(16);
                videos.put(id, video);
                result.addProperty("id", id);
                break;
            case "process":
                if (!videos.containsKey(id) || !new File(new File(s.data, "videofilter"), r.p("style") + ".png").isFile()) {
                    return status(404, "no such video or style");
                }
                jobs.put(id, r.p("style"));
                result.addProperty("status", "finished");
                break;
            case "wait":
                result.addProperty("status", jobs.containsKey(id) ? "finished" : "failed");
                if (jobs.containsKey(id)) result.addProperty("url", "/result/" + id + "/" + jobs.get(id) + ".mp4");
                break;
            case "result":
                byte[] clip = seg.length == 4 && seg[3].equals(jobs.get(seg[2]) + ".mp4") ? videos.get(seg[2]) : null;
                return clip == null ? status(404, "no such result") : bytes(r, "video/mp4", clip);
            default:
                return null;
        }
        o.add("result", result);
        return json(o);
    }

    // ---- photo filters: mono, sepia and invert, computed per pixel ----

    private Reply photoFilter(Req r, String[] seg) throws IOException {
        String[] ids = {"mono", "sepia", "invert"};
        if (seg[1].equals("list")) {
            JsonArray filters = new JsonArray();
            for (String id : ids) {
                JsonObject filter = new JsonObject();
                filter.addProperty("id", id);
                filter.addProperty("url", r.scheme + "://" + r.host + "/vinci/preview/" + id + ".jpg");
                filters.add(filter);
            }
            JsonObject o = new JsonObject();
            o.add("filters", filters);
            return json(o);
        }
        boolean preview = seg[1].equals("preview") && seg.length == 3;
        Map<String, byte[]> parts = preview ? new HashMap<>() : multipart(r);
        String id = preview ? base(seg[2]) : parts.containsKey("filter") ? new String(parts.get("filter"), StandardCharsets.UTF_8) : "";
        byte[] photo = preview ? Files.readAllBytes(new File(s.data, "masks/bunny.png").toPath()) : parts.get("image");
        BufferedImage image = photo == null ? null : image(photo);
        if (!Arrays.asList(ids).contains(id) || !preview && !seg[1].equals("process")) return status(404, "no such filter");
        if (image == null) return status(400, "image is required");
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), red = rgb >> 16 & 255, green = rgb >> 8 & 255, blue = rgb & 255;
                int gray = (red * 299 + green * 587 + blue * 114) / 1000;
                out.setRGB(x, y, id.equals("invert") ? ~rgb & 0xffffff : id.equals("mono") ? gray * 0x010101
                        : Math.min(255, gray + 40) << 16 | Math.min(255, gray + 20) << 8 | gray * 9 / 10);
            }
        }
        return new Reply(200, "image/jpeg", write(out, "jpg"));
    }

    /** multipart/form-data parts by name. */
    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) continue;
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---- URL previews ----

    /**
     * multipart/mixed: a JSON part {status, doc} and, when images_cnt > 0, the preview image in
     * base64. Links to uploaded files preview that file; other links the page kept in
     * stubs/data/pages/<host>.html (title, description, og:image); anything else is not found.
     */
    private Reply snippet(Req r) throws IOException {
        if (s.signedAccount(r) == null) return status(403, "bad signature");
        String url = String.valueOf(r.p("url"));
        int max = (int) Math.max(r.l("w", 0), r.l("h", 0));
        JsonObject o = new JsonObject(), doc = new JsonObject(), image = new JsonObject();
        byte[] picture = null, original = null;
        Matcher link = FILE_LINK.matcher(url);
        Stored f = link.find() ? files.get(link.group(1)) : null;
        String host = "";
        try {
            host = URI.create(url).getHost();
        } catch (Exception ignored) {
        }
        File page = new File(new File(s.data, "pages"), host + ".html");
        if (f != null) {
            doc.addProperty("content_type", f.mime.startsWith("image/") ? "image" : f.mime.startsWith("video/") ? "video" : "file");
            doc.addProperty("title", f.name);
            original = f.bytes;
            image.addProperty("url", f.dlink);
            image.addProperty("filename", f.name);
        } else if (host != null && !host.isEmpty() && page.isFile()) {
            String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
            doc.addProperty("content_type", "article");
            doc.addProperty("title", find(html, "<title>([^<]*)</title>"));
            doc.addProperty("snippet", find(html, "<meta name=\"description\" content=\"([^\"]*)\""));
            String og = find(html, "<meta property=\"og:image\" content=\"([^\"]*)\"");
            File picFile = new File(page.getParentFile(), og);
            if (!og.isEmpty() && picFile.isFile()) original = Files.readAllBytes(picFile.toPath());
            image.addProperty("url", r.scheme + "://" + r.host + "/pages/" + og);
        }
        BufferedImage full = original == null ? null : image(original);
        if (full != null) {
            picture = scaled(original, max > 0 ? max : 600, "jpg");
            BufferedImage small = image(picture);
            image.addProperty("format", "jpeg");
            image.addProperty("origin_width", full.getWidth());
            image.addProperty("origin_height", full.getHeight());
            image.addProperty("orig_size", original.length);
            image.addProperty("preview_width", small.getWidth());
            image.addProperty("preview_height", small.getHeight());
            image.addProperty("preview_url", image.get("url").getAsString());
            doc.add("images", StubServer.toArray(java.util.Collections.singletonList(image)));
        }
        o.addProperty("status", doc.has("content_type") ? "ok" : "not_found");
        if (doc.has("content_type")) {
            doc.addProperty("url", url);
            doc.addProperty("fetch_ts", StubServer.now());
            o.add("doc", doc);
        }
        String boundary = s.newId(24);
        StringBuilder body = new StringBuilder();
        body.append("--").append(boundary).append("\r\nContent-Type: application/json\r\n\r\n").append(o).append("\r\n");
        if (picture != null && r.l("images_cnt", 0) > 0) {
            body.append("--").append(boundary).append("\r\nContent-Type: image/jpeg\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                    .append(Base64.getMimeEncoder().encodeToString(picture)).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        return new Reply(200, "multipart/mixed; boundary=\"" + boundary + "\"", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1).trim() : "";
    }

    // ---- stickers: stickers/<packId>-<name>/<stickerId>.png and icon.png ----

    private File[] packs() {
        File[] dirs = new File(s.data, "stickers").listFiles(f -> f.isDirectory() && f.getName().matches("\\d+-.+"));
        if (dirs == null) return new File[0];
        Arrays.sort(dirs);
        return dirs;
    }

    private File pack(String idOrName) {
        for (File dir : packs()) if (dir.getName().startsWith(idOrName + "-") || dir.getName().endsWith("-" + idOrName)) return dir;
        return null;
    }

    private JsonObject icons(String url) {
        JsonObject o = new JsonObject();
        for (String density : new String[]{"mdpi", "hdpi", "xhdpi", "xxhdpi"}) o.addProperty(density, url);
        return o;
    }

    private Reply stickerStore(Req r, String[] seg) throws IOException {
        String store = r.scheme + "://" + r.host + "/store";
        JsonObject o = new JsonObject();
        JsonArray sets = new JsonArray();
        boolean pipe = seg[0].equals("api");
        if (pipe && (r.header("ApiKey") == null || r.header("UserId") == null)) return status(401, "ApiKey and UserId are required");
        if (!pipe && s.signedAccount(r) == null) return status(403, "bad signature");
        for (File dir : packs()) {
            String id = dir.getName().substring(0, dir.getName().indexOf('-')), name = dir.getName().substring(id.length() + 1);
            if (pipe && seg.length == 4 && seg[2].equals("packs") && !seg[3].equals(name)) continue;
            JsonObject set = new JsonObject();
            JsonArray content = new JsonArray();
            for (File png : list("stickers/" + dir.getName(), ".png")) {
                if (!base(png.getName()).matches("\\d+")) continue;
                BufferedImage image = image(Files.readAllBytes(png.toPath()));
                JsonObject sticker = new JsonObject(), size = new JsonObject();
                String url = store + "/stickers/" + id + "/" + base(png.getName()) + "/large.png";
                sticker.addProperty(pipe ? "content_id" : "id", Integer.parseInt(base(png.getName())));
                size.addProperty("w", image.getWidth());
                size.addProperty("h", image.getHeight());
                if (pipe) sticker.add("image", icons(url));
                else sticker.add("size", size);
                content.add(sticker);
            }
            String icon = store + "/stickers/" + id + "/icon/large.png";
            set.addProperty(pipe ? "pack_id" : "id", Integer.parseInt(id));
            if (pipe) {
                set.addProperty("pack_name", name);
                set.addProperty("title", name);
                set.addProperty("updated_at", new SimpleDateFormat("yyyy-MM-dd").format(new Date(dir.lastModified())));
                set.add("main_icon", icons(icon));
                set.add("tab_icon", icons(icon));
                set.add("stickers", content);
            } else {
                set.addProperty("is_enabled", true);
                set.addProperty("icons", icon);
                set.add("content", content);
            }
            sets.add(set);
        }
        if (pipe && seg.length == 4 && seg[2].equals("packs")) {
            if (sets.size() == 0) return status(404, "no such pack");
            o.add("data", sets.get(0));
        } else if (pipe) {
            o.add("meta", new JsonObject());
            o.add("data", sets);
        } else {
            JsonObject stickers = new JsonObject();
            stickers.add("sets", sets);
            o.addProperty("status", 200);
            o.addProperty("base_url", store);
            o.addProperty("base_url_postfix", "stickers");
            o.add("stickers", stickers);
        }
        return json(o);
    }

    /** /store/stickers/<pack>/<id or icon>/<small|medium|large>[.png] */
    private Reply sticker(String packId, String id, String size) throws IOException {
        File dir = pack(packId), png = dir == null ? null : new File(dir, id + ".png");
        if (png == null || !png.isFile()) return status(404, "no such sticker");
        int max = size.startsWith("small") ? 64 : size.startsWith("medium") ? 128 : 256;
        return new Reply(200, "image/png", scaled(Files.readAllBytes(png.toPath()), max, "png"));
    }
}
