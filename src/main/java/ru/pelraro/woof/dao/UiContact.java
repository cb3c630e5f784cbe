package ru.pelraro.woof.dao;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class for any contact suitable to show in ui.
 * Every instance gets its own id from a shared counter.
 */
public abstract class UiContact {

   /**
    * The counter is shared across all subclasses and is thread-safe. The first instance gets id 1.
    */
   private static final AtomicLong idCounter = new AtomicLong();

   private final long id;

   public UiContact() {
      id = idCounter.incrementAndGet();
   }

   public long getId() {
      return id;
   }

   public abstract String getKey();

   public abstract String getName();

   public abstract String getSortKey();

   /**
    * Equality uses getKey only, not the per-instance id. Two instances with equal keys count as
    * the same contact.
    */
   public static boolean isSameContact(UiContact contact1, UiContact contact2) {
      return contact1.getKey().equals(contact2.getKey());
   }
}
