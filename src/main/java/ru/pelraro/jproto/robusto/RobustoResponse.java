package ru.pelraro.jproto.robusto;

import ru.pelraro.jproto.wim.WimResponse;

/**
 * Base for Robusto replies: status code and reason come from the nested status object, and success
 * means code 200 or 20000, with every other code counted as an error. There is no detail code, so
 * an empty string is returned for it.
 */
public class RobustoResponse extends WimResponse {

    /**
     * Each status accessor reads this object, so a reply without a status throws a
     * NullPointerException on access.
     */
    public RobustoStatus status;

    @Override
    public final int getStatusCode() {
        return status.code;
    }

    @Override
    public final String getStatusDetailCode() {
        return "";
    }

    @Override
    public final String getStatusText() {
        return status.reason;
    }

    @Override
    public final boolean isSuccess() {
        int code = status.code;
        return code == 200 || code == 20000;
    }

    @Override
    public final boolean isError() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "code=" + status.code + ", reason='" + status.reason + '\'';
    }
}
