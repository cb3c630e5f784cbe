/*
 * Obtains and caches the token and client id pair used for Robusto requests. requestCredentials
 * batches callers: the caller that finds the listener list empty does the network work on its own
 * thread, later callers just join the list, and every listener in it is called and removed when
 * that round ends. A round fetches a token if none is stored, then registers a new client or
 * modifies the existing one, renewing a reused token at most once. The stored pair sits behind a
 * read-write lock, and the listener list is guarded by its own monitor.
 */
package ru.pelraro.woof.controller.proto;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.jproto.robusto.RobustoAddClientResponse;
import ru.pelraro.jproto.robusto.RobustoGenTokenRequest;
import ru.pelraro.jproto.robusto.RobustoGenTokenResponse;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.jproto.robusto.methods.AddClient;
import ru.pelraro.jproto.robusto.methods.ModClient;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimContext;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.util.Logger;

public class RobustoCredentialsProvider {

    ClientInfo appInfo;
    ProtoClient api;

    /**
     * Guards credentials only: readers take the read lock, while ensureCredentials and the end of
     * a successful round take the write lock.
     */
    final ReadWriteLock credentialsLock = new ReentrantReadWriteLock();
    RobustoCredentials credentials;
    /**
     * Read when a round starts and cleared only after a round succeeds, so a failed round leaves
     * it set for the next one.
     */
    boolean forceRefresh;
    /**
     * Non-empty while a round is running, which is how later callers know to wait instead of
     * starting one.
     */
    private final List<CredentialsListener> listeners = new ArrayList<>();

    /**
     * Stores the empty pair (null token, client id 0) when nothing is stored, so getCredentials
     * never hands back null.
     */
    final void ensureCredentials() {
        credentialsLock.writeLock().lock();
        try {
            if (credentials == null) {
                credentials = new RobustoCredentials(null, 0L);
            }
        } finally {
            credentialsLock.writeLock().unlock();
        }
    }

    void requestCredentials(CredentialsListener listener) {
        // A caller arriving while a round runs returns at once and is notified with that round's
        // result.
        boolean firstListener = addListener(listener);
        try {
            if (firstListener) {
                final boolean forceRefresh = this.forceRefresh;
                final RobustoCredentials oldCredentials = getCredentials();

                final RobustoCredentials robustoCredentials;
                // E.g. stored (null, 0) with no force: a token is fetched and marked fresh, then,
                // since the client id is 0, a new client is registered.
                if (forceRefresh || !oldCredentials.isFull()) {
                    String token = oldCredentials.token;
                    final long clientId = oldCredentials.clientId;
                    final TokenState tokenState;
                    if (token == null) {
                        token = fetchToken();
                        tokenState = new TokenState(token, true);
                    } else {
                        tokenState = new TokenState(token, false);
                    }
                    // Forced with a known client id modifies that client; no client id registers
                    // one; otherwise the token is reused with the stored id.
                    if (forceRefresh && clientId != 0L) {
                        robustoCredentials = obtainClientIdWithToken(tokenState, clientId);
                    } else if (clientId == 0L) {
                        robustoCredentials = obtainClientId(tokenState);
                    } else {
                        robustoCredentials = new RobustoCredentials(token, clientId);
                    }
                    // The new pair is stored before listeners hear of it, so a listener calling
                    // getCredentials sees it.
                    credentialsLock.writeLock().lock();
                    try {
                        credentials = robustoCredentials;
                    } finally {
                        credentialsLock.writeLock().unlock();
                    }
                    this.forceRefresh = false;
                    notifyCredentials(robustoCredentials);
                } else {
                    // Already full and not forced: listeners get the stored pair without any
                    // request.
                    notifyCredentials(oldCredentials);
                }
            }
        } catch (IOException e) {
            // A failure leaves the stored pair and forceRefresh untouched; IO errors only go to
            // listeners, while others are also reported.
            notifyError(e);
        } catch (Exception e) {
            ErrorReporter.report(e);
            notifyError(e);
        }
    }

    private RobustoCredentials obtainClientIdWithToken(TokenState tokenState, long clientId) throws IOException, RobustoCredentialsException {
        // Repeats only after a token renewal, which can happen once because the renewed token is
        // fresh; otherwise it returns, falls back to registration or rethrows.
        for (;;) {
            try {
                final String token = tokenState.token;
                final RobustoResponse response;
                try {
                    final ModClient modClient = buildModClient();
                    final RobustoRequest.Builder builder;
                    builder = modClient.newBuilder();
                    builder.credentials = new RobustoCredentials(token, clientId);
                    builder.requestId = appInfo.generateRequestId();

                    final RobustoRequest req = builder.build();
                    response = (RobustoResponse) api.wimNetwork.sendRequest(req);
                } catch (Exception e) {
                    // Only build and send failures are logged here before leaving the loop; an
                    // unsuccessful reply is thrown below, outside this catch.
                    Logger.logWim("robustoModClient error: {}", e);
                    throw e;
                }

                if (!response.isSuccess()) {
                    throw new RobustoClientIdResponseException(response.status.code);
                }

                return new RobustoCredentials(tokenState.token, clientId);
            } catch (RobustoClientIdResponseException e) {
                // Integer division groups codes by their first three digits: 40301 / 100 = 403,
                // which registers a new client with the same token.
                if (e.statusCode / 100 == 403) {
                    return obtainClientId(tokenState);
                } else {
                    tokenState = renewToken(tokenState, e);
                }
            }
        }
    }

    private RobustoCredentials obtainClientId(TokenState tokenState) throws IOException, RobustoCredentialsException {
        while (true) {
            try {
                final long clientId = addClient(tokenState.token);
                return new RobustoCredentials(tokenState.token, clientId);
            } catch (RobustoClientIdResponseException e) {
                tokenState = renewToken(tokenState, e);
            }
        }
    }

    private TokenState renewToken(TokenState tokenState, RobustoClientIdResponseException e) throws IOException, RobustoCredentialsException {
        // A token fetched this round is never replaced; a reused one with e.g. code 40205 (40205 /
        // 100 = 402) is swapped for a new one, and any other case rethrows the original exception.
        if (!tokenState.fresh && e.statusCode / 100 == 402) {
            return new TokenState(fetchToken(), true);
        }
        throw e;
    }

    private String fetchToken() throws IOException, RobustoTokenResponseException {
        RobustoGenTokenResponse response = requestToken(api.getCredentials());
        // Status 40004 triggers one correction: the offset is set from the reply's timestamp,
        // stored in both the network and api credentials, and the token is asked for once more.
        if (response.status.code == 40004) {
            // Adjust the host time offset from the server time and ask again
            final long diff = response.ts - System.currentTimeMillis() / 1000L;
            final Credentials.Builder builder = api.getCredentials().mutate();
            builder.hostTimeOffset = diff;
            final Credentials newCredentials = builder.build();
            api.wimNetwork.updateCredentials(newCredentials);
            api.updateCredentials(newCredentials);
            response = requestToken(api.getCredentials());
        }

        final String token = response.authToken;
        final boolean emptyToken = TextUtils.isEmpty(token);
        // An unsuccessful status and a missing or empty token both fail, with the message saying
        // which.
        if (!response.isSuccess() || emptyToken) {
            throw new RobustoTokenResponseException(response.status.code, emptyToken);
        }
        return token;
    }

    private RobustoGenTokenResponse requestToken(Credentials credentials) throws IOException {
        // The timestamp is local seconds plus the stored host time offset.
        return api.wimNetwork.sendRequest(new RobustoGenTokenRequest(credentials.getToken(),
                System.currentTimeMillis() / 1000L + credentials.getHostTimeOffset()));
    }

    private long addClient(String token) throws IOException, RobustoClientIdResponseException {
        final AddClient addClient = new AddClient(buildModClient());
        final RobustoRequest.Builder builder;
        builder = addClient.newBuilder();
        // A registration request carries client id 0, since no client exists yet.
        builder.credentials = new RobustoCredentials(token, 0L);
        builder.requestId = appInfo.generateRequestId();

        final RobustoRequest req = builder.build();
        final RobustoAddClientResponse resp = (RobustoAddClientResponse) api.wimNetwork.sendRequest(req);
        if (resp.isSuccess()) {
            return resp.clientId;
        } else {
            throw new RobustoClientIdResponseException(resp.status.code);
        }
    }

    /**
     * Registration and modification describe the app the same way: fixed os, app and build values,
     * the label from the user agent and the version from appInfo.
     */
    private ModClient buildModClient() {
        final String label = appInfo.userAgent();
        final WimContext context = api.wimNetwork.wimContext;
        final String version = appInfo.version;
        final ModClient.Builder builder = ModClient.builder();
        builder.os = "android";
        builder.app = "o.life";
        builder.label = label;
        builder.build = 111;
        builder.version = version;
        return builder.build();
    }

    private void notifyCredentials(RobustoCredentials credentials) {
        // Listeners are drained before being called, so a listener that calls requestCredentials
        // again starts a new round.
        for (CredentialsListener l : takeListeners()) {
            l.onCredentials(credentials);
        }
    }

    private void notifyError(Throwable error) {
        for (CredentialsListener l : takeListeners()) {
            l.onError(error);
        }
    }

    /**
     * Only takes the write lock when the read finds nothing stored yet.
     */
    final RobustoCredentials getCredentials() {
        RobustoCredentials credentials = readCredentials();
        if (credentials == null) {
            ensureCredentials();
            credentials = readCredentials();
        }
        return credentials;
    }

    private RobustoCredentials readCredentials() {
        credentialsLock.readLock().lock();
        try {
            return credentials;
        } finally {
            credentialsLock.readLock().unlock();
        }
    }

    /**
     * Returns true when the list was empty, which makes this caller the one to run the round.
     */
    private boolean addListener(CredentialsListener listener) {
        synchronized (listeners) {
            final boolean firstListener = listeners.isEmpty();
            listeners.add(listener);
            return firstListener;
        }
    }

    private List<CredentialsListener> takeListeners() {
        final List<CredentialsListener> listeners;
        synchronized (this.listeners) {
            // Copying and clearing in one synchronized block hands each waiting listener to
            // exactly one notification.
            listeners = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        return listeners;
    }

    static class RobustoCredentialsException extends Exception {
        public RobustoCredentialsException(String s) {
            super(s);
        }
    }

    static class RobustoClientIdResponseException extends RobustoCredentialsException {
        /**
         * The raw reply status; callers compare statusCode / 100 against 402 and 403.
         */
        int statusCode;

        private RobustoClientIdResponseException(int statusCode) {
            super("ClientId response: " + statusCode);
            this.statusCode = statusCode;
        }
    }

    static class RobustoTokenResponseException extends RobustoCredentialsException {
        public RobustoTokenResponseException(int statusCode, boolean emptyToken) {
            super(emptyToken ? ("Token response: " + statusCode + "; Token is empty") : ("Token response: " + statusCode));
        }
    }

    public interface CredentialsListener {
        void onCredentials(RobustoCredentials credentials);

        void onError(Throwable error);
    }

    /**
     * fresh marks a token fetched during the current round; renewToken replaces only tokens that
     * are not fresh, which bounds the retries.
     */
    private static final class TokenState {
        final String token;
        final boolean fresh;

        private TokenState(String token, boolean fresh) {
            this.token = token;
            this.fresh = fresh;
        }
    }
}
