/*
 * Runs the base report building after calling a_2.g and a_2.checkExecutor with the DAO tag. Its
 * fields are filled in by SpamReportQueueDao.createInstance, not by this constructor.
 */
package ru.pelraro.woof.controller.spam;

import android.content.Context;

import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.dao.UiContact;

public final class SpamReportBuilderDao extends SpamReportBuilder {

  Context context;

  SpamReportBuilderDao(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context = context;
  }

  @Override
  public final SpamReport createReport(final UiContact uiContact, final ChatType source) {
    org.androidannotations.api.a_2.g();
    org.androidannotations.api.a_2.checkExecutor("DAO");
    return super.createReport(uiContact, source);
  }
}
