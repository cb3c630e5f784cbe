package ru.pelraro.jproto.wim.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.jproto.dispatch.Dispatcher;
import ru.pelraro.jproto.dispatch.Logger;
import ru.pelraro.jproto.dispatch.RequestContext;
import ru.pelraro.jproto.http.ReflectiveSerializer;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;

/** aim/startSession is signed with HMAC-SHA256 of METHOD&url&query under the session key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestBuilderTest {
  private final RequestContext context = new RequestContext() {
    @Override public Logger getLogger() { return null; }
    @Override public ExecutorService getIoExecutor() { return null; }
    @Override public ExecutorService getCallbackExecutor() { return null; }
    @Override public Dispatcher getDispatcher() { return null; }
    @Override public OkHttpClient getHttpClient() { return null; }
    @Override public ReflectiveSerializer getSerializer() { return new ReflectiveSerializer(); }
    @Override public String toHexString(byte[] key) { return Base64.encodeToString(key, Base64.NO_WRAP); }
  };

  @Test public void startSessionIsSignedOverItsSortedQuery() throws Exception {
    RequestBuilder builder = new RequestBuilder(context);
    builder.sessionKey = "secret key";
    String url = "https://api.chatservice.example/aim/startSession";
    String query = builder.buildQueryString(new StartSessionRequest("42", "tok en", "dev", "pns",
        Arrays.asList("buddylist", "imState"), Arrays.asList("aimId"), Capabilities.createDefault(), 1000));
    assertTrue(query, query.startsWith("a=tok%20en&"));
    assertTrue(query, query.contains("&events=buddylist%2CimState&") && query.contains("&ts=1000"));

    String signed = builder.signUrl(RequestBuilder.HttpMethod.POST, url, query);
    String prefix = query + "&sig_sha256=";
    assertTrue(signed.startsWith(prefix));
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec("secret key".getBytes("UTF-8"), "HmacSHA256"));
    byte[] expected = mac.doFinal(("POST&" + java.net.URLEncoder.encode(url, "UTF-8") + "&"
        + java.net.URLEncoder.encode(query, "UTF-8").replace("+", "%20")).getBytes("UTF-8"));
    assertEquals(Base64.encodeToString(expected, Base64.NO_WRAP),
        URLDecoder.decode(signed.substring(prefix.length()), "UTF-8"));
  }
}
