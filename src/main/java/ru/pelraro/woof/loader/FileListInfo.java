/*
 * Gson model of a file list response: annotated fields take snake_case JSON names, while
 * modifiedDate and status use their field names.
 */
package ru.pelraro.woof.loader;

import com.google.gson.annotations.SerializedName;

class FileListInfo {
    static final class FileEntry {
        String mime;
        String dlink;
    }

    @SerializedName("create_date")
    long createDate;

    @SerializedName("file_list")
    FileEntry[] fileList;

    @SerializedName("author_uin")
    String authorUin;

    @SerializedName("author_name")
    String authorName;

    long modifiedDate;
    int status;
}
