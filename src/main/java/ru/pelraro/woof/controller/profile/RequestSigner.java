/*
 * Signs request URLs for UrlSigner. The query is parsed, decoded and re-encoded, joined with
 * token, client key and timestamp parameters, and sorted; an HMAC-SHA256 over the method, base URL
 * and that string is then appended as sig_sha256. Subclasses supply the token, client key, session
 * key (the HMAC key) and a time offset in seconds. With no token the URL comes back unchanged.
 */
package ru.pelraro.woof.controller.profile;

import android.util.Base64;

import com.cyrevia.fileslib.NameValuePair;
import com.cyrevia.fileslib.UrlSigner;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ru.pelraro.jproto.http.UrlEncoder;

public abstract class RequestSigner implements UrlSigner {

    @Override
    public final String signGet(String url) {
        return sign("GET", url);
    }

    @Override
    public final String signPost(String url) {
        return sign("POST", url);
    }

    public final String sign(String method, String url) {
        String sig;
        if (getToken() != null) {
            String token = getToken();
            String aimsid = getClientKey();
            long hostTimeOffset = getTimeOffset();
            // Seconds with the host offset added; an offset of 30 turns a local 1000 into ts=1030.
            long timestamp = System.currentTimeMillis() / 1000L + hostTimeOffset;
            String secret = getSessionKey();
            if (token == null) throw new NullPointerException("token is null");

            URI uri = URI.create(url);
            // With no query this stays an empty immutable list, and nothing is ever added to it.
            List<NameValuePair> parameters = Collections.emptyList();
            String query = uri.getRawQuery();
            if(query != null && query.length() > 0) {
                parameters = new ArrayList<>();
                // A parameter without '=' gets a null value, and one with two '=' signs, such as
                // x=1=2, makes parse throw IllegalArgumentException.
                parse(parameters, new Scanner(query), "UTF-8");
            }

            String urlWithoutQuery = uri.getScheme() + "://" + uri.getHost();
            if (uri.getPort() != -1) {
                urlWithoutQuery += ":" + uri.getPort();
            }
            urlWithoutQuery += uri.getPath();

            // Query parameters plus token, client key and timestamp, sorted before signing
            List<String> normalizedParameters = new ArrayList<>(parameters.size() + 3);
            for (NameValuePair nvp : parameters) {
                // Names stay decoded while values are re-encoded, so a value always appears in one
                // encoded form whatever its form in the incoming URL.
                normalizedParameters.add(nvp.name + '=' + UrlEncoder.encode(nvp.value));
            }
            normalizedParameters.add("a=" + token);
            normalizedParameters.add("k=" + aimsid);
            normalizedParameters.add("ts=" + timestamp);
            // Sorting compares whole name=value strings; for example, x=1 with a=T, k=K and
            // ts=1030 gives a=T, k=K, ts=1030, x=1.
            Collections.sort(normalizedParameters);
            StringBuilder normalizedParametersString = new StringBuilder();
            for (String normalizedParam : normalizedParameters) {
                normalizedParametersString.append(normalizedParam).append('&');
            }
            // The three added entries mean the builder is never empty here, so a trailing '&' is
            // always there to drop.
            if (normalizedParametersString.length() > 0) {
                normalizedParametersString.setLength(normalizedParametersString.length() - 1);
            }

            String pair[] = new String[]{urlWithoutQuery, normalizedParametersString.toString()};
            // Each part is encoded on its own, so the '&' and '=' inside the parameter string
            // cannot be confused with the separators added here.
            String signature = method + '&' + UrlEncoder.encode(pair[0]) + '&' + UrlEncoder.encode(pair[1]);
            // Base64 output can hold '+', '/' and '=', so the signature is URL-encoded before
            // going into the query.
            sig = UrlEncoder.encode(hmacSha256(signature, secret));
            // The returned URL carries the sorted parameters, including a, k and ts, so the query
            // sent is exactly the one signed.
            return String.format("%s?%s&sig_sha256=%s", pair[0], pair[1], sig);
        }
        return url;
    }

    private static void parse(List<NameValuePair> parameters, Scanner scanner, String charset) {
        scanner.useDelimiter("&");
        while (scanner.hasNext()) {
            String nvp[] = scanner.next().split("=");
            if (nvp.length == 0 || nvp.length > 2) {
                throw new IllegalArgumentException("bad parameter");
            }
            final String name = decode(nvp[0], charset);
            String value = null;
            if (nvp.length == 2) {
                value = decode(nvp[1], charset);
            }
            parameters.add(new NameValuePair(name, value));
        }
    }

    private static String decode(String content, String charset) {
        try {
            // sign always passes UTF-8, so the ISO-8859-1 fallback applies only to a null charset.
            return URLDecoder.decode(content, charset != null ? charset : "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hmacSha256(String data, String key) {
        if (key == null) throw new NullPointerException("Key is null");
        String result;
        try {
            Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            // Both key and data are turned into bytes with the platform default charset.
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            mac.update(data.getBytes());
            // Flag 0 is Base64.DEFAULT; the 32-byte digest encodes to 44 Base64 characters.
            result = android.util.Base64.encodeToString(mac.doFinal(), 0);
        } catch (NoSuchAlgorithmException ex) {
            result = "";
        } catch (InvalidKeyException ex) {
            result = "";
        }
        return result;
    }

    /**
     * Sent as the k parameter.
     */
    public abstract String getClientKey();

    /**
     * Seconds added to the local clock to form ts.
     */
    public abstract long getTimeOffset();

    /**
     * Used as the HMAC key; a null value makes hmacSha256 throw NullPointerException.
     */
    public abstract String getSessionKey();

    /**
     * Sent as the a parameter; a null token turns signing off.
     */
    public abstract String getToken();
}
