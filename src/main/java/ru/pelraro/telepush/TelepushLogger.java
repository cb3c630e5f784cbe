/*
 * Gives the TELEPUSH SLF4J logger while the debug preference is on and a no-op logger otherwise,
 * so logging can be switched at runtime.
 */
package ru.pelraro.telepush;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLogger;

public class TelepushLogger {

  private Logger logger = LoggerFactory.getILoggerFactory().getLogger("TELEPUSH");
  private Logger noopLogger = NOPLogger.NOP_LOGGER;
  private boolean sessionStarted;

  /**
   * Must be set before the first getLogger call; FileTelepushLogger sets it when it creates the
   * instance.
   */
  CredentialsPrefs credentials;

  public Logger getLogger() {
    if (credentials.debug().get()) {
      // The banner is written once per instance, on the first call made while debug is on.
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
