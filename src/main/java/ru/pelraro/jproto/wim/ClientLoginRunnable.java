/*
 * Logs in with the login and password on the calling thread and, on status 200, builds credentials
 * from the reply. The session key is HMAC-SHA256 over the session secret and the password. Other
 * statuses and IOExceptions end the run without any report.
 */
package ru.pelraro.jproto.wim;

import java.io.IOException;

import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;

class ClientLoginRunnable implements Runnable {
  WimNetwork network;
  String login;
  String password;

  @Override
  public void run() {
    ClientLoginRequest request = new ClientLoginRequest(login, password);
    try {
      ClientLoginResponse response = network.sendRequest(request);
      switch (response.getStatusCode()) {
        case 200:
          String sessionKey = network.builder
            .hmacSha256(response.sessionSecret, password);
          Credentials.Builder builder = Credentials.newBuilder();
          builder.token = response.token;
          builder.sessionKey = sessionKey;
          builder.login = login;
          builder.password = password;
          // The offset is server seconds minus local seconds: a hostTime of 1000 with a local
          // clock at 990 gives +10.
          builder.hostTimeOffset = response.hostTime - System.currentTimeMillis() / 1000;
          builder.build();
          break;
        default:
          break;
      }
    } catch (IOException e) {
    }
  }
}
