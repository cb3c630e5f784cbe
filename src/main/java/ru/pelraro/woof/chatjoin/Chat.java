/*
 * Ties a ChatInfo, held by the ChatContact base, to a ShowcaseChat row for one chat-home entry.
 * Its name and buddy icon are read and written while holding the row's monitor. Each instance also
 * gets an in-memory id that is separate from the row's database id.
 */
package ru.pelraro.woof.chatjoin;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.woof.chat.ChatContact;
import ru.pelraro.woof.dao.ChatInfo;
import ru.pelraro.woof.dao.ShowcaseChat;
import ru.pelraro.woof.util.ViewUtils;

public final class Chat extends ChatContact {
    private static final AtomicLong idCounter = new AtomicLong();
    /**
     * incrementAndGet gives 1 to the first Chat and a new value to each later one, with no clash
     * across threads.
     */
    public final long id = idCounter.incrementAndGet();
    final ShowcaseChat showcaseChat;


    public Chat(String chatSn) {
        super(new ChatInfo());
        setSn(chatSn);
        this.showcaseChat = new ShowcaseChat();
        this.showcaseChat.sn = chatSn;
    }


    public Chat(ShowcaseChat showcaseChat, ChatInfo chatInfo) {
        super(chatInfo);
        this.showcaseChat = showcaseChat;
    }


    @Override
    public final long getId() {
        return this.id;
    }


    @Override
    public final void setName(String name) {
        synchronized (this.showcaseChat) {
            this.showcaseChat.name = ViewUtils.truncateToUtf8Limit(name);
        }
    }


    @Override
    public final String getName() {
        String str;
        synchronized (this.showcaseChat) {
            str = this.showcaseChat.name;
        }
        return str;
    }


    /**
     * The contact id is stored in the row's buddyIcon, and getSortKey returns that same field.
     * TextUtils.equals treats two nulls as equal, so the field is written only when the value
     * changes.
     */
    @Override
    public final void setContactId(String contactId) {
        synchronized (this.showcaseChat) {
            if (!TextUtils.equals(this.showcaseChat.getBuddyIcon(), contactId)) {
                this.showcaseChat.buddyIcon = contactId;
            }
        }
    }


    @Override
    public final String getSortKey() {
        String buddyIcon;
        synchronized (this.showcaseChat) {
            buddyIcon = this.showcaseChat.getBuddyIcon();
        }
        return buddyIcon;
    }


    public final boolean isFeatured() {
        // Calling equals on the literal makes a null expoType count as not featured.
        return "featured".equals(this.chatInfo.expoType);
    }


    // Flag 1 hides a chat unless it is featured.
    public final boolean isVisible() {
        return !super.hasFlag(1) || isFeatured();
    }
}
