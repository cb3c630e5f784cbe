/*
 * Builds SendTargetScreen and wires it: the constructor fills the chat sender, presenter, share
 * sheet factory, permission manager and sharing controller, and build inflates the layout so
 * onViewChanged binds the view fields. During construction bindingState is made the current
 * notifier so this screen registers as its listener, and the previous notifier is restored
 * afterwards. The first onFinishInflate inflates and notifies, after which afterViews runs.
 * showChooser is moved onto the main thread and showChooserFor onto a background queue.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;
import java.util.concurrent.Callable;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.AnnotatedMessageSharer;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.screen.send.ContactsStripeView;
import ru.pelraro.woof.screen.send.InjectedShareTargetsPanel;
import ru.pelraro.woof.screen.send.InjectedShareTargetsPanelCallable;
import ru.pelraro.woof.screen.send.InjectedShareSheetBuilder;
import ru.pelraro.woof.screen.send.InjectedShareSheetBuilderCallable;
import ru.pelraro.woof.screen.send.SharingControllerSingleton;
import ru.pelraro.woof.screen.send.SharingItem;
import ru.pelraro.woof.widget.SearchHeader;

public final class SendTargetScreen_ extends SendTargetScreen implements HasViews,
        OnViewChangedListener {
    /**
     * Guards against inflating the layout twice when onFinishInflate is called again.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier bindingState = new OnViewChangedNotifier();
    /**
     * Posts showChooser to the main looper when it is called from another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so screens come from create or build, which inflate the layout.
     */
    private SendTargetScreen_(Context context) {
        super(context);
        // replaceNotifier returns the previous notifier, which is put back at the end so later
        // views register elsewhere.
        OnViewChangedNotifier bindingHold = OnViewChangedNotifier.replaceNotifier(this.bindingState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.chatSender = AnnotatedMessageSharer.getInstance(getContext());
        Context context1 = getContext();
        InjectedShareTargetsPanel sendPresenter_;
        // Each injected collaborator is made either directly, with afterInject_ run at once, or
        // through its Callable passed to f.e, depending on a_2.Ay().
        if (org.androidannotations.api.a_2.Ay()) {
            sendPresenter_ = InjectedShareTargetsPanel.createInjected(context1);
            sendPresenter_.afterInject_();
        } else {
            sendPresenter_ = (InjectedShareTargetsPanel) org.androidannotations.api.f.e(new InjectedShareTargetsPanelCallable(context1));
        }
        this.presenter = sendPresenter_;
        Context context2 = getContext();
        InjectedShareSheetBuilder shareDialogFactory_;
        if (org.androidannotations.api.a_2.Ay()) {
            shareDialogFactory_ = InjectedShareSheetBuilder.createInjected(context2);
            shareDialogFactory_.afterInject_();
        } else {
            shareDialogFactory_ = (InjectedShareSheetBuilder) org.androidannotations.api.f.e(new InjectedShareSheetBuilderCallable(context2));
        }
        this.chooserFactory = shareDialogFactory_;
        this.permissionController = PermissionManagerInstance.getInstance(getContext());
        this.sharingItemResolver = SharingControllerSingleton.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(bindingHold);
    }

    public static SendTargetScreen create(Context context) {
        return build(context);
    }

    public static SendTargetScreen build(Context context) {
        SendTargetScreen_ screen = new SendTargetScreen_(context);
        // The screen is not inflated from XML, so build triggers onFinishInflate itself.
        screen.onFinishInflate();
        return screen;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            // Inflates the layout into this view, then notifyViewChanged calls onViewChanged with
            // this screen.
            inflate(getContext(), R.layout.choose_target_screen, this);
            this.bindingState.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // View fields are bound here; the back button is optional and gets a listener only if the
        // layout has one.
        this.recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.send_to_list);
        this.searchHeader = (SearchHeader) hasViews.internalFindViewById(R.id.header);
        this.contactsStripe = (ContactsStripeView) hasViews.internalFindViewById(R.id.stripe_view);
        View backButton = hasViews.internalFindViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendTargetScreen_.this.closeScreen();
                }
            });
        }
        // afterViews is called only once every view field above is assigned.
        afterViews();
    }

    @Override
    public final void showChooser(final List<SharingItem> list) {
        // On the main thread the sheet is shown at once; from any other thread it is posted
        // through mainHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showChooser(list);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SendTargetScreen_.super.showChooser(list);
                }
            });
        }
    }

    @Override
    public final void showChooserFor(final ChatSender.ShareItem chatTarget) {
        // Runs on the serial "SHARING_CONTROLLER" background queue.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Object call() {
                // The base lookup runs on the queue; its showChooser call reaches the override
                // above and is posted back to the main thread.
                SendTargetScreen_.super.showChooserFor(chatTarget);
                return null;
            }
        }, "", 0, "SHARING_CONTROLLER", "", true));
    }
}
