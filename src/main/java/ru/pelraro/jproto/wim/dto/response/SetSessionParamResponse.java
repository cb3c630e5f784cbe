/*
 * Response type with no fields of its own beyond WimResponse.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.WimResponse;

public class SetSessionParamResponse extends WimResponse {
}
