package ru.pelraro.woof.editor.filters.vinci;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.editor.FilterTask;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;
import ru.pelraro.woof.editor.filters.FilterLoader;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

/**
 * Runs a photo through the remote filter service: the photo and the filter id are posted, and the
 * filtered JPEG comes back. Each result is written to the cache dir and kept per task, so swiping
 * back to a filter does not ask again.
 */
public class VinciFilterProcessor implements FilterLoader {

    HttpClientProvider networkProvider;

    Context context;

    @Override
    public final FilterTask getEditor(String filePath) {
        return new ProcessTask(filePath);
    }

    /**
     * Delivers the cached result of the task when there is one, else asks the service.
     */
    Future<?> startProcessing(ProcessTask task, Filter filter, FilterCallback listener) {
        String resultPath;
        synchronized (task.results) {
            resultPath = task.results.get(filter.getId());
        }
        try {
            if (resultPath == null) {
                resultPath = processPhoto(task.filePath, filter);
                synchronized (task.results) {
                    task.results.put(filter.getId(), resultPath);
                }
            }
            final File result = new File(resultPath);
            final byte[] data = new byte[(int) result.length()];
            final java.io.FileInputStream in = new java.io.FileInputStream(result);
            try {
                IoUtils.readFully(in, data);
            } finally {
                IoUtils.closeQuietly(in);
            }
            onProcessed(listener, data, filter, resultPath);
        } catch (IOException e) {
            Logger.logError(AppFeature.EDITOR, "photo filter failed", e);
            onFailed(listener);
        }
        return null;
    }

    private String processPhoto(String filePath, Filter filter) throws IOException {
        final File photo = new File(filePath);
        final MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", photo.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photo))
                .addFormDataPart("filter", filter.getId())
                .addFormDataPart("client", "icq")
                .addFormDataPart("mp", "android")
                .build();
        final Request request = new Request.Builder()
                .url(VinciFilterRepository.BASE_URL + "process")
                .method("POST", body)
                .build();
        Response response = null;
        try {
            response = networkProvider.client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("bad response: " + response.code());
            }
            final File dir = new File(context.getCacheDir(), "vinci");
            dir.mkdirs();
            final File result = new File(dir, UUID.randomUUID() + ".jpg");
            final FileOutputStream out = new FileOutputStream(result);
            try {
                out.write(response.body().bytes());
            } finally {
                IoUtils.closeQuietly(out);
            }
            return result.getAbsolutePath();
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    void onProcessed(FilterCallback listener, byte[] data, Filter filter, String resultPath) {
        listener.onLoaded(data, filter, resultPath);
    }

    void onFailed(FilterCallback listener) {
        listener.onFailed();
    }

    public final class ProcessTask implements FilterTask {
        final String filePath;
        final Map<String, String> results = new HashMap<>();
        Future<?> processFuture;

        public ProcessTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public final void cancel() {
            if (processFuture != null) {
                processFuture.cancel(true);
            }
        }

        @Override
        public final void onResult(Filter filter, FilterCallback listener) {
            // Each call replaces processFuture, so cancel reaches only the latest filter request.
            cancel();
            processFuture = startProcessing(this, filter, listener);
        }
    }
}
