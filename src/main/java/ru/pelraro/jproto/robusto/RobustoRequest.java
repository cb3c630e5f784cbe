/*
 * Turns a RobustoMethod into one JSON request posted to a single fixed URL. A RobustoMethod
 * creates a Builder carrying its method name; the caller sets requestId and credentials, build
 * copies them into the request, and createRequest writes method, reqId, auth token, optional
 * clientId and the method object serialized by Gson under params. Replies are parsed back into the
 * method's response type.
 */
package ru.pelraro.jproto.robusto;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.Reader;

import okhttp3.RequestBody;

import ru.pelraro.jproto.http.FormBody;
import ru.pelraro.jproto.robusto.credentials.RobustoCredentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.parser.ResponseParser;

/**
 * Базовый класс для запросов Robusto API.
 *
 * @param <TResponse> возвращаемый результат
 */
public class RobustoRequest<TResponse extends RobustoResponse> extends WimRequest<TResponse> {

    /**
     * One Gson instance shared by all requests for serializing params.
     */
    private static final Gson GSON = new Gson();

    private final String requestId;
    public final RobustoMethod<TResponse> params;
    private final transient String methodName;
    private String token;
    private long clientId;

    /**
     * Credentials must be set on the builder before build, since their token and client id are
     * read here without a check.
     */
    private RobustoRequest(Builder<TResponse> builder) {
        requestId = builder.requestId;
        methodName = builder.methodName;
        token = builder.credentials.token;
        clientId = builder.credentials.clientId;
        params = builder.params;
    }

    @Override
    public final TResponse parseResponse(ResponseParser p, Reader r) {
        return p.parse(r, this);
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://service.example";
    }

    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        JsonObject params = new JsonObject();
        params.addProperty("method", methodName);
        params.addProperty("reqId", this.requestId);
        // Begins with the network's current token; a non-empty token from the builder credentials
        // then replaces it, because addProperty on an existing key overwrites the value.
        params.addProperty("authToken", wimNetwork.credentials.getToken());

        if (!TextUtils.isEmpty(token)) {
            params.addProperty("authToken", token);
        }
        // Zero means no client id, so the key is left out entirely.
        if (clientId != 0) {
            params.add("clientId", new JsonPrimitive(clientId));
        }
        // The method object itself becomes params. Gson serializes it by its runtime class, so
        // subclass fields are included, while the transient method name is skipped.
        if (this.params != null) {
            Gson g = GSON;
            RobustoMethod p = this.params;
            JsonElement json;
            if (p == null) {
                json = JsonNull.INSTANCE;
            } else {
                Class<?> runtimeType = p.getClass();
                // Writing into a JsonTreeWriter gives a JsonElement tree that can be attached to
                // the outer object directly instead of as an escaped string.
                JsonTreeWriter writer = new JsonTreeWriter();
                g.toJson(p, runtimeType, writer);
                json = writer.get();
            }
            params.add("params", json);
        }

        // The whole object goes out as one JSON string in the form body, e.g.
        // {"method":"m","reqId":"1","authToken":"t","params":{...}}.
        return new FormBody(params.toString());
    }

    /**
     * Collects what a request needs; its constructor is package-private and
     * RobustoMethod.newBuilder calls it, after which the caller fills the public credentials and
     * requestId fields.
     */
    public static class Builder<TResponse extends RobustoResponse> {
        private final RobustoMethod<TResponse> params;
        private String methodName;
        public RobustoCredentials credentials;
        public String requestId;

        Builder(RobustoMethod<TResponse> params, String methodName) {
            // TextUtils.isEmpty is true for null as well as for an empty string, so both fail here
            // before any request exists.
            if (TextUtils.isEmpty(methodName)) {
                throw new IllegalArgumentException("methodName cannot be empty");
            }

            this.params = params;
            this.methodName = methodName;
        }

        public final RobustoRequest<TResponse> build() {
            // A missing or empty requestId fails at build time rather than when the request is
            // sent.
            if (TextUtils.isEmpty(requestId)) {
                throw new IllegalArgumentException("requestId cannot be empty");
            }
            return new RobustoRequest<>(this);
        }
    }
}
