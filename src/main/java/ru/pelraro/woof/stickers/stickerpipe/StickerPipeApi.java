/*
 * Fetches the sticker shop list over HTTP with OkHttp, then requests each listed pack with a POST
 * and passes each parsed pack to the listener. onStart always comes first and onFinished last.
 * onFinished gets true only if the list and every pack load with status 200 and parse. The first
 * failure stops the remaining packs. Bad status codes and JSON parse errors are sent to
 * ErrorReporter, while other I/O errors are logged.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipePackAnswer;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipePackDto;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipeShopAnswer;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;

public class StickerPipeApi {

    Context context;

    /**
     * Callbacks run on the thread that calls loadStickers, in the order onStart, zero or more
     * onPackLoaded, then onFinished.
     */
    interface StickerPipeListener {
        void onStart();
        void onPackLoaded(StickerPipePackDto packDto);
        void onFinished(boolean success);
    }

    public HttpClientProvider apiComponent;

    private final Gson gson = new GsonBuilder().create();

    StickerPipeApi() {}

    void loadStickers(final String userId, final StickerPipeListener listener) {
        listener.onStart();
        boolean success = false;

        HttpUrl httpUrl = HttpUrl.parse("https://stickerpipe.o.life/api/v2/shop/stamps/new");
        // The country query parameter is added only when a country code is available; otherwise
        // the URL is sent unchanged.
        String country = ViewUtils.getCountryCode();
        if (!TextUtils.isEmpty(country)) {
            httpUrl = httpUrl.newBuilder().addQueryParameter("country", country).build();
        }
        Request.Builder requestBuilder = new Request.Builder().url(httpUrl).method("GET", null);
        addHeaders(requestBuilder, userId);
        // Sends the device language code, for example "en", on the shop request only; the pack
        // requests don't carry this header.
        requestBuilder.header("Localization", Locale.getDefault().getLanguage());
        Request request = requestBuilder.build();
        Call call = apiComponent.client.newCall(request);
        try {
            // execute is synchronous, so this method blocks its thread for the list request and
            // each pack request.
            Response response = call.execute();
            ResponseBody body = response.body();

            try {
                // Any status other than 200 counts as a failure, including other 2xx codes.
                if (response.code() != 200) {
                    throw new BadResponseException(httpUrl.toString(), response.code());
                }
                StickerPipeShopAnswer shopAnswer = gson.fromJson(body.charStream(), StickerPipeShopAnswer.class);
                // Packs are fetched one after another. If one fails, packs already delivered stay
                // with the listener, and the rest are never requested.
                for (final StickerPipePackDto packDto : shopAnswer.data) {
                    final String url = "https://stickerpipe.o.life/api/v2/packs/" + packDto.name;
                    MediaType mediaType = MediaType.parse("text/*");
                    requestBuilder = new Request.Builder().url(url).method("POST", RequestBody.create(mediaType, packDto.name));
                    addHeaders(requestBuilder, userId);
                    request = requestBuilder.build();
                    call = apiComponent.client.newCall(request);

                    response = call.execute();
                    ResponseBody packBody = response.body();
                    try {
                        if (response.code() != 200) {
                            throw new BadResponseException(url, response.code());
                        }
                        StickerPipePackAnswer packAnswer = gson.fromJson(packBody.charStream(), StickerPipePackAnswer.class);
                        listener.onPackLoaded(packAnswer.data);
                    } finally {
                        // Each pack body is closed even when the status check or parsing throws.
                        ViewUtils.closeQuietly(packBody);
                    }
                }
            } finally {
                ViewUtils.closeQuietly(body);
            }
            // Reached only when the list and every pack request finished without an exception.
            success = true;
        } catch (BadResponseException | JsonParseException e) {
            ErrorReporter.report(e);
        } catch (IOException e) {
            Logger.logError(AppFeature.STICKER_PIPE, "Error in loading json", e);
        }

        // Runs after either catch, so after any caught failure the listener gets false.
        listener.onFinished(success);
    }

    /**
     * header replaces any earlier value of the same name, so each request carries exactly one
     * ApiKey, Platform and UserId.
     */
    private static void addHeaders(Request.Builder builder, String userId) {
        builder.header("ApiKey", "YOUR_STICKERPIPE_API_KEY")
                .header("Platform", "Android")
                .header("UserId", userId);
    }

    /**
     * As an IOException subclass it can be thrown from inside the try, yet the earlier catch still
     * tells it apart from plain I/O errors.
     */
    private static class BadResponseException extends IOException {

        BadResponseException(String url, int code) {
            super("response code " + code + " for url '" + url + "'");
        }
    }
}
