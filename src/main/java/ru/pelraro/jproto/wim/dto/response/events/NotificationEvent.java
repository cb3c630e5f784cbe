package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.a.c;

import java.util.List;

/**
 * Each Message field is bound to a dotted key string given in its annotation.
 */
public class NotificationEvent extends Event {
    private List<Message> fields;

    public static class Message {
        @c("mailbox.messageDeleted")
        private String messageDeleted;

        @c("mailbox.messageReaded")
        private String messageReaded;

        @c("mailbox.newMessage")
        private String newMessage;

        @c("mailbox.status")
        private String status;
    }
}
