/*
 * Downloads thumbnails and previews for media items over HTTP, saves the image bytes through the
 * inherited store methods, and notifies `dataStore` of each item that changes. `loadThumbnail`
 * decides whether a small image is still needed, fetching snap metadata first for some media
 * types. `loadPreview` fetches a larger image sized for the screen density, then
 * `updateDimensions` reads it back to take a dominant color. Response headers are copied into the
 * item and saved through `dbStore` before the body is used. Every field is filled in by the
 * subclass's factory, and `deliver` is the single notification point that a subclass can redirect.
 */
package ru.pelraro.woof.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import life.o.R;

import okhttp3.Response;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.dao.Snap;
import ru.pelraro.woof.media2.ThumbnailCache;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.MenuItemFinder;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.media2.MediaStorage;

class ThumbnailLoaderBase extends ThumbnailSaver {

    /**
     * Dependencies assigned by the subclass's `getInstance`; they are null on a bare instance, so
     * none of the methods can run before injection.
     */
    Context context;
    HttpClientProvider httpClient;
    ThumbnailCache dbStore;
    ProfileLoader profileLoader;
    SnapAccessChecker snapDao;
    ImageLoader dataStore;
    MediaCache fileCache;

    String tinyUrlFormat;

    /**
     * Pending items always fetch the tiny image, and for types accepted by `isDeleted` they fetch
     * metadata first. Other items return early if they have no thumbnail or if either cached
     * quality already exists.
     */
    void loadThumbnail(MediaItem item) throws IOException {
        if (item.isPending()) {
            if (MediaContentType.isDeleted(item.media.type)) {
                // `fetchMetadata` delivers the item itself, so a successful tiny fetch afterwards
                // delivers it a second time.
                fetchMetadata(item);
            }
            loadTinyThumbnail(item);
            return;
        }
        if (!item.hasThumbnail()) {
            return;
        }
        if (storage.exists(item, ImageQuality.TINY_THUMBNAIL)) {
            return;
        }
        // A cached max thumbnail also satisfies the request, so a tiny image is never downloaded
        // after a large one.
        if (storage.exists(item, ImageQuality.MAX_THUMBNAIL)) {
            return;
        }
        if (MediaContentType.isDeleted(item.media.type)) {
            fetchMetadata(item);
        }
        loadTinyThumbnail(item);
    }

    void loadPreview(MediaItem item) throws IOException {
        if (!item.hasThumbnail()) {
            return;
        }
        if (storage.exists(item, ImageQuality.MAX_THUMBNAIL)) {
            return;
        }
        String id = item.getDownloadId();
        String format = context.getString(R.string.files_icq_preview);
        float density = context.getResources().getDisplayMetrics().density;
        // Pixel size by density: 4 and above gives 800, 2 up to below 4 gives 600, and anything
        // lower gives 194. For example, density 2.75 fails the first two tests, passes `>= 2` and
        // yields "600".
        String size = density >= 4
                ? "800"
                : (density >= 3 ? "600" : (density >= 2 ? "600" : "194"));
        // The resource format takes the size first and the download id second.
        final String url = String.format(format, size, id);
        final Response serverResponse = httpClient.fetch(url);
        try {
            switch (serverResponse.code()) {
                case 200:
                    // Headers are applied before the image is stored, so the mime type and URL are
                    // saved first. `updateDimensions` then reads the stored file back, and on a
                    // `ThumbnailLoader` this goes through its override.
                    applyResponseHeaders(item, serverResponse);
                    storeMaxThumbnail(item, serverResponse.body().byteStream());
                    updateDimensions(item);
                    deliver(item);
                    break;
                case 404:
                    break;
                // A 406 keeps the header metadata but stores no image and sends no delivery.
                case 406: // not acceptable
                    applyResponseHeaders(item, serverResponse);
                    break;
                default:
                    // Any other status becomes an `IOException`; the `finally` still closes the
                    // body before it propagates.
                    throw new IOException("Bad status code: " + serverResponse.code() + "; " + url);
            }
        } finally {
            serverResponse.body().close();
        }
    }

    /**
     * Fetches the tiny image at the URL built from `tinyUrlFormat` and the download id; status
     * handling differs from `loadPreview` only for 206 and 406.
     */
    private void loadTinyThumbnail(MediaItem item) throws IOException {
        final String url = String.format(Locale.US, tinyUrlFormat, item.getDownloadId());
        Logger.logMisc("ThumbnailDownloader.loadTinyThumbnailSync " + url);
        final Response serverResponse = httpClient.fetch(url);
        try {
            switch (serverResponse.code()) {
                case 200:
                    applyResponseHeaders(item, serverResponse);
                    storeTinyThumbnail(item, serverResponse.body().byteStream());
                    deliver(item);
                    break;
                // Both 206 and 406 save the header metadata and deliver the item without storing
                // any image bytes.
                case 206: // partial content
                    // drop through
                case 406: // not acceptable
                    applyResponseHeaders(item, serverResponse);
                    deliver(item);
                    break;
                case 404:
                    break;
                default:
                    throw new IOException("Bad status code: " + serverResponse.code() + "; " + url);
            }
        } finally {
            serverResponse.body().close();
        }
    }

    /**
     * Runs only when the item reports that a max thumbnail is needed. It decodes the stored max
     * thumbnail, takes the swatch that `findMaxItem` picks from its palette, and writes that color
     * only into `Snap` records. An `IOException` is reported rather than thrown, and the stream is
     * closed on every path.
     */
    void updateDimensions(MediaItem item) {
        if (!item.isMaxThumbnailNeeded()) {
            return;
        }
        FileInputStream thumbStream = null;
        try {
            thumbStream = fileCache.openStream(MediaStorage.buildKey(item, ImageQuality.MAX_THUMBNAIL, true), ImageQuality.MAX_THUMBNAIL);
            // A null stream means nothing is stored under the max key, so there is nothing to
            // decode.
            if (thumbStream == null) {
                return;
            }
            Bitmap thumbnail = BitmapFactory.decodeStream(thumbStream);
            Palette.Swatch bit = MenuItemFinder.findMaxItem(Palette.from(thumbnail).generate());
            if (bit == null) {
                return;
            }
            int mainColor = bit.getRgb();
            if (MediaContentType.isDeleted(item.media.type)) {
                // The cast relies on media of `isDeleted` types being `Snap` records; the snap is
                // saved through `snapDao` with the new color.
                Snap snapMediaRecord = (Snap) item.media;
                snapMediaRecord.mainColor = mainColor;
                snapDao.saveSnap(snapMediaRecord, true);
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
        } finally {
            IoUtils.closeQuietly(thumbStream);
        }
    }

    /**
     * Copies the original mime type and download link from the response headers into the item.
     * When a link is present it delivers at once, so a 200 response can deliver the same item
     * twice.
     */
    private void applyResponseHeaders(MediaItem item, Response serverResponse) {
        try {
            String mimeType = serverResponse.header("Original-Mime-Type");
            if (mimeType != null) {
                item.setMimeType(mimeType);
            }
            String fileSize = serverResponse.header("Original-File-Size");
            if (fileSize != null) {
                try {
                    Long.parseLong(fileSize);
                } catch (NumberFormatException e2) {
                    ErrorReporter.report(e2);
                }
            }
            String dlink = serverResponse.header("Original-Dlink");
            if (dlink != null) {
                item.setUrl(dlink);
                deliver(item);
            }
        } finally {
            // Runs in `finally`, so the item is saved even if one of the setters above throws.
            dbStore.save(item);
        }
    }

    /**
     * Fetches the snap file metadata and copies it into the item.
     */
    private void fetchMetadata(MediaItem item) throws IOException {
        // Sends a signed GET for the snap's file info. A 404 marks the item missing and still ends
        // in a delivery; any other non-200 status throws before anything is parsed.
        if (MediaContentType.isDeleted(item.media.type)) {
            String url = profileLoader.profileCache.sign("GET",
                    profileLoader.context.getString(R.string.snap_file_info_url, item.media.previewUrl));
            Response response = null;
            String json = null;
            boolean found = false;
            try {
                response = profileLoader.settings.fetch(url);
                if (response.code() != 200) {
                    if (response.code() != 404) {
                        throw new IOException("Metadata response is not OK: " + response.code() + ": " + response.message());
                    }
                    profileLoader.session.markMissing(item);
                } else {
                    // The body is read into a string inside `try`, so the response can be closed
                    // in `finally` before parsing.
                    json = response.body().string();
                    found = true;
                }
            } finally {
                if (response != null) {
                    ViewUtils.closeQuietly(response.body());
                }
            }
            if (found) {
                if (TextUtils.isEmpty(json)) {
                    throw new IOException("Metadata JSON is null or empty");
                }
                SnapFileInfo info = ProfileLoader.GSON.fromJson(json, SnapFileInfo.class);
                // The JSON carries its own status: 204 means the metadata is not ready yet, and
                // anything other than 200 counts as a failure.
                if (info.status == 204) {
                    throw new IOException("Metadata not ready");
                }
                if (info.status != 200) {
                    throw new IOException("Fail to download metadata");
                }
                // Only `MediaMessage` items receive dimensions, and `setSize` is given the height
                // first.
                if (item instanceof MediaMessage) ((MediaMessage) item).setSize(info.height, info.width);
                item.media.sizeBytes = ViewUtils.parseTime(info.created);
                item.media.lastModified = ViewUtils.parseTime(info.expires);
                // Only the first link is used; a null or empty array leaves the URL and mime type
                // as they were.
                if (info.links != null && info.links.length > 0) {
                    SnapFileInfo.Link link = info.links[0];
                    item.setUrl(link.dlink);
                    item.setMimeType(link.mime);
                }
            }
        }
        // Reached whether or not the type check passed and on a 404 as well, so every call that
        // does not throw delivers the item.
        deliver(item);
    }

    void deliver(MediaItem item) {
        // Every notification in this class passes through here, which is why a subclass override
        // can move all of them onto one thread.
        dataStore.notifyLoaded(item);
    }
}
