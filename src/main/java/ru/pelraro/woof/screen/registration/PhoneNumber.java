/*
 * A phone entry widget: a country code label plus a number field, whose text is checked by a
 * PhoneFormatWatcher subclass and mirrored into a RegistrationController. setPhoneNumberDelegate
 * must supply the controller before attach. onAttachedToWindow reads the controller's stored
 * values, creates the watcher and subscribes to phone and country code changes.
 * onDetachedFromWindow undoes both and cancels the watcher's pending tasks. Validation results
 * flow back through updateState into phoneValid, the notification highlight and a broadcast of
 * isComplete to ValidityListener subscribers.
 */
package ru.pelraro.woof.screen.registration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.ResourceIds;
import ru.pelraro.woof.controller.registration.VerificationManager;
import ru.pelraro.woof.controller.registration2.RegistrationController;
import ru.pelraro.woof.util.ViewUtils;

public class PhoneNumber extends LinearLayout
{
  /**
   * Read from the PhoneNumber styleable attribute, and -1 when that attribute is absent; it stays
   * 0 with the context-only constructor, which reads no attributes.
   */
  int circlePadding;
  int errorColor;
  TextView countryCodeView;
  EditText phoneInput;
  /**
   * Set at attach from the stored phone and country code, and afterwards only by updateState.
   */
  private boolean phoneValid = false;
  RegistrationController registrationController;
  private PhoneTextWatcher phoneTextWatcher;
  private boolean notificationActive;
  TextView notificationView;
  private Subscription phoneSubscription;
  /**
   * Told the result of isComplete after each text change and each state update; calls go through
   * the broadcaster's proxy.
   */
  final Broadcaster<ValidityListener> validityListeners = new ListenerList<>(ValidityListener.class);

  /**
   * Acts only on a real change of the flag. It refreshes the drawable state of both the phone
   * field and the code label, and turning the flag on also paints the notification text in
   * errorColor.
   */
  private void setNotificationActive(boolean notificationActive)
  {
    if (notificationActive != this.notificationActive)
    {
      this.notificationActive = notificationActive;
      if (notificationActive)
        this.notificationView.setTextColor(this.errorColor);
      this.phoneInput.refreshDrawableState();
      this.countryCodeView.refreshDrawableState();
    }
  }

  public PhoneNumber(Context context)
  {
    super(context);
  }

  @TargetApi(21)
  public PhoneNumber(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    readAttributes(context, attrs);
  }

  public PhoneNumber(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public PhoneNumber(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
  }

  /**
   * Disabling also makes the phone field unfocusable and hides the keyboard, so typing cannot
   * continue.
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.phoneInput.setFocusable(enabled);
    this.phoneInput.setFocusableInTouchMode(enabled);
    if (!enabled)
      ViewUtils.hideSoftKeyboard(this.phoneInput);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // In the layout editor none of the controller setup below runs.
    if (!isInEditMode())
    {
      RegistrationController controller = this.registrationController;
      String storedPhone = controller.countryDetector.getPhoneNumber();
      String storedCountryCode = controller.countryDetector.getCountryCode();
      // The stored values count as valid only if both are non-empty and match what the controller
      // holds, with a null controller value counting as a match. Example: stored phone 5551234 and
      // controller.phoneNumber "(555) 123-4" normalize to the same digits, so the phone part
      // matches.
      this.phoneValid = (!TextUtils.isEmpty(storedPhone)) && (!TextUtils.isEmpty(storedCountryCode))
          && ((controller.phoneNumber == null) || (TextUtils.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.normalizeDigitsOnly(controller.phoneNumber), storedPhone)))
          && ((controller.countryCode == null) || (TextUtils.equals(controller.countryCode, storedCountryCode)));
      // The watcher keeps the controller's region from this moment, and its onTextChanged writes
      // that region back to the controller.
      this.phoneTextWatcher = new PhoneTextWatcher(this.phoneInput, this.countryCodeView, this.notificationView, this.registrationController.region);
      this.phoneInput.addTextChangedListener(this.phoneTextWatcher);
      // Both setters end in refreshWatcher, so the restored text is validated right away.
      setPhone(this.registrationController.getPhoneNumber());
      setCountryCode(this.registrationController.getCountryCode());
      RegistrationController listenedController = this.registrationController;
      RegistrationController.RegistrationListener listener = new RegistrationController.RegistrationListener()
      {
        @Override
        public final void onCountryCodeChanged()
        {
          PhoneNumber.this.setCountryCode(PhoneNumber.this.registrationController.getCountryCode());
        }

        @Override
        public final void onPhoneChanged()
        {
          PhoneNumber.this.setPhone(PhoneNumber.this.registrationController.getPhoneNumber());
          PhoneNumber.this.setCountryCode(PhoneNumber.this.registrationController.getCountryCode());
        }
      };
      // Both callbacks re-read the controller; the subscription is kept so detach can unregister
      // it.
      this.phoneSubscription = listenedController.listeners.subscribe(listener);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    // Unhooks the watcher and removes its timeout and delayed-update callbacks, so neither runs
    // after the view is detached.
    this.phoneInput.removeTextChangedListener(this.phoneTextWatcher);
    PhoneFormatWatcher watcher = this.phoneTextWatcher;
    ReleaseUtils.removeCallbacks(watcher.timeoutTask);
    ReleaseUtils.removeCallbacks(watcher.delayedUpdate);
    this.phoneTextWatcher = null;
    if (this.phoneSubscription != null)
    {
      this.phoneSubscription.unregister();
      this.phoneSubscription = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * Adds a leading "+" only when it is missing and the code is non-empty: "7" becomes "+7", while
   * "+7" and "" stay as given. The result goes to the label and the controller, then the number is
   * checked again.
   */
  public void setCountryCode(String countryCode)
  {
    String code = countryCode;
    if ((!code.startsWith("+")) && (!TextUtils.isEmpty(code)))
      code = "+" + countryCode;
    this.countryCodeView.setText(code);
    this.registrationController.setCountryCode(code);
    refreshWatcher();
  }

  public void setPhoneNumberDelegate(RegistrationController registrationController)
  {
    this.registrationController = registrationController;
  }

  /**
   * Writes the text straight into the controller's phoneNumber field, then re-validates.
   */
  public void setPhone(String phone)
  {
    this.phoneInput.setText(phone);
    this.registrationController.phoneNumber = phone;
    refreshWatcher();
  }

  /**
   * True only with a non-empty code, a non-empty number and phoneValid set.
   */
  public final boolean isComplete()
  {
    return (!TextUtils.isEmpty(this.countryCodeView.getText())) && (!TextUtils.isEmpty(this.phoneInput.getText())) && (this.phoneValid);
  }

  /**
   * Moves the cursor to the end, then replays a zero-range text change and afterTextChanged so the
   * watcher re-checks the whole current text. Does nothing while the watcher is null, that is
   * before attach or after detach.
   */
  private void refreshWatcher()
  {
    if (this.phoneTextWatcher != null)
    {
      this.phoneInput.setSelection(this.phoneInput.getText().length(), this.phoneInput.getText().length());
      this.phoneTextWatcher.onTextChanged(this.phoneInput.getText(), 0, 0, 0);
      this.phoneTextWatcher.afterTextChanged(this.phoneInput.getText());
    }
  }

  /**
   * Index 0 is the first attribute of the styleable array, and the TypedArray is recycled once
   * read.
   */
  private void readAttributes(Context context, AttributeSet attrs)
  {
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.PhoneNumber, 0, 0);
    this.circlePadding = ((int)typedArray.getDimension(0, -1.0F));
    typedArray.recycle();
  }

  /**
   * Connects the format watcher to this view: its hooks read or write the country code and service
   * type on the controller and send results to the notification view and the validity state.
   */
  private final class PhoneTextWatcher extends PhoneFormatWatcher
  {
    private final TextView countryCodeView;
    private final TextView notificationView;

    public PhoneTextWatcher(EditText phoneInput, TextView countryCodeView, TextView notificationView, String region)
    {
      super(phoneInput, region);
      this.countryCodeView = countryCodeView;
      this.notificationView = notificationView;
      // Any change to the code label re-runs update, so the number is checked against the new
      // code.
      this.countryCodeView.addTextChangedListener(new TextWatcher()
      {
        @Override
        public final void afterTextChanged(Editable editable)
        {
        }

        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after)
        {
        }

        @Override
        public final void onTextChanged(CharSequence text, int start, int before, int count)
        {
          PhoneNumber.PhoneTextWatcher.this.update();
        }
      });
    }

    /** The calling prefix is the country code without "+". */
    @Override
    protected final String getCallingPrefix()
    {
      return getCountryCode();
    }

    @Override
    protected final VerificationManager.ServiceType getSessionConfig()
    {
      return getServiceType();
    }

    /** A prefix the verifier found for the number becomes the shown country code. */
    @Override
    protected final void showPrefix(String prefix)
    {
      PhoneNumber.this.setCountryCode(prefix);
    }

    /** An error text is highlighted while the number is not valid. */
    @Override
    protected final void onVerificationResult(String errors, boolean validNumber, boolean phoneVerifiable)
    {
      // With no errors, the message is cleared and the highlight turned off. With errors, the
      // message shows and is highlighted exactly when the number is invalid.
      if (TextUtils.isEmpty(errors))
      {
        clearNotification();
        updateState(validNumber, false);
      }
      else
        showNotification(errors, validNumber, !validNumber);
    }

    @Override
    protected final void setValidState(boolean validNumber, boolean phoneVerifiable)
    {
      updateState(validNumber, false);
    }

    /** An approximate result is checked again once typing pauses. */
    @Override
    protected final void onDelayedUpdate()
    {
      update();
    }

    @Override
    protected final void clearNotification()
    {
      this.notificationView.setText(null);
    }

    @Override
    protected final String getCountryCode()
    {
      return PhoneNumber.this.registrationController.getCountryCode();
    }

    @Override
    protected final VerificationManager.ServiceType getServiceType()
    {
      // addPhoneMode selects ADD_PHONE; otherwise the service type is REGISTRATION.
      return PhoneNumber.this.registrationController.addPhoneMode ? VerificationManager.ServiceType.ADD_PHONE : VerificationManager.ServiceType.REGISTRATION;
    }

    @Override
    protected final void saveCountryCode(String countryCode)
    {
      PhoneNumber.this.registrationController.setCountryCode(countryCode);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
      // After the base handling, the region and raw text are copied into the controller, and
      // listeners learn whether the field is now complete.
      super.onTextChanged(text, start, before, count);
      RegistrationController controller = PhoneNumber.this.registrationController;
      String region;
      // The region stays the one the watcher was made with (the controller's at setup).
      region = this.region;
      controller.region = region;
      PhoneNumber.this.registrationController.phoneNumber = text.toString();
      PhoneNumber.this.validityListeners.getProxy().onValidityChanged(PhoneNumber.this.isComplete());
    }

    @Override
    protected final void showNotification(String message, boolean valid, boolean highlighted)
    {
      this.notificationView.setText(message);
      updateState(valid, highlighted);
    }

    @Override
    protected final void updateState(boolean valid, boolean highlighted)
    {
      // Highlight, validity flag and listener broadcast are applied in that order, so listeners
      // see the new phoneValid.
      PhoneNumber.this.setNotificationActive(highlighted);
      PhoneNumber.this.phoneValid = valid;
      PhoneNumber.this.validityListeners.getProxy().onValidityChanged(PhoneNumber.this.isComplete());
      PhoneNumber.this.validityListeners.getProxy();
    }
  }

  public static abstract interface ValidityListener
  {
    public abstract void onValidityChanged(boolean valid);
  }
}
