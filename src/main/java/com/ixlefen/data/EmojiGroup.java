package com.ixlefen.data;

/**
 * One entry of an emoji page: the characters of the emoji. An entry made without them stands for
 * no emoji, e.g. a spacer between pages.
 */
public final class EmojiGroup {
  public final String emojiString;

  public EmojiGroup() {
    this("");
  }

  public EmojiGroup(String emojiString) {
    this.emojiString = emojiString;
  }
}
