package ru.pelraro.jproto.dispatch;

/**
 * A kind of request whose reply is R: the parser reads R from the type argument, and each reply
 * keeps the request that produced it (Request.getHandler), which the Dispatcher keys its handlers by.
 */
public abstract class RequestType<R extends Request> {
}
