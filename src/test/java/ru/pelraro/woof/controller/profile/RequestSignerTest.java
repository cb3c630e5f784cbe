package ru.pelraro.woof.controller.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Requests to the files, badge, sticker and snippet services are signed: the query with a, k and
 * ts, sorted, and sig_sha256 = HMAC-SHA256 of "METHOD&base&params" under the session key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSignerTest {

    private static RequestSigner signer(final String token) {
        return new RequestSigner() {
            @Override
            public String getClientKey() {
                return "dev-key";
            }

            @Override
            public long getTimeOffset() {
                return -5;
            }

            @Override
            public String getSessionKey() {
                return "secret";
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    @Test
    public void withoutTokenTheUrlGoesUnsigned() {
        assertEquals("https://upload.example/files/init?size=1", signer(null).signGet("https://upload.example/files/init?size=1"));
    }

    @Test
    public void signsTheSortedQueryWithTokenKeyAndServerTime() throws Exception {
        long ts = System.currentTimeMillis() / 1000L - 5;
        String signed = signer("tok").signPost("https://upload.example/files/init?size=10&client=o");

        String prefix = "https://upload.example/files/init?a=tok&client=o&k=dev-key&size=10&ts=";
        assertTrue(signed, signed.startsWith(prefix));
        String params = signed.substring(signed.indexOf('?') + 1, signed.indexOf("&sig_sha256="));
        long signedTs = Long.parseLong(params.substring(params.lastIndexOf('=') + 1));
        assertTrue(Math.abs(signedTs - ts) <= 2);

        String text = "POST&" + URLEncoder.encode("https://upload.example/files/init", "UTF-8") + "&" + URLEncoder.encode(params, "UTF-8");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacSHA256"));
        String expected = Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
        String sig = java.net.URLDecoder.decode(signed.substring(signed.indexOf("&sig_sha256=") + 12), "UTF-8");
        assertEquals(expected, sig);
    }
}
