/*
 * Callback that receives a LoadResult of chat messages whenever they change.
 */
package ru.pelraro.woof.controller.proto;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.message.ChatMessage;

public interface ChatListener {
    void onChanged(LoadResult<ChatMessage> loadResult);
}
