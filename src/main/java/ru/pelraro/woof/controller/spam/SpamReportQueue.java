/*
 * Holds spam reports in an in-memory list backed by a DAO table and sends them one at a time
 * through SpamReportSender. New reports are inserted in the table before sending, and restore
 * reloads saved rows. The sending flag keeps a single send chain: startSending begins it and
 * sendNext sends the head of the list. Success or cancellation removes the head from list and
 * table and continues. Failure keeps the head and defers sendNext until runWhenConnected fires.
 * The connection listener also calls sendNext.
 */
package ru.pelraro.woof.controller.spam;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.controller.proto.NetworkMonitor;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.Logger;

public class SpamReportQueue {
  private static final String TAG = "[" + SpamReportQueue.class.getSimpleName() + "] ";

  SpamReportBuilder reportBuilder;
  NetworkMonitor connection;
  SpamReportSender sender;

  DaoManager reportStore;

  String reportUrl;

  /**
   * True while a send chain runs; it is cleared only when the list is found empty, so startSending
   * won't start a second chain.
   */
  private boolean sending;
  private List<SpamReport> pendingReports = new ArrayList<>();

  public void restore() {
    log("restore");
    // Rows go through enqueue, which adds them to the list; rows whose id is not 0 are not
    // inserted again.
    for (SpamReport report : reportStore.getSpamReportDao().query("")) {
      log("restore report {}", describe(report));
      enqueue(report);
    }
  }

  public void reportSpam(final UiContact uiContact, final ChatType source) {
    SpamReport report = reportBuilder.createReport(uiContact, source);
    enqueue(report);
  }

  void enqueue(SpamReport report) {
    pendingReports.add(report);
    // Only reports with id 0 are inserted, so restored rows carrying an id are not written twice.
    if (report.id == 0) {
      storeReport(report);
    }
    log("spam report scheduled {}", describe(report));
    startSending();
  }

  void startSending() {
    if (!sending) {
      sending = true;
      sendNext();
    }
  }

  void sendNext() {
    if (sending) {
      if (!pendingReports.isEmpty()) {
        final SpamReport report = pendingReports.get(0);
        log("sending report {}", describe(report));
        // Captured before sending so a failure hands runWhenConnected the generation seen when
        // this send began.
        final int currentGeneration = connection.generation.get();
        sender.send(report, new SpamReportSender.SendCallback() {
          @Override
          public void onSuccess(SpamReport report) {
            onSendSuccess(report);
          }

          @Override
          public void onFailure(SpamReport report) {
            onSendFailure(report, currentGeneration);
          }

          @Override
          public void onCancelled(SpamReport report) {
            onSendCancelled(report);
          }
        });
      } else {
        // An empty list ends the chain, so the next enqueue starts a new one.
        sending = false;
      }
    }
  }

  void onSendSuccess(SpamReport report) {
    log("send success for report {}", describe(report));
    pendingReports.remove(report);
    removeReport(report);
    if (pendingReports.isEmpty()) {
      sending = false;
    } else {
      sendNext();
    }
  }

  /**
   * The failed report stays at the head of the list, so the deferred sendNext retries the same
   * report.
   */
  void onSendFailure(final SpamReport report, final int generation) {
    log("send fail for report {}", describe(report));
    connection.runWhenConnected(generation, new Runnable() {
      @Override
      public void run() {
        sendNext();
      }
    });
  }

  void onSendCancelled(SpamReport report) {
    log("send cancelled for report {}", describe(report));
    pendingReports.remove(report);
    removeReport(report);
    if (pendingReports.isEmpty()) {
      sending = false;
    } else {
      sendNext();
    }
  }

  void storeReport(SpamReport report) {
    reportStore.getSpamReportDao().insert(report);
  }

  void removeReport(SpamReport report) {
    reportStore.getSpamReportDao().delete(report);
  }

  /**
   * Used only in log lines; it shows senderSn and senderName.
   */
  private static String describe(SpamReport report) {
    return SpamReport.class.getSimpleName() + "{" +
            "spamerSn=" + report.senderSn +
            ", reporterSn=" + report.senderName + '}';
  }

  private static void log(String text, Object ... args) {
    Logger.i(TAG + text, args);
  }

  /** Resumes sending whenever the connection reports a successful ping. */
  static final class ConnectionListener implements NetworkMonitor.ConnectivityListener {
    final SpamReportQueue queue;

    ConnectionListener(SpamReportQueue queue) {
      this.queue = queue;
    }

    @Override
    public final void onConnectionChanged() {
      log("onPingConnection");
      queue.sendNext();
    }
  }
}
