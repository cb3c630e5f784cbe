package ru.pelraro.woof.chat.memechat;

/**
 * A view inside a message row that shows the row's message: the link row's snip views (see
 * UrlSnipMessageView), bound with the row's message and unbound with the row.
 */
interface MessageBinder<M> {

    void bind(Object message);

    void unbind();
}
