/*
 * Keeps an ordered list of sharing items and uses it to rank the apps that can take an ACTION_SEND
 * intent. The list is merged from items stored as JSON in preferences and a JSON list bundled as a
 * raw resource. preferences and context must be set before init, which reads both and fills items.
 * getSharingTargets recomputes each stored item's visibility from the PackageManager, then queries
 * the activities that handle the send intent. It copies priority and usage count from the enabled
 * stored item with the same package and sorts by compareUsage. incrementUsage and init persist
 * through save, which re-sorts and writes the whole list back.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.o.R;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.util.IoUtils;

public class SharingController {

    /**
     * One Gson instance parses both the stored and the bundled JSON and serializes the list in
     * save.
     */
    private final Gson gson = new Gson();

    /**
     * Sorted in place by SharingItem's natural order on every save and refreshEnabledState; save
     * always writes all of it.
     */
    private final List<SharingItem> items = new ArrayList<>();

    SharingControllerPrefs preferences;

    Context context;

    /**
     * Appends to items without clearing it. Example: stored [A v1 usage 5, B v2] and bundled {A
     * v2, C v1} gives A as the bundled v2 with usage 5, B dropped, and C appended, then a save
     * because needSave is true.
     */
    void init() {
        boolean needSave = false;
        // parseItems returns null for empty or unparseable JSON, which sends control to the else
        // branch.
        final SharingItem[] received   = parseItems(preferences.getPreferableItems().get());
        final Map<String, SharingItem> embedded = loadEmbeddedItems();
        if (received != null && received.length != 0) {
            // Stored items win unless the embedded list has a newer version; items no longer embedded are dropped
            for (SharingItem receivedItem : received) {
                // Removing the match means whatever is left in embedded after the loop is bundled
                // items not yet stored.
                final SharingItem embeddedItem = embedded.remove(receivedItem.name);
                final SharingItem itemToStore;
                if (embeddedItem != null && embeddedItem.version > receivedItem.version) {
                    // Carrying the count over keeps the user's ranking across a version upgrade.
                    embeddedItem.usage_count = receivedItem.usage_count;
                    itemToStore = embeddedItem;
                    needSave = true;
                } else if (embeddedItem != null) {
                    // Equal or older bundled version: the stored copy is kept and needs no save on
                    // its own.
                    itemToStore = receivedItem;
                } else {
                    // No longer bundled: the item is dropped, so the shorter list must be written
                    // back.
                    itemToStore = null;
                    needSave = true;
                }

                if (itemToStore != null) {
                    items.add(itemToStore);
                }
            }
            if (!embedded.isEmpty()) {
                items.addAll(embedded.values());
                needSave = true;
            }
            if (needSave) {
                save();
            }
        } else {
            // Nothing usable stored: the bundled list is taken whole. If loading it failed, an
            // empty list is saved, and "[]" parses to length 0, so the next init lands here again.
            items.addAll(embedded.values());
            save();
        }
    }

    /**
     * Mutates the item in place and also updates the stored items for the same package, so a copy
     * returned by getSharingTargets changes the stored data too.
     */
    public void incrementUsage(SharingItem item) {
        item.usage_count++;
        // stored != item skips the passed object, so an item that is itself in items is counted
        // once.
        for (SharingItem stored : items) {
            if (stored != item && TextUtils.equals(stored.package_name, item.package_name)) {
                stored.usage_count++;
            }
        }
        save();
    }

    // A max of -1 means no limit; labels are only loaded in that case
    public List<SharingItem> getSharingTargets(ChatSender.ShareItem target, int max) {
        // Keyed by package name; if two enabled items share a package, the later one in sorted
        // order wins.
        final Map<String, SharingItem> filter = new HashMap<>();
        // Recomputed on each call so uninstalled or disabled apps drop out of the filter.
        refreshEnabledState();
        final Iterable<SharingItem> enabled = FluentIterable.from(items).filter(new EnabledItemPredicate()).toList();
        for (final SharingItem mailSharingItem : enabled) {
            filter.put(mailSharingItem.package_name, mailSharingItem);
        }
        final List<SharingItem> queried = queryShareTargets(target, filter, max == -1);
        // Example: max 3 with 5 results returns the first 3 as a subList view of queried; max -1
        // returns all 5; max 0 returns an empty list.
        return max == -1 || queried.size() <= max ? queried : queried.subList(0, max);
    }

    private SharingItem[] parseItems(String json) {
        // Null and "" both count as empty and yield null.
        final boolean emptyString = TextUtils.isEmpty(json);
        SharingItem[] items = null;
        if (!emptyString) {
            try {
                items = gson.fromJson(json, SharingItem[].class);
            } catch (Exception e) {
                // A parse failure is reported and treated the same as nothing stored.
                ErrorReporter.report(e);
            }
        }
        return items;
    }

    private void refreshEnabledState() {
        final PackageManager pm = context.getPackageManager();
        for (SharingItem item : items) {
            // Reset first so a NameNotFoundException for a missing package leaves the item hidden.
            item.visible = false;
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(item.package_name, 0);
                if (applicationInfo.enabled) {
                    item.visible = true;
                }
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        Collections.sort(items);
    }

    private static class EnabledItemPredicate implements Predicate<SharingItem> {
        @Override
        public boolean apply(SharingItem mailSharingItem) {
            // Null entries are filtered out along with hidden ones.
            return mailSharingItem != null && mailSharingItem.visible;
        }
    }

    private void save() {
        // Sorting before serializing keeps the stored JSON in the same order as items.
        Collections.sort(items);
        preferences.getPreferableItems().put(gson.toJson(items));
    }

    private Map<String, SharingItem> loadEmbeddedItems() {
        final Map<String, SharingItem> map = new HashMap<>();
        InputStream inputStream = null;
        InputStreamReader reader = null;
        JsonReader jsonReader = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.sharing_items);
            reader = new InputStreamReader(inputStream);
            jsonReader = new JsonReader(reader);
            final SharingItem[] items = gson.fromJson(jsonReader, SharingItem[].class);
            for (SharingItem item : items) {
                // A duplicate name replaces the earlier entry.
                map.put(item.name, item);
            }
        } catch (Exception e) {
            // On failure the returned map holds whatever was added before the exception.
            ErrorReporter.report(new RuntimeException("Failed to parse embedded sharing items", e));
        } finally {
            IoUtils.closeQuietly(jsonReader);
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(inputStream);
        }
        return map;
    }

    /**
     * Every resolved activity becomes a new SharingItem, including packages absent from filter,
     * which keep their default priority and usage count.
     */
    private List<SharingItem> queryShareTargets(ChatSender.ShareItem target, Map<String, SharingItem> filter, final boolean queryLabels) {
        final Intent intent = createSendIntent(target.getMimeType());
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> targetList = packageManager.queryIntentActivities(intent, 0);
        int capacity = targetList.size();
        final List<SharingItem> targets = new ArrayList<>(capacity);
        for(ResolveInfo info: targetList) {
            final ActivityInfo activityInfo = info.activityInfo;
            if(activityInfo != null) {
                // Stays "" when labels are not requested.
                String label = "";
                if (queryLabels) {
                    // Label fallback order: activity label, then the ResolveInfo label, then the
                    // package name.
                    final CharSequence sequence = info.activityInfo.loadLabel(packageManager);
                    if (TextUtils.isEmpty(sequence)) {
                        final CharSequence sequence1 = info.loadLabel(packageManager);
                        label = TextUtils.isEmpty(sequence1) ? info.activityInfo.packageName : sequence1.toString();
                    } else {
                        label = sequence.toString();
                    }
                }
                final SharingItem sharingItem = new SharingItem(activityInfo.packageName, label);
                // The activity class name tells apart several activities of one package.
                sharingItem.key = activityInfo.name;
                final SharingItem sharingItem1 = filter.get(activityInfo.packageName);
                if (sharingItem1 != null) {
                    sharingItem.priority = sharingItem1.priority;
                    sharingItem.usage_count = sharingItem1.usage_count;
                }
                targets.add(sharingItem);
            }
        }
        Collections.sort(targets, new Comparator<SharingItem>() {
            @Override
            public int compare(SharingItem lhs, SharingItem rhs) {
                return lhs.compareUsage(rhs);
            }
        });
        return targets;
    }

    /**
     * A null or empty type leaves the intent with no type set.
     */
    public static Intent createSendIntent(String type) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
        return intent;
    }
}
