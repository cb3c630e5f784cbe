/*
 * Builds a GalleryPanel from its layout and fills in its collaborators. The constructor's init_
 * assigns the shared controller instances, then create calls onFinishInflate. That call inflates
 * R.layout.gallery_panel once and triggers onViewChanged, which finds the views, wires the send
 * button and calls prepareAdapter; prepareAdapter needs both the views and galleryController.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.gallery.SingletonGalleryDataSource;
import ru.pelraro.woof.controller.transfer.MainThreadUriFileResolver;
import ru.pelraro.woof.controller.transfer.UploadManager;

public final class GalleryPanel_ extends GalleryPanel
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps onFinishInflate from inflating the layout a second time if it is called again.
     */
    private boolean alreadyInflated_ = false;

    private GalleryPanel_(Context context) {
        super(context);
        init_();
    }

    public static GalleryPanel create(Context context) {
        GalleryPanel_ instance = new GalleryPanel_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.gallery_panel, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in while the listener registers and the previous one
        // is restored afterwards, so notifyViewChanged in onFinishInflate reaches this panel.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each collaborator is the instance returned by getInstance for this context.
        uploadController = MainThreadUriFileResolver.getInstance(getContext());
        galleryController = SingletonGalleryDataSource.getInstance(getContext());
        chatController = PermissionManagerInstance.getInstance(getContext());
        mediaSender = UploadManager.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view found, or a
        // ClassCastException occurs where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        sendButton = ((ImageView) hasViews.internalFindViewById(R.id.send_button));
        galleryGrid = ((RecyclerView) hasViews.internalFindViewById(R.id.gallery_grid));
        editButton = ((TextView) hasViews.internalFindViewById(R.id.edit_button));
        bottomPanel = hasViews.internalFindViewById(R.id.bottom_panel);
        // The send button is optional in the layout; without it, nothing here calls sendFiles.
        if (sendButton != null) {
            sendButton.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View view) {
                    GalleryPanel_.this.sendFiles();
                }

            });
        }
        prepareAdapter();
    }

}
