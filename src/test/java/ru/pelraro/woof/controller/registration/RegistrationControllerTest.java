package ru.pelraro.woof.controller.registration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.libverify.api.b_2;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import stubserver.StubServer;

/**
 * Jobs 7 and 8: the verifier (its stand-in) has a fresh code sent to the number through the
 * stand-in server's SMS inbox; a wrong code is refused and the right one gives the token that
 * signs the account in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationControllerTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("o.hostOverride", server.url());
    }

    @After
    public void stopServer() throws Exception {
        // the signed-in session's fetch loop ends on the server's answer to an ended session, so none
        // outlives the override
        ProtoClient client = WimController.createInstance(RuntimeEnvironment.getApplication());
        if (client.isConnected()) {
            client.wimNetwork.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && client.isConnected(); i++) Thread.sleep(50);
        }
        // signed out, so no later app start in this process resumes the session against another host
        ru.pelraro.woof.controller.profile.SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        System.clearProperty("o.hostOverride");
        server.stop();
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e = events.poll(50, TimeUnit.MILLISECONDS); e != null; e = events.poll()) {
                if (e.equals(event)) {
                    return;
                }
            }
        }
        fail("no " + event);
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneSignsIn() throws Exception {
        MainThreadRegistrationController controller =
                MainThreadRegistrationController.getInstance(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        controller.subscribe(recorder);
        controller.navigator.addListener(recorder);

        controller.startRegistration("7", "900 123-45-67");
        await("state WAITING_FOR_SMS_CODE");
        String code = server.lastCode("79001234567");
        String wrong = code.equals("0000") ? "1111" : "0000";
        controller.submitSmsCode(wrong);
        await("error INCORRECT_SMS_CODE");
        controller.submitSmsCode(code);
        await("login completed");

        assertNotNull(controller.profileManager.getProfile().credentials);
    }

    private final class Recorder implements RegistrationEventListener {
        @Override
        public void onVerificationError(b_2.c errorCode) {
            events.add("error " + errorCode);
        }

        @Override
        public void onVerificationStateChanged(b_2.r verificationState) {
            events.add("state " + verificationState.bqr);
        }

        @Override
        public void onLoginCompleted() {
            events.add("login completed");
        }

        @Override
        public void onVerificationFailed(b_2.c error) {
            events.add("failed " + error);
        }

        @Override
        public void onSubscribed() {
        }

        @Override
        public void onPhoneVerificationStarted() {
        }

        @Override
        public void onPhoneNumberError(String countryCode, String phone, b_2.c error) {
            events.add("phone error " + error);
        }

        @Override
        public void onSmsCode(String code) {
        }

        @Override
        public void onCallRequested() {
        }

        @Override
        public void onLoginStarted() {
        }

        @Override
        public void onLoginCancelled() {
        }

        @Override
        public void onLogout() {
        }
    }
}
