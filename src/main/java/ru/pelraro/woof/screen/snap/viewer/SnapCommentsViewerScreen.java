/*
 * Full-screen snap viewer over a fixed list of comment snaps given at construction. loadSnaps
 * passes that list to the presenter, and isCurrentUserSnap is always false.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.List;

import ru.pelraro.woof.screen.snap.SnapInfo;

@SuppressLint("ViewConstructor")
public class SnapCommentsViewerScreen extends FullscreenSnapViewer {

    /**
     * Kept as given and handed over on every loadSnaps.
     */
    private List<? extends SnapInfo> comments;

    public SnapCommentsViewerScreen(Context context, List<? extends SnapInfo> commentsList) {
        super(context);
        comments = commentsList;
    }

    @Override
    protected final boolean isCurrentUserSnap() {
        return false;
    }

    @Override
    public final void loadSnaps() {
        super.loadSnaps();
        presenter.setComments(comments);
    }

}
