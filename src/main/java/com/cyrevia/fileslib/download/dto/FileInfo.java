/*
 * Gson target for the info reply: a list of entries, each with a direct link and a file name;
 * isValid requires a non-empty list where every entry has a non-null dlink.
 */
package com.cyrevia.fileslib.download.dto;

import java.util.List;

/**
 * Data structure used to pull true file info.
 */
public class FileInfo {
    public List<FileData> file_list;

    public final boolean isValid() {
        //noinspection SimplifiableIfStatement
        if (file_list == null || file_list.isEmpty()) {
            return false;
        } else {
            for (FileData data : file_list) {
                if (data.dlink == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static class FileData {
        public String dlink;
        public String filename;
    }
}
