/*
 * Response carrying two strings, sn and type.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.WimResponse;

public class NickInfoResponse extends WimResponse {
    public String sn;
    public String type;
}
