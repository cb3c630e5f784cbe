/*
 * Formats a phone number field as the user types and asks a verification session whether the
 * number is usable. onTextChanged joins "+", getCallingPrefix() and the text, trims edits past 20
 * digits and rewrites the field through a shared AsYouTypeFormatter. It then calls verifyNumber,
 * which lazily creates the session and arms a 10-second timeout. a() takes a number with its b_2.h
 * result, moves to the UI thread, drops results for text that has since changed, and reports
 * through the abstract hooks. The updating flag, changeType and the two posted Runnables are the
 * state shared between the typing path and the result path.
 */
package ru.pelraro.woof.screen.registration;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import ru.pelraro.libverify.api.b_2;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.controller.registration.ResourceVerificationManager;
import ru.pelraro.woof.controller.registration.VerificationManager;

public abstract class PhoneFormatWatcher implements TextWatcher, b_2.g {

  /**
   * Created on the first verifyNumber call that passes the length check, then reused for every
   * later number.
   */
  VerificationManager.SessionInfo verifier;
  /**
   * True while onTextChanged runs, so its own delete, clear and append on the same field, which
   * fire onTextChanged again, return at once instead of recursing.
   */
  private boolean updating = false;
  final String region;
  private final EditText input;
  /**
   * One instance serves every formatInput call; its state carries over between digits until
   * formatInput clears it.
   */
  private AsYouTypeFormatter formatter;

  public PhoneFormatWatcher(EditText view, String region) {
    this.region = region;
    updating = false;
    input = view;
    formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("");
  }

  /**
   * Counts digits only, so "+7 12" gives 3 and fails while "+7 123" gives 4 and passes.
   */
  private static boolean isValidLength(String str) {
    return !TextUtils.isEmpty(str) && PhoneNumberUtil.normalizeDigitsOnly(str).length() >= 4;
  }

  /**
   * NONE until the first edit, afterwards the kind of the latest edit; a() reads it to decide
   * whether a suggested number may replace the text.
   */
  private int changeType = ChangeType.NONE;

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    if (updating) return;
    updating = true;

    // A replacement of equal length counts as ADD.
    if (before > count) changeType = ChangeType.DELETE;
    else changeType = ChangeType.ADD;

    // The field is rewritten only with the caret at the end or once 18 digits are reached, so
    // editing in the middle does not move the caret.
    boolean setCursor = input.getSelectionStart() == charSequence.length();

    boolean completed;
    boolean readyToVerify;
    // All three length limits (4, 18, 20) are measured on the normalizeDigitsOnly result of prefix plus text, not
    // on the raw field.
    String phoneForVerification = PhoneNumberUtil.normalizeDigitsOnly(getCallingPrefix() + charSequence.toString());

    // With prefix "7" and text "916 123-45-67" the digits are "79161234567", 11 of them: ready to
    // verify but not completed.
    completed = phoneForVerification.length() >= 18;
    readyToVerify = phoneForVerification.length() >= 4;

    // Past 20 digits the characters just inserted are removed; updating is already true, so this
    // delete does not re-enter.
    if (phoneForVerification.length() > 20 && count > 0) {
      input.getText().delete(start, start + count);
    }

    if (readyToVerify) {
      final String formatted = formatInput(charSequence);
      if (setCursor || completed) {
        input.getText().clear();
        input.append(formatted);
      }
      // Verifies the field as it now reads, which is the same string a() later compares against.
      verifyNumber(prefixNumber(input.getText()));
    } else {
      // Under 4 digits: no error text, not valid, not verifiable, and no request is sent.
      onVerificationResult(null, false, false);
    }
    updating = false;
  }

  /**
   * Feeds only the digits and '+' of "+", prefix and text to the formatter and keeps its last
   * output. If that output were "+7 916 123-45-67" with prefix "7", dropping the first character,
   * the first "7" and the outer spaces leaves "916 123-45-67".
   */
  private String formatInput(CharSequence charSequence) {
    String formatted = "";
    String phoneNum = prefixNumber(charSequence);
    for (int i = 0; i < phoneNum.length(); i++) {
      char nextChar = phoneNum.charAt(i);
      if (Character.isDigit(nextChar) || nextChar == '+') {
        // Feed the character to the as-you-type formatter
        formatted = formatter.inputDigit(nextChar);
      }
    }

    // Remove first + and prefix
    String result = formatted.substring(1).replaceFirst(getCallingPrefix(), "").trim();

    // Reset the formatter state for the next input
    // The formatter is shared by every call, from typing and from a(). It has to be cleared here,
    // or the next input is formatted as a continuation of this one.
    formatter.clear();
    return result;
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public final void a(final String number, final b_2.h result) {
    // The handling runs on the UI thread, where the EditText and the hooks are used.
    ReleaseUtils.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // A reply for text the user has already changed is ignored.
        if (!TextUtils.equals(prefixNumber(input.getText()), number)) return;
        ReleaseUtils.removeCallbacks(delayedUpdate);
        // When result.Dj() is true the timeout keeps running.
        if (!result.Dj()) {
          ReleaseUtils.removeCallbacks(timeoutTask);
        }
        switch (result.De()) {
          case UNSUPPORTED_NUMBER:
          case INCORRECT_PHONE_NUMBER:
          case OK:
            // Joins the Dh() strings with newlines; a null list gives an empty string.
            StringBuilder errorBuilder = new StringBuilder();
            if (result.Dh() != null) {
              for (String s : result.Dh()) {
                if (!TextUtils.isEmpty(errorBuilder)) {
                  errorBuilder.append("\n");
                }
                errorBuilder.append(s);
              }
            }
            b_2.h.a_2 geoDetails = result.Di();
            boolean isCountryBanned = geoDetails != null && geoDetails.Dl();
            boolean needShowNotAllowedCountryForHuman = geoDetails != null && geoDetails.Dk();
            // Dl() true with Dk() false makes the number not valid yet verifiable.
            boolean isMailCountryBanned = isCountryBanned && !needShowNotAllowedCountryForHuman;
            boolean validNumber = result.isValid() && !isMailCountryBanned;
            boolean phoneVerifiable = result.Dg() || isMailCountryBanned;
            // Here only setValidState runs, with no error text, and onDelayedUpdate is scheduled
            // 300 ms later.
            if (result.Dj() && !phoneVerifiable) {
              ReleaseUtils.postDelayed(delayedUpdate, 300);
              setValidState(validNumber, false);
            } else {
              onVerificationResult(errorBuilder.toString(), validNumber, phoneVerifiable);
            }

            // Only after an ADD edit, so a number the user is deleting is not refilled from
            // geoDetails.
            if (!result.Dj() && geoDetails != null && changeType == ChangeType.ADD) {
              String tempNumber = geoDetails.Dn();
              String tempPrefix = geoDetails.Do();
              if (!TextUtils.isEmpty(tempPrefix) && !TextUtils.isEmpty(tempNumber)) {
                String formattedNumber = PhoneNumberUtil.normalizeDigitsOnly(prefixNumber(input.getText()));
                // The rewrite happens only when the normalizeDigitsOnly forms differ. Setting the same number
                // again would verify again and rewrite again.
                if (!TextUtils.equals(PhoneNumberUtil.normalizeDigitsOnly(tempNumber), formattedNumber)) {
                  // Cuts as many leading characters as tempPrefix has; for example tempNumber
                  // "79161234567" with tempPrefix "7" leaves "9161234567".
                  String tempPhone = tempNumber.substring(tempPrefix.length());
                  // setText fires onTextChanged, which formats and verifies the new text; the
                  // caret then goes to the end.
                  input.setText(formatInput(tempPhone));
                  input.setSelection(input.length());
                  showPrefix(tempPrefix);
                }
              }
            }
            break;
          case GENERAL_ERROR:
          case INCORRECT_SMS_CODE:
          case RATELIMIT:
          case NETWORK_ERROR:
          case NO_NETWORK:
            // Service and network failures report the number as valid but not verifiable, with no
            // error text, the same as the timeout.
            onVerificationResult(null, true, false);
            break;
          default:
            // Any other status throws.
            throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * For prefix "7" and text "916" this gives "+7916".
   */
  private String prefixNumber(CharSequence charSequence) {
    return "+" + getCallingPrefix() + charSequence;
  }

  private void verifyNumber(String formattedNumber) {
    // Returns before touching the session or the timeout when there are fewer than 4 digits.
    if (!isValidLength(formattedNumber)) return;

    if (verifier == null) {
      ResourceVerificationManager manager = ResourceVerificationManager.getInstanceAsync(input.getContext());
      verifier = manager.new SessionInfo(this, region, getSessionConfig());
    }
    verifier.verifyNumber(formattedNumber);

    // Each request restarts the 10-second timeout, so only the latest request can time out.
    ReleaseUtils.removeCallbacks(timeoutTask);
    ReleaseUtils.postDelayed(timeoutTask, 10000);
  }

  /**
   * Reports only if the field still holds at least 4 digits when it fires.
   */
  final Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      if (isValidLength(prefixNumber(input.getText()))) {
        onVerificationResult(null, true, false);
      }
    }
  };

  /**
   * Sends the current field text again, without formatting it.
   */
  protected final void update() {
    verifyNumber(prefixNumber(input.getText()));
  }

  /**
   * Posted 300 ms after a reply where Dj() is true and the number is not verifiable; any later
   * matching reply removes it.
   */
  final Runnable delayedUpdate = new Runnable() {
    @Override
    public void run() {
      onDelayedUpdate();
    }
  };

  protected abstract void showPrefix(String prefix);
  protected abstract void onVerificationResult(String errors, boolean validNumber, boolean phoneVerifiable);
  protected abstract VerificationManager.ServiceType getSessionConfig();
  protected abstract void setValidState(boolean validNumber, boolean phoneVerifiable);
  protected abstract void onDelayedUpdate();
  protected abstract String getCallingPrefix();

  /** The hooks of the phone view: its country code, service, notification text and state. */
  protected abstract String getCountryCode();
  protected abstract VerificationManager.ServiceType getServiceType();
  protected abstract void saveCountryCode(String countryCode);
  protected abstract void clearNotification();
  protected abstract void showNotification(String message, boolean valid, boolean highlighted);
  protected abstract void updateState(boolean valid, boolean highlighted);

  /**
   * Int constants for the kind of the last edit seen by onTextChanged.
   */
  private static final class ChangeType {
    public static final int NONE = 1;
    public static final int ADD = 2;
    public static final int DELETE = 3;

    private static final int[] VALUES = new int[]{NONE, ADD, DELETE};
  }
}
