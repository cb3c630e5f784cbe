/*
 * Replaces the account in two steps: it logs in with the given login and password, then sends a
 * replace-account request carrying the new token, the derived session key and the server time. The
 * outcome is classed as login failed, success, failed or exception. The thread's interrupt status
 * is polled before the first request and after each one, so an interrupt between steps stops the
 * run before the next request is sent.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.wim.dto.ReplaceAccountResult;
import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.request.ReplaceAccountRequest;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;
import ru.pelraro.jproto.wim.dto.response.ReplaceAccountResponse;

class ReplaceAccountRunnable implements Runnable {
  WimNetwork network;
  String login;
  String password;

  @Override
  public void run() {
    ReplaceAccountResult result;
    try {
      // Thread.interrupted also clears the flag; the thrown exception lands in the catch below and
      // gives the exception result.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }

      ClientLoginRequest loginRequest = new ClientLoginRequest(login, password);
      ClientLoginResponse loginResponse = network.sendRequest(loginRequest);

      if (!loginResponse.isSuccess()) {
        result = ReplaceAccountResult.loginFailed;
      } else {
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }

        // The session key is derived from the login reply's secret and the password, the same way
        // a regular client login derives it.
        String sessionKey = network.builder.hmacSha256(loginResponse.sessionSecret, password);
        ReplaceAccountRequest replaceAccountRequest =
          new ReplaceAccountRequest(loginResponse.token, sessionKey, loginResponse.hostTime);
        ReplaceAccountResponse replaceAccountResponse = network.sendRequest(replaceAccountRequest);

        if (Thread.interrupted()) {
          throw new InterruptedException();
        }

        result = replaceAccountResponse.isSuccess() ? ReplaceAccountResult.success
          : ReplaceAccountResult.failed;
      }
    } catch (Exception e) {
      // Any failure, whether a network error, a parse error or an interrupt, maps to the exception
      // result.
      result = ReplaceAccountResult.exception;
    }
  }
}
