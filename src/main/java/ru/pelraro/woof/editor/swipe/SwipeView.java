/*
 * Swipe page that shows either a filter progress indicator or a geo badge for its bound SwipeItem.
 * geoBadge and progress are assigned by SwipeView_ after inflation, and every method here uses
 * them, so they must be set first.
 */
package ru.pelraro.woof.editor.swipe;

import android.content.Context;

import ru.pelraro.woof.editor.FiltersProgress;
import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.geobadge.GeoBadgeView;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.util.ViewUtils;

public class SwipeView extends PageView {

    GeoBadgeView geoBadge;
    FiltersProgress progress;

    public SwipeView(Context context) {
        super(context);
    }

    /**
     * Called when the filter result for this page arrived or failed.
     */
    public final void hideProgress() {
        progress.stop();
        ViewUtils.setVisible(progress, false);
    }

    @Override
    public final void clearBoundData(Object data) {
        // Clearing stops the progress and removes the badge but leaves the visibility of both
        // views as it was.
        super.clearBoundData((SwipeItem) data);
        progress.stop();
        geoBadge.setBadge(null);
    }

    @Override
    public final void setBoundData(Object data) {
        SwipeItem item = (SwipeItem) data;
        super.setBoundData(item);

        Filter filter = item.filter;

        // For a filter item, the badge is hidden and cleared only when the title is not empty;
        // with an empty title only the progress is hidden and the badge view is left unchanged.
        if (filter != null) {
            if (filter.getTitle().equals("")) {
                ViewUtils.setVisible(progress, false);
            } else {
                progress.setStyle(false);
                ViewUtils.setVisible(progress, true);
                ViewUtils.setVisible(geoBadge, false);
                geoBadge.setBadge(null);
                // The animation is started only when FiltersProgress has one.
                if (progress.animation != null) {
                    progress.animation.start();
                }
            }

        } else {
            // A badge item shows the badge view, and a null badge clears it through setBadge.
            ViewUtils.setVisible(progress, false);
            ViewUtils.setVisible(geoBadge, true);
            Badge badge = item.badge;
            geoBadge.setBadge(badge);
        }
    }

    public final void cancelProgress() {
        progress.stop();
        ViewUtils.setVisible(progress, false);
    }
}
