package com.ixlefen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableString;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import life.o.R;

/** Emoji in message and reply text are drawn as pictures matched by these tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiSpanHelperTest {

  private static String cp(int... codePoints) {
    return new String(codePoints, 0, codePoints.length);
  }

  @Test public void textGetsOneSpanPerEmojiSequence() {
    SpannableString text = new SpannableString("hi " + cp(0x1f600) + " #\u20E3" + cp(0x1f1f7, 0x1f1fa) + "!");
    EmojiSpanHelper.applySpans(RuntimeEnvironment.getApplication(), text);
    EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
    assertEquals(3, spans.length);
    assertEquals(3, text.getSpanStart(spans[0]));
    assertEquals(5, text.getSpanEnd(spans[0]));
    assertEquals("#\u20E3", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    assertEquals(4, text.getSpanEnd(spans[2]) - text.getSpanStart(spans[2]));
    assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, text.getSpanFlags(spans[2]));
  }

  @Test public void fourCodePointSequenceIsOneSpanOverAllItsChars() {
    SpannableString text = new SpannableString(cp(0x1f468, 0x1f468, 0x1f466, 0x1f466) + " ok");
    EmojiSpanHelper.applySpans(RuntimeEnvironment.getApplication(), text);
    EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
    assertEquals(1, spans.length);
    assertEquals(0, text.getSpanStart(spans[0]));
    assertEquals(8, text.getSpanEnd(spans[0]));
  }

  @Test public void longestSequenceWinsAndLoneHalvesStillMatch() {
    assertEquals(R.drawable.emoji_1f468_1f468_1f466_1f466, EmojiSpanHelper.iconFor(cp(0x1f468, 0x1f468, 0x1f466, 0x1f466)));
    assertEquals(R.drawable.emoji_1f468_1f468_1f466, EmojiSpanHelper.iconFor(cp(0x1f468, 0x1f468, 0x1f466)));
    assertEquals(R.drawable.emoji_1f1f7, EmojiSpanHelper.iconFor(cp(0x1f1f7) + "x"));
    assertEquals(R.drawable.emoji_2764, EmojiSpanHelper.iconFor("\u2764"));
    assertEquals(0, EmojiSpanHelper.iconFor("a"));
  }
}
