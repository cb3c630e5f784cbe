package ru.pelraro.woof.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import life.o.MainActivity_;

import ru.pelraro.jproto.dispatch.DispatchListener;
import ru.pelraro.jproto.dispatch.ListenerHolder;
import ru.pelraro.jproto.robusto.RobustoGenTokenRequest;
import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.jproto.robusto.methods.AddClient;
import ru.pelraro.jproto.robusto.methods.ModClient;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.jproto.wim.dto.request.UpdateProfile;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.events.HistDlgState;
import ru.pelraro.woof.AppStateImpl;
import ru.pelraro.woof.DeviceInfoImpl;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.RecentItemView;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimContextImpl;
import ru.pelraro.woof.controller.proto.WimController;
import stubserver.StubServer;

/**
 * Test helper, no test: the stand-in server, the app's own session logged in as {@code me}, and
 * sessions of other accounts whose incoming messages a test reads.
 */
public final class ServerSession {
    public final StubServer server;
    private final List<WimNetwork> others = new java.util.ArrayList<>();
    private final List<ActivityController<MainActivity_>> hosts = new java.util.ArrayList<>();
    private ProtoClient appClient;

    private ServerSession() throws Exception {
        server = StubServer.start(0);
        System.setProperty(HostOverride.PROPERTY, server.url());
    }

    /** The server alone; the app logs in through {@link #app}. */
    public static ServerSession start() throws Exception {
        return new ServerSession();
    }

    /** Logs the app in as {@code me}, as its start does with a stored profile. */
    public ProtoClient app(String me) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.addAccount(me, "secret");
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = me;
        credentials.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = me;
        profile.avatarExpression = "avatar1";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        appClient = WimController.getInstanceAsync(app);
        appClient.startSession();
        // connected, and the session key stored, which the Robusto requests sign with
        SingletonProfileStore store = SingletonProfileStore.getInstance(app);
        assertTrue("the app logged in", waitFor(() -> appClient.isConnected() && store.getProfile().credentials.getSessionKey() != null));
        return appClient;
    }

    /** The app's main activity, started; {@link #stop} destroys it, as leaving the app does, so its screens let go. */
    public MainActivity_ host() {
        return host(null);
    }

    /** The app's main activity, started by that intent (a link, a notification's). */
    public MainActivity_ host(android.content.Intent intent) {
        ActivityController<MainActivity_> host = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        hosts.add(host);
        // The stored mutes are read again, as a new process does: the singleton outlives the test that made it, whose
        // main looper may have dropped the first read's result, and until one comes every chat counts as muted.
        ru.pelraro.woof.mute.MainThreadMuteManager.getInstance(host.get()).loadMutes();
        return host.get();
    }

    /** The app started as me, with the cameras, a message from peer in its recents, and the recents shown by their button. */
    public MainActivity_ recents(String peer) throws Exception {
        app("me");
        // the recents (stored and in memory) outlive a test: none, as at a fresh install
        java.util.concurrent.CompletableFuture.runAsync(() -> ru.pelraro.woof.controller.storage.SynchronizedDaoManager
                .getInstance(RuntimeEnvironment.getApplication()).getRecentDao().deleteAll()).join();
        ru.pelraro.woof.controller.recents.RecentsDao.getInstance(RuntimeEnvironment.getApplication()).stop();
        login(newContext(), peer).sendRequest(new ru.pelraro.jproto.wim.dto.request.TextMessageRequest("me", "hi", 1, false,
                ru.pelraro.jproto.wim.dto.request.TextMessageRequest.Type.text));
        cameras();
        MainActivity_ host = host();
        View recents = host.findViewById(life.o.R.id.recent_screen);
        // the peer's cell first: until the list reloads it may still show an earlier test's recents
        assertTrue(until(() -> {
            RecentItemView cell = find(recents, RecentItemView.class);
            return cell != null && cell.getBoundRecent() != null && peer.equals(cell.getBoundRecent().recent.sn);
        }));
        tap(host, host.findViewById(life.o.R.id.recentButton));
        assertTrue(until(() -> recents.getTranslationX() == 0));
        return host;
    }

    /** Another account's session; what reaches it lands in the queue returned. */
    public BlockingQueue<RobustoMessage> inbox(String login) throws Exception {
        BlockingQueue<RobustoMessage> inbox = new LinkedBlockingQueue<>();
        WimContextImpl context = newContext();
        context.getDispatcher().setListener(new ListenerHolder(new DispatchListener() {
            @Override
            public void onHistDlgStates(List<HistDlgState> states) {
                for (HistDlgState state : states) {
                    if (state.intro != null) state.intro.messages.stream().filter(m -> !m.outgoing).forEach(inbox::add);
                    if (state.telechat != null && state.telechat.intro != null) inbox.addAll(state.telechat.intro.messages);
                }
            }
        }) {});
        login(context, login);
        return inbox;
    }

    /** A session of its own (its package fields, as WimContextService fills them). */
    public WimNetwork login(WimContextImpl context, String login) throws Exception {
        server.addAccount(login, "secret");
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = login;
        credentials.password = "secret";
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        WimNetwork network = new WimNetwork(context, credentials.build(), changed -> { });
        network.startSession("test", new StartSessionCallback() {
            @Override public void onSuccess(StartSessionResponse response) { outcome.add(response); }
            @Override public void onNetworkError() { outcome.add("network error"); }
            @Override public void onTimeout() { outcome.add("timeout"); }
            @Override public void onNotAvailable() { outcome.add("not available"); }
            @Override public void onLoginFailed() { outcome.add("login failed"); }
            @Override public void onException() { outcome.add("exception"); }
        });
        assertTrue(outcome.poll(10, TimeUnit.SECONDS) instanceof StartSessionResponse);
        others.add(network);
        return network;
    }

    /** Another account's session, with that display name. */
    public WimNetwork named(String login, String name) throws Exception {
        WimNetwork network = login(newContext(), login);
        assertTrue(network.sendRequest(new UpdateProfile(name)).isSuccess());
        return network;
    }

    public static WimContextImpl newContext() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        WimContextImpl context = new WimContextImpl();
        Object[][] fields = {{"context", app}, {"transportConfig", MaskStatsTracker.getInstance(app)},
                {"deviceInfo", DeviceInfoImpl.getInstance(app)}, {"appState", AppStateImpl.getInstance(app)}};
        for (Object[] field : fields) {
            java.lang.reflect.Field f = WimContextImpl.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(context, field[1]);
        }
        return context;
    }

    /** A Robusto call made as that session's account: a token, a client id, then the method. */
    public static <T extends RobustoResponse> T robusto(WimNetwork network, RobustoMethod<T> method) throws java.io.IOException {
        String token = network.sendRequest(new RobustoGenTokenRequest(network.credentials.getToken(),
                System.currentTimeMillis() / 1000)).authToken;
        long client = network.sendRequest(robusto(new AddClient(ModClient.builder().build()), token, 0)).clientId;
        return network.sendRequest(robusto(method, token, client));
    }

    private static <T extends RobustoResponse> RobustoRequest<T> robusto(RobustoMethod<T> method, String token, long client) {
        RobustoRequest.Builder<T> builder = method.newBuilder();
        builder.credentials = new RobustoCredentials(token, client);
        builder.requestId = String.valueOf(System.nanoTime());
        return builder.build();
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it did. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** The account's ignore list as the server holds it. */
    public String ignores(String aimsid) {
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.url() + "/preference/getPermitDeny?f=json&aimsid=" + aimsid).build()).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public void stop() throws Exception {
        for (ActivityController<MainActivity_> host : hosts) host.pause().stop().destroy();
        if (appClient != null && appClient.isConnected()) others.add(appClient.wimNetwork);
        for (WimNetwork network : others) {
            network.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && network.isConnected(); i++) Thread.sleep(50);
        }
        if (appClient != null) SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    /** Taps the recents cell titled {@code title}, as the user opens a chat; fails if none shows. */
    public static void openRecent(MainActivity_ host, String title) throws InterruptedException {
        View root = host.getWindow().getDecorView();
        assertTrue(title, waitFor(() -> recent(root, title) != null));
        recent(root, title).performClick();
    }

    private static View recent(View root, String title) {
        if (root instanceof RecentItemView && ((RecentItemView) root).title.getText().toString().equals(title)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = recent(((ViewGroup) root).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The faults the app has filed so far (the crash reports it saved). */
    public static String reports() throws java.io.IOException {
        StringBuilder all = new StringBuilder();
        java.io.File[] saved = new java.io.File(net.hockeyapp.android.Constants.FILES_PATH).listFiles((dir, name) -> name.endsWith("stacktrace"));
        for (java.io.File f : saved == null ? new java.io.File[0] : saved) all.append(new String(java.nio.file.Files.readAllBytes(f.toPath())));
        return all.toString();
    }

    /** The first shown view of that class under the root. */
    public static <T extends View> T shown(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper, its clock going on, until the condition holds (10 s at most); returns whether it did. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The device's cameras (back, then front), camera and microphone granted; the camera engine starts afresh, as in a new process. */
    public static void cameras() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        for (int facing : new int[] {android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
        // the process's one camera controller (earlier tests' singletons hold it) starts its engine again, on the front camera
        ru.pelraro.woof.camera.CameraHelper camera = ru.pelraro.woof.camera.CameraHelper.getInstance(RuntimeEnvironment.getApplication());
        try {
            camera.initVoipAsync(RuntimeEnvironment.getApplication()).get();  // a start under way ends first
            ru.pelraro.voip2.VoipBuilder2.Destroy();
            for (String field : new String[] {"voip", "snapDirPath"}) org.robolectric.util.ReflectionHelpers.setField(camera, field, null);
            org.robolectric.util.ReflectionHelpers.setField(camera, "videoDeviceCount", -1);
            camera.frontCamera = true;
            camera.initVoipAsync(RuntimeEnvironment.getApplication()).get();
        } catch (java.util.concurrent.ExecutionException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger's touch on the window at the view's centre: the action, in the gesture that began at down. */
    public static void touch(android.app.Activity window, View view, int action, long down) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /** A finger held on the view two seconds (on the looper's clock), then lifted. */
    public static void hold(android.app.Activity window, View view) {
        long down = android.os.SystemClock.uptimeMillis();
        touch(window, view, android.view.MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        touch(window, view, android.view.MotionEvent.ACTION_UP, down);
    }

    /** A tap on the view through the window. */
    public static void tap(android.app.Activity window, View view) {
        long down = android.os.SystemClock.uptimeMillis();
        touch(window, view, android.view.MotionEvent.ACTION_DOWN, down);
        touch(window, view, android.view.MotionEvent.ACTION_UP, down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that class under the root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
