/*
 * Login response holding the token, session secret, host time, expiry, login id and display name;
 * Gson reads the token from the JSON key a.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.parser.Extract;

@Extract({"token", "userData->attributes"})
public class ClientLoginResponse extends WimResponse {
    private long expiresIn;
    private String loginId;
    @SerializedName("a") public String token;
    public String sessionSecret;
    public long hostTime;
    private String displayName;

    @Override
    public String toString() {
        // Extends the WimResponse text with every field declared in this class.
        return super.toString() + ", loginId='" + loginId + '\'' +
                ", hostTime=" + hostTime + ", sessionSecret='" + sessionSecret + '\'' +
                ", expiresIn=" + expiresIn + ", token='" + token + '\'' +
                ", displayName='" + displayName + '\'';
    }
}
