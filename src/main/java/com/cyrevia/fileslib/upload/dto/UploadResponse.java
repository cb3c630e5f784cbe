/*
 * Holds an upload result: a numeric status and a Data record describing the stored file (id, size,
 * name, mime type, snap id, ttl id, download link and static url). Data's fields are private and
 * are read through static accessors that take the record as an argument. The file size and name
 * have no accessor and appear only in toString.
 */
package com.cyrevia.fileslib.upload.dto;

public class UploadResponse {

    /**
     * status has no accessor and is read only by toString.
     */
    private int status;

    public Data data;

    @Override
    public String toString() {
        return "UploadResponse{" +
                "status=" + status +
                ", data=" + data +
                '}';
    }

    public static class Data {

        private String fileid;

        private long filesize;

        private String filename;

        private String mime;

        private long snapId;

        private String ttl_id;

        private String dlink;

        private String static_url;

        /**
         * Each accessor dereferences its argument, so a null Data throws NullPointerException.
         */
        public static String getFileid(Data data) {
            return data.fileid;
        }

        public static long getSnapId(Data data) {
            return data.snapId;
        }

        public static String getMime(Data data) {
            return data.mime;
        }

        public static String getDlink(Data data) {
            return data.dlink;
        }

        public static String getTtlId(Data data) {
            return data.ttl_id;
        }

        public static String getStaticUrl(Data data) {
            return data.static_url;
        }

        /**
         * snapId is printed under the label snap_id and wrapped in quotes, although it is a long.
         */
        @Override
        public String toString() {
            return "Data{" +
                    ", fileid='" + fileid + '\'' +
                    ", filesize=" + filesize +
                    ", filename='" + filename + '\'' +
                    ", mime='" + mime + '\'' +
                    ", snap_id='" + snapId + '\'' +
                    ", ttl_id='" + ttl_id + '\'' +
                    ", dlink='" + dlink + '\'' +
                    ", static_url='" + static_url + '\'' +
                    '}';
        }
    }
}
