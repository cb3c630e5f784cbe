/*
 * Guava Function that parses a decimal string into a Long: "42" gives 42L, while non-numeric or
 * null input throws NumberFormatException.
 */
package ru.pelraro.woof.dao;

import com.google.common.base.Function;

public class MessageIdParser implements Function<String, Long> {
    final MediaUploadInfo uploadInfo;

    public MessageIdParser(MediaUploadInfo mediaUploadInfo) {
        this.uploadInfo = mediaUploadInfo;
    }

    @Override
    public Long apply(String input) {
        return Long.valueOf(input);
    }
}
