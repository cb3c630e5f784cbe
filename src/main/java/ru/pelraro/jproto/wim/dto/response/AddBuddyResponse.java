/*
 * Response holding a list of per-buddy results, each with buddy, nick and result code; the list
 * starts empty, so iteration still works when the key is absent.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.WimResponse;

public class AddBuddyResponse extends WimResponse {
    public static final int CODE_SUCCESS = 0;

    public List<Result> results = Collections.emptyList();

    public static class Result {
        public String buddy;
        public String nick;
        public int resultCode;
    }
}
