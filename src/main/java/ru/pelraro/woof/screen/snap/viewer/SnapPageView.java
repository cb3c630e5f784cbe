/*
 * Shows one snap with its author name, time text and story progress, and hands the media to one of
 * two binders chosen by the bound snap's type: video snaps go to videoBinder, all others to
 * imageBinder. bindSnap stores the item first, because choosing the binder reads it, then binds
 * the media and fills the author and time views. refreshSnap unbinds before clearing for the same
 * reason. SnapPageView_ fills in the view fields and collaborators and attaches both binders.
 * Pause and resume do nothing on an empty page.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.NameFormatter;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.dao.Contact;
import ru.pelraro.woof.dao.MediaContentType;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.pager.PageView;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.TimeFormats;
import ru.pelraro.woof.widget.StrokeProgressView;
import ru.pelraro.woof.widget.exo.ExoVideoView;

public class SnapPageView extends PageView<SnapItem> {

    @Override
    protected final void clearBoundData(final SnapItem snapItem) {
        refreshSnap(snapItem);
    }

    @Override
    protected final void setBoundData(final SnapItem snapItem) {
        bindSnap(snapItem);
    }

    public SnapPageView(final Context c) {
        this(c, null);
    }

    public SnapPageView(final Context c, final AttributeSet attrs) {
        this(c, attrs, 0);
    }

    public SnapPageView(final Context context, final AttributeSet attributeSet, final int n) {
        super(context, attributeSet, n);
        // The context must be an ActivityHost.
        screenHost = (ActivityHost) context;
    }

    public final void setActive() {
        if (getBoundData() != null) {
            getCurrentBinder().setActive();
        }
    }

    public final void release() {
        // Deactivates both binders, whichever one the current snap uses.
        imageBinder.setInactive();
        videoBinder.setInactive();
    }

    public static interface OnContentPlayFinishedListener {
        void onContentPlayFinished();
    }

    public void setOnContentPlayFinishedListener(final OnContentPlayFinishedListener contentFinishListener) {
        this.contentFinishListener = contentFinishListener;
    }

    public final void setSnapProgress(final int numPages, final int currentPage) {
        // initProgressDrawable takes the current page before the page count; SnapStoryPageBinder
        // passes -1 as the current page when the item is not in its list.
        progressView.initProgressDrawable(currentPage, numPages);
    }

    ExoVideoView videoView;
    ImageView imageView;
    ImageLoader loader;
    SnapViewerPresenter videoBinder;
    SnapImageBinder imageBinder;
    ProfileStore profileManager;
    NameFormatter actions;
    ChatSessionController contacts;
    TextView nickView;
    TextView timeView;
    StrokeProgressView progressView;
    OnContentPlayFinishedListener contentFinishListener = CallbackHolder.getDefault(OnContentPlayFinishedListener.class);

    protected final void bindSnap(final SnapItem item) {
        super.setBoundData(item);
        getCurrentBinder().bind(item);

        final Profile p = profileManager.getProfile();
        final String ownLogin = item.snap.ownerSn;
        final String author;
        // The author name falls back in this order: the own nickname when the snap's owner is the
        // logged-in user, then the contact's name, then the story's friendly name, then the raw
        // owner login. For example, an unknown owner whose story has an empty friendly name is
        // shown by login.
        if (p != null && p.credentials.getLogin().equals(ownLogin)) {
            author = p.nickname;
        } else {
            final Contact contact = contacts.findContact(ownLogin);
            if (contact == null) {
                final String frindly = item.snapStory.friendly;
                author = TextUtils.isEmpty(frindly) ? ownLogin : frindly;
            } else {
                author = contact.name;
            }
        }
        nickView.setText(author);
        timeView.setText(TimeFormats.formatterFor(getContext()).format(item.snap.sizeBytes));
    }

    ImageView getImageHolder() {
        return imageView;
    }

    ExoVideoView getVideoHolder() {
        return videoView;
    }

    StrokeProgressView getProgressView() {
        return progressView;
    }

    public String getCurrentNickName() {
        return nickView.getText().toString();
    }

    protected final void refreshSnap(final SnapItem item) {
        // Unbinding must come before clearing, because getCurrentBinder throws once the bound data
        // is null.
        getCurrentBinder().unbind(item);
        super.clearBoundData(item);
    }

    final ActivityHost screenHost;

    @Override
    protected void onDetachedFromWindow() {
        // Both players are recycled on detach, whichever binder was in use.
        imageBinder.mediaPlayer.recycle();
        videoBinder.player.recycle();
        super.onDetachedFromWindow();
    }

    private SnapPageBinder getCurrentBinder() {
        return getBinder(false);
    }

    /**
     * With allowNull false, an unbound page counts as a caller error and throws
     * IllegalStateException; with true it returns null, so pause and resume can skip the call.
     */
    private SnapPageBinder getBinder(final boolean allowNull) {
        final SnapPageBinder binder;
        final SnapItem boundData = getBoundData();
        if (boundData == null) {
            if (allowNull) {
                return null;
            }
            throw new IllegalStateException("Bound data is null!");
        } else {
            binder = MediaContentType.isVideo(boundData.snap.type) ? videoBinder : imageBinder;
        }
        return binder;
    }

    void setContentProgress(final float n) {
        progressView.setContentProgess(n);
    }

    public final void resumePlayback() {
        final SnapPageBinder binder = getBinder(true);
        if (binder != null) {
            binder.startPlayback();
        }
    }

    public final void pausePlayback() {
        final SnapPageBinder binder = getBinder(true);
        if (binder != null) {
            binder.pausePlayback();
        }
    }
}
