/*
 * Supplies what a request needs to run: a logger, separate executors for I/O and callbacks, the
 * dispatcher, an OkHttp client, the form serializer and hex output for byte keys.
 */
package ru.pelraro.jproto.dispatch;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;
import ru.pelraro.jproto.http.ReflectiveSerializer;

public interface RequestContext {
    public Logger getLogger();
    public ExecutorService getIoExecutor();
    public ExecutorService getCallbackExecutor();
    public Dispatcher getDispatcher();
    public OkHttpClient getHttpClient();
    public ReflectiveSerializer getSerializer();
    public String toHexString(byte[] key);
}
