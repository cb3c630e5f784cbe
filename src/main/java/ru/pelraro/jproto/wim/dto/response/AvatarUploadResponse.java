/*
 * Response carrying a single string id.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.WimResponse;

public class AvatarUploadResponse extends WimResponse {
    public String id;
}
