/*
 * Handles the registration step where the user enters a name and confirms the chosen avatar. start
 * disables Done, shows progress and uploads the typed name with the avatar's image path and crop
 * rectangle. On success it hands the selection to the avatar edit listener. On failure it
 * re-enables Done and shows a toast. Companion listeners update the crop rectangle and preview,
 * start the upload from the keyboard's Done action when nameAvailable is true, and set
 * nameAvailable from name checks. submitListeners is a child of listeners, which onDetach
 * unregisters. The name-check watcher unregisters textListenerRegistration on each edit.
 */
package ru.pelraro.woof.screen.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import life.o.R;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.widget.ProgressIndicator;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.BitmapUtils;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.CircleBitmapDrawable;

@SuppressLint("ViewConstructor")
public class NameScreen extends Screen {
    private CompositeSubscription listeners = new CompositeSubscription();
    private CompositeSubscription submitListeners = listeners.createChild();
    private CompositeSubscription textListeners = new CompositeSubscription();
    CompositeSubscription textListenerRegistration = textListeners.createChild();

    /**
     * Crop rectangle within the avatar image. It starts from the selection, is replaced by the
     * crop listener, and is used by both the preview and the upload.
     */
    public Rect rect;
    /**
     * Set true only by the name check's onProgress callback for the current text. It gates the
     * keyboard Done action.
     */
    boolean nameAvailable = false;
    EditText nameInput;
    ImageView avatarView;
    Button doneButton;
    ProgressBar progressBar;
    AvatarUploader profileController;
    ProgressIndicator progressIndicator;
    TextView statusText;
    int pendingRequestId;
    final AvatarChoiceScreen.AvatarSelection avatarChoice;
    private AvatarChoiceScreen.AvatarSelectListener avatarEditListener;
    ActivityHost hostActivity;
    /** Space below the avatar circle, from the avatar chooser's dimension. */
    int circlePaddingBottom;

    public NameScreen(Context context, AvatarChoiceScreen.AvatarSelection choice) {
        super(context);
        avatarChoice = choice;
        rect = choice.rect;
        // The context must be an ActivityHost; otherwise this cast throws.
        hostActivity = (ActivityHost) context;
    }

    final void start() {
        doneButton.setEnabled(false);
        ViewUtils.hideSoftKeyboard(nameInput);
        ViewUtils.setVisible(progressIndicator, true);
        progressIndicator.show();
        // Unregisters any callback added by an earlier submit before the new one is added.
        submitListeners.unregister();
        // The callback is wrapped asynchronously and registered with CallbackHolder. The upload
        // receives callbackRef.target, not the anonymous object.
        final CallbackHolder.CallbackRef callbackRef = CallbackHolder.register(ProtoClient.OperationCallback.class,
                CallbackHolder.createAsync(ProtoClient.OperationCallback.class, new ProtoClient.OperationCallback() {

                    @Override
                    public void onSuccess() {
                        ViewUtils.setVisible(progressIndicator, false);
                        progressIndicator.hide();
                        // setAvatarEditListener must have been called before an upload succeeds,
                        // because this field is used without a null check.
                        avatarEditListener.onAvatarSelected(avatarChoice);
                    }

                    @Override
                    public void onFailure() {
                        ViewUtils.setVisible(progressIndicator, false);
                        progressIndicator.hide();
                        // Done is re-enabled so the user can try again.
                        doneButton.setEnabled(true);

                        Toast.makeText(getContext(), R.string.avatar_upload_error, Toast.LENGTH_SHORT).show();
                    }
                }));

        submitListeners.add(callbackRef);
        // The name uploaded is the text at the moment of submitting.
        profileController.uploadAvatar(nameInput.getText().toString(), avatarChoice.imagePath, rect,
                (ProtoClient.OperationCallback) callbackRef.target);
    }

    @Override
    public final boolean handleBackPress() {
        ViewUtils.hideSoftKeyboard(nameInput);
        return super.handleBackPress();
    }

    final void showAvatarPreview() {
        // Decodes the full image file, crops it to rect, and shows the result in a circular
        // drawable.
        Bitmap bitmap = BitmapFactory.decodeFile(avatarChoice.imagePath);
        Bitmap cropped = BitmapUtils.crop(bitmap, rect);
        avatarView.setImageDrawable(new CircleBitmapDrawable(cropped));
    }

    public void setAvatarEditListener(AvatarChoiceScreen.AvatarSelectListener listener) {
        avatarEditListener = listener;
    }

    @Override
    public final void onDetach() {
        listeners.unregister();
        super.onDetach();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Statistics.Registration stats = St.send(Statistics.Registration.class);
        stats.name();
    }
}
