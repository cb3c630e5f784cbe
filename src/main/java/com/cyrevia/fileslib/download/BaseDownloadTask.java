package com.cyrevia.fileslib.download;

import com.cyrevia.util.StringUtils;
import com.cyrevia.fileslib.AbstractTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Base download task. It supports partial (resumed) downloading.
 */
public abstract class BaseDownloadTask extends AbstractTask<DownloadCallback> {

    private String fileName;

    private long totalSize;

    private String contentType;

    public BaseDownloadTask(DownloadCallback callback) {
        super(callback);
    }

    /**
     * Downloads file by given temp name using given uri
     * @param requestedFileName if user has requested about a file name
     * @param tempFileName      temp file name (used as destination file)
     * @param uri               request uri
     * @param initialOffset               bytes offset
     * @return TaskResult
     * @throws IOException if real error occurs
     */
    protected final TaskResult download(String requestedFileName, String tempFileName, String uri, long initialOffset)
            throws IOException {
        //WARNING: Here be dragons!
        TaskResult result;
        InputStream in = null;
        RandomAccessFile out = null;

        log("download url = " + uri + ", temp name = " + tempFileName + ", offset = " + initialOffset);

        //here we ensure that requested offset is correct
        final long offset = initialOffset < 0 ? 0 : initialOffset;

        setFileName(requestedFileName);

        final File dir = environment.getDirectory();
        // If the temp file is shorter than the offset, the request restarts from byte zero instead
        // of leaving a gap.
        final long checkedOffset = ensureOffset(dir, tempFileName, offset);

        Response response = null;
        try {
            //requesting file in dlink
            final Request request = new Request.Builder()
                    .url(uri)
                    .header("User-Agent", getUserAgent())
                    .header("Range", "bytes=" + checkedOffset + "-")
                    .method("GET", null)
                    .build();

            response = getHttpClient()
                    .newCall(request)
                    .execute();

            final int respCode = response.code();
            if ((respCode == 200) || (respCode == 206)) {
                final String contentDisposition = response.header("Content-Disposition");
                final String contentType = response.body().contentType() != null ? response.body().contentType().toString() : null;
                final long realContentLength = response.body().contentLength();
                final String contentRange = response.header("Content-Range");

                //calculating file name
                final String fileName;
                if (requestedFileName == null) {
                    if (contentDisposition != null) {

                        //so, most possible attachment; retrieve file name
                        final String filenameStandard = "filename=";
                        int namePos = contentDisposition.indexOf(filenameStandard);
                        // A match at position 0 is treated as absent; the name is assumed to be
                        // quoted, so one char is skipped on each side, e.g. filename="a.txt" gives
                        // a.txt.
                        if (namePos > 0) {
                            namePos += filenameStandard.length() + 1; //dropping quote
                            fileName = contentDisposition.substring(namePos, contentDisposition.length() - 1);
                        } else {
                            fileName = "unknown.dat";
                        }
                    } else {
                        //fall back to the last path segment of the uri
                        fileName = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
                    }
                    setFileName(fileName);
                } else {
                    fileName = requestedFileName;
                }

                //calculate start offset from content range data
                final long contentLength;
                // Start offset is taken from the reply, e.g. "bytes 500-999/1000" gives 500, so
                // the server's choice wins over the requested offset.
                if (contentRange != null) {
                    final String bytesHeader = "bytes ";
                    final int contentRangePos = contentRange.indexOf(bytesHeader) + bytesHeader.length();
                    contentLength = Long.parseLong(contentRange.substring(
                            contentRangePos,
                            contentRange.indexOf("-", contentRangePos))
                    );
                } else {
                    // No Content-Range on a 206 means the offset actually sent; a 200 reply carries
                    // the whole body, so it is written from zero.
                    contentLength = respCode == 206 ? checkedOffset : 0;
                }

                if (!StringUtils.isEmpty(contentType) && !contentType.equals(this.contentType)) {
                    this.callback.setContentType(contentType);
                    this.contentType = contentType;
                }

                log("download Content-Type = " + contentType);
                log("download Content-Disposition = " + contentDisposition);
                log("download Content-Length = " + realContentLength);
                log("download Content-Range = " + contentRange);
                log("download fileName = " + fileName);

                in = response.body().byteStream();
                // Rechecks the file against the server's start; a mismatch falls to the restart
                // branch below.
                final long finalOffset = ensureOffset(dir, tempFileName, contentLength);
                log("download ensured offset = " + finalOffset);

                final File file = new File(dir, tempFileName);
                if (finalOffset == contentLength) {
                    out = new RandomAccessFile(file, "rw");
                    out.seek(contentLength);

                    //seeking to finalOffset to write file correctly

                    log("download file seeked to " + contentLength);

                    final byte[] buf = new byte[100 * 2048];
                    //200kb
                    int read;

                    // Content length is only the remaining bytes, so the total adds the start
                    // offset. If the length is unknown (-1) the total is one short and the checks
                    // below still pass.
                    final long totalToDownload = contentLength + realContentLength;

                    if (totalToDownload != this.totalSize) {
                        this.callback.setTotalSize(totalToDownload);
                        this.totalSize = totalToDownload;
                    }

                    //initial progress update
                    long totalRead = contentLength;
                    // An empty file at offset zero has a total of zero and starts at full progress.
                    int progress = totalToDownload > 0 ? (int) (100 * totalRead / totalToDownload) : 100;

                    this.callback.onProgress(progress);
                    this.lastProgress = progress;

                    // copy the response body into the file
                    while ((read = in.read(buf)) != -1) {
                        out.write(buf, 0, read);
                        totalRead += read;
                        //reporting progress in percents from total size
                        reportProgress(totalRead, (int) (100 * totalRead / totalToDownload));
                    }

                    log("downloaded " + totalRead + "/" + totalToDownload);
                    // Fewer bytes than expected means the stream ended early; it is reported as an
                    // IOException, not a restart.
                    if (totalRead >= totalToDownload) {
                        log("download ok");
                        reportProgress(totalToDownload, 100);
                        result = TaskResult.completed;
                        callback.onFileReady(file);
                    } else {
                        throw new IOException("partial file download");
                    }
                } else { // if manager's file is smaller, clear result and move on
                    log("download file length is smaller [" + file.length() + "] than offset [" + contentLength + "]");
                    // Resetting the stored offset makes the restart begin from zero.
                    writeJournal(0L);
                    result = TaskResult.restart;
                }
            } else if (respCode == 416) {
                log("download Requested Range Not Satisfiable. Server replied HTTP code: " + respCode);
                writeJournal(0L);
                result = TaskResult.restart;
            } else if (respCode == 404) {
                log("download No file to download. Server replied HTTP code: " + respCode);
                // 404 is the only status that fails outright; other unexpected codes restart.
                result = TaskResult.fail;
            } else {
                log("download file restart. Server replied HTTP code: " + respCode);
                result = TaskResult.restart;
            }
        } catch (InterruptedIOException e) {
            logError("download InterruptedIOException", e);
            // Interrupted IO is treated as cancellation, not an error.
            result = TaskResult.cancelled;
        } finally {
            //cleanup
            if (in != null) {
                // Both streams are closed even on failure; an exception from closing hides the
                // original one.
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    /**
     * Ensures that offset is correct
     *
     * @param dir          directory of the temp file
     * @param tempFileName tempFileName
     * @param offset       requested offset
     * @return corrected offset
     */
    private long ensureOffset(File dir, String tempFileName, long offset) {
        long result;
        // check offset for correctness
        if (offset != 0) {
            final File file = new File(dir, tempFileName);
            // An offset equal to the file length is kept; only a shorter file resets it.
            if (file.length() < offset) {
                log("Offset corrected from [" + offset + "] to [0]");
                result = 0;
            } else {
                result = offset;
            }
        } else {
            result = 0;
        }
        return result;
    }

    private void setFileName(String fileName) {
        // The callback is notified only when the name is non-empty and has changed.
        if (!StringUtils.isEmpty(fileName) && !fileName.equals(this.fileName)) {
            this.callback.setFileName(fileName);
            this.fileName = fileName;
        }
    }
}
