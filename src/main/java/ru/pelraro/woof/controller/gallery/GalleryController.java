/*
 * Builds the gallery list from the device media store. It queries images and then videos, turns
 * each usable row into a GalleryItem, sorts the items newest first and hands the list to the list
 * base class through publish. onAttached sets up three triggers: media-store change notifications,
 * the loader's start, finish and failure callbacks, and a permission grant. Each of them ends in
 * update(), either directly or through loader.scheduleLoad. onDetached removes the observer and
 * the permission subscription, so attach and detach must be called in pairs. Subclasses change the
 * behaviour by overriding skipVideos, update or publish.
 */
package ru.pelraro.woof.controller.gallery;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Comparator;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.util.MimeTypes;
import ru.pelraro.woof.ContentLoader;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class GalleryController extends BaseListScreen<GalleryItem> {

    /**
     * Columns read for each image row. DATA is the string whose MIME type decides the item kind,
     * and DATE_ADDED drives the sort order.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    /**
     * The same columns as for images plus DURATION, which both drops zero-length rows and supplies
     * the item's duration text.
     */
    private static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    /**
     * These are not set in this class; the singleton subclasses assign context, loader and
     * permissionManager in createInstance before onAttached can use them.
     */
    Context context;

    ContentLoader<GalleryItem> loader;
    PermissionManager permissionManager;

    private Subscription permissionSubscription;

    /**
     * One observer is registered for both the image and the video collections, so a change in
     * either schedules a load. Its Handler on the main looper makes onChange arrive on the main
     * thread.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes notified with the self-change flag are delivered here
            // as well.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Passes a delay of 200 where the other calls pass 0; how the delay is applied is up
            // to the loader.
            loader.scheduleLoad(200);
        }
    };

    @Override
    protected final void onAttached() {
        super.onAttached();
        // With notifyForDescendants true, changes reported on the collection URI, its ancestors,
        // or a single item URI below it all arrive.
        context
                .getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        context
                .getContentResolver()
                .registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

        // Every loader phase rebuilds the list from the media store. The items come from update's
        // own queries, not from the loader.
        loader.addListener(new ContentLoader.ContentLoaderListener<GalleryItem>() {
            @Override
            public void onLoadStarted() {
                update();
            }

            @Override
            public void onLoadFinished() {
                update();
            }

            @Override
            public void onLoadFailed() {
                update();
            }
        });

        // Requests a load at once, so the list fills on attach without waiting for a change
        // notification.
        loader.scheduleLoad(0);

        // Request code 1001 ties this listener to the permission request that uses that code. A
        // grant schedules a fresh load, because update() does nothing while the permission is
        // missing.
        permissionSubscription = permissionManager.subscribe(1001, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                loader.scheduleLoad(0);
            }

            @Override
            public void onDenied() {
                Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected final void onDetached() {
        super.onDetached();
        // One unregister call removes the observer from both URIs it was registered for.
        context.getContentResolver().unregisterContentObserver(contentObserver);
        permissionSubscription.unregister();
        // The loader is destroyed after the observer is removed, so no later media change calls
        // scheduleLoad on a destroyed loader.
        loader.destroy();
    }

    /**
     * Runs both media queries on the calling thread and replaces the whole list with the result.
     * Without WRITE_EXTERNAL_STORAGE it returns before publishing, which leaves the previous list
     * in place.
     */
    void update() {
        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        // A new result on each call means media that was removed drops out of the list.
        final LoadResult<GalleryItem> loads = new LoadResult<>();

        final Cursor imagesCursor = context
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");

        // A null image cursor also skips the video query, so an empty list is published.
        if (imagesCursor != null) {
            try {
                final int dataColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final int idColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media._ID);
                final int dateColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                final int widthColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                final int heightColumn = imagesCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

                // moveToFirst returns false on an empty cursor, so zero rows add nothing.
                if (imagesCursor.moveToFirst()) {
                    do {
                        final String data = imagesCursor.getString(dataColumn);
                        if (TextUtils.isEmpty(data)) {
                            // A continue inside a do-while jumps to the moveToNext condition, so a
                            // row with no DATA is skipped without ending the loop.
                            continue;
                        }

                        final long id = imagesCursor.getLong(idColumn);
                        final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        // A null DATE_ADDED, WIDTH or HEIGHT becomes 0. An item dated 0 sorts
                        // after every item with a positive date.
                        final long date = imagesCursor.isNull(dateColumn) ? 0 : imagesCursor.getLong(dateColumn);
                        final int width = imagesCursor.isNull(widthColumn) ? 0 : imagesCursor.getInt(widthColumn);
                        final int height = imagesCursor.isNull(heightColumn) ? 0 : imagesCursor.getInt(heightColumn);

                        GalleryItem.GalleryItemType type = null;

                        // The kind comes from the DATA string's MIME type. Gif is tested first, so
                        // a type that passes both isGif and isImage is classed as Gif.
                        String mimeType = MimeTypes.getMimeType(data);
                        if (mimeType != null) {
                            if (MimeTypes.isGif(mimeType)) {
                                type = GalleryItem.GalleryItemType.Gif;
                            } else if (MimeTypes.isImage(mimeType)) {
                                type = GalleryItem.GalleryItemType.Image;
                            } else if (MimeTypes.isVideo(mimeType)) {
                                type = GalleryItem.GalleryItemType.Video;
                            }
                        }

                        // Rows whose MIME type is unknown, or matches none of the three checks,
                        // are dropped.
                        if (type != null) {
                            // Image rows carry empty duration text and a duration of 0.
                            loads.add(new GalleryItem(id, uri, date, type, width, height, "", 0));
                        }
                    } while (imagesCursor.moveToNext());
                }

            } finally {
                imagesCursor.close();
            }

            // The video query runs even when skipVideos() is true; in that case its cursor is
            // closed without being read.
            final Cursor videosCursor = context
                    .getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null,
                            MediaStore.Video.Media.DATE_ADDED + " DESC");

            if (videosCursor != null && !skipVideos()) {
                try {
                    final int dataColumn = videosCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    final int idColumn = videosCursor.getColumnIndex(MediaStore.Video.Media._ID);
                    final int dateColumn = videosCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                    final int durationColumn = videosCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                    final int widthColumn = videosCursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                    final int heightColumn = videosCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);

                    if (videosCursor.moveToFirst()) {
                        do {
                            final String data = videosCursor.getString(dataColumn);
                            if (TextUtils.isEmpty(data)) {
                                continue;
                            }

                            final long id = videosCursor.getLong(idColumn);

                            // Rows with a duration of 0 are dropped.
                            final long duration = videosCursor.getLong(durationColumn);
                            final String durationString = ViewUtils.formatDuration(duration);
                            if (duration == 0) {
                                continue;
                            }

                            final int width = videosCursor.isNull(widthColumn) ? 0 : videosCursor.getInt(widthColumn);
                            final int height = videosCursor.isNull(heightColumn) ? 0 : videosCursor.getInt(heightColumn);

                            final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            final long date = videosCursor.isNull(dateColumn) ? 0 : videosCursor.getLong(dateColumn);
                            // Every row kept from the video query becomes a Video item, with no
                            // MIME check.
                            loads.add(new GalleryItem(id, uri, date, GalleryItem.GalleryItemType.Video, width, height, durationString, duration));
                        } while (videosCursor.moveToNext());
                    }

                } finally {
                    videosCursor.close();
                }
            } else if (videosCursor != null) {
                // This is the path taken when skipVideos() is true; the cursor is closed without
                // being read.
                videosCursor.close();
            }
        }

        // Merges the two query results into one ordering by DATE_ADDED. For example, an image
        // dated 300 and a video dated 500 put the video first. Equal dates compare as 0.
        loads.sort(new Comparator<GalleryItem>() {
            @Override
            public int compare(GalleryItem lhs, GalleryItem rhs) {
                // newest first
                return (lhs.dateAdded < rhs.dateAdded ) ? 1 : ( lhs.dateAdded == rhs.dateAdded ) ? 0 : -1 ;
            }
        });

        publish(loads);
    }

    /**
     * Hook for subclasses: returning true leaves every video-query row out of the result.
     */
    protected boolean skipVideos() {
        return false;
    }

    /**
     * Hands the finished list to the base class. The singleton subclasses override this to post it
     * to the main thread first.
     */
    void publish(LoadResult<GalleryItem> loads) {
        setAll(loads);
    }
}
