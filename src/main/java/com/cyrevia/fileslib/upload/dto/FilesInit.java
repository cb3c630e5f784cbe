/*
 * Holds the result of an upload init step: a numeric status and an InitData record with host, url
 * and complete_url strings.
 */
package com.cyrevia.fileslib.upload.dto;

public class FilesInit {

    public int status;

    public InitData data;

    public static class InitData {

        private String host;

        private String url;

        private String complete_url;

        /**
         * Each static accessor takes the record as its argument and dereferences it, so passing
         * null throws NullPointerException instead of returning null.
         */
        public static String getHost(InitData data) {
            return data.host;
        }

        public static String getUrl(InitData data) {
            return data.url;
        }

        public static String getCompleteUrl(InitData data) {
            return data.complete_url;
        }
    }
}
