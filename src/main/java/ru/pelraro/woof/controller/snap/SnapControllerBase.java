/*
 * Holds the collaborators the snap controller works through, which SnapController.createInstance
 * assigns, and deletes one snap by sending the server request first and changing the local story
 * only once a result arrives.
 */
package ru.pelraro.woof.controller.snap;

import java.util.Collections;

import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.DeleteSnaps;
import ru.pelraro.woof.chat.MessageSender;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.controller.client.ClientInfo;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.network.EventSource;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.util.CallbackHolder;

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
	 * Deletes an own snap on the server (delSnaps), then drops it from its local story (on the
	 * "DAO" executor). The SnapStateListener held by the ref hears onSuccess, or onError when the
	 * request fails.
	 */
	public void deleteSingleSnap(final SnapItem item, final CallbackHolder.CallbackRef ref) {
		// The request takes a list, so the single server id is wrapped in an immutable one-element
		// list.
		protoController.robustoClient.sendRequest(new DeleteSnaps(Collections.singletonList(item.snap.serverId)),
				new RobustoCallback<RobustoResponse>() {
					@Override
					public void onResult(RobustoResponse response) {
						// Local removal waits for the server result, so a failed request leaves
						// the story unchanged here.
						snapDao.removeSnapFromStory(item.snap, item.snapStory);
						((SnapStateListener) ref.target).onSuccess();
					}

					@Override
					public void onFinished(boolean cancelled) {
						((SnapStateListener) ref.target).onError();
					}
				});
	}

	/**
	 * Both callbacks in this package cast CallbackRef.target to this type, so a ref passed to them
	 * must hold an implementation.
	 */
	public interface SnapStateListener {
		public void onSuccess();
		public void onError();
	}
}
