/*
 * Answers findBySn through a single-row query on the SN column of ShowcaseChat_Dao_.
 */
package ru.pelraro.woof.dao;

public class LiveChatHomeQueries_Impl_ implements LiveChatHomeQueries {
  private final ShowcaseChat_Dao_ dao;

  public LiveChatHomeQueries_Impl_(ShowcaseChat_Dao_ dao) {
    this.dao = dao;
  }

  @Override
  public final ShowcaseChat findBySn(final String sn) {
    // String.valueOf turns a null sn into the text "null", so that text becomes the bound
    // argument.
    return (ShowcaseChat)dao.querySingle("SN = ?",new String[]{String.valueOf(sn)});
  }
}
