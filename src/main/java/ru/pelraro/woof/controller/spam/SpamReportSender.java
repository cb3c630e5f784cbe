/*
 * Turns a SpamReport into a single XML element and encrypts it with Blowfish under a key that
 * changes daily. The ciphertext is percent-encoded and posted as an xml form field to reportUrl.
 * The JSON reply picks the callback: a true success flag calls onSuccess, and any other reply,
 * including malformed JSON, calls onCancelled. Security or I/O errors, including non-2xx status
 * codes, call onFailure. send blocks on the synchronous OkHttp call.
 */
package ru.pelraro.woof.controller.spam;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;

public class SpamReportSender {
  private static final String TAG = "[" + SpamReportSender.class.getSimpleName() + "] ";
  /**
   * 86400; dividing a seconds timestamp by it gives whole days since the epoch.
   */
  private static final long DAY_IN_SECONDS = TimeUnit.DAYS.toSeconds(1);
  ProtoClient clock;
  ProfileStore profileProvider;
  HttpClientProvider network;
  String reportUrl;
  private final Gson gson = new Gson();

  void send(SpamReport report, SendCallback callback) {
    // Clock milliseconds become seconds, the same unit SpamReportBuilder uses for createdAt.
    long timestamp = clock.getTimestamp() / 1000L;
    Charset charset = Charset.forName("UTF-8");
    // String fields pass through escapeXml so quotes or angle brackets in the text can't break the
    // element. The two times go in as plain numbers, and blocked becomes 1 or 0.
    String body = String.format("<head>" +
                    "<message type=\"0\" uin_spam=\"%s\" uin_from=\"%s\" groupchat_id=\"%s\" " +
                    "message_time=\"%s\" current_time=\"%s\" text=\"%s\" " +
                    "context=\"%s\" temporary=\"%s\" role_from=\"%s\"/" + ">" + "</head>",
            ViewUtils.escapeXml(report.senderSn), ViewUtils.escapeXml(report.senderName), ViewUtils.escapeXml(report.fileId),
                    report.createdAt, timestamp,
            ViewUtils.escapeXml(report.text), ViewUtils.escapeXml(report.reason),
                    (report.blocked ? "1" : "0"), ViewUtils.escapeXml(report.reportId));
    log(body);
    byte[] bytesBody = body.getBytes(charset);

    try {
      // the key changes every day: secret followed by the number of days since the epoch
      long timestampDays = timestamp / DAY_IN_SECONDS;
      String masterKey = "{SPAM-REPORT-KEY-PLACEHOLDER}";
      byte[] keyBytes = (masterKey + String.valueOf(timestampDays)).getBytes(charset);
      // With only the algorithm name, the JCE provider's default mode and padding are used.
      Cipher cipher = Cipher.getInstance("Blowfish");
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      byte[] cipherData = cipher.doFinal(bytesBody);
      // Percent-encoding lets the binary ciphertext travel inside the form value.
      String token = UrlEncoder.toPercentString(cipherData);
      String response = post(reportUrl, "xml=" + token);
      if (parseResponse(response)) {
        callback.onSuccess(report);
      } else {
        callback.onCancelled(report);
      }
    } catch (GeneralSecurityException | IOException exception) {
      Logger.logException(exception, "Fail to perform post request");
      callback.onFailure(report);
    }
  }

  /**
   * The body is read before the status check, so the reply is logged even for error codes. Any
   * non-2xx status becomes an IOException, which send turns into onFailure.
   */
  private String post(String url, String content) throws IOException {
    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), content);
    Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
    Response response = null;
    try {
      response = network.client.newCall(request).execute();
      String responseBody = response.body().string();
      log("response: {}", responseBody);
      if (!response.isSuccessful()) {
        throw new IOException("Unexpected response code " + response.code());
      }
      return responseBody;
    } finally {
      ViewUtils.closeQuietly(response);
    }
  }

  /**
   * Gson returns null for an empty reply, which gives false. Malformed JSON is logged and also
   * gives false, which send treats as cancelled, so the queue drops the report instead of retrying
   * it.
   */
  private boolean parseResponse(String response) {
    try {
      ServerResponse serverResponse = gson.fromJson(response, ServerResponse.class);
      return serverResponse != null && serverResponse.success;
    } catch (JsonSyntaxException exception) {
      Logger.logException(exception, "Fail to parse json");
      return false;
    }
  }

  private static void log(String text, Object... args) {
    Logger.i(TAG + text, args);
  }

  private static class ServerResponse {
    /**
     * The flag is read from the JSON key named in SerializedName; a missing key leaves it false.
     */
    @SerializedName("baz")
    boolean success;
  }

  /**
   * Exactly one method is called per send: onSuccess or onCancelled after a reply, onFailure after
   * an exception.
   */
  public interface SendCallback {
     void onSuccess(SpamReport report);
     void onFailure(SpamReport report);
     void onCancelled(SpamReport report);
  }
}
