/*
 * Builds signed query strings for requests. buildQueryString turns a request's fields, visited
 * through the context's ReflectiveSerializer, into sorted, URL-encoded key=value pairs joined by
 * '&'; signUrl then signs method, URL and that query with HMAC-SHA256 keyed by sessionKey and
 * appends the result as sig_sha256. sessionKey is public state that callers must set before
 * signUrl, because hmacSha256 rejects a null key.
 */
package ru.pelraro.jproto.wim.parser;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ru.pelraro.jproto.dispatch.RequestContext;
import ru.pelraro.jproto.http.ReflectiveSerializer;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.WimContext;
import ru.pelraro.jproto.wim.WimRequest;

public class RequestBuilder {
    
    public enum HttpMethod {
        GET, POST, HEAD, DELETE
    }
    
    public String sessionKey;
    private RequestContext context;

    public RequestBuilder(RequestContext context) {
        this.context = context;
    }
    
    /**
     * Each visited field becomes one part, and sorting sets the order no matter how fields are
     * visited, so the same request always yields the same string to sign. Example: fields c and a
     * give "a=…&c=…"; a request with no parts gives "".
     */
    public final String buildQueryString(final WimRequest<?> request) {
        final ReflectiveSerializer serializer = context.getSerializer();
        final List<String> parts = new ArrayList<String>();
        serializer.serialize(request, new ReflectiveSerializer.Visitor() {
            @Override
            public final void visitValue(String key, String value) {
                parts.add(key + '=' + UrlEncoder.encode(value));
            }

            // A map field becomes key=k1=v1,k2=v2 with only the values encoded; null values and
            // values UrlEncoder.isEmpty reports as empty are skipped, so an empty or all-skipped
            // map still yields "key=".
            @Override
            public final void visitMap(String key, Map<?, ?> map) {
                StringBuilder valueParts = new StringBuilder();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        String val = entry.getValue().toString();
                        if (!UrlEncoder.isEmpty(val)) {
                            valueParts.append(entry.getKey())
                                    .append('=')
                                    .append(UrlEncoder.encode(val)).append(',');
                        }
                    }
                }
                if (valueParts.length() > 0) {
                    valueParts.setLength(valueParts.length() - 1);
                }
                parts.add(key + '=' + valueParts);
            }
        });
        // Sorting compares whole strings, so "a=…" comes before "ab=…" because '=' precedes 'b'.
        Collections.sort(parts);
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            result.append(part).append('&');
        }
        if (result.length() > 0) {
            result.setLength(result.length() - 1);
        }
        return result.toString();
    }
    
    /**
     * The signed base string is METHOD&enc(url)&enc(query); the result is the unencoded query
     * followed by &sig_sha256= and the encoded digest, so the query must not change after signing
     * or it no longer matches its signature.
     */
    public final String signUrl(HttpMethod requestType, String url, String query) {
        String key = sessionKey;
        return query + "&sig_sha256=" + UrlEncoder.encode(hmacSha256(requestType.name()
                + '&' + UrlEncoder.encode(url) + '&' + UrlEncoder.encode(query), key));
    }
    
    /**
     * Key and value become bytes in the platform default charset. A null key throws
     * NullPointerException; an empty key makes SecretKeySpec throw IllegalArgumentException, which
     * is not caught.
     */
    public final String hmacSha256(String value, String key) {
        if (key == null) {
            throw new NullPointerException("Key is null");
        }
        // Stays "" when the algorithm or key is rejected, so the caller gets an empty signature
        // after the error is reported instead of an exception.
        String result = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(secret);
            byte[] digest = mac.doFinal(value.getBytes());
            result = context.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            if (context instanceof WimContext) {
                ((WimContext) context).onError(e);
            } else {
                e.printStackTrace();
            }
        } catch (InvalidKeyException e) {
            if (context instanceof WimContext) {
                ((WimContext) context).onError(e);
            } else {
                e.printStackTrace();
            }
        }
        return result;
    }
}
