/*
 * Connectivity listener that logs and calls the reporter's sendNext on each connection change;
 * sendNext acts only while a send chain is active.
 */
package ru.pelraro.woof.controller.spam;

import ru.pelraro.woof.controller.proto.NetworkMonitor;

final class AbuseReporterConnectivityListener implements NetworkMonitor.ConnectivityListener {
  final AbuseReporter reporter;

  AbuseReporterConnectivityListener(AbuseReporter reporter) {
    this.reporter = reporter;
  }

  @Override
  public final void onConnectionChanged() {
    AbuseReporter.log("onPingConnection", new Object[0]);
    reporter.sendNext();
  }
}
