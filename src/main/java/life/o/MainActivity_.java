/*
 * Wires the main screen host. onCreate fills ContainerHost's collaborators from their singletons,
 * reads the requested start screen from the intent, runs the parent onCreate and then sets the
 * layout. Setting the layout triggers onViewChanged, which binds the screen views, attaches the
 * avatar click handler and then calls init, so init always sees bound views. Several navigation
 * calls are re-posted to the main looper instead of running inline, and a nested builder produces
 * launch intents that carry the destination screen.
 */
package life.o;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.MainNavigationButtonView;
import ru.pelraro.woof.MainScreenGroupControls;
import ru.pelraro.woof.PrefsHelper;
import ru.pelraro.woof.chat.ChatDaoAsync;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.camera.CameraHelper;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.controller.registration.RegistrationController2;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.contacts.MainThreadUnknownContactsManager;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.events.SharedEventRegistry;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.lifecycle.StackScreenContainer;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.profile.ProfileScreen;
import ru.pelraro.woof.screen.CameraScreen;
import ru.pelraro.woof.screen.RecentScreen;
import ru.pelraro.woof.screen.ShowCaseScreen;
import ru.pelraro.woof.screen.tutorial.TutorialScreenInjector;
import ru.pelraro.woof.util.ViewUtils;

public final class MainActivity_
    extends ContainerHost
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the view-change registrations made during onCreate; every setContentView overload
     * notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted navigation calls always run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainActivity_.MainActivityBuilder builder(Context context) {
        return new MainActivityBuilder(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is installed for the duration of onCreate, so listener
        // registrations, this one included, attach to it. The previous notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // All collaborators and the destination extra are set before super.onCreate, so
        // ContainerHost's onCreate already sees them.
        cameraIcon = getResources().getDrawable(R.drawable.snap_button);
        chatLookup = AppStorage.getInstance(this);
        presenceController = WimController.getInstanceAsync(this);
        onboardingState = RegistrationController2.getInstance(this);
        updateChecker = SharedEventRegistry.getSharedInstance(this);
        contactStore = ContactsComponent.getInstance(this);
        keyHandlers = PrefsHelper.getInstance(this);
        recentsStore = RecentsDao.getInstance(this);
        statusSource = MainThreadUnknownContactsManager.getInstance(this);
        tutorialState = TutorialScreenInjector.getInstance_(this);
        chatController = ChatDaoAsync.getInstance(this);
        cameraController = CameraHelper.getInstance(this);
        cameraPermissions = PermissionManagerInstance.getInstance(this);
        readExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after the notifier is restored; this reaches the overridden
        // setContentView, which fires onViewChanged.
        setContentView(R.layout.activity_main);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call to any overload rebinds all view fields and calls init again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A 1.5 release is forced to API level 3 instead of being read from SDK_INT. Level 3 is
        // below ECLAIR (5), so the manual back handling runs; on level 5 and up the block is
        // skipped and the key only goes to super.
        int sdk = Build.VERSION.RELEASE.startsWith("1.5") ? 3 : Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.ECLAIR) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only the first press triggers onBackPressed, not auto-repeats, and the event
                    // still reaches super afterwards.
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the cast, so a view of another class
        // fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // IDs missing from the layout bind as null; only topBar is checked before use.
        cameraHost = ((ViewGroup) hasViews.internalFindViewById(R.id.preview_frame));
        cameraScreen = ((CameraScreen) hasViews.internalFindViewById(R.id.camera_screen));
        stackContainer = ((StackScreenContainer) hasViews.internalFindViewById(R.id.main_stack));
        profileScreen = ((ProfileScreen) hasViews.internalFindViewById(R.id.profile_screen));
        leftPanel = hasViews.internalFindViewById(R.id.add_button);
        showCaseScreen = ((ShowCaseScreen) hasViews.internalFindViewById(R.id.showcase_screen));
        rightNavButton = ((MainNavigationButtonView) hasViews.internalFindViewById(R.id.showcaseButton));
        groupControls = ((MainScreenGroupControls) hasViews.internalFindViewById(R.id.overlay));
        swipeContainer = ((SwipeScreenContainer) hasViews.internalFindViewById(R.id.swipe_container));
        recentScreen = ((RecentScreen) hasViews.internalFindViewById(R.id.recent_screen));
        topBar = hasViews.internalFindViewById(R.id.myAvatar);
        rightPanel = hasViews.internalFindViewById(R.id.search_view);
        cameraContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.search_bar));
        takePhotoButton = ((ImageView) hasViews.internalFindViewById(R.id.cameraButton));
        leftNavButton = ((MainNavigationButtonView) hasViews.internalFindViewById(R.id.recentButton));
        if (topBar!= null) {
            topBar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // An avatar tap hides the group controls and the photo button, then shows the
                    // stack screen.
                    ContainerHost host = MainActivity_.this;
                    host.groupControls.setControlsVisible(false);
                    ViewUtils.setVisible(host.takePhotoButton, false);
                    host.showStack();
                }

            }
            );
        }
        // init runs only after every view field above has been assigned.
        init();
    }

    /**
     * A missing extras bundle or a missing destinationScreen key leaves pendingLaunch unchanged; a
     * present value is cast to LaunchMode.
     */
    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("destinationScreen")) {
                pendingLaunch = ((LaunchMode) extras_.getSerializable("destinationScreen"));
            }
        }
    }

    @Override
    public final void setIntent(Intent intent) {
        // A new intent has its extras reread, so its destinationScreen replaces the pending
        // launch; an intent without that key keeps the old value.
        super.setIntent(intent);
        readExtras();
    }

    @Override
    public final void openGroupChatProfile(final UiContact uiContact, final String myAimId) {
        // The call is posted even when already on the main thread, so the open runs after the
        // current message finishes rather than inside the caller.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.openGroupChatProfile(uiContact, myAimId);
            }

        }
        );
    }

    @Override
    public final void openChatScreen(final UiContact uiContact, final boolean forceReload, final boolean openFromStarter, final ChatControls.ControlType startWithControl, final boolean skipAnimation) {
        // Same deferral as openGroupChatProfile; all five arguments are captured as finals for the
        // runnable.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.openChatScreen(uiContact, forceReload, openFromStarter, startWithControl, skipAnimation);
            }

        }
        );
    }

    @Override
    public final void openContactProfile(final String myAimid, final String aimId) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.openContactProfile(myAimid, aimId);
            }

        }
        );
    }

    @Override
    public final void openPeopleProfile(final String aimId) {
        // The parent call is wrapped in a Callable that returns null after invoking it.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {


            @Override
            public Object call() {
                MainActivity_.super.openPeopleProfile(aimId);
                return null;
            }

        }, "", 0, "", "", true));
    }

    public static final class MainActivityBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<MainActivity_.MainActivityBuilder>
    {


        public MainActivityBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * Stores the screen under the destinationScreen key that readExtras reads back.
         */
        public final MainActivity_.MainActivityBuilder setDestinationScreen(LaunchMode destinationScreen) {
            return super.extra("destinationScreen", destinationScreen);
        }

        @Override
        public final org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result; any other context starts the activity
            // plainly and ignores requestCode.
            if (context instanceof android.app.Activity) {
                ((android.app.Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
