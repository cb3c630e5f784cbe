/*
 * Base class for request and response objects that records which RequestType they belong to. The
 * field is transient, so ReflectiveSerializer skips it. setHandler accepts only one assignment,
 * and getHandler returns the value cast to the type the caller expects.
 */
package ru.pelraro.jproto.dispatch;

public class Request {
    protected transient RequestType<?> handler;

    @SuppressWarnings("unchecked")
    public static < A extends Request, R extends RequestType< A > > R getHandler(A request) {
        return (R) request.handler;
    }

    public static < A extends Request > void setHandler(A request, RequestType< A > handler) {
        if (request.handler != null) {
            throw new IllegalStateException("The Request has been already set");
        }
        request.handler = handler;
    }
}
