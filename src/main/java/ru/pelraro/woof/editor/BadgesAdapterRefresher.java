/*
 * Rebuilds the badge category list in a BadgesView each time its BadgeCollection reports an
 * update. It reads the current categories from the view's badgeSource, replaces the adapter only
 * when they differ, and attaches the adapter to the recycler.
 */
package ru.pelraro.woof.editor;

import java.util.List;

import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.editor.badges.BadgeCollection;

public final class BadgesAdapterRefresher implements BadgeCollection.BadgesUpdateListener {
   final BadgesView badgesView;

   public BadgesAdapterRefresher(BadgesView badgesView) {
      this.badgesView = badgesView;
   }

   @Override
   public final void onBadgesUpdated() {
      final BadgesView badgesView = this.badgesView;
      // Reads badgeSource, recyclerView and selectionListener from the view, so BadgesView.init
      // must set them before this runs.
      List<Badge.Category> categories = this.badgesView.badgeSource.getCategories();
      // recreate the adapter only when the category list has changed
      if(badgesView.adapter == null || !categories.equals(badgesView.adapter.getItems())) {
         // A new adapter starts with selectedBadge null, so the highlighted category is lost
         // whenever the category list changes.
         badgesView.adapter = badgesView.new BadgesAdapter(badgesView.recyclerView, categories, badgesView.selectionListener);
      }

      // setAdapter runs even when the adapter was kept, so the recycler always shows the current
      // adapter.
      badgesView.recyclerView.setAdapter(badgesView.adapter);
   }
}
