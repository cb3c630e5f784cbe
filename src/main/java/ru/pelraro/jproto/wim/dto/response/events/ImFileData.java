/*
 * Description of a file: MIME type, URL, id, name, md5, size and thumbnail URL.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class ImFileData {
    private String mimeType;
    private String url;
    private String id;
    private String name;
    private String md5;
    private int size;
    private String thumbUrl;
}
