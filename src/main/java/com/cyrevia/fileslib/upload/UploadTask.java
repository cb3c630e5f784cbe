/*
 * Uploads one UploadSource in a single attempt and turns the outcome into a TaskResult. doExecute
 * settles the source and the resume offset. uploadWithRetries fetches and signs the storage and
 * completion URLs through an init request when none are stored. uploadBody then posts the data in
 * 512 KiB slices with Content-Range headers, an optional trailer, and a completion POST that
 * carries only the size. The URLs live both here and in the callback, so the two copies are
 * cleared and set together. Failures surface as private exception types that map to fail, restart,
 * fatality or cancelled.
 */
package com.cyrevia.fileslib.upload;

import com.google.gson.Gson;
import com.cyrevia.fileslib.AbstractTask;
import com.cyrevia.fileslib.UrlSigner;
import com.cyrevia.fileslib.upload.dto.FilesInit;
import com.cyrevia.fileslib.upload.dto.UploadResponse;
import com.cyrevia.util.StringUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class UploadTask extends AbstractTask<UploadCallbacks> {
    private static Gson gson = new Gson();
    /**
     * -1 means the size has not been read yet. getLength fills it once from source.getSize().
     */
    private long cachedLength = -1;
    private UploadSource source;
    private final String initUrl;
    /**
     * When null or empty, the task must run an init request before sending data. It is seeded from
     * the callback, so stored URLs let a new task resume.
     */
    private String storageUrl;
    private String completeUrl;

    public UploadTask(UploadCallbacks callbacks, UploadSource source, String initUrl) {
        super(callbacks);
        this.initUrl = initUrl;
        this.source = source;
        storageUrl = callback.getStorageUrl();
        completeUrl = callback.getCompleteUrl();
    }

    /**
     * Same as the other constructor, but with a fixed init endpoint.
     */
    public UploadTask(UploadCallbacks callbacks, UploadSource source) {
        super(callbacks);
        initUrl = "https://upload.example/files/init";
        this.source = source;
        storageUrl = callback.getStorageUrl();
        completeUrl = callback.getCompleteUrl();
    }

    @Override
    public final TaskResult doExecute(long offset) throws IOException {
        TaskResult result;

        log("upload task invoked with offset: " + offset);
        if (callback.isOriginal()) {
            log("upload original");
            source = source.getOriginal();
        }

        // an offset at or past the end restarts the upload from the beginning
        if (getLength() <= offset) {
            // For example, a length of 1000 with offset 1000 becomes 0, while offset 999 is kept.
            offset = 0;
        }
        log("upload offset ensured: " + offset);

        result = uploadWithRetries(offset);

        return result;
    }

    /**
     * Runs one upload attempt with no loop, mapping exceptions to results. FatalClientError must
     * be caught before its superclass ClientError. IOException, including
     * ServerAsksForResendException, is not caught here and reaches the caller.
     */
    private TaskResult uploadWithRetries(long offset) throws IOException {
        try {
            UrlSigner signer = callback.getUrlSigner();

            log("upload task postVangaSize: " + source.getPostSize());
            // No stored storage URL, as on a first run or after a server error cleared it: ask the
            // init endpoint for new URLs.
            if (StringUtils.isEmpty(storageUrl)) {
                log("upload storage url is empty");

                writeJournal(0);

                FilesInit filesInit = initUpload(signer);
                log("upload task files init: " + gson.toJson(filesInit));
                // The JSON status field, not the HTTP code, decides success. initUpload has
                // already rejected HTTP codes other than 200.
                boolean success = filesInit.status == 200;
                if (!success) {
                    log("upload task init failed");
                    return TaskResult.fail;
                }

                log("upload init ok");

                storageUrl = signer.signPost("https://" + FilesInit.InitData.getHost(filesInit.data)
                        + FilesInit.InitData.getUrl(filesInit.data));
                completeUrl = signer.signPost("https://" + FilesInit.InitData.getHost(filesInit.data)
                        + FilesInit.InitData.getCompleteUrl(filesInit.data));

                callback.setUrls(storageUrl, completeUrl);

                // Freshly initialised storage holds nothing, so any resume offset is dropped.
                offset = 0;
            }

            log("upload start " + storageUrl);
            // uploadBody reports every failure by throwing, so reaching the next line means the
            // server accepted the upload.
            uploadBody(storageUrl, offset);

            return TaskResult.completed;
        } catch (FatalClientError e) {
            logError("upload task FatalClientError", e);
            return TaskResult.fatality;
        } catch (ClientError e) {
            logError("upload task ClientError", e);
            return TaskResult.fail;
        } catch (ServerError e) {
            // The stored URL is dropped in both places so the next run starts with a new init. A
            // 4xx code gives fail. Any other code gives restart, including -1 from an unsuccessful
            // parsed response and 5xx codes.
            storageUrl = null;
            callback.setUrls("", "");

            final int code = e.responseCode;
            logError("upload task ServerError: [" + code + "] " + e.responseMessage, e);
            if (code >= 400 && code < 500) {
                return TaskResult.fail;
            }

            return TaskResult.restart;
        } catch (CancelledException e) {
            logError("upload task CancelledException", e);
            return TaskResult.cancelled;
        }
    }

    private long getLength() throws IOException {
        if (cachedLength == -1) {
            cachedLength = source.getSize();
        }

        return cachedLength;
    }

    /**
     * Sends parts of the source data with range requests until the source is exhausted, then completes the upload.
     */
    private void uploadBody(String uploadUrl, long offset)
        throws CancelledException, FatalClientError, ServerError, IOException {
        Response httpResponse;
        // position counts source bytes already sent. It includes the resume offset and later
        // becomes the size reported at completion.
        long position = offset;

        log("upload url " + uploadUrl + " from offset " + offset);

        try {
            // build POST with placeholder
            byte[] bytes = new byte[524288];
            source.reset();
            // skip may return fewer bytes than requested, and position takes the real count, so
            // the upload resumes where the stream actually is.
            position = source.skip(position);
            log("upload offset skipped: " + position);

            MediaType octetStream;

            octetStream = MediaType.parse("application/octet-stream");

            // One body object is shared by every request built from this template. requestRange
            // swaps its slice, and each call runs synchronously before the next swap.
            ContentSliceBody bodyPart = new ContentSliceBody(octetStream);
            Request request =
                new Request.Builder()
                    .url(uploadUrl)
                    .addHeader("User-Agent", getUserAgent())
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Accept-Ranges", "bytes")
                    .method("POST", bodyPart)
                    .build();

            int read;
            log("upload task start uploading cycle for source length: " + getLength());
            while (true) {
                read = source.read(bytes);
                if (read == -1) {
                    // we've just read till the end
                    break;
                }
                if (position >= getChunkLimit()) {
                    // we've just read till the end of chunk
                    break;
                }

                // Keeps the last slice inside the chunk limit. At position 104700000 with 524288
                // bytes read and a limit of 104857600, read is cut to 157600.
                if (read + position > getChunkLimit()) {
                    read = (int)(getChunkLimit() - position);
                }

                httpResponse = requestRange(position, getChunkLimit(), bytes, read, request, bodyPart);

                final int code = httpResponse.code();
                // 206 means the slice was stored and more is expected. 200 means the server treats
                // the upload as finished, so the result is parsed and the completion POST is
                // skipped. 410 asks for a full resend. Any other code becomes a ServerError.
                if (code == 206) {
                    // all good
                    // do nothing
                } else {
                    if (code != 200) {
                        log("upload " + code);
                        httpResponse.body().close();
                        if (code == 410) {
                            throw new ServerAsksForResendException();
                        }
                        throw new ServerError(code, httpResponse.message());
                    }

                    // 200 response even for the first chunk
                    log("upload 200");
                    // The BrokenPipeException is caught below, which marks the callback original.
                    // The next doExecute then switches to source.getOriginal().
                    if (source.isCompressed()) {
                        log("upload source is compressed, but compressed size is bigger than original - we must resend original file without compression");

                        throw new PipeSource.BrokenPipeException();
                    }

                    handleUploadResponse(httpResponse, getLength());
                    return;
                }

                // release connection
                httpResponse.body().close();

                // Advanced only after a 206, so a failed slice is not counted as sent.
                position += read;
                reportProgress(position, source.getBufferSize());
            }

            // Nothing was read, for example an empty stream at offset 0. This gives one retry with
            // the original source, then fatality once the source is already original.
            if (position == 0) {
                // we didn't send anything

                log("upload written zero bytes");

                if (callback.isOriginal()) {
                    log("upload already original - fatal exception");

                    throw new FatalClientError();
                }

                log("upload original attempt");

                // try original by throwing BrokenPipeException
                throw new PipeSource.BrokenPipeException();
            }

            if (source.hasTrailer()) {
                log("upload trailer mutable");

                byte[] trailer = source.getTrailer();
                int length = trailer.length;
                log("upload trailer length: " + length);

                // The trailer goes as its own range from byte 0, with position as the total.
                // Sixteen bytes after 2000 sent gives "bytes 0-15/2000".
                httpResponse = requestRange(0, position, trailer, length, request, bodyPart);

                int trailerCode = httpResponse.code();
                // release connection
                httpResponse.body().close();
                log("upload mutable trailer code: " + trailerCode);

                if (trailerCode != 200 && trailerCode != 206) {
                    log("upload mutable trailer failed");

                    throw new ServerError(trailerCode, httpResponse.message());
                }
            }

            log("upload needs to be completed manually");
            // Captured in a final local so the anonymous body below can send it as the form field
            // size, for example "size=2000".
            final long realSize = position;

            log("upload complete for real size: " + realSize);

            Request completeRequest =
                new Request.Builder()
                    .url(completeUrl)
                    .addHeader("User-Agent", getUserAgent())
                    .method("POST", new RequestBody() {
                        @Override
                        public final MediaType contentType() {
                            return MediaType.parse("application/x-www-form-urlencoded");
                        }

                        @Override
                        public final void writeTo(BufferedSink sink) throws IOException {
                            sink.write(("size=" + realSize).getBytes());
                        }
                    })
                    .build();

            // The completion URL is the one set during init or taken from the callback at
            // construction.
            httpResponse = getHttpClient().newCall(completeRequest).execute();

            int completeCode = httpResponse.code();

            log("upload complete response: " + httpResponse);
            if (completeCode != 200) {
                // manually close not finished body as we don't need it

                httpResponse.body().close();

                throw new ServerError(completeCode, httpResponse.message());
            }

            int partialCode = httpResponse.code();
            log("upload partial response: " + partialCode);
            if (partialCode != 200) {
                log("upload partial failed");

                throw new ServerError(partialCode, httpResponse.message());
            }

            handleUploadResponse(httpResponse, getLength());

        } catch (PipeSource.SourceUnavailableException e) {
            writeJournal(0);
            storageUrl = null;
            callback.clearUrls();

            logError("upload SourceUnavailableException", e);
            throw new FatalClientError();
        } catch (ServerAsksForResendException e) {
            writeJournal(0);
            storageUrl = null;

            callback.clearUrls();

            logError("ServerAsksForResendException", e);

            throw e;
        } catch (PipeSource.BrokenPipeException e) {
            writeJournal(0);
            storageUrl = null;
            callback.clearUrls();
            // ask for original source if possible
            callback.markOriginal();

            logError("upload BrokenPipeException", e);

            throw new IOException(e);
        } catch (SocketTimeoutException e) {
            logError("upload SocketTimeoutException", e);

            throw new IOException(e);
        } catch (InterruptedIOException e) {
            logError("upload InterruptedIOException", e);

            throw new CancelledException();
        }
    }

    /**
     * Builds a header such as "bytes 0-524287/104857600" for offset 0, 524288 bytes and total
     * 104857600. It points the shared body at bytes[0, byteCount), checks for thread interruption,
     * and executes the request synchronously.
     */
    private Response requestRange(
        long offset,
        long total,
        byte[] bytes,
        int byteCount,
        Request originRequest,
        ContentSliceBody bodyPart
    ) throws IOException {
        String range = "bytes " + offset + "-" + (offset + byteCount - 1) + "/" + total;
        log("upload range: " + range);
        bodyPart.content = bytes;
        bodyPart.offset = 0;
        bodyPart.length = byteCount;
        Request someRequest =
            originRequest.newBuilder().header("Content-Range", range).build();

        // check for cancellation
        if (Thread.currentThread().isInterrupted()) {
            log("upload make request interrupted");

            throw new InterruptedIOException();
        }

        return getHttpClient().newCall(someRequest).execute();
    }

    /**
     * Parses the JSON body and always closes it. On success it reports full progress and hands the
     * response and source to the callback. Otherwise it throws CancelledException if the thread
     * was interrupted, or clears the URLs and throws ServerError with code -1, which
     * uploadWithRetries turns into restart.
     */
    private void handleUploadResponse(Response httpResponse, long length) throws CancelledException, ServerError {
        // parse
        UploadResponse uploadResponse;
        try {
            uploadResponse = gson.fromJson(httpResponse.body().charStream(), UploadResponse .class);
        } finally {
            httpResponse.body().close();
        }

        if (callback.isSuccessful(uploadResponse)) {
            reportProgress(length, 100);
            callback.applyResponse(uploadResponse, source);
            log("upload task postFileUploaded (totalLength): " + length);
        } else {
            if (Thread.currentThread().isInterrupted()) {
                throw new CancelledException();
            }
            // clear
            storageUrl = null;
            callback.clearUrls();

            throw new ServerError(-1, null);
        }
    }

    /**
     * Builds the init URL from the chunk limit, environment.getSavePath(), the encoded file name
     * and the source's extra parameters. It signs the URL for POST when a JSON init body exists
     * and for GET otherwise. A non-200 code becomes a ServerError. Otherwise the body is parsed
     * into FilesInit, and the reader is closed in finally.
     */
    private FilesInit initUpload(UrlSigner signer) throws ServerError, IOException {
        boolean hasBody = source.hasInitBody();

        // prepare
        String name = source.getName();

        String initUrlPlain;
        initUrlPlain = initUrl
            + "?size="
            + getChunkLimit()
            + "&client="
            + environment.getSavePath()
            + "&filename="
            + urlEncode(name);

        for (UploadSource.QueryParam each : source.getQueryParams()) {
            initUrlPlain += "&" + each.key + "=" + urlEncode(each.value);
        }
        log("upload task init url: " + initUrlPlain);

        String initUrlSigned;
        if (hasBody) {
            // sign with body
            initUrlSigned = signer.signPost(initUrlPlain);
        } else {
            // sign without body
            initUrlSigned = signer.signGet(initUrlPlain);
        }
        log("upload init url signed " + initUrlSigned);

        Reader reader = null;
        try {
            Request.Builder builder =
                new Request.Builder()
                    .url(initUrlSigned)
                    .addHeader("User-Agent", getUserAgent());

            if (source.hasInitBody()) {
                final String body = source.getInitBody();

                log("upload init body: " + body);
                builder.method("POST", new RequestBody() {
                        @Override
                        public final MediaType contentType() {
                            return MediaType.parse("application/json");
                        }

                        @Override
                        public final void writeTo(BufferedSink sink) throws IOException {
                            sink.write(body.getBytes());
                        }
                    });
            } else {
                builder.method("GET", null);
            }

            Response response = getHttpClient().newCall(builder.build()).execute();

            final int code = response.code();
            log("upload init response " + code);
            if (code != 200) {
                // release connection
                response.body().close();
                throw new ServerError(code, response.message());
            }

            reader = response.body().charStream();
            return gson.fromJson(reader, FilesInit.class);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Returns 104857600 or the source length, whichever is larger. A 5000000-byte source gives
     * 104857600, and a 200000000-byte source gives 200000000.
     */
    private long getChunkLimit() throws IOException {
        return Math.max(104857600L, getLength());
    }

    @Override
    public final void finish() {
        super.finish();
        if (source != null) {
            try {
                source.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Carries the HTTP code and message. The code is -1 when a parsed upload response was judged
     * unsuccessful.
     */
    private static class ServerError extends Exception {
        int responseCode;
        String responseMessage;

        public ServerError(int code, String message) {
            super("Server returns: [" + code + "] " + message);
            responseCode = code;
            responseMessage = message;
        }
    }

    /**
     * Extends IOException so that it passes through the upload as an ordinary I/O failure after
     * the URLs are cleared.
     */
    private static class ServerAsksForResendException extends IOException {
    }

    private static class FatalClientError extends ClientError {
    }

    private static class ClientError extends Exception {
    }

    private static class CancelledException extends Exception {
    }

    /**
     * URLEncoder writes spaces as "+", which is replaced with %20 while a literal "+" stays %2B.
     * "my file+1.txt" becomes "my%20file%2B1.txt".
     */
    private static String urlEncode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
}
