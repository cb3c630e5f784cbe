/*
 * Orders recents newest first. Each UiRecent is wrapped in a pooled SortEntry that caches its
 * timestamp, name and sn. The entries are sorted, then mapped back, and each entry is returned to
 * the pool.
 */
package ru.pelraro.woof.controller.recents;

import com.google.common.base.Function;

import java.util.Comparator;

import ru.pelraro.util.LoadResult;

public class RecentsSorter {

  /**
   * A larger time sorts first; equal times fall back to name, then sn, both ascending. For
   * example, times 200 and 100 give -1, so 200 leads. With equal times, names "Ann" and "Bob" put
   * Ann first.
   */
  private final Comparator<SortEntry> recencyComparator = new Comparator<SortEntry>() {

    @Override
    public int compare(SortEntry entry1, SortEntry entry2) {
      final int result;
      if(entry1.time > entry2.time) {
        result = -1;
      } else if (entry1.time < entry2.time) {
        result = 1;
      } else {
        result = entry1.name.compareTo(entry2.name);
        if(result == 0) {
          return entry1.sn.compareTo(entry2.sn);
        }
      }

      return result;
    }
  };

  /**
   * Holds at most 128 released entries. Once the pool is full, release drops the entry, and
   * acquire returns null when the pool is empty, which recentToEntry handles by allocating a new
   * entry.
   */
  android.support.v4.util.Pools.Pool<SortEntry> entryPool = new android.support.v4.util.Pools.SimplePool<SortEntry>(128);

  private final Function<SortEntry, UiRecent> entryToRecent = new Function<SortEntry, UiRecent>() {

    @Override
    public UiRecent apply(SortEntry entry) {
      final UiRecent recent = entry.uiRecent;
      entryPool.release(entry);
      return recent;
    }
  };

  private final Function<UiRecent, SortEntry> recentToEntry = new Function<UiRecent, SortEntry>() {
    @Override
    public SortEntry apply(UiRecent recent) {
      final SortEntry entry = entryPool.acquire();
      SortEntry result = (entry != null) ? entry : new SortEntry();
      result.time = recent.recent.updateTimestamp;
      result.name = recent.getName();
      result.sn = recent.recent.sn;
      result.uiRecent = recent;
      return result;
    }
  };

  static final class SortEntry {
    UiRecent uiRecent;
    long time;
    String name;
    String sn;
  }

  public void sortRecents(LoadResult<UiRecent> result){
    LoadResult entries = result.transform(recentToEntry);
    entries.sort(recencyComparator);
    entries.transform(entryToRecent);
  }
}
