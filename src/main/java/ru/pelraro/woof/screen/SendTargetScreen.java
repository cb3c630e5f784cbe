/*
 * Presents a searchable "send to" list for one share item, where the user picks recent contacts
 * and, for new media, a story, then hands the item to the chat sender or to an external sharing
 * target. bindTarget needs the presenter and view fields already set; it wires the search header,
 * builds the list sections into the presenter, and hooks the stripe's send button. Selection
 * changes travel from the presenter's selection state through one ShareTargetsListener into the
 * contacts stripe. External shares check storage permission first, park the item in pendingItem
 * when it is missing, and resume from the permission listener kept between onStart and onStop.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AdapterUtils;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.EmptyViewHolder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.NonEmptySourceCondition;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.ShareWhenMediaReady;
import ru.pelraro.woof.chat.page.ListDataSource;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.screen.send.RecentItemIdProvider;
import ru.pelraro.woof.screen.send.ContactsStripeView;
import ru.pelraro.woof.screen.send.RecentNameFilter;
import ru.pelraro.woof.screen.send.RecentTargetSelectionCallback;
import ru.pelraro.woof.screen.send.SelectionCommitCallback;
import ru.pelraro.woof.screen.send.SnapTargetSelectionCallback;
import ru.pelraro.woof.screen.send.SendPresenter;
import ru.pelraro.woof.screen.send.SharingController;
import ru.pelraro.woof.screen.send.SharingItem;
import ru.pelraro.woof.screen.send.ShareDialogFactory;
import ru.pelraro.woof.screen.send.StoryTargetViewFactory;
import ru.pelraro.woof.screen.send.TargetViewFactory;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.statusbar.StatusBarConfig;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.SearchHeader;
import ru.pelraro.woof.widget.SearchHeader.SearchListener;
import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

public class SendTargetScreen extends KeyboardHeightScreen {

	/**
	 * Told which contacts were checked, after the send button has handed the item to the chat
	 * sender and closed the screen.
	 */
	public interface SendListener {
		void onTargetsSelected(List<? extends UiContact> list);
	}

	/**
	 * Cast from the constructor's context, so that context must be a ContainerHost or construction
	 * fails with ClassCastException; closeScreen removes this screen from it.
	 */
	private final ContainerHost host;
	/**
	 * Holds a SendPresenter.SendTargetType value and decides which sections bindTarget builds
	 * above the recent contacts.
	 */
	private int targetMode;
	ChatSender.ShareItem currentTarget;
	SendPresenter presenter;
	ChatSender chatSender;
	ShareDialogFactory chooserFactory;
	SharingController sharingItemResolver;
	PermissionManager permissionController;
	SearchHeader searchHeader;
	RecyclerView recyclerView;
	SendListener listener;
	ContactsStripeView contactsStripe;
	/**
	 * The sharing item held while storage permission is requested; onGranted shares it and
	 * onDenied drops it.
	 */
	SharingItem pendingItem;
	/**
	 * The open share sheet, set to null by onDismiss so that onItemSelected dismisses only a sheet
	 * that is still showing.
	 */
	private BottomSheet chooserDialog;
	/**
	 * Registration of the in-flight share callback; shareItem replaces it and onDetach drops it,
	 * so at most one is live.
	 */
	private Subscription sharingRegistration;
	private Subscription permissionRegistration;

	public SendTargetScreen(Context context) {
		super(context);
		host = (ContainerHost) context;
	}

	@Override
	protected StatusBarConfig getStatusBarConfig() {
		return DeviceUtils.isAtLeastLollipop() ? StatusBarConfig.SEARCH_BAR : StatusBarConfig.DEFAULT;
	}

	public void setListener(SendListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean onBackPressed() {
		// A true result from toggleSearch consumes the press; only on false does the parent's back
		// handling run.
		return searchHeader.toggleSearch() || super.onBackPressed();
	}

	/**
	 * Call once after construction: each call adds the status bar height to the header margin
	 * again and adds another scroll listener.
	 */
	public final void bindTarget(ChatSender.ShareItem chatTarget, int targetMode) {
		currentTarget = chatTarget;
		this.targetMode = targetMode;
		int statusBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchHeader.getLayoutParams();
		// Moves the header down by the status bar height, for example a top margin of 8 px with a
		// 63 px status bar becomes 71 px.
		layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + statusBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin);
		searchHeader.requestLayout();
		searchHeader.setTitleText(R.string.send_to);
		searchHeader.setListener(new SearchListener() {
			@Override
			public void onQueryChanged(String text) {
				SendPresenter presenter = SendTargetScreen.this.presenter;
				// Story and app stripe sections show only while the query is empty, so typing
				// leaves just the filtered recents.
				if (TextUtils.isEmpty(text)) {
					presenter.storyAdapter.show();
					presenter.stripeAdapter.show();
				} else {
					presenter.storyAdapter.hide();
					presenter.stripeAdapter.hide();
				}
				// Non-blank queries are trimmed and lowercased in the default locale, so "  Ann "
				// filters on "ann"; a query of only spaces hides the sections above yet sets no
				// filter, so every recent stays listed.
				presenter.targetAdapter.setFilter(text.trim().isEmpty() ? null : new RecentNameFilter(presenter, text.trim().toLowerCase(Locale.getDefault())));
			}
		});

		// Locals hold the fields as they are at bind time for the section builders below; the
		// listener callbacks read the fields again when they run.
		SendPresenter presenter = this.presenter;
		ChatSender.ShareItem currentTarget = this.currentTarget;
		int mode = this.targetMode;
		// Bridges presenter selection events to the stripe, the chooser and the permission-gated
		// share path.
		SendPresenter.ShareTargetsListener presenterListener = new SendPresenter.ShareTargetsListener() {
			@Override
			public void onShareMoreClicked() {
				// Goes through showChooserFor, which SendTargetScreen_ runs on a background queue.
				showChooserFor(SendTargetScreen.this.currentTarget);
			}

			@Override
			public void onRecentSelected(UiRecent recent) {
				ContactsStripeView stripe = contactsStripe;
				// A recent already in the stripe is ignored, so each contact appears there at most
				// once.
				if (!stripe.contacts.contains(recent)) {
					stripe.contacts.add(recent);
					int position = stripe.contacts.size() - 1;
					// A set snap item occupies the first slot of the stripe.
					int adapterPosition = stripe.snap != null ? position + 1 : position;
					// For example, with a snap set and contacts now [a, b], position 1 becomes
					// adapter position 2.
					stripe.recyclerView.getAdapter().notifyItemInserted(adapterPosition);
					// The hint hides when the first contact arrives while no snap is shown; with a
					// snap present, the hint state is left as it is.
					if (stripe.snap == null && stripe.contacts.size() == 1) {
						stripe.setHintVisible(false);
					}
				}
			}

			@Override
			public void onRecentDeselected(UiRecent recent) {
				ContactsStripeView stripe = contactsStripe;
				// A recent not in the stripe gives -1 and nothing is removed, but the hint check
				// below still runs.
				int indexOf = stripe.contacts.indexOf(recent);
				if (indexOf >= 0) {
					stripe.contacts.remove(indexOf);
					int adapterPosition = stripe.snap != null ? indexOf + 1 : indexOf;
					stripe.recyclerView.getAdapter().notifyItemRemoved(adapterPosition);
				}
				// The hint returns once the stripe holds neither a snap nor any contact.
				if (stripe.snap == null && stripe.contacts.isEmpty()) {
					stripe.setHintVisible(true);
				}
			}

			@Override
			public void onSnapSelected(SnapItem snap) {
				contactsStripe.setSnapItem(snap);
			}

			@Override
			public void onItemClicked(SharingItem sharingItem) {
				// Any external share needs storage permission; without it the item is parked and
				// shared later from onGranted.
				if (!PermissionUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
					pendingItem = sharingItem;
					permissionController.requestStoragePermission(getActivity());
					return;
				}
				shareItem(sharingItem);
			}

			@Override
			public void onSnapDeselected() {
				contactsStripe.setSnapItem(null);
			}
		};
		AdapterBuilder builder = new AdapterBuilder();
		// recentsSource must exist before targetAdapter wraps it and before the recent caption's
		// condition reads it.
		presenter.recentsSource = new ListDataSource<>(presenter.recentsController);
		presenter.targetAdapter = new AsyncList<>(presenter.recentsSource, presenter.threadPool.getShortTaskThread());
		presenter.storyAdapter = new EmptyViewHolder<>(presenter.selectionState);
		presenter.stripeAdapter = new EmptyViewHolder<>(AdapterUtils.emptySource());
		// The registration is kept on the presenter; commits of the selection state reach
		// presenterListener through SelectionCommitCallback.
		presenter.listenerRegistration = presenter.selectionState.subscribe(new SelectionCommitCallback(presenter, presenterListener));
		// New media (TYPE_TARGET) adds the "my story" row and the app stripe above contacts. A
		// story (TYPE_STORY) adds only the app stripe. Any other type gets only the recent section.
		if (mode == SendPresenter.SendTargetType.TYPE_TARGET) {
			// Story row with one view factory of type 0; its source is storyAdapter, so the search
			// listener above can hide and show it.
			AdapterBuilder.ItemBuilder storySection = builder.builder().addFactory(0, new StoryTargetViewFactory(presenter, new SnapTargetSelectionCallback(presenter, presenterListener)));
			storySection.identifier = AdapterUtils.zeroIds();
			storySection.source = presenter.storyAdapter;
			storySection.setBinder(new ItemDecorator()).attach();
			// The app share section follows the story row.
			presenter.addShareSection(builder, currentTarget, presenterListener);
		} else if (mode == SendPresenter.SendTargetType.TYPE_STORY) {
			presenter.addShareSection(builder, currentTarget, presenterListener);
		}
		// The snap slot stays only for new media.
		if (mode != SendPresenter.SendTargetType.TYPE_TARGET) {
			// Clearing the snap leaves contactsStripe.snap null, so the send button never marks a
			// story for other modes.
			presenterListener.onSnapDeselected();
		}
		// The "recent" caption is shown only while recentsSource has items.
		builder.addCaption(R.string.recent_caption, new NonEmptySourceCondition(presenter.recentsSource));
		AdapterBuilder.ItemBuilder recentSection = builder.builder().addFactory(0, new TargetViewFactory(presenter, new RecentTargetSelectionCallback(presenter, presenterListener)));
		recentSection.identifier = new RecentItemIdProvider(presenter);
		recentSection.source = presenter.targetAdapter;
		recentSection.setBinder(new ItemDecorator()).attach();
		builder.addSpacer(R.dimen.sharing_bottom_padding, null);
		presenter.recentsAdapter = builder.build();
		// The adapter's content changes do not resize the RecyclerView itself.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(presenter.recentsAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				super.onScrollStateChanged(view, newState);
				// Hide the keyboard once the user starts dragging the list.
				if (newState == 1) {
					ViewUtils.hideSoftKeyboard(searchHeader.searchQuery);
				}
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
			}
		});

		contactsStripe.setSendButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatSender.ShareItem target = SendTargetScreen.this.currentTarget;
				// Checked recents are read at click time, so they match what the stripe shows.
				List<UiRecent> selected = SendTargetScreen.this.presenter.recentsSource.getCheckedItems();
				SendPresenter sendPresenter = SendTargetScreen.this.presenter;
				// The story goes too while its row is checked, which puts the snap into the stripe.
				target.setContacts(selected, contactsStripe.snap != null);
				// The sender accepts the item only after its contacts are set; the screen then
				// closes before the listener is told.
				chatSender.accept(SendTargetScreen.this.currentTarget);
				closeScreen();
				// The listener is optional; with none set, the send still completes.
				if (listener != null) {
					listener.onTargetsSelected(SendTargetScreen.this.presenter.recentsSource.getCheckedItems());
				}
			}
		});
	}

	/**
	 * Resolves the sharing targets for the item and shows them; SendTargetScreen_ runs this off
	 * the main thread and routes showChooser back onto it.
	 */
	void showChooserFor(ChatSender.ShareItem target) {
		showChooser(sharingItemResolver.getSharingTargets(target, -1));
	}

	/**
	 * Must run on the main thread, which SendTargetScreen_ ensures; the sheet is kept so a
	 * selection can dismiss it.
	 */
	void showChooser(List<SharingItem> list) {
		chooserDialog = chooserFactory.createSheet(getActivity(), list, new ShareDialogFactory.ShareSheetListener() {
			@Override
			public void onItemSelected(SharingItem item) {
				if (!(chooserDialog == null)) {
					chooserDialog.dismiss();
				}
				if (!PermissionUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
					pendingItem = item;
					permissionController.requestStoragePermission(getActivity());
					return;
				}
				shareItem(item);
			}

			@Override
			public void onDismiss() {
				chooserDialog = null;
			}
		});
		chooserDialog.show();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Listens for storage permission results only between onStart and onStop.
		permissionRegistration = permissionController.storageEvents(new PermissionManager.PermissionListener() {
			@Override
			public void onGranted() {
				// Shares the item parked by onItemClicked or the chooser; does nothing when none
				// was parked.
				if (pendingItem != null) {
					shareItem(pendingItem);
				}
			}

			@Override
			public void onDenied() {
				ViewUtils.showToast(getContext(), R.string.file_sharing_error);
				// A denial shows an error toast and drops the parked item.
				pendingItem = null;
			}
		});
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (permissionRegistration != null) {
			permissionRegistration.unregister();
			permissionRegistration = null;
		}
	}

	@Override
	public final void onDetach() {
		// Dropping the share callback here keeps a share that finishes later from calling back
		// into a detached screen.
		unregisterSharing();
		super.onDetach();
	}

	@Override
	public final void onKeyboardHeightChanged(int offset) {
		if (offset == 0) {
			contactsStripe.setOffsetY(0);
		} else {
			// Lifts the stripe above the keyboard, minus the navigation bar when present: offset
			// 900 with a 126 px bar gives -774; zero puts the stripe back.
			contactsStripe.setOffsetY(-(offset - (hasNavigationBar ? navigationBarHeight : 0)));
		}
	}

	final void shareItem(final SharingItem item) {
		// Unregisters any earlier share first, so only the latest share reports back.
		unregisterSharing();
		ChatSender chatSender = this.chatSender;
		ChatSender.ShareItem chatTarget = this.currentTarget;
		// The callback comes on the UI thread and only while registered, so a share that ends
		// after onDetach does not reach this screen.
		CallbackHolder.CallbackRef<ChatSender.SharingCallback> callbackRef = CallbackHolder.register(ChatSender.SharingCallback.class,
				CallbackHolder.createAsync(ChatSender.SharingCallback.class, new ChatSender.SharingCallback() {
			@Override
			public void onShared(ChatSender.ShareTarget launcher) {
				// Counts a use of the item, lets the launcher perform the share, then closes the
				// screen.
				sharingItemResolver.incrementUsage(item);
				launcher.share(getActivity(), item);
				closeScreen();
			}

			@Override
			public void onError() {
				ViewUtils.showToast(getActivity(), R.string.error);
			}
		}));
		// New media wait for the editor's upload info, as sending does, before they are shared.
		if (chatTarget instanceof ChatSender.PendingMedia) {
			chatSender.prepareMedia((ChatSender.PendingMedia) chatTarget, new ShareWhenMediaReady(chatSender, chatTarget, callbackRef));
		} else {
			// Other items are shared at once with the registered callback's target.
			chatSender.share(chatTarget, callbackRef.target);
		}

		// Kept so the next shareItem or onDetach can unregister it.
		sharingRegistration = callbackRef;
	}

	private void unregisterSharing() {
		if (sharingRegistration != null) {
			sharingRegistration.unregister();
			sharingRegistration = null;
		}
	}

	final void closeScreen() {
		host.removeLifecycleContainer(this);
	}
}
