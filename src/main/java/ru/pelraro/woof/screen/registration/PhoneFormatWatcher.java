package ru.pelraro.woof.screen.registration;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.i18n.phonenumbers.c;

import ru.pelraro.libverify.api.b_2;
import ru.pelraro.ui.thread.ResultUtils;
import ru.pelraro.woof.controller.registration.ResourceVerificationManager;
import ru.pelraro.woof.controller.registration.VerificationManager;

/**
 * Formats a phone number as it is typed, after the calling prefix that subclasses supply, and asks
 * a verifier about it. Results come back through a(), and subclasses decide how to show them.
 */
public abstract class PhoneFormatWatcher implements TextWatcher, b_2.g {

  VerificationManager.ResourceSessionInfo verifier;
  private boolean updating = false;
  final String region;
  private final EditText input;
  private com.google.i18n.phonenumbers.a_2 formatter;

  public PhoneFormatWatcher(EditText view, String region) {
    this.region = region;
    updating = false;
    input = view;
    c.vQ();
    formatter = c.dp("");
  }

  private static boolean isValidLength(String str) {
    return !TextUtils.isEmpty(str) && c.dk(str).length() >= 4;
  }

  private int changeType = ChangeType.NONE;

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // This method edits the same field itself (delete, clear, append), which fires onTextChanged
    // again. The flag makes those nested calls return at once.
    if (updating) return;
    updating = true;

    // A replacement with equal counts is recorded as ADD. a() only rewrites the number after an
    // ADD, so the user's deletions are never undone.
    if (before > count) changeType = ChangeType.DELETE;
    else changeType = ChangeType.ADD;

    // The text is only rewritten when the cursor sits at the end, so an edit in the middle keeps
    // its cursor position. A completed number is the exception.
    boolean setCursor = input.getSelectionStart() == charSequence.length();

    boolean completed;
    boolean readyToVerify;
    // All three length limits (4, 18, 20) are measured on the c.dk result of prefix plus text, not
    // on the raw field.
    String phoneForVerification = c.dk(getCallingPrefix() + charSequence.toString());

    completed = phoneForVerification.length() >= 18;
    readyToVerify = phoneForVerification.length() >= 4;

    // Past 20, the characters just inserted are removed again.
    if (phoneForVerification.length() > 20 && count > 0) {
      input.getText().delete(start, start + count);
    }

    if (readyToVerify) {
      final String formatted = formatInput(charSequence);
      if (setCursor || completed) {
        input.getText().clear();
        input.append(formatted);
      }
      // The number is checked again after the rewrite, with "+" and the prefix added in front.
      verifyNumber(prefixNumber(input.getText()));
    } else {
      // Under 4 characters the number is reported with no error text, as invalid and not
      // verifiable.
      onVerificationResult(null, false, false);
    }
    updating = false;
  }

  /**
   * Every digit or '+' of "+" + prefix + text is fed to the formatter one at a time, and the
   * output after the last one is kept. For prefix "7" and text "9161234567", the formatter sees
   * "+79161234567".
   */
  private String formatInput(CharSequence charSequence) {
    String formatted = "";
    String phoneNum = prefixNumber(charSequence);
    for (int i = 0; i < phoneNum.length(); i++) {
      char nextChar = phoneNum.charAt(i);
      if (Character.isDigit(nextChar) || nextChar == '+') {
        // Feed the character to the as-you-type formatter
        formatter.aRE.append(nextChar);
        // A '+' counts only as the very first character fed, and only when it matches c.aSm.
        // Anything else sends the formatter down the branch that returns aRE unchanged.
        boolean digitOrLeadingPlus = Character.isDigit(nextChar)
            || (formatter.aRE.length() == 1 && c.aSm.matcher(Character.toString(nextChar)).matches());
        if (!digitOrLeadingPlus) {
          formatter.aRG = false;
          formatter.aRH = true;
        } else if (nextChar == '+') {
          formatter.aRF.append(nextChar);
        } else {
          // This maps any Unicode decimal digit to its ASCII '0'-'9' before it is stored.
          nextChar = Character.forDigit(Character.digit(nextChar, 10), 10);
          formatter.aRF.append(nextChar);
          formatter.aSa.append(nextChar);
        }

        String output;
        if (!formatter.aRG) {
          if (formatter.aRH) {
            output = formatter.aRE.toString();
          } else if (formatter.vO()) {
            if (formatter.vP()) {
              output = formatter.vJ();
            } else {
              output = formatter.aRE.toString();
            }
          } else {
            if (formatter.aRZ.length() > 0) {
              formatter.aSa.insert(0, formatter.aRZ);
              int lastIndex = formatter.aRX.lastIndexOf(formatter.aRZ);
              formatter.aRX.setLength(lastIndex);
            }
            if (!formatter.aRZ.equals(formatter.vN())) {
              formatter.aRX.append(' ');
              output = formatter.vJ();
            } else {
              output = formatter.aRE.toString();
            }
          }
        } else {
          int accruedLength = formatter.aRF.length();
          if (accruedLength <= 2) {
            output = formatter.aRE.toString();
          } else if (accruedLength == 3 && !formatter.vO()) {
            formatter.aRZ = formatter.vN();
            output = formatter.vL();
          } else {
            if (accruedLength == 3) {
              formatter.aRJ = true;
            }
            if (formatter.aRJ) {
              if (formatter.vP()) {
                formatter.aRJ = false;
              }
              output = formatter.aRX.toString() + formatter.aSa.toString();
            } else if (formatter.aSb.size() > 0) {
              String digitOutput = formatter.g(nextChar);
              output = formatter.vK();
              if (output.length() <= 0) {
                formatter.df(formatter.aSa.toString());
                if (formatter.vI()) {
                  output = formatter.vM();
                } else if (formatter.aRG) {
                  output = formatter.dg(digitOutput);
                } else {
                  output = formatter.aRE.toString();
                }
              }
            } else {
              output = formatter.vL();
            }
          }
        }
        formatter.aRB = output;
        formatted = formatter.aRB;
      }
    }

    // Remove first + and prefix
    String result = formatted.substring(1).replaceFirst(getCallingPrefix(), "").trim();

    // Reset the formatter state for the next input
    formatter.aRB = "";
    // The formatter is shared by every call, from typing and from a(). Each field set above has to
    // be reset here, or the next input is formatted as a continuation of this one.
    formatter.aRE.setLength(0);
    formatter.aRF.setLength(0);
    formatter.aRC.setLength(0);
    formatter.aRU = 0;
    formatter.aRD = "";
    formatter.aRX.setLength(0);
    formatter.aRZ = "";
    formatter.aSa.setLength(0);
    formatter.aRG = true;
    formatter.aRH = false;
    formatter.aRW = 0;
    formatter.aRV = 0;
    formatter.aRI = false;
    formatter.aRJ = false;
    formatter.aSb.clear();
    formatter.aRY = false;
    if (!formatter.aRO.equals(formatter.aRN)) {
      formatter.aRO = formatter.de(formatter.aRL);
    }
    return result;
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public final void a(final String number, final b_2.h result) {
    ResultUtils.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (!TextUtils.equals(prefixNumber(input.getText()), number)) return;
        ResultUtils.removeCallbacks(delayedUpdate);
        // When Dj() holds, the 10 s timeout stays armed.
        if (!result.Dj()) {
          ResultUtils.removeCallbacks(timeoutTask);
        }
        switch (result.De()) {
          case UNSUPPORTED_NUMBER:
          case INCORRECT_PHONE_NUMBER:
          case OK:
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
            // A banned country without the Dk() flag is reported as an invalid number that is
            // still verifiable.
            boolean isMailCountryBanned = isCountryBanned && !needShowNotAllowedCountryForHuman;
            boolean validNumber = result.isValid() && !isMailCountryBanned;
            boolean phoneVerifiable = result.Dg() || isMailCountryBanned;
            // Here only the valid state is updated, and onDelayedUpdate runs after 300 ms.
            if (result.Dj() && !phoneVerifiable) {
              ResultUtils.postDelayed(delayedUpdate, 300);
              setValidState(validNumber, false);
            } else {
              onVerificationResult(errorBuilder.toString(), validNumber, phoneVerifiable);
            }

            if (!result.Dj() && geoDetails != null && changeType == ChangeType.ADD) {
              String tempNumber = geoDetails.Dn();
              String tempPrefix = geoDetails.Do();
              if (!TextUtils.isEmpty(tempPrefix) && !TextUtils.isEmpty(tempNumber)) {
                String formattedNumber = c.dk(prefixNumber(input.getText()));
                // The rewrite happens only when the c.dk forms differ. Setting the same number
                // again would verify again and rewrite again.
                if (!TextUtils.equals(c.dk(tempNumber), formattedNumber)) {
                  String tempPhone = tempNumber.substring(tempPrefix.length());
                  // setText runs onTextChanged again, because updating is false outside that
                  // method.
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
            // Service and network failures count as valid and not verifiable, with no error text.
            onVerificationResult(null, true, false);
            break;
          default:
            // Any other status fails loudly instead of being ignored.
            throw new IllegalArgumentException();
        }
      }
    });
  }

  private String prefixNumber(CharSequence charSequence) {
    return "+" + getCallingPrefix() + charSequence;
  }

  private void verifyNumber(String formattedNumber) {
    // A verifier is created once and reused. Each request restarts the 10 s timeout.
    if (!isValidLength(formattedNumber)) return;

    if (verifier == null) {
      ResourceVerificationManager manager = ResourceVerificationManager.getInstanceAsync(input.getContext());
      verifier = manager.new ResourceSessionInfo(this, region, getSessionConfig());
    }
    verifier.verifyNumber(formattedNumber);

    ResultUtils.removeCallbacks(timeoutTask);
    ResultUtils.postDelayed(timeoutTask, 10000);
  }

  /**
   * This runs when no result has cancelled it within 10 s. It reports valid and not verifiable,
   * but only if the current text is still long enough.
   */
  final Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      if (isValidLength(prefixNumber(input.getText()))) {
        onVerificationResult(null, true, false);
      }
    }
  };

  protected final void update() {
    verifyNumber(prefixNumber(input.getText()));
  }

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

  private static final class ChangeType {
    public static final int NONE = 1;
    public static final int ADD = 2;
    public static final int DELETE = 3;

    private static final int[] VALUES = new int[]{NONE, ADD, DELETE};
  }
}
