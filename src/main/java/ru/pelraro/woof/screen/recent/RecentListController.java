/*
 * Holds the shared parts of the recents grid: dependencies assigned by a factory subclass, a
 * three-column spacing decoration, and listener interfaces through which item binders report
 * clicks to the screen. LongPressBinder is an inner class, so each binder needs an enclosing
 * controller. It attaches a touch listener to each view it binds and feeds every event to one
 * GestureDetector, which reports a long press for the last touched view.
 */
package ru.pelraro.woof.screen.recent;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ViewHolderBinder;
import ru.pelraro.woof.controller.recents.BaseRecentsController;
import ru.pelraro.woof.controller.recents.RecentItemView;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.screen.snap.SnapWidget;

public class RecentListController {

    /**
     * Receives taps on recent items and on the two invite-row actions, and extends the snap
     * section listener.
     */
    public interface RecentItemListener extends SnapWidget.SnapSectionListener {
        void onRecentClicked(UiRecent recent);

        void onSharingClicked();

        void onInviteClicked();
    }

    public Context context;

    /**
     * These pixel values are filled in by RecentScreenFactory.create from dimension resources and
     * stay 0 until then.
     */
    int paddingDiff;
    int horizontalPadding;
    int verticalOffset;

    public SnapWidget snapHelper;
    public BaseRecentsController controller;
    public ItemAdapter adapter;
    public SharingInviteList inviteAdapter;

    // Shifts items horizontally depending on their column in a three-column layout.
    public final RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);

            // Positions 1, 4 and 7 take this branch. Positions 3 and 6 take the next one, where
            // position 0 is excluded. Everything else, including 0, 2, 5 and NO_POSITION (Java
            // gives -1 % 3 == -1), gets paddingDiff added to both sides.
            if (position % 3 == 1) {
                outRect.left += horizontalPadding;
                outRect.right -= paddingDiff;
            } else if (position % 3 == 0 && position != 0) {
                outRect.left -= paddingDiff;
                outRect.right += horizontalPadding;
            } else {
                outRect.left += paddingDiff;
                outRect.right += paddingDiff;
            }
        }
    };

    public interface RecentItemClickListener {
        void onItemClick(RecentItemView view);
    }

    public abstract class LongPressBinder<V extends View> extends ViewHolderBinder<V> {

        /**
         * One detector serves every view this binder binds; touchedView records which view the
         * current gesture belongs to.
         */
        GestureDetector gestureDetector;
        V touchedView;

        public LongPressBinder(Context context) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if (touchedView != null) {
                        onItemLongPress(touchedView);
                    }
                }
            });
        }

        @Override
        public final void bindView(V view) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The view is recorded before the event reaches the detector so onLongPress
                    // can report it. Returning false lets the view's own click handling still
                    // receive the events.
                    touchedView = (V) v;
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }

        /**
         * Called from the detector's onLongPress with the last touched view, and only when that
         * view is non-null.
         */
        protected abstract void onItemLongPress(V view);
    }

}
