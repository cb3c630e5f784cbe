/*
 * Shares content received in the launching intent into a chat. Once external storage write
 * permission is held, it hands the intent to IntentContentHandler, starts the send-target screen
 * for the item that comes back, and finishes. Without the permission it requests it and waits for
 * a grant or denial event. The three collaborators are injected by SharingActivity_ before this
 * onCreate runs, and every subscription is collected so that onDestroy can unregister them
 * together.
 */
package life.o;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.IntentContentHandler;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.controller.PermissionManager;
import ru.pelraro.woof.mute.NotificationIntentFactory;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.PermissionUtils;
import ru.pelraro.woof.util.ViewUtils;

public class FileSharingActivity
    extends Activity
{

    PermissionManager permissionController;
    IntentContentHandler sharingHandler;
    NotificationIntentFactory shareIntentFactory;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When permission is already granted, no request is made and no listener is subscribed.
        if (PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            startSharing();
        } else {
            permissionController.requestStoragePermission(this);
            // Results arrive through onRequestPermissionsResult, which forwards them to
            // permissionController; that in turn fires this listener.
            subscriptions.add(permissionController.storageEvents(new PermissionManager.PermissionListener() {


                @Override
                public void onGranted() {
                    startSharing();
                }

                @Override
                public void onDenied() {
                    // A denial ends the activity with an error toast, the same outcome as a
                    // handler error.
                    ViewUtils.showToast(FileSharingActivity.this, R.string.file_sharing_error);
                    finish();
                }

            }
            ));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionController.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy drops the permission listener and any pending
        // sharing callback, so they no longer reach this activity.
        subscriptions.unregister();
        super.onDestroy();
    }

    private void startSharing() {
        // The content is read off the main thread; the outcome comes back to it.
        subscriptions.add(sharingHandler.handleIntent(getIntent(), CallbackHolder.createAsync(IntentContentHandler.Callback.class, new IntentContentHandler.Callback() {


            @Override
            public void onItem(ChatSender.ShareItem item) {
                // The intent is built in SEND_TARGET mode with the shared item as its sentEntity,
                // and the activity finishes right after starting it.
                NotificationIntentFactory.IntentBuilder builder = shareIntentFactory.createBuilder(ContainerHost.LaunchMode.SEND_TARGET);
                builder.sentEntity = item;
                startActivity(builder.buildIntent(shareIntentFactory.context));
                finish();
            }

            @Override
            public void onError() {
                ViewUtils.showToast(FileSharingActivity.this, R.string.file_sharing_error);
                finish();
            }

        }
        )));
    }

}
