/*
 * Event carrying a list of notification fields. Each Message maps the dotted keys
 * mailbox.messageDeleted, mailbox.messageReaded, mailbox.newMessage and mailbox.status through
 * SerializedName.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationEvent extends Event {
    private List<Message> fields;

    public static class Message {
        @SerializedName("mailbox.messageDeleted")
        private String messageDeleted;

        @SerializedName("mailbox.messageReaded")
        private String messageReaded;

        @SerializedName("mailbox.newMessage")
        private String newMessage;

        @SerializedName("mailbox.status")
        private String status;
    }
}
