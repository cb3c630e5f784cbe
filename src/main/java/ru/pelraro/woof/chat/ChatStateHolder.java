/*
 * Plain mutable holder for a chat's ChatSession and its list of PtsMessageView items, both kept in
 * public fields.
 */
package ru.pelraro.woof.chat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.chat.message.ChatSession;
import ru.pelraro.woof.chat.memechat.PtsMessageView;

public class ChatStateHolder {
    public ChatSession state;
    public List<PtsMessageView> ptsMessages = new ArrayList<>();
}
