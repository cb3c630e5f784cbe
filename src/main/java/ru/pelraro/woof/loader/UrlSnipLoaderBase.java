/*
 * Fetches link previews for chat photo messages from a snippet service. It sends a signed GET
 * whose size parameters depend on how much is already cached, then reads the multipart/mixed reply
 * part by part. A JSON part replaces the message's snippet data, which is persisted when it
 * differs; an image part is base64-decoded and stored as the tiny or max thumbnail. Listeners are
 * notified through `dataStore` after each JSON part and once more when the whole response is read.
 */
package ru.pelraro.woof.loader;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cyrevia.multipart.HeaderReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import life.o.R;

import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.profile.ProfileRequestSigner;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;

class UrlSnipLoaderBase extends ThumbnailSaver {

    private static final Gson gson = new Gson();
    ProfileRequestSigner profileProvider;
    HttpClientProvider httpClient;
    Context context;
    DaoManager chatHandler;
    ImageLoader dataStore;

    /**
     * Request presets: `INFO` asks for no image and 0 px, `TINY` for a fixed 32 px, and `MAX` for
     * the `snippet_max_size` dimension; the same value is sent as both height and width.
     */
    private enum SnipSize {
        INFO {
            @Override
            public int getSizePx(Context context) {
                return 0;
            }
        },
        TINY {
            @Override
            public int getSizePx(Context context) {
                return 32;
            }
        },
        MAX {
            @Override
            public int getSizePx(Context context) {
                return context.getResources().getDimensionPixelSize(R.dimen.snippet_max_size);
            }
        };

        public abstract int getSizePx(Context context);
    }

    public void loadTinySnip(ChatPhotoMessage message) throws IOException {
        // If either thumbnail is already cached, the request switches to `INFO`, which still
        // refreshes the JSON snippet but skips the image.
        boolean needTinyIcon = !storage.exists(message, ImageQuality.TINY_THUMBNAIL)
                && !storage.exists(message, ImageQuality.MAX_THUMBNAIL);
        if (needTinyIcon) {
            fetchUrlSnip(message, SnipSize.TINY);
        } else {
            fetchUrlSnip(message, SnipSize.INFO);
        }
    }

    /**
     * Requests the large image only for messages with a thumbnail and no cached max image.
     */
    public void loadMaxSnip(ChatPhotoMessage message) throws IOException {
        if (!message.hasThumbnail()) {
            return;
        }
        if (storage.exists(message, ImageQuality.MAX_THUMBNAIL)) {
            return;
        }
        fetchUrlSnip(message, SnipSize.MAX);
    }

    private void fetchUrlSnip(final ChatPhotoMessage message, final SnipSize size) throws IOException {
        // Invalid messages return without calling `reportMetaUnavailable`.
        if (message.isInvalid()) {
            Logger.logMisc("Invalid message {}", message);
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("https://snippets.example/preview/getPreview?");
        builder.append("images_cnt=");
        // One image for `TINY` or `MAX`, none for `INFO`; for example, `TINY` yields
        // "images_cnt=1" and later "&h=32&w=32".
        int images = size == SnipSize.INFO ? 0 : 1;
        builder.append(images);
        builder.append("&favicon=0&format=mp&skip_json=0");
        builder.append("&h=");
        builder.append(size.getSizePx(context));
        builder.append("&w=");
        builder.append(size.getSizePx(context));
        builder.append("&url=");
        // The page URL is percent-encoded so it stays a single query value.
        builder.append(android.net.Uri.encode(message.media.url));
        String url = builder.toString();
        Logger.logMisc("snip: " + message.media.url + "; " + url);

        url = profileProvider.signGet(url);
        final Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("X-ICQ-CHAT", message.getContact().getKey())
                .addHeader("X-ICQ-SENDER", message.getSenderContact().getKey())
                .build();
        // Runs the call synchronously on the current thread.
        final Response serverResponse = httpClient.client.newCall(request).execute();
        try {
            Logger.logMisc("snipResponse: " + serverResponse);
            // Returns inside `try` skip `reportMetaUnavailable` at the end, while `finally` still
            // closes the body.
            if (serverResponse.code() != 200) {
                return;
            }
            String contentType = serverResponse.header("Content-Type");
            if (!contentType.startsWith("multipart/mixed;")) {
                return;
            }
            // Takes the text after `boundary="` up to the last character, which it treats as the
            // closing quote. For example, `multipart/mixed; boundary="xyz"` gives `xyz`.
            String boundary = contentType.substring(contentType.indexOf("boundary=\"") + "boundary=\"".length(), contentType.length() - 1);
            // The callback runs once for each part, receiving that part's headers and data stream.
            HeaderReader.parse(serverResponse.body().byteStream(), boundary, new HeaderReader.Callback() {
                @Override
                public void handle(Map<String, String> headers, InputStream data) throws IOException {

                    final String contentType = headers.get("Content-Type");
                    if (TextUtils.isEmpty(contentType)) {
                        return;
                    }
                    if (contentType.startsWith("application/json")) {
                        UrlSnipResponse result = null;
                        final InputStreamReader jsonReader = new InputStreamReader(data);
                        JsonElement element = JsonParser.parseReader(jsonReader);
                        result = gson.fromJson(element, UrlSnipResponse.class);
                        Logger.logMisc("UrlSnipMessage JSON: {}", element);

                        // A snippet that has a preview but no content type gets "article" as its
                        // default.
                        if (result.hasPreview() && result.getContentType() == null) {
                            result.doc.contentType = "article";
                        }
                        boolean snipChanged = false;
                        // Only a changed snippet replaces `urlSnipResponse`, rewrites the
                        // serialized `attachmentUrl` and triggers a save below.
                        if (result != null && !result.equals(message.urlSnipResponse)) {
                            message.urlSnipResponse = result;
                            message.media.attachmentUrl = ChatPhotoMessage.gson.toJson(message.urlSnipResponse);
                            snipChanged = true;
                        }
                        // No preview marks the metadata unavailable for this message.
                        if (!result.hasPreview()) {
                            message.reportMetaUnavailable();
                            data.close();
                        }
                        dataStore.notifyLoaded(message);
                        if (snipChanged) {
                            saveMessage(message);
                        }
                    } else if (size != SnipSize.INFO && contentType.startsWith("image/")) {
                        // Image parts arrive base64-encoded and are decoded while they are stored.
                        final java.io.InputStream dataStream = new android.util.Base64InputStream(data, android.util.Base64.DEFAULT);
                        if (size == SnipSize.TINY) {
                            storeTinyThumbnail(message, dataStream);
                        } else if (size == SnipSize.MAX) {
                            storeMaxThumbnail(message, dataStream);
                        }
                        Logger.logMisc("UrlSnipMessage image parsed");
                        data.close();
                    }
                }
            });
            // its picture is stored too: the rows showing the message load it and choose their view again
            dataStore.notifyLoaded(message);
            dataStore.notifyTargets(message);
            return;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            ErrorReporter.report(e);
        } finally {
            if (serverResponse != null) {
                serverResponse.body().close();
            }
        }
        // Reached only after a non-IOException throwable, because every path inside `try` either
        // returns or rethrows.
        message.reportMetaUnavailable();
    }

    /**
     * Writes the message's media record through the message DAO; the subclass decides which thread
     * runs it.
     */
    void saveMessage(final ChatPhotoMessage message) {
        chatHandler.getMessageDataDao().update(message.media);
    }
}
