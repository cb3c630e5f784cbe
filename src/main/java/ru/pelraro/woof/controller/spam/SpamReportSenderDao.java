/*
 * Creates a SpamReportSender with its URL resource, HTTP client provider, clock and profile store,
 * and dispatches send by the NETWORK tag. When a_2.ai accepts that tag, the base send runs in the
 * calling thread. Otherwise a Callable running it is passed to a_2.a with the tag.
 */
package ru.pelraro.woof.controller.spam;

import android.content.Context;

import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.dao.SpamReport;

public final class SpamReportSenderDao extends SpamReportSender {

  private Context context;

  private SpamReportSenderDao(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context = context;
  }

  /**
   * Returns a new sender on every call; afterInject_ on its collaborators is run by
   * SpamReportQueueDao.afterInject_.
   */
  public static SpamReportSenderDao create(Context context) {
    SpamReportSenderDao instance = new SpamReportSenderDao(context);
    instance.reportUrl = instance.context.getResources().getString(R.string.spam_report_url);
    instance.network = MaskStatsTracker.getInstance(instance.context);
    instance.clock = WimController.createInstance(instance.context);
    instance.profileProvider = SingletonProfileStore.createInstance(instance.context);
    return instance;
  }

  @Override
  public final void send(final SpamReport report, final SpamReportSender.SendCallback callback) {
    if (org.androidannotations.api.a_2.ai("", "NETWORK")) {
      super.send(report, callback);
    } else {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
        public Object call()
            throws Exception {
          SpamReportSenderDao.super.send(report, callback);
          return null;
        }
      }, "", 0, "", "NETWORK", true));
    }
  }
}
