/*
 * Fetches the basic sticker content list over HTTP on the calling thread. It builds a GET URL with
 * the requested size, signs it through the ProfileRequestSigner, runs it with the provider's
 * OkHttp client and reads the body only on HTTP 200. An IOException, including the one raised for
 * a non-200 code, is logged, and the callback then gets success false and null content; success is
 * true exactly when the body text is non-empty.
 */
package ru.pelraro.woof.stickers.basic;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.ProfileRequestSigner;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

public class BasicStickerContentLoader {

    HttpClientProvider networkClient;

    ProfileRequestSigner urlResolver;

    BasicStickerContentLoader() {
    }

    public void loadContent(String size, ContentLoadCallback callback) {
        // Stays null on failure, so the callback below reports success false.
        String content = null;
        try {
            final Request.Builder builder = new Request.Builder();
            // size is small, medium or large when the call comes from StickerManager.init.
            final String url = "https://store.example/openstore/contentlist?platform=android&client=oh-uh&size=" + size;
            final String baseUrl = urlResolver.signGet(url);
            final Request request = builder
                    .url(baseUrl)
                    .method("GET", null)
                    .build();
            final Response response = networkClient.client.newCall(request).execute();
            final ResponseBody body = response.body();
            try {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    content = body.string();
                } else {
                    // Thrown so the non-200 case goes through the same logging as other I/O errors
                    // in the catch below; the finally block still closes the body first.
                    throw new IOException("Bad response code: " + response.code());
                }
            } finally {
                IoUtils.closeQuietly(body);
            }
        } catch (IOException e) {
            Logger.logError(AppFeature.MISC, "Fail to load basic stickers content", e);
        }
        // Reached both after a successful read and after a logged IOException; an empty 200 body
        // is also reported as a failure.
        callback.onContentLoaded(!TextUtils.isEmpty(content), content);
    }
}
