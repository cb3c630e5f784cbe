package ru.pelraro.woof.editor.filters.artisto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.woof.chat.ServerSession.waitFor;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.editor.VideoFileUtils;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;

/** Job 25: a video style listed by the server is applied to a clip and the result lands in the video cache. */
@RunWith(RobolectricTestRunner.class)
public class ArtistoFilterLoaderTest {

    @Test
    public void styleFromTheListIsAppliedAndCached() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ArtistoFilterList styles = InjectedArtistoStyleLoader.getInstance(app);
            styles.reload();
            assertTrue(waitFor(() -> !styles.getFilters().isEmpty()));
            Filter style = styles.getFilters().get(0);

            byte[] clip = "the smallest clip".getBytes("UTF-8");
            File source = new File(app.getCacheDir(), "clip.mp4");
            Files.write(source.toPath(), clip);

            // As the editor does on a swipe to a filter: one task per file, then the chosen style.
            ArtistoFilterLoader.ProcessTask task =
                    (ArtistoFilterLoader.ProcessTask) InjectedArtistoEditorFilter.getInstance(app).getEditor(source.getPath());
            String fileId = task.uploadFuture.get(10, TimeUnit.SECONDS);
            assertFalse(fileId.isEmpty());
            String cached = VideoFileUtils.videoPath(app, fileId, style.getId());
            // The shadow retriever reads no file; it answers the size the player would find.
            ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "16");
            ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "16");

            AtomicReference<String> result = new AtomicReference<>();
            task.onResult(style, new FilterCallback() {
                @Override public void onLoaded(String path, Filter filter) { result.set(path); }
                @Override public void onLoaded(byte[] data, Filter filter, String uuid) { result.set("bytes"); }
                @Override public void onFailed() { result.set("failed"); }
            });
            assertTrue(waitFor(() -> result.get() != null));

            assertEquals(cached, result.get());
            // The stand-in's result is the uploaded clip unchanged.
            assertArrayEquals(clip, Files.readAllBytes(new File(cached).toPath()));
        } finally {
            session.stop();
        }
    }
}
