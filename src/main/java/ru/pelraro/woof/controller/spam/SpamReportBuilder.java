/*
 * Builds one SpamReport for a contact. It takes the current profile's login, the contact key, the
 * chat source and the first qualifying message from the loaded chat history. History is read into
 * a pooled LoadResult that always goes back to the pool. When no message qualifies, the text is
 * empty and the time comes from the clock.
 */
package ru.pelraro.woof.controller.spam;

import ru.pelraro.woof.chat.ChatHistoryManager;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MessageType;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.dao.SpamReport;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ContactsHelper;
import ru.pelraro.util.LoadResult;

class SpamReportBuilder {

  ProfileStore profileProvider;
  ProtoClient clock;
  ContactsHelper listPool;
  ChatSessionController contactRepository;
  ChatHistoryManager messageLoader;

  /**
   * senderName stays unset when there is no profile. Both branches divide milliseconds by 1000, so
   * 5500 becomes 5 seconds.
   */
  public SpamReport createReport(final UiContact uiContact, final ChatType source) {
    SpamReport spamReport = new SpamReport();
    Profile profile = profileProvider.getProfile();
    if (profile != null) {
      spamReport.senderName = profile.credentials.getLogin();
    }
    spamReport.senderSn = uiContact.getKey();
    spamReport.reason = source.value;
    // blocked is true exactly when findContact returns null for this key.
    spamReport.blocked = contactRepository.findContact(uiContact.getKey()) == null;

    ChatMessage lastMessage = findReportableMessage(uiContact);

    if (lastMessage != null) {
      spamReport.text = lastMessage.media.text;
      spamReport.createdAt = lastMessage.getTimestamp() / 1000L;
    } else {
      spamReport.text = "";
      spamReport.createdAt = clock.getTimestamp() / 1000L;
    }

    return spamReport;
  }

  /**
   * Returns the first message, in loaded order, whose type is not SYSTEM, STICKER or UNKNOWN, or
   * null when none qualifies. The finally block returns the list to the pool even if loading or a
   * cast throws, so the pooled list must not be kept after this method returns.
   */
  private ChatMessage findReportableMessage(UiContact uiContact) {
    LoadResult result = listPool.obtain();
    try {
      messageLoader.fetchMessages(uiContact, result);
      int size = result.size;
      for (int i = 0; i < size; i++) {
        ChatMessage message = (ChatMessage) result.get(i);
        MessageType type = message.getType();
        if (type != MessageType.SYSTEM && type != MessageType.STICKER && type != MessageType.UNKNOWN) {
          return message;
        }
      }
      return null;
    } finally {
      listPool.recycle(result);
    }
  }
}
