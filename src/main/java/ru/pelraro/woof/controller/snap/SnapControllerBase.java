package ru.pelraro.woof.controller.snap;

import ru.pelraro.woof.chat.MessageSender;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;

/**
 * Holds the collaborators shared by the snap callbacks. The fields are filled by
 * SnapController.createInstance, and they are null until it runs.
 */
public class SnapControllerBase {
	public ProtoClient protoController;
	public SnapAccessChecker snapDao;
	public ChatHistory chatHistory;
	public ProfileStore profileController;
	public ChatSessionController dataController;
	public MessageSender chatManager;
	ClientInfo mediaController;
    EventSource rosterController;

	/**
	 * A listener is told the outcome of a snap state request.
	 */
	public interface SnapStateListener {
		public void onSuccess();
		public void onError();
	}
}
