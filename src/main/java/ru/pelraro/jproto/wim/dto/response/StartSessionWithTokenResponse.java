/*
 * Session start response that also carries autoCreated and newUser flags and the login data read
 * from the clientLoginData key.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.jproto.wim.parser.Extract;

@Extract({"myInfo", "myInfo->expressions"})
public class StartSessionWithTokenResponse extends StartSessionResponse {
    private boolean autoCreated;
    private boolean newUser;
    @SerializedName("clientLoginData") public LoginResponse loginData;

    // Nested login data; as in ClientLoginResponse, the token comes from the key a.
    @Extract("token")
    public static class LoginResponse {
        @SerializedName("a") public String token;
        public String loginId;
        public String sessionKey;
    }
}
