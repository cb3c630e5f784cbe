/*
 * Builds SpamReportQueue as a process-wide instance and dispatches its work by the DAO tag.
 * createInstance creates the queue, its sender and its report builder with their collaborators
 * under the class lock. afterInject_ must follow before use: it runs each collaborator's
 * afterInject_ once and registers the ConnectionListener. storeReport, removeReport and enqueue
 * call a_2 checks before the base logic. The send and callback methods run the base logic directly
 * when a_2.ai accepts the DAO tag, and otherwise pass a Callable that runs it to a_2.a.
 */
package ru.pelraro.woof.controller.spam;

import android.content.Context;

import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.ChatHistoryService;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ContactsProvider;

public final class SpamReportQueueDao extends SpamReportQueue {

  /**
   * Shared instance, assigned inside createInstance and returned by later calls.
   */
  private static SpamReportQueueDao instance;
  /**
   * Makes afterInject_ act once; later calls do nothing.
   */
  private boolean waitingForAfterInject_ = true;

  private Context context;

  private SpamReportQueueDao(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context = context;
  }

  /**
   * When a_2.Ay returns true, each call builds through createInstance and runs afterInject_ at
   * once. Otherwise an already set instance is returned under the class lock, and only when none
   * exists is the build passed as a Callable to f.e, whose result is returned.
   */
  public static SpamReportQueueDao getInstance(final Context context) {
    if (org.androidannotations.api.a_2.Ay()) {
      SpamReportQueueDao daoInstance_ = createInstance(context);
      daoInstance_.afterInject_();
      return daoInstance_;
    }
    synchronized(SpamReportQueueDao.class) {
      if (instance!= null) {
        return instance;
      }
    }
    return org.androidannotations.api.f.e(new Callable<SpamReportQueueDao>() {

      public SpamReportQueueDao call()
          throws Exception {
        SpamReportQueueDao daoInstance_ = createInstance(context);
        daoInstance_.afterInject_();
        return daoInstance_;
      }

    });
  }

  /**
   * An instance already set is returned without rebuilding. The application context is stored, not
   * the caller's context. Collaborators come from their own getInstance or createInstance
   * factories, so queue, sender and builder share whatever those factories return.
   */
  public static SpamReportQueueDao createInstance(Context context) {
    SpamReportQueueDao _instance;
    if (instance!= null) {
      return instance;
    }
    // The current notifier is replaced with null while the graph is built and restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    synchronized(SpamReportQueueDao.class) {
      instance = new SpamReportQueueDao(context.getApplicationContext());
      instance.reportUrl = instance.context.getResources().getString(R.string.spam_report_url);
      instance.connection = MainThreadNetworkMonitor.getInstance(instance.context);
      instance.sender = SpamReportSenderDao.create(instance.context);
      instance.reportStore = SynchronizedDaoManager.getInstance(instance.context);
      SpamReportBuilderDao builder = new SpamReportBuilderDao(instance.context);
      builder.profileProvider = SingletonProfileStore.createInstance(builder.context);
      builder.clock = WimController.createInstance(builder.context);
      builder.listPool = ContactsProvider.getInstance(builder.context);
      builder.contactRepository = ContactsComponent.getInstance(builder.context);
      builder.messageLoader = ChatHistoryService.getInstance(builder.context);
      instance.reportBuilder = builder;
      _instance = instance;
    }
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return _instance;
  }

  /**
   * The casts rely on createInstance having set each field to exactly these concrete types; a
   * field of another type would throw ClassCastException. The listener is added last, so the
   * connection cannot trigger sendNext through it before the collaborators have run afterInject_.
   */
  public final void afterInject_() {
    if (waitingForAfterInject_) {
      waitingForAfterInject_ = false;
      ((MainThreadNetworkMonitor) connection).afterInject_();
      SpamReportSenderDao sender = (SpamReportSenderDao) this.sender;
      ((MaskStatsTracker) sender.network).afterInject_();
      ((WimController) sender.clock).afterInject_();
      ((SingletonProfileStore) sender.profileProvider).afterInject_();
      ((SynchronizedDaoManager) reportStore).afterInject_();
      SpamReportBuilderDao reportBuilder = (SpamReportBuilderDao) this.reportBuilder;
      ((SingletonProfileStore) reportBuilder.profileProvider).afterInject_();
      ((WimController) reportBuilder.clock).afterInject_();
      ((ContactsProvider) reportBuilder.listPool).afterInject_();
      ((ContactsComponent) reportBuilder.contactRepository).afterInject_();
      ((ChatHistoryService) reportBuilder.messageLoader).afterInject_();
      connection.addListener(new ConnectionListener(this));
    }
  }

  /**
   * storeReport, removeReport and enqueue use this form: two a_2 calls with the DAO tag, then the
   * base method in the calling thread.
   */
  @Override
  public final void storeReport(final SpamReport report) {
    org.androidannotations.api.a_2.g();
    org.androidannotations.api.a_2.checkExecutor("DAO");
    super.storeReport(report);
  }

  @Override
  public final void removeReport(final SpamReport report) {
    org.androidannotations.api.a_2.g();
    org.androidannotations.api.a_2.checkExecutor("DAO");
    super.removeReport(report);
  }

  @Override
  public final void enqueue(final SpamReport report) {
    org.androidannotations.api.a_2.g();
    org.androidannotations.api.a_2.checkExecutor("DAO");
    super.enqueue(report);
  }

  /**
   * If a_2.ai accepts the DAO tag, the base method runs now. Otherwise a Callable calling it is
   * passed to a_2.a with the DAO tag.
   */
  @Override
  public final void startSending() {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.startSending();
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.startSending();
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }

  /**
   * Same dispatch as startSending; calls from the connection listener and from a deferred failure
   * retry reach the base method through it.
   */
  @Override
  public final void sendNext() {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.sendNext();
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.sendNext();
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }

  /**
   * The report is built inside the dispatched call, so the profile, contact and history reads in
   * SpamReportBuilderDao happen there too.
   */
  @Override
  public final void reportSpam(final UiContact uiContact, final ChatType source) {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.reportSpam(uiContact, source);
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.reportSpam(uiContact, source);
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }

  /**
   * Cancellation goes through the same dispatch before changing pendingReports.
   */
  @Override
  public final void onSendCancelled(final SpamReport report) {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.onSendCancelled(report);
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.onSendCancelled(report);
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }

  /**
   * restore reads the table and enqueues each row through this dispatch.
   */
  @Override
  public final void restore() {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.restore();
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.restore();
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }

  /**
   * The generation is a final parameter, so the Callable passes the same value the send captured.
   */
  @Override
  public final void onSendFailure(final SpamReport report, final int generation) {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.onSendFailure(report, generation);
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.onSendFailure(report, generation);
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }

  /**
   * Success goes through the same dispatch before changing pendingReports.
   */
  @Override
  public final void onSendSuccess(final SpamReport report) {
    if (org.androidannotations.api.a_2.ai("", "DAO")) {
      super.onSendSuccess(report);
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportQueueDao.super.onSendSuccess(report);
          return null;
        }
      }, "", 0, "", "DAO", true));
    }
  }
}
