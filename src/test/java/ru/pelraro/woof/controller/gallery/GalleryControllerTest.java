package ru.pelraro.woof.controller.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device gallery lists the MediaStore's images, GIFs and videos, newest first; rows
 * without a file, of an unknown type or (videos) of no length are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryControllerTest {

    /** The MediaStore of a phone with a few pictures and videos. */
    public static final class Media extends ContentProvider {
        /** A photo taken after the gallery was first listed. */
        static volatile boolean photoTaken;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            for (Object[] row : videos
                    ? new Object[][] {{"/sdcard/v.mp4", 4L, 200L, 65000L}, {"/sdcard/empty.mp4", 5L, 250L, 0L}}
                    : new Object[][] {{"/sdcard/a.jpg", 1L, 100L, null}, {"/sdcard/b.gif", 2L, 300L, null},
                            {"", 3L, 400L, null}, {"/sdcard/notes.xyz1", 6L, 500L, null},
                            photoTaken ? new Object[] {"/sdcard/c.jpg", 7L, 600L, null} : new Object[] {"", 8L, 50L, null}}) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.MediaColumns.DATA: builder.add(row[0]); break;
                        case MediaStore.MediaColumns._ID: builder.add(row[1]); break;
                        case MediaStore.MediaColumns.DATE_ADDED: builder.add(row[2]); break;
                        case MediaStore.Video.VideoColumns.DURATION: builder.add(row[3]); break;
                        default: builder.add(640);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsImagesGifsAndVideosNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Media.class).create(info);

        SingletonGalleryDataSource gallery = SingletonGalleryDataSource.getInstance(app);
        gallery.update();
        for (int i = 0; i < 100 && gallery.getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(3, gallery.getItemCount());
        assertEquals(GalleryItem.GalleryItemType.Gif, gallery.getItem(0).type);
        assertEquals(GalleryItem.GalleryItemType.Video, gallery.getItem(1).type);
        assertEquals(GalleryItem.GalleryItemType.Image, gallery.getItem(2).type);
        assertEquals(new GalleryItem(4, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4), 200,
                GalleryItem.GalleryItemType.Video, 640, 640, "01:05", 65000), gallery.getItem(1));
    }

    @Test
    public void aPhotoTakenWhileTheGalleryIsShownIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Media.class).create(info);
        Media.photoTaken = false;
        ru.pelraro.woof.chat.controls.GalleryPanelTest.forgetGallery();

        // the chat's gallery panel is open
        SingletonGalleryDataSource gallery = SingletonGalleryDataSource.getInstance(app);
        gallery.attach();
        try {
            waitForItems(gallery, 3);
            assertEquals(3, gallery.getItemCount());

            // the camera app stores a photo; the media store reports it on the photo's own address
            Media.photoTaken = true;
            Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
            app.getContentResolver().notifyChange(photo, null);
            waitForItems(gallery, 4);

            assertEquals(4, gallery.getItemCount());
            assertEquals(photo, gallery.getItem(0).uri);
        } finally {
            gallery.detach();
            Media.photoTaken = false;
            ru.pelraro.woof.chat.controls.GalleryPanelTest.forgetGallery();
        }
    }

    private static void waitForItems(SingletonGalleryDataSource gallery, int count) throws InterruptedException {
        // a change is reloaded after a short pause
        for (int i = 0; i < 100 && gallery.getItemCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
