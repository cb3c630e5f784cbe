/*
 * Builds the registration name screen in code. create constructs it and calls onFinishInflate,
 * which inflates the layout once and fires the view notifier. The notifier then runs
 * onViewChanged, which binds views into the parent's fields and wires the back, avatar and done
 * clicks. The constructor fills circlePaddingBottom and profileController while its own notifier
 * is the current one, then restores the previous notifier. onViewChanged ends by drawing the
 * avatar, attaching the name watcher and editor action listener, tinting the spinner and opening
 * the keyboard.
 */
package ru.pelraro.woof.screen.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.widget.ProgressIndicator;
import ru.pelraro.woof.controller.profile.SingletonAvatarUploader;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.screen.AvatarCropScreen;
import ru.pelraro.woof.screen.AvatarCropScreen_;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.CircleBitmapDrawable;

@SuppressLint("ViewConstructor")
public final class NameScreen_
  extends NameScreen
  implements HasViews, OnViewChangedListener
{
  /**
   * Stops the layout from being inflated twice, since create calls onFinishInflate and the
   * framework may call it again.
   */
  private boolean alreadyInflated = false;
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  private NameScreen_(Context context, AvatarChoiceScreen.AvatarSelection selection)
  {
    super(context, selection);
    // Makes this screen's notifier the current one so the registration below attaches to it; the
    // old notifier is restored on the last line of the constructor.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.circlePaddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_chooser_circle_padding_bottom);
    this.profileController = SingletonAvatarUploader.getInstance(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * The only way to build the screen, since the constructor is private. The view does not come
   * from XML, so calling onFinishInflate here is what inflates the layout and triggers
   * onViewChanged.
   */
  public static NameScreen create(Context context, AvatarChoiceScreen.AvatarSelection selection)
  {
    NameScreen_ screen = new NameScreen_(context, selection);
    screen.onFinishInflate();
    return screen;
  }

  @Override
  public final void onFinishInflate()
  {
    // Only the first call inflates and notifies; later calls go straight to the parent's
    // onFinishInflate.
    if (!this.alreadyInflated)
    {
      this.alreadyInflated = true;
      inflate(getContext(), R.layout.registration_name_screen, this);
      // Runs onViewChanged on this view, so every view field is set before super.onFinishInflate
      // runs.
      this.viewNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
      return (T) findViewById(id);
  }

  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    // Binds the layout's views into the parent's fields; each click listener below is attached
    // only when its view was found.
    this.progressBar = ((ProgressBar)hasViews.internalFindViewById(R.id.registration_name_screen_progress));
    this.avatarView = ((ImageView)hasViews.internalFindViewById(R.id.registration_name_screen_avatar));
    this.statusText = ((TextView)hasViews.internalFindViewById(R.id.registration_name_screen_status));
    this.progressIndicator = ((ProgressIndicator)hasViews.internalFindViewById(R.id.upload_progress));
    this.doneButton = ((Button)hasViews.internalFindViewById(R.id.registration_name_screen_start));
    this.nameInput = ((EditText)hasViews.internalFindViewById(R.id.registration_name_screen_name));
    View backView = hasViews.internalFindViewById(R.id.registration_name_screen_back);
    if (backView != null)
      backView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          ViewUtils.hideSoftKeyboard(NameScreen_.this.nameInput);
          // Back hides the keyboard first, then removes this screen from the host activity.
          NameScreen_.this.hostActivity.removeLifecycleContainer(NameScreen_.this);
        }
      });
    if (this.avatarView != null)
      this.avatarView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // Tapping the avatar opens a crop screen on the same image path, and
          // NameScreenCropListener carries the crop result back to this screen.
          AvatarChoiceScreen.AvatarSelection selection = new AvatarChoiceScreen.AvatarSelection(NameScreen_.this.avatarChoice.imagePath);
          AvatarCropScreen cropScreen = AvatarCropScreen_.create(NameScreen_.this.getContext(), selection, new NameScreenCropListener(NameScreen_.this));
          NameScreen_.this.hostActivity.addLifecycleContainer(cropScreen);
        }
      });
    if (this.doneButton != null)
      this.doneButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          NameScreen_.this.start();
        }
      });
    // With rect set, the parent's showAvatarPreview draws the avatar; otherwise the whole image at
    // imagePath is decoded and shown as a CircleBitmapDrawable.
    if (this.rect != null)
      showAvatarPreview();
    else
      this.avatarView.setImageDrawable(new CircleBitmapDrawable(BitmapFactory.decodeFile(this.avatarChoice.imagePath)));
    this.nameInput.addTextChangedListener(new NameScreenNameCheckWatcher(this));
    // Tints the spinner's indeterminate drawable with the inverted primary text color; SRC_IN
    // keeps the drawable's shape but takes the given color.
    Drawable drawable = this.progressBar.getIndeterminateDrawable();
    int color = ContextCompat.getColor(getContext(), R.color.text_primary_invert);
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    // Focus goes to the name field and the soft keyboard opens so typing can start at once;
    // keyboard actions go to NameScreenDoneActionListener.
    this.nameInput.requestFocus();
    ViewUtils.showSoftKeyboard(this.nameInput);
    this.nameInput.setOnEditorActionListener(new NameScreenDoneActionListener(this));
  }
}
