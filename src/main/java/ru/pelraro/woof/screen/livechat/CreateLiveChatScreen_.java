/*
 * Builds the concrete create-live-chat screen. The constructor wires in the shared
 * LiveChatManager, RecentsController and a fully injected LiveChatControllerInjected; create()
 * then inflates the layout, which runs onViewChanged. onViewChanged finds the list, header and
 * done button, adds the click, search and scroll handlers, and builds a two-section adapter. The
 * first section is a header item for the chat name and photo, backed by controller.headerView; the
 * second is a checkable list of recents, backed by controller.filteredItems. Checking a recent
 * updates chatItems and sends the new selection through a ChatSelectionListener, which enables the
 * done button and keeps the default title in step. Tapping done copies the draft into a new
 * request and submits it.
 */
package ru.pelraro.woof.screen.livechat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Predicate;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.AdapterUtils;
import ru.pelraro.woof.adapter.EmptyViewHolder;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.NonEmptySourceCondition;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.chat.page.ListDataSource;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen_;
import ru.pelraro.woof.screen.send.BaseSendTargetView;
import ru.pelraro.woof.screen.send.SendTargetView_;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.ResourceUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.SearchHeader;

public final class CreateLiveChatScreen_ extends CreateLiveChatScreen
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and the handlers are bound only once, even
     * if onFinishInflate runs more than once.
     */
    private boolean viewInflated = false;
    private final OnViewChangedNotifier notifier_ = new OnViewChangedNotifier();

    private CreateLiveChatScreen_(Context context) {
        super(context);
        // For the length of the constructor, this screen's own notifier replaces the current one,
        // so registerOnViewChangedListener attaches the screen to it. The previous notifier is
        // restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.presenter = MainThreadLiveChatManager.getInstance_(this.getContext());
        this.chatsController = RecentsDao.getInstance(this.getContext());
        final Context controllerContext = getContext();
        LiveChatControllerInjected injectedController;
        if (org.androidannotations.api.a_2.Ay()) {
            injectedController = LiveChatControllerInjected.getInstanceWithoutAfterInject_(controllerContext);
            injectedController.afterInject_();
        } else {
            injectedController = org.androidannotations.api.f.e(new Callable<LiveChatControllerInjected>() {
                @Override
                public LiveChatControllerInjected call() {
                    LiveChatControllerInjected instance =
                            LiveChatControllerInjected.getInstanceWithoutAfterInject_(controllerContext);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        // Both branches run afterInject_ on the new controller, so its presenter, thread pool and
        // recents loader are complete before the views are bound.
        controller = injectedController;
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CreateLiveChatScreen create(Context context) {
        CreateLiveChatScreen_ instance = new CreateLiveChatScreen_(context);
        // Calling onFinishInflate here inflates create_livechat_screen and fires
        // notifyViewChanged, so callers get a screen whose views and adapter are already set up.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.viewInflated) {
            this.viewInflated = true;
            inflate(getContext(), R.layout.create_livechat_screen, this);
            this.notifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // The header and list are used below without null checks, so the layout must contain
        // R.id.header and R.id.list.
        this.list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        this.header = ((SearchHeader) hasViews.internalFindViewById(R.id.header));
        this.done_button = ((Button) hasViews.internalFindViewById(R.id.done_button));

        if (done_button != null) {
            done_button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreateLiveChatScreen screen = CreateLiveChatScreen_.this;
                    LiveChatManager presenter = screen.presenter;
                    // Repeated taps are ignored once a request has been submitted
                    if (!presenter.chatDraft.submitted) {
                        // The flag is set only once online, so an offline tap leaves later taps free.
                        if (!ConnectionUtils.isOnline(getContext())) {
                            presenter.onUpdated();
                        } else {
                            presenter.chatDraft.submitted = true;
                            // chatDraft.members is replaced on every selection change, so a
                            // derived name reflects the members checked at the moment of the tap.
                            if (TextUtils.isEmpty(presenter.chatInfo.title)) {
                                presenter.chatDraft.name = presenter.buildTitle(presenter.chatDraft.members);
                            } else {
                                presenter.chatDraft.name = presenter.chatInfo.title;
                            }
                            LiveChatManager.ChatDraft current = presenter.chatDraft;
                            // A separate ChatDraft is submitted, carrying the rect, avatar, name
                            // and members. Later reassignment of fields on the presenter's own
                            // draft does not change the request, and the presenter's draft keeps
                            // its submitted flag.
                            LiveChatManager.ChatDraft request = new LiveChatManager.ChatDraft();
                            request.rect = current.rect;
                            request.avatar = current.avatar;
                            request.name = current.name;
                            request.members = current.members;
                            presenter.submit(request);
                        }
                    }
                    // The keyboard is hidden on every tap, whether or not anything was submitted.
                    ViewUtils.hideSoftKeyboard(screen.header.searchQuery);
                }
            });
        }

        View back = hasViews.internalFindViewById(R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreateLiveChatScreen screen = CreateLiveChatScreen_.this;
                    // Back removes the screen from the host without submitting anything.
                    screen.host.removeLifecycleContainer(screen);
                }
            });
        }

        setupKeyboardListener();

        // The header is pushed below the status bar while keeping its own top margin; a 24 px
        // status bar and an 8 px margin give a 32 px top margin, and requestLayout applies the
        // change.
        int statusBarHeight = ResourceUtils.getDimenPixelSize(getContext(), "status_bar_height");
        MarginLayoutParams lp = (MarginLayoutParams) header.getLayoutParams();
        lp.setMargins(lp.leftMargin, statusBarHeight + lp.topMargin, lp.rightMargin, lp.bottomMargin);
        header.requestLayout();

        header.setTitleText(R.string.create_group_title);
        header.setListener(new SearchHeader.SearchListener() {
            @Override
            public void onQueryChanged(String query) {
                LiveChatController controller = CreateLiveChatScreen_.this.controller;
                // The query is trimmed and lower-cased once per change, and the predicate below
                // captures that value. For example, " Ann " becomes "ann".
                final String normalizedQuery = query.trim().toLowerCase(Locale.getDefault());
                // The name and photo header shows only while the query is empty, so an active
                // search lists only the matching recents.
                if (TextUtils.isEmpty(normalizedQuery)) {
                    controller.headerView.show();
                } else {
                    controller.headerView.hide();
                }
                controller.filteredItems.setFilter(new Predicate() {
                    @Override
                    public boolean apply(Object input) {
                        ChatItem item = (ChatItem) input;
                        if (item != null) {
                            UiRecent data = (UiRecent) item.getData();
                            // A recent matches when its lower-cased name or its sn contains the
                            // normalized query; "ann" matches the name "Anna". Null items never
                            // match.
                            if (data.getName().toLowerCase(Locale.getDefault()).contains(normalizedQuery)
                                    || data.recent.sn.contains(normalizedQuery)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });

        final LiveChatController controller = this.controller;
        final LiveChatController.ChatSelectionListener listener = new LiveChatController.ChatSelectionListener() {
            @Override
            public void onSelectionChanged(List<UiRecent> selected) {
                // Done is enabled only while at least one recent is checked.
                done_button.setEnabled(selected.size() > 0);
                LiveChatManager presenter = CreateLiveChatScreen_.this.presenter;
                // The previous default title is built from the old members before they are
                // replaced. If the current title equals it, the title was generated rather than
                // typed.
                String previousDefaultName = presenter.buildTitle(presenter.chatDraft.members);
                String title = presenter.chatInfo.title;
                presenter.chatDraft.members = selected;
                // The title follows the member list unless the user has typed a custom one
                if (TextUtils.isEmpty(title) || previousDefaultName.equals(title)) {
                    presenter.setChatTitle(presenter.buildTitle(selected));
                    // Firing onChatInfoChanged with the same chatInfo lets subscribers such as
                    // LiveChatPresenter, which rebinds the header item on that event, show the new
                    // title.
                    presenter.listeners.getProxy().onChatInfoChanged(presenter.chatInfo);
                }
            }

            @Override
            public void onAddPhotoClicked() {
                // The avatar picker is added on top of this screen in MODE_LIVECHAT, and the
                // keyboard is hidden.
                host.addScreen(AvatarChoiceScreen_.build(CreateLiveChatScreen_.this.getContext(), AvatarChoiceScreen.ChoiceMode.MODE_LIVECHAT), false);
                ViewUtils.hideSoftKeyboard(header.searchQuery);
            }
        };

        AdapterBuilder builder = new AdapterBuilder();
        // Order matters: chatItems wraps the recents loader, filteredItems filters chatItems on
        // the thread pool's short-task thread, and headerView wraps listPresenter. Each must exist
        // before the sections below take it as their source.
        controller.chatItems = new ListDataSource<>(controller.recents);
        controller.filteredItems = new AsyncList<>(controller.chatItems, controller.threadPool.getShortTaskThread());
        controller.headerView = new EmptyViewHolder<>(controller.listPresenter);
        AdapterBuilder.ItemBuilder headerSection = builder.builder().addFactory(0, new ViewFactory() {
            @Override
            public View createView(ViewGroup parent) {
                return CreatingLivechatView_.create(parent.getContext(), listener);
            }
        }).setBinder(new ItemDecorator());
        headerSection.identifier = AdapterUtils.zeroIds();
        headerSection.source = controller.headerView;
        headerSection.attach();
        // The padding after the header depends on a NonEmptySourceCondition over headerView, so it
        // follows whether the header section has content as the search shows or hides it.
        builder.addSpacer(R.dimen.create_live_chat_section_padding, new NonEmptySourceCondition(controller.headerView));
        final BaseSendTargetView.SendTargetParams checkListener = new BaseSendTargetView.SendTargetParams() {
            @Override
            public void onChecked(Object item, boolean checked) {
                UiRecent recent = (UiRecent) item;
                // Checked state lives in chatItems. After each toggle the whole checked list is
                // read back and passed to onSelectionChanged, so the draft's members and the done
                // button follow every check and uncheck.
                controller.chatItems.setChecked(recent, checked);
                listener.onSelectionChanged(controller.chatItems.getCheckedItems());
            }
        };
        AdapterBuilder.ItemBuilder recentsSection = builder.builder().addFactory(0, new ViewFactory() {
            @Override
            public View createView(ViewGroup parent) {
                return SendTargetView_.build(parent.getContext(), checkListener);
            }
        }).setBinder(new ItemDecorator());
        recentsSection.source = controller.filteredItems;
        recentsSection.identifier = new ItemIdProvider() {
            @Override
            public long getItemId(Object item) {
                // A row's id comes from its recent's own id, not from its position, so an id stays
                // with its recent as the filter changes the list.
                return ((UiRecent) ((ChatItem) item).getData()).getId();
            }

            @Override
            public int getItemViewType(Object item) {
                return 0;
            }
        };
        recentsSection.attach();
        // A bottom spacer with no condition closes the list.
        builder.addSpacer(R.dimen.sharing_bottom_padding, null);
        controller.adapter = builder.build();

        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(this.controller.adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard hides only when the user starts dragging the list, not on
                // programmatic scrolls or settling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ViewUtils.hideSoftKeyboard(header.searchQuery);
                }
            }
        });
    }
}
