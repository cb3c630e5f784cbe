/*
 * Stored row pairing a screen name with a last history id; the empty constructor serves the DAO's
 * readEntity.
 */
package ru.pelraro.woof.dao;

/**
 * ORMed UnknownContact entity stored in db
 */
public class UnknownContact {

   long id;

   public String screenName;

   public long lastHistoryId;

   UnknownContact() {
   }

   public UnknownContact(String screenName, long lastHistoryId) {
      this.screenName = screenName;
      this.lastHistoryId = lastHistoryId;
   }
}
