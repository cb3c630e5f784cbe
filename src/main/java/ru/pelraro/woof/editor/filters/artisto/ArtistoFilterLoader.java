/*
 * Turns a local video into a styled copy through a remote service in three steps: upload, process
 * and download. getEditor builds a ProcessTask whose constructor calls uploadFile at once. Each
 * style chosen through onResult goes to startProcessing, which waits for the upload id, and then
 * to processFile. processFile either reuses a file already stored for that id and style, or
 * requests processing, reads the status and downloads the result. Results reach the FilterCallback
 * only through onProcessed and onFailed, and networkProvider and context must be assigned before
 * any call.
 */
package ru.pelraro.woof.editor.filters.artisto;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.editor.FilterTask;
import ru.pelraro.woof.editor.VideoFileUtils;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;
import ru.pelraro.woof.editor.filters.FilterLoader;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.Logger;

public class ArtistoFilterLoader implements FilterLoader {

    @Override
    public final FilterTask getEditor(String filePath) {
        return new ProcessTask(filePath);
    }


    /**
     * The first call blocks on uploadFuture and stores the id in task.fileId, so later styles on
     * the same task skip the wait. An empty or null id, or an interrupted or failed wait, reports
     * failure and returns before processFile.
     */
    Future<String> startProcessing(ProcessTask task, Filter style, FilterCallback listener) {
        org.androidannotations.api.a_2.eB("artisto_download_task");
        VideoFileUtils.prepareVideoDirectory(context);

        try {
            if (task.fileId == null) {
                task.fileId = task.uploadFuture.get();
            }

            if (TextUtils.isEmpty(task.fileId)) {
                onFailed(listener);
                return org.androidannotations.api.a_2.bh("");
            }
        } catch (InterruptedException | ExecutionException e) {
            onFailed(listener);
            return org.androidannotations.api.a_2.bh("");
        }

        processFile(task, style, listener);
        return org.androidannotations.api.a_2.bh("");
    }

    void processFile(ProcessTask task, Filter style, FilterCallback listener) {
        try {
            // The local path is keyed by both the upload id and the style id, so each style of one
            // upload has its own stored file, and a hit needs no network.
            final String absolutePath = VideoFileUtils.videoPath(context, task.fileId, style.getId());
            if (new File(absolutePath).exists()) {

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(absolutePath);

                // A missing width or height makes Integer.valueOf throw NumberFormatException,
                // which the generic catch below turns into onFailed.
                final String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                onProcessed(listener, absolutePath,
                        Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        Integer.valueOf(heightString), style);
            } else {
                final String fileId = task.fileId;

                final String processUrl = buildUrl(HttpUrl.parse("https://api.videofilter.example/videofilter/process")
                        .newBuilder()
                        .addQueryParameter("style", style.getId())
                        .addQueryParameter("id", fileId)
                        .addQueryParameter("square", "false")
                        .build().toString());

                final Request request = new Request.Builder()
                        .url(processUrl)
                        .method("GET", null)
                        .build();
                networkProvider.client.newCall(request).execute(); // no result

                final String statusResponseJson = waitForResult(fileId);
                StatusResponse videoInfo = VideoFileUtils.getGson().fromJson(statusResponseJson, StatusResponse.class);

                // Any status other than finished, including null, becomes an IOException and so a
                // failure.
                final boolean finished = "finished".equals(videoInfo.result.status);
                if (finished) {
                    final String fullDownloadUrl = "https://api.videofilter.example/videofilter" + videoInfo.result.url;

                    final String downloadedFile = downloadResult(task, style, fullDownloadUrl);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(downloadedFile);

                    final String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    onProcessed(listener, downloadedFile,
                            Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                            Integer.valueOf(heightString), style);
                } else {
                    throw new IOException("problem with status video");
                }
            }
        } catch (IOException malformedStatus) {
            // IOExceptions from network calls or an unfinished status are logged as errors;
            // anything else, such as a Gson parse error or a null result, is logged as info. Both
            // paths report onFailed.
            Logger.logError(AppFeature.MISC, "Wrong json", malformedStatus);
            onFailed(listener);
        } catch (Exception e) {
            Logger.logInfo(AppFeature.MISC, e.getMessage());
            onFailed(listener);
        }
    }

    /**
     * Never throws: any upload error is logged, and the empty string goes to a_2.bh instead of an
     * id, which startProcessing treats as failure.
     */
    Future<String> uploadFile(final String filePath) {
        try {
            final String fileId = uploadVideo(new File(filePath));
            return org.androidannotations.api.a_2.bh(fileId);
        } catch (Exception e) {
            Logger.logError(AppFeature.EDITOR, "upload failed", e);
            return org.androidannotations.api.a_2.bh("");
        }
    }

    /**
     * The base version drops width and height and passes only the path and style to the callback.
     */
    void onProcessed(FilterCallback listener, String filePath, int width, int height, Filter style) {
        listener.onLoaded(filePath, style);
    }

    void onFailed(FilterCallback listener) {
        listener.onFailed();
    }

    /**
     * The whole file is read into memory to build the signature, while the multipart video part is
     * built from the File itself.
     */
    private String uploadVideo(File file) throws IOException, NoSuchAlgorithmException {
        final byte[] fileBytes =
                Files.toByteArray(file);
        // the signature is a hash of the file bytes followed by the shared salt
        final byte[] secret = String.valueOf("<signature-salt>").getBytes();
        // The getBytes call above uses the platform default charset. Example: a 1000-byte file and
        // an s-byte salt give a buffer of 1000 + s bytes, with the salt starting at offset 1000.
        final byte[] sharedBuffer = new byte[fileBytes.length + secret.length];
        System.arraycopy(fileBytes, 0, sharedBuffer, 0, fileBytes.length);
        System.arraycopy(secret, 0, sharedBuffer, fileBytes.length, secret.length);

        final MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("video", file.getName(),
                        RequestBody.create(MediaType.parse("video/mp4"), file))
                .addFormDataPart("signature", VideoFileUtils.sha1Hex(sharedBuffer))
                .addFormDataPart("loop", "true")
                .addFormDataPart("client", "icq")
                .addFormDataPart("mp", "android")
                .build();
        final Request request = new Request.Builder()
                .url("https://api.videofilter.example/videofilter/upload")
                .method("POST", requestBody)
                .build();

        Response response = null;

        try {
            response = networkProvider.client.newCall(request).execute();
            final String jsonString = response.body().string();
            final UploadResponse2 uploadResponse =
                    VideoFileUtils.getGson().fromJson(jsonString, UploadResponse2.class);
            // A missing id returns null, which TextUtils.isEmpty in startProcessing also counts as
            // failure; a missing result throws NullPointerException, which uploadFile logs and
            // turns into an empty id.
            return uploadResponse.result.id;
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Makes one GET to the wait endpoint for this id and returns the raw body; the caller decides
     * from the parsed status whether processing finished.
     */
    private String waitForResult(String fileId) throws IOException {
        Response response = null;
        final String url = buildUrl(HttpUrl.parse("https://api.videofilter.example/videofilter/wait")
                .newBuilder()
                .addQueryParameter("id", fileId)
                .build().toString());

        final Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();
        try {
            response = networkProvider.client.newCall(request).execute();
            // no check needed here - just return async result
            return response.body().string();
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Writes to the same path that processFile checks first, so after a successful download that
     * id and style are served locally.
     */
    private String downloadResult(ProcessTask task, Filter filter, String videoUrl) throws IOException {
        Response response = null;
        VideoFileUtils.prepareVideoDirectory(context);

        final String url = buildUrl(videoUrl);

        final Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();

        String localPath;
        try {
            response = networkProvider.client.newCall(request).execute();
            // A non-success response throws before the output file is opened, so no file appears
            // at that path.
            if (!response.isSuccessful()) {
                throw new IOException("download failed: " + response.code());
            }

            localPath = VideoFileUtils.videoPath(context, task.fileId, filter.getId());
            FileOutputStream fileOutputStream = new FileOutputStream(localPath);
            try {
                // The body is buffered in memory and then written; on a write error the file is
                // closed and deleted, so processFile's existence check does not find a partial
                // video.
                fileOutputStream.write(response.body().bytes());
            } catch (IOException e) {
                fileOutputStream.close();
                new File(localPath).delete();
                throw e;
            }
            fileOutputStream.close();
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }

        return localPath;
    }

    /**
     * Appends the client and mp parameters; HttpUrl.parse returns null for an invalid URL, so this
     * then throws NullPointerException.
     */
    private static String buildUrl(String url) {
        return HttpUrl.parse(url)
                .newBuilder()
                .addQueryParameter("client", "icq")
                .addQueryParameter("mp", "android")
                .build().toString();
    }

    HttpClientProvider networkProvider;

    Context context;

    /**
     * One per source video: holds the upload future, the shared fileId and the future of the
     * latest processing request, and cancel calls cancel on both.
     */
    public final class ProcessTask implements FilterTask {

        String fileId;
        Future<String> processFuture;
        Future<String> uploadFuture;

        public ProcessTask(String filePath) {
            uploadFuture = uploadFile(filePath);
        }

        @Override
        public final void cancel() {
            uploadFuture.cancel(true);
            if (processFuture != null) {
                processFuture.cancel(true);
            }
        }

        @Override
        public final void onResult(Filter style, FilterCallback listener) {
            // Each style choice overwrites processFuture, so cancel reaches only the most recent
            // processing.
            processFuture = startProcessing(this, style, listener);
        }
    }
}
