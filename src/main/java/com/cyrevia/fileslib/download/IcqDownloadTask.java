/*
 * Resolves a file id to a direct link through an info endpoint, then downloads that link with
 * BaseDownloadTask's download. doExecute requests infoUrlPrefix plus the id, parses the JSON body
 * into FileInfo with a shared Gson and, if the list is non-empty and every entry has a dlink,
 * downloads the first entry, using its filename as the requested name and the file id as the temp
 * file name. A non-200 info reply or an invalid FileInfo ends in TaskResult.fail, while
 * IOExceptions from either request propagate to the caller.
 */
package com.cyrevia.fileslib.download;

import com.google.gson.Gson;
import com.cyrevia.fileslib.download.dto.FileInfo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Specialized downloading task for fileslib.
 * <p/>
 * You need to provide:
 * 1. download callback;
 * 2. file id;
 * 3. info url prefix. (optional)
 */
public final class IcqDownloadTask extends BaseDownloadTask {
    private static Gson gson = new Gson();

    private final String fileId;
    private final String infoUrlPrefix;

    public IcqDownloadTask(DownloadCallback callback, String fileId, String infoUrlPrefix) {
        super(callback);
        this.fileId = fileId;
        this.infoUrlPrefix = infoUrlPrefix;
    }

    public IcqDownloadTask(DownloadCallback callback, String fileId) {
        super(callback);
        this.fileId = fileId;
        this.infoUrlPrefix = "http://files.example/getinfo?file_id=";
    }

    @Override
    public final TaskResult doExecute(long offset) throws IOException {
        try {
            log("download invoked to fileId: " + fileId);
            //get real url for file
            final Request request =
                    new Request.Builder()
                            .url(infoUrlPrefix + fileId)
                            .header("User-Agent", getUserAgent())
                            .method("GET", null)
                            .build();
            final Response response = getHttpClient().newCall(request).execute();
            final int responseCode = response.code();
            if (responseCode != 200) {
                log("download request info error: " + responseCode);
                // ServerError is caught below, so a bad info reply is logged and returned as fail
                // rather than thrown as an IOException.
                throw new ServerError(responseCode);
            }
            final String info = response.body().string();
            log("download file info: " + info);
            FileInfo fileInfo = gson.fromJson(info, FileInfo.class);
            if (fileInfo.isValid()) {
                log("download file info ok");
                FileInfo.FileData fileData = fileInfo.file_list.get(0);
                // A null filename here makes the download take its name from the reply headers or
                // the link instead.
                return download(fileData.filename, fileId, fileData.dlink, offset);
            }
        } catch (ServerError e) {
            logError("download server error " + offset, e);
        }
        return TaskResult.fail;
    }

    private static class ServerError extends Exception {
        public ServerError(int responseCode) {
            super("Server returns " + responseCode);
        }
    }
}
