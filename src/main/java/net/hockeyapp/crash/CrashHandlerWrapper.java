/*
 * Wraps a previous uncaught-exception handler so an uncaught crash is first saved as a non-silent
 * report by CrashManager.saveException, then passed on unchanged.
 */
package net.hockeyapp.crash;

public final class CrashHandlerWrapper
    implements Thread.UncaughtExceptionHandler {

  public Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandlerWrapper(Thread.UncaughtExceptionHandler defaultHandler) {
    this.defaultHandler = defaultHandler;
  }

  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    CrashManager.saveException(e, false);
    defaultHandler.uncaughtException(t, e);
  }
}
