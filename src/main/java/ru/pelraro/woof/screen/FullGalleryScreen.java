/*
 * Shows the device gallery as a three-column grid and opens a preview editor for a tapped image.
 * init builds an adapter over galleryController. Its click handler resolves the item's uri to a
 * file through imageLoader; on success it builds a MediaDraft for the current contact and pushes a
 * PreviewScreen onto the activity host. Only one resolution is tracked at a time:
 * listenerRegistration cancels the previous one on a new tap and in onStop. The adapter is bound
 * in onStart, after the storage permission is either requested or reported as granted, and unbound
 * in onStop.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.gallery.GalleryController;
import ru.pelraro.woof.controller.gallery.GalleryItem;
import ru.pelraro.woof.controller.gallery.GalleryItemView;
import ru.pelraro.woof.controller.gallery.GalleryItemView_;
import ru.pelraro.woof.controller.transfer.UriFileResolver;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.lifecycle.LifecycleActivity;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;

public class FullGalleryScreen extends Screen {
	RecyclerView recyclerView;
	/**
	 * Cast from the constructor's context, so the screen must be built with a context that
	 * implements ActivityHost; any other context fails with ClassCastException at construction.
	 */
	protected final ActivityHost activityHost;

	PermissionManager permissionController;
	GalleryController galleryController;
	UriFileResolver imageLoader;
	/** The layout's camera button; AvatarFullGalleryScreen wires it through setCameraClick. */
	View cameraButton;

	/**
	 * A no-op by default. setGalleryCallback replaces it, and only previews opened after that call
	 * get the new callback, since showPreview passes the value current at that moment.
	 */
	PreviewScreen.Callback callback = new PreviewScreen.Callback() {
		@Override
		public void onSendFinished() {}
	};
	private UiContact contact;

	public FullGalleryScreen(Context context) {
		super(context, null, 0);
		activityHost = (ActivityHost) context;
	}

	public void setContact(UiContact contact) {
		this.contact = contact;
	}

	/**
	 * Needs recyclerView bound and galleryController set beforehand, because the adapter built
	 * here takes galleryController as its source.
	 */
	final void init() {
		// Three columns, scrolling vertically and not reversed.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);

		adapter = createAdapter(new ViewFactory<GalleryItemView>() {
			@Override
			public GalleryItemView createView(ViewGroup parent) {
				return GalleryItemView_.create(parent.getContext());
			}
		}, new ClickBinder<GalleryItemView>() {
			@Override
			protected void onItemClick(GalleryItemView itemView) {
				GalleryItem item = itemView.getCurrentItem();
				if (item != null) {
					// Cancels any earlier resolution still running, so two quick taps open only
					// the image tapped last.
					unregisterListener();
					final AtomicReference<UriFileResolver.ResultCallback> pending = new AtomicReference<UriFileResolver.ResultCallback>(new UriFileResolver.ResultCallback() {
						@Override
						public void onSuccess(File file) {
							showPreview(file);
						}

						@Override
						public void onError() {
							// ignore
						}
					});
					// Clearing the reference drops the result of this resolution.
					listenerRegistration = new Subscription() {
						@Override
						public void unregister() {
							pending.set(null);
						}
					};
					imageLoader.resolveToFile(item.uri, pending);
				}
			}
		}).build();
	}

	private ItemAdapter adapter;

	protected AdapterBuilder createAdapter(ViewFactory<GalleryItemView> viewFactory, ClickBinder<GalleryItemView> clickBinder) {
		// Registers a single view factory under the Image type's ordinal. getItemViewType below
		// returns each item's type ordinal, so image items map to this factory.
		AdapterBuilder.ItemBuilder typeBuilder = new AdapterBuilder().builder().addDecoratedFactory(GalleryItem.GalleryItemType.Image.ordinal(), viewFactory, clickBinder);
		typeBuilder.source = galleryController;
		typeBuilder.identifier = new ItemIdProvider() {
			@Override
			public long getItemId(Object item) {
				return ((GalleryItem) item).id;
			}

			@Override
			public int getItemViewType(Object item) {
				return ((GalleryItem) item).type.ordinal();
			}
		};
		return typeBuilder.setBinder(new ItemDecorator()).attach();
	}

	protected void showPreview(File file) {
		// The draft is marked private and not a telechat. contact is whatever setContact last
		// stored, and stays null if setContact was never called.
		MediaDraft editorState = new MediaDraft();
		editorState.filePath = file.getAbsolutePath();
		editorState.contact = contact;
		editorState.isTelechat = false;
		editorState.isPrivate = true;
		PreviewScreen screen = PreviewScreen_.create(getContext(), editorState, callback);
		activityHost.addLifecycleContainer(screen);
	}

	public void setGalleryCallback(PreviewScreen.Callback callback) {
		this.callback = callback;
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Drops the pending resolution before detaching the adapter, so a file that resolves after
		// stop does not open a preview.
		unregisterListener();
		recyclerView.setAdapter(null);
	}

	final void unregisterListener() {
		if (listenerRegistration != null) {
			listenerRegistration.unregister();
			listenerRegistration = null;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Sends a full-gallery screen event to statistics on every resume, not only the first.
		St.send(Statistics.Screen.class).fullGallery();
	}

	@Override
	protected final boolean isStatusBarEnabled() {
		return false;
	}

	Subscription listenerRegistration;

	@Override
	public final void onStart() {
		super.onStart();
		LifecycleActivity activity = getActivity();
		// The permission request and the subscriber lookup below use the same request code, 1001,
		// so both paths reach the same listener.
		if (!PermissionManager.hasPermissions(activity, PermissionManager.STORAGE_PERMISSIONS)) {
			ActivityCompat.requestPermissions(activity, PermissionManager.STORAGE_PERMISSIONS, 1001);
		} else {
			// already granted: notify the listener waiting for this request code
			Broadcaster<PermissionManager.PermissionListener> entry;
			// The map is read while holding permissionController.lock, and onGranted is called
			// only after the lock is released.
			synchronized (permissionController.lock) {
				entry = permissionController.subscribers.get(1001);
			}
			if (entry != null) {
				entry.getProxy().onGranted();
			}
		}
		// Adapter is attached on start and detached on stop (a neighbouring page is paused and
		// resumed, never started again), so the list is bound only while started.
		recyclerView.setAdapter(adapter);
	}

}
