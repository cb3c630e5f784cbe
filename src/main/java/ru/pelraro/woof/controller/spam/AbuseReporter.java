/*
 * Queues abuse reports about profiles or snaps, stores each one in the database, and sends them to
 * the server one at a time. enqueue stores a report in memory and in the database, and
 * startSending begins a send chain if none is running. sendNext always sends the head of the list.
 * On success the report is removed, its row is deleted, subscribers are notified and the next
 * report is sent. On failure the report stays at the head and the network monitor is asked to call
 * sendNext later, which preserves queue order. restore re-queues stored rows.
 */
package ru.pelraro.woof.controller.spam;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.d;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.ReportAbuseCallback;
import ru.pelraro.jproto.robusto.methods.ReportAbuse.AbuseContext;
import ru.pelraro.jproto.robusto.methods.ReportAbuse.Builder;
import ru.pelraro.jproto.robusto.methods.ReportAbuse.Reason;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.controller.proto.NetworkMonitor;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.AbuseReport;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.snap.SnapInfo;
import ru.pelraro.woof.util.Logger;

public class AbuseReporter {
    private static final String TAG = "[" + AbuseReporter.class.getSimpleName() + "] ";
    private final List<AbuseReport> pendingReports = new ArrayList<>();
    private final Broadcaster<ReportSentListener> listeners = new ListenerList<>(ReportSentListener.class);
    /**
     * True while a send chain is active; set by startSending and cleared only when the queue is
     * found empty.
     */
    private boolean sending;
    /**
     * These collaborators are package-visible and not set in this class; they must be assigned
     * before restore or any report call, because those reach the database and the network.
     */
    DaoManager database;
    d<ProtoClient> connectionProvider;
    NetworkMonitor retryScheduler;

    public interface ReportSentListener {
        void onReportSent(AbuseReport abuseReport);
    }

    /**
     * Signals a report whose stored context or reason names no enum constant; sendNext handles it
     * like a send error.
     */
    private static class BuilderException extends Exception {
        private BuilderException() {
        }
    }

    public void restore() {
        log("restore", new Object[0]);
        // Every stored row is queued again; saveReport inserts only reports whose id is 0, so a
        // row that already has an id is not inserted twice.
        List<AbuseReport> pending = this.database.getAbuseReportDao().query("");
        for (AbuseReport report : pending) {
            log("restore report {}", describe(report));
            enqueue(report);
        }
    }

    public void reportProfile(UiContact contact) {
        AbuseReport abuse = new AbuseReport();
        abuse.abuseContext = AbuseContext.profile.name();
        abuse.sn = contact.getKey();
        enqueue(abuse);
    }

    public void reportSnap(SnapInfo snapInfo) {
        AbuseReport abuse = new AbuseReport();
        abuse.abuseContext = AbuseContext.snap.name();
        abuse.sn = snapInfo.getSn();
        abuse.snapId = snapInfo.getSnapId();
        enqueue(abuse);
    }

    public Subscription subscribe(ReportSentListener listener) {
        return this.listeners.subscribe(listener);
    }

    void notifyReportSent(AbuseReport report) {
        this.listeners.getProxy().onReportSent(report);
    }

    /**
     * Appending at the tail keeps send order equal to queue order, and the report is stored before
     * any send attempt is made.
     */
    void enqueue(AbuseReport abuse) {
        this.pendingReports.add(abuse);
        saveReport(abuse);
        log("abuse report scheduled {}", describe(abuse));
        startSending();
    }

    void startSending() {
        if (!this.sending) {
            this.sending = true;
            sendNext();
        }
    }

    void sendNext() {
        // Does nothing while no chain is active, so callers such as the connectivity listener
        // cannot start a chain through it.
        if (this.sending) {
            if (this.pendingReports.isEmpty()) {
                this.sending = false;
                return;
            }
            AbuseReport abuse = this.pendingReports.get(0);
            log("sending report {}", describe(abuse));
            // Read before sending and passed to runWhenConnected on failure, so the retry is tied
            // to the monitor's state at the time of this attempt.
            int attempt = this.retryScheduler.generation.get();
            try {
                this.connectionProvider.get().reportAbuse(buildRequest(abuse), new ReportAbuseCallback() {
                    @Override
                    public final void onSuccess() {
                        onSendSuccess(abuse);
                    }

                    @Override
                    public final void onError() {
                        onSendFailure(abuse, attempt);
                    }

                    @Override
                    public final void onComplete() {
                        // Completion is treated the same as a successful send.
                        onSendSuccess(abuse);
                    }
                });
            } catch (BuilderException e) {
                onSendFailure(abuse, attempt);
            }
        }
    }

    /**
     * Removes the report, deletes its row and notifies listeners. It then either ends the chain or
     * sends the next report.
     */
    void onSendSuccess(AbuseReport abuse) {
        log("send success for report {}", describe(abuse));
        this.pendingReports.remove(abuse);
        updateReport(abuse);
        notifyReportSent(abuse);
        if (this.pendingReports.isEmpty()) {
            this.sending = false;
        } else {
            sendNext();
        }
    }

    void onSendFailure(AbuseReport abuse, int attempt) {
        log("send fail for report {}", describe(abuse));
        // The report stays at the head and sending stays true until the monitor runs this task, so
        // new enqueues do not start a second chain.
        this.retryScheduler.runWhenConnected(attempt, new Runnable() {
            @Override
            public final void run() {
                sendNext();
            }
        });
    }

    void saveReport(AbuseReport abuse) {
        // An id of 0 marks a report with no database row yet.
        if (abuse.id == 0) {
            this.database.getAbuseReportDao().insert(abuse);
        }
    }

    void updateReport(AbuseReport abuse) {
        // A report with id 0 has no row, so there is nothing to delete.
        if (abuse.id != 0) {
            this.database.getAbuseReportDao().delete(abuse);
        }
    }

    private static String describe(AbuseReport abuse) {
        StringBuilder stringBuilder = new StringBuilder(AbuseReport.class.getSimpleName());
        stringBuilder.append("{").append("context=").append(abuse.abuseContext);
        stringBuilder.append(", reason=").append(abuse.reason);
        stringBuilder.append(", sn=").append(abuse.sn);
        // Optional fields appear only when non-null, while context, reason and sn always appear; a
        // new profile report prints as AbuseReport{context=profile, reason=null, sn=...}.
        if (abuse.stamp != null) {
            stringBuilder.append(", stamp=").append(abuse.stamp);
        }
        if (abuse.chatSn != null) {
            stringBuilder.append(", chatSn=").append(abuse.chatSn);
        }
        if (abuse.msgId != null) {
            stringBuilder.append(", msgId=").append(abuse.msgId);
        }
        if (abuse.snapId != null) {
            stringBuilder.append(", snapId=").append(abuse.snapId);
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    private static Builder buildRequest(AbuseReport abuse) throws BuilderException {
        try {
            AbuseContext context = AbuseContext.valueOf(abuse.abuseContext);
            try {
                // A null reason defaults to other. A context or reason string that names no
                // constant makes valueOf throw IllegalArgumentException, which either catch turns
                // into BuilderException.
                Reason reason = abuse.reason != null ? Reason.valueOf(abuse.reason) : Reason.other;
                Builder builder = new Builder();
                builder.context = context;
                builder.reason = reason;
                builder.sn = abuse.sn;
                builder.stamp = abuse.stamp;
                builder.chatSn = abuse.chatSn;
                builder.msgId = abuse.msgId;
                builder.msgText = abuse.msgText;
                builder.snapId = abuse.snapId;
                return builder;
            } catch (IllegalArgumentException e) {
                throw new BuilderException();
            }
        } catch (IllegalArgumentException e2) {
            throw new BuilderException();
        }
    }

    static void log(String msg, Object... args) {
        Logger.i(TAG + msg, args);
    }
}
