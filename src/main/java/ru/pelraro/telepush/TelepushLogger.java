package ru.pelraro.telepush;

import org.a.c_2;
import org.a.d_2;

public class TelepushLogger {

  private c_2 logger = d_2.AN().C("TELEPUSH");
  private c_2 noopLogger = new c_2() {

    @Override
    public void A(String s) {

    }

    @Override
    public void a(String s, Object... objects) {

    }

    @Override
    public void a(String s, Throwable throwable) {

    }

    @Override
    public void b(String s, Object o) {

    }

    @Override
    public void b(String s, Object... objects) {

    }

    @Override
    public void b(String s, Throwable throwable) {

    }

    @Override
    public void info(String s) {

    }
  };
  private boolean sessionStarted;

  /**
   * Must be set before getLogger is first called.
   */
  CredentialsPrefs credentials;

  /**
   * Reads the debug preference on every call, so toggling it takes effect at once. The session
   * banner is logged once per instance, on the first call with debug on.
   */
  public c_2 getLogger() {
    if (credentials.debug().get()) {
      if (!sessionStarted) {
        sessionStarted = true;
        logger.info("################# New Logger Session #################");
      }
      return logger;
    } else {
      return noopLogger;
    }
  }
}
