/*
 * Shows the showcase chat list with an empty view kept in step with the chat store's loading, and
 * drives location permission for that store. On resume it sends a screen statistics event, then
 * either refreshes already loaded data or starts the store, asking for location first when it is
 * not granted. Store and permission listeners are added on attach into one composite and all
 * dropped together on detach.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.camera.CameraSupportScreen;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.ChatStore;
import ru.pelraro.woof.chatjoin.LiveChatJoinController;
import ru.pelraro.woof.screen.showcase.ShowcaseBlocks;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class ShowCaseScreen extends CameraSupportScreen {

	final ActivityHost host;
	LiveChatJoinController filterLoader;
	ShowcaseBlocks showcaseBlocks;
	View emptyView;
	RecyclerView recyclerView;
	SnapAccessChecker snapChecker;
	View contentView;
	PermissionManager permissionController;
	ChatStore showcaseSource;
	ImageView placeholderImage;
	TextView placeholderText;
	/**
	 * Also receives the join subscriptions added by ShowCaseScreenListener, so they are dropped on
	 * detach as well.
	 */
	final CompositeSubscription subscriptions;
	/**
	 * -1 means no scroll is pending; a value of 0 or more is applied on the next full chat update
	 * and reset to -1.
	 */
	private int pendingScrollPosition;

	public ShowCaseScreen(Context context) {
		this(context, null);
	}

	public ShowCaseScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowCaseScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		subscriptions = new CompositeSubscription();
		pendingScrollPosition = -1;
		host = (ActivityHost) context;
	}

	@Override
	public final void onResume() {
		super.onResume();
		St.send(Statistics.Screen.class).showcase();
		ViewUtils.adjustForStatusBar(contentView, true);
		ChatStore chatStore = showcaseSource;
		boolean loaded = showcaseBlocks.isLoaded();
		// No fresh start while the stored update time is still ahead of elapsedRealtime (for
		// example 5000 against 8000) or requests are pending; then only loaded blocks are
		// refreshed.
		if ((SystemClock.elapsedRealtime() < chatStore.preferences.getLastUpdateTime().get().longValue()) || (chatStore.pendingRequests.get() > 0)) {
			if (loaded) {
				chatStore.onLoadingFinished();
				chatStore.refresh();
				return;
			}
			return;
		}
		// The store starts only with fine location granted; otherwise the request's grant starts
		// it through onGranted below.
		if (!PermissionUtils.hasPermission(chatStore.context, "android.permission.ACCESS_FINE_LOCATION")) {
			permissionController.requestLocationPermission(getActivity());
		} else {
			chatStore.start();
		}
	}

	@Override
	protected CameraSupportScreen.BlurConfig getDefaultBlurConfig() {
		return new CameraSupportScreen.FullBlurConfig(CameraController.PostRenderEffect.SIDE_SCREEN);
	}

	@Override
	public final void onAttach() {
		super.onAttach();
		subscriptions.add(showcaseSource.addListener(new ChatStore.ChatHomeListener() {
			@Override
			public void onLoadingFinished() {
				if (!(emptyView == null)) {
					// The empty view shows only when the blocks are loaded and the chats adapter
					// has zero items.
					int visibility = (!showcaseBlocks.isLoaded() || showcaseBlocks.chatsAdapter.getItemCount() != 0) ? View.GONE : View.VISIBLE;
					emptyView.setVisibility(visibility);
				}
			}

			@Override
			public void onChatsChanged(List<Chat> chats, List<Chat> updatedChats, boolean fullUpdate) {
				// A pending scroll is applied only on a full update, so partial updates leave it
				// waiting.
				if (fullUpdate && pendingScrollPosition >= 0) {
					recyclerView.scrollToPosition(pendingScrollPosition);
					pendingScrollPosition = -1;
				}
				if (!(emptyView == null)) {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingStarted() {
				ViewUtils.setVisible(emptyView, true);
			}
		}));
		subscriptions.add(this.permissionController.locationEvents(new PermissionManager.PermissionListener() {
			@Override
			public void onGranted() {
				showcaseSource.start();
			}

			@Override
			public void onDenied() {
				// A denial updates the store with a null location instead of starting it.
				showcaseSource.updateLocation(null);
			}
		}));
	}

	@Override
	public final void onDetach() {
		subscriptions.unregister();
		super.onDetach();
	}
}
