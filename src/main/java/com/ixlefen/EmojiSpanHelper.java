/*
 * Finds emoji sequences in text and attaches an EmojiSpan carrying an icon id over each one. A
 * static initializer fills six sorted lookup tables. Their keys pack the low 16 bits of up to four
 * consecutive code points into an int or a long, and the table chosen records which of those code
 * points were supplementary. applySpans walks the text from left to right. At each position
 * matchAt reads up to four code points, then tries a four-code-point key, a three-code-point key,
 * a two-code-point key and finally the first code point alone. The icon id and the number of chars
 * consumed go into a reused EmojiMatch. iconFor runs the same match once, at index 0 of a string.
 */
package com.ixlefen;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import life.o.R;

/**
 * Holds only static state and static methods. The private put methods are called only from the
 * static initializer, so every table is complete once class initialization finishes and is only
 * read after that. No key stores a whole supplementary code point, only its low 16 bits. The
 * choice of table is the only record of which slots held supplementary code points, so the put
 * methods and the match methods must pick tables by the same rules.
 */
public final class EmojiSpanHelper {

  /**
   * Int-keyed table for sequences whose first code point is in the Basic Multilingual Plane (BMP)
   * and whose second is either absent (low half 0) or also BMP. The key is first << 16 | second.
   * For example, putSingle(0x2764) stores key 0x27640000 and putPair('#', 0x20E3) stores
   * 0x002320E3. A first code point of 0x8000 or more would set the sign bit. Every BMP entry in
   * this class is below that, so all keys here are non-negative.
   */
  private static final SparseIntArray singleMap = new SparseIntArray();
  /**
   * Holds a supplementary first code point that stands alone or is followed by a BMP one. The
   * first code point is cut to its low 16 bits before the shift, so putSingle(0x1f600) stores key
   * 0xF6000000, which is a negative int. Keeping these entries out of singleMap stops a
   * supplementary code point from sharing a key with the BMP code point that has the same low 16
   * bits.
   */
  private static final SparseIntArray surrogateSingleMap = new SparseIntArray();
  /**
   * Holds two supplementary code points, both cut to 16 bits. putPair(0x1f1e6, 0x1f1e8) stores
   * 0xF1E6F1E8, and a hit consumes 2 + 2 = 4 chars.
   */
  private static final SparseIntArray surrogatePairMap = new SparseIntArray();
  /**
   * Holds a BMP first code point followed by a supplementary one. For example, putPair(0x261d,
   * 0x1f3fb) is stored at 0x261DF3FB, and a hit consumes 1 + 2 = 3 chars.
   */
  private static final SparseIntArray pairMap = new SparseIntArray();
  /**
   * Long-keyed table for three- and four-code-point sequences whose second code point is BMP. The
   * key has four 16-bit slots: the first code point is in the top slot and the fourth in the
   * lowest. A three-code-point entry leaves the lowest slot 0. Values are boxed Integers, so a
   * missing key reads as null rather than 0.
   */
  private static final LongSparseArray<Integer> tripleMap = new LongSparseArray<>();
  /**
   * Same slot layout as tripleMap, used when the second code point is supplementary. For example,
   * putTriple(0x1f468, 0x1f468, 0x1f466) lands here under 0xF468F468F4660000. Every key in this
   * table has 0xF468 or 0xF469 in its top slot.
   */
  private static final LongSparseArray<Integer> surrogateTripleMap = new LongSparseArray<>();

  private static final SparseArray<EmojiSpan> spanCache = new SparseArray<>();

  static {
    // Entries may be written in any order. SparseIntArray and LongSparseArray keep their keys
    // sorted and put inserts each key at its sorted place, so the grouping in this block only
    // helps the reader. Putting an existing key again replaces its icon id. These twelve pairs
    // join one BMP character with 0x20E3. Both are BMP, so they go to singleMap; '#' gives key
    // 0x002320E3 and a two-char span. None of the twelve first characters has a putSingle entry. A
    // lone '#' or digit therefore falls back to a single lookup that returns 0, and it gets no
    // span.
    putPair('#', 0x20E3, R.drawable.emoji_0023_20e3);
    putPair('*', 0x20E3, R.drawable.emoji_002a_20e3);
    putPair('0', 0x20E3, R.drawable.emoji_0030_20e3);
    putPair('1', 0x20E3, R.drawable.emoji_0031_20e3);
    putPair('2', 0x20E3, R.drawable.emoji_0032_20e3);
    putPair('3', 0x20E3, R.drawable.emoji_0033_20e3);
    putPair('4', 0x20E3, R.drawable.emoji_0034_20e3);
    putPair('5', 0x20E3, R.drawable.emoji_0035_20e3);
    putPair('6', 0x20E3, R.drawable.emoji_0036_20e3);
    putPair('7', 0x20E3, R.drawable.emoji_0037_20e3);
    putPair('8', 0x20E3, R.drawable.emoji_0038_20e3);
    putPair('9', 0x20E3, R.drawable.emoji_0039_20e3);
    // A supplementary single goes to surrogateSingleMap under (code point & 0xFFFF) << 16, so
    // 0x1f004 becomes 0xF0040000. When it matches alone, the span is always two chars, because
    // matchPair counts a supplementary first code point as 2.
    putSingle(0x1f004, R.drawable.emoji_1f004);
    putSingle(0x1f0cf, R.drawable.emoji_1f0cf);
    putSingle(0x1f170, R.drawable.emoji_1f170);
    putSingle(0x1f171, R.drawable.emoji_1f171);
    putSingle(0x1f17e, R.drawable.emoji_1f17e);
    putSingle(0x1f17f, R.drawable.emoji_1f17f);
    putSingle(0x1f18e, R.drawable.emoji_1f18e);
    putSingle(0x1f191, R.drawable.emoji_1f191);
    putSingle(0x1f192, R.drawable.emoji_1f192);
    putSingle(0x1f193, R.drawable.emoji_1f193);
    putSingle(0x1f194, R.drawable.emoji_1f194);
    putSingle(0x1f195, R.drawable.emoji_1f195);
    putSingle(0x1f196, R.drawable.emoji_1f196);
    putSingle(0x1f197, R.drawable.emoji_1f197);
    putSingle(0x1f198, R.drawable.emoji_1f198);
    putSingle(0x1f199, R.drawable.emoji_1f199);
    putSingle(0x1f19a, R.drawable.emoji_1f19a);
    // Each code point from 0x1f1e6 to 0x1f1ff gets one single entry and a run of pairs whose
    // second code point is in the same range. The single is stored in surrogateSingleMap and the
    // pairs in surrogatePairMap, so a lone code point is still found through the fallback in
    // matchPair. For example, 0x1f1e6 followed by 'a' misses key 0xF1E60061, then hits 0xF1E60000
    // and gets a two-char span.
    putSingle(0x1f1e6, R.drawable.emoji_1f1e6);
    // Both halves are supplementary, so the key is 0xF1E6 << 16 | 0xF1E8 = 0xF1E6F1E8 in
    // surrogatePairMap. When three or more code points fit in the window at this position, matchAt
    // tries matchLongSequence first. That misses in surrogateTripleMap, because the top slot is
    // not 0xF468 or 0xF469, and then calls matchPair with the same two code points, which gives a
    // four-char span.
    putPair(0x1f1e6, 0x1f1e8, R.drawable.emoji_1f1e6_1f1e8);
    putPair(0x1f1e6, 0x1f1e9, R.drawable.emoji_1f1e6_1f1e9);
    putPair(0x1f1e6, 0x1f1ea, R.drawable.emoji_1f1e6_1f1ea);
    putPair(0x1f1e6, 0x1f1eb, R.drawable.emoji_1f1e6_1f1eb);
    putPair(0x1f1e6, 0x1f1ec, R.drawable.emoji_1f1e6_1f1ec);
    putPair(0x1f1e6, 0x1f1ee, R.drawable.emoji_1f1e6_1f1ee);
    putPair(0x1f1e6, 0x1f1f1, R.drawable.emoji_1f1e6_1f1f1);
    putPair(0x1f1e6, 0x1f1f2, R.drawable.emoji_1f1e6_1f1f2);
    putPair(0x1f1e6, 0x1f1f4, R.drawable.emoji_1f1e6_1f1f4);
    putPair(0x1f1e6, 0x1f1f6, R.drawable.emoji_1f1e6_1f1f6);
    putPair(0x1f1e6, 0x1f1f7, R.drawable.emoji_1f1e6_1f1f7);
    putPair(0x1f1e6, 0x1f1f8, R.drawable.emoji_1f1e6_1f1f8);
    putPair(0x1f1e6, 0x1f1f9, R.drawable.emoji_1f1e6_1f1f9);
    putPair(0x1f1e6, 0x1f1fa, R.drawable.emoji_1f1e6_1f1fa);
    putPair(0x1f1e6, 0x1f1fc, R.drawable.emoji_1f1e6_1f1fc);
    putPair(0x1f1e6, 0x1f1fd, R.drawable.emoji_1f1e6_1f1fd);
    putPair(0x1f1e6, 0x1f1ff, R.drawable.emoji_1f1e6_1f1ff);
    // Each group from here has the same shape as the one above: one single, then the pairs that
    // start with it. A pair missing from a group needs no special handling at lookup time. For
    // example, 0x1f1e7 followed by 0x1f1e8 misses in surrogatePairMap, falls back to the single
    // 0x1f1e7 with a two-char span, and 0x1f1e8 is then matched alone on the next step.
    putSingle(0x1f1e7, R.drawable.emoji_1f1e7);
    putPair(0x1f1e7, 0x1f1e6, R.drawable.emoji_1f1e7_1f1e6);
    putPair(0x1f1e7, 0x1f1e7, R.drawable.emoji_1f1e7_1f1e7);
    putPair(0x1f1e7, 0x1f1e9, R.drawable.emoji_1f1e7_1f1e9);
    putPair(0x1f1e7, 0x1f1ea, R.drawable.emoji_1f1e7_1f1ea);
    putPair(0x1f1e7, 0x1f1eb, R.drawable.emoji_1f1e7_1f1eb);
    putPair(0x1f1e7, 0x1f1ec, R.drawable.emoji_1f1e7_1f1ec);
    putPair(0x1f1e7, 0x1f1ed, R.drawable.emoji_1f1e7_1f1ed);
    putPair(0x1f1e7, 0x1f1ee, R.drawable.emoji_1f1e7_1f1ee);
    putPair(0x1f1e7, 0x1f1ef, R.drawable.emoji_1f1e7_1f1ef);
    putPair(0x1f1e7, 0x1f1f1, R.drawable.emoji_1f1e7_1f1f1);
    putPair(0x1f1e7, 0x1f1f2, R.drawable.emoji_1f1e7_1f1f2);
    putPair(0x1f1e7, 0x1f1f3, R.drawable.emoji_1f1e7_1f1f3);
    putPair(0x1f1e7, 0x1f1f4, R.drawable.emoji_1f1e7_1f1f4);
    putPair(0x1f1e7, 0x1f1f6, R.drawable.emoji_1f1e7_1f1f6);
    putPair(0x1f1e7, 0x1f1f7, R.drawable.emoji_1f1e7_1f1f7);
    putPair(0x1f1e7, 0x1f1f8, R.drawable.emoji_1f1e7_1f1f8);
    putPair(0x1f1e7, 0x1f1f9, R.drawable.emoji_1f1e7_1f1f9);
    putPair(0x1f1e7, 0x1f1fb, R.drawable.emoji_1f1e7_1f1fb);
    putPair(0x1f1e7, 0x1f1fc, R.drawable.emoji_1f1e7_1f1fc);
    putPair(0x1f1e7, 0x1f1fe, R.drawable.emoji_1f1e7_1f1fe);
    putPair(0x1f1e7, 0x1f1ff, R.drawable.emoji_1f1e7_1f1ff);
    putSingle(0x1f1e8, R.drawable.emoji_1f1e8);
    putPair(0x1f1e8, 0x1f1e6, R.drawable.emoji_1f1e8_1f1e6);
    putPair(0x1f1e8, 0x1f1e8, R.drawable.emoji_1f1e8_1f1e8);
    putPair(0x1f1e8, 0x1f1e9, R.drawable.emoji_1f1e8_1f1e9);
    putPair(0x1f1e8, 0x1f1eb, R.drawable.emoji_1f1e8_1f1eb);
    putPair(0x1f1e8, 0x1f1ec, R.drawable.emoji_1f1e8_1f1ec);
    putPair(0x1f1e8, 0x1f1ed, R.drawable.emoji_1f1e8_1f1ed);
    putPair(0x1f1e8, 0x1f1ee, R.drawable.emoji_1f1e8_1f1ee);
    putPair(0x1f1e8, 0x1f1f0, R.drawable.emoji_1f1e8_1f1f0);
    putPair(0x1f1e8, 0x1f1f1, R.drawable.emoji_1f1e8_1f1f1);
    putPair(0x1f1e8, 0x1f1f2, R.drawable.emoji_1f1e8_1f1f2);
    putPair(0x1f1e8, 0x1f1f3, R.drawable.emoji_1f1e8_1f1f3);
    putPair(0x1f1e8, 0x1f1f4, R.drawable.emoji_1f1e8_1f1f4);
    putPair(0x1f1e8, 0x1f1f5, R.drawable.emoji_1f1e8_1f1f5);
    putPair(0x1f1e8, 0x1f1f7, R.drawable.emoji_1f1e8_1f1f7);
    putPair(0x1f1e8, 0x1f1fa, R.drawable.emoji_1f1e8_1f1fa);
    putPair(0x1f1e8, 0x1f1fb, R.drawable.emoji_1f1e8_1f1fb);
    putPair(0x1f1e8, 0x1f1fc, R.drawable.emoji_1f1e8_1f1fc);
    putPair(0x1f1e8, 0x1f1fd, R.drawable.emoji_1f1e8_1f1fd);
    putPair(0x1f1e8, 0x1f1fe, R.drawable.emoji_1f1e8_1f1fe);
    putPair(0x1f1e8, 0x1f1ff, R.drawable.emoji_1f1e8_1f1ff);
    putSingle(0x1f1e9, R.drawable.emoji_1f1e9);
    putPair(0x1f1e9, 0x1f1ea, R.drawable.emoji_1f1e9_1f1ea);
    putPair(0x1f1e9, 0x1f1ec, R.drawable.emoji_1f1e9_1f1ec);
    putPair(0x1f1e9, 0x1f1ef, R.drawable.emoji_1f1e9_1f1ef);
    putPair(0x1f1e9, 0x1f1f0, R.drawable.emoji_1f1e9_1f1f0);
    putPair(0x1f1e9, 0x1f1f2, R.drawable.emoji_1f1e9_1f1f2);
    putPair(0x1f1e9, 0x1f1f4, R.drawable.emoji_1f1e9_1f1f4);
    putPair(0x1f1e9, 0x1f1ff, R.drawable.emoji_1f1e9_1f1ff);
    putSingle(0x1f1ea, R.drawable.emoji_1f1ea);
    putPair(0x1f1ea, 0x1f1e6, R.drawable.emoji_1f1ea_1f1e6);
    putPair(0x1f1ea, 0x1f1e8, R.drawable.emoji_1f1ea_1f1e8);
    putPair(0x1f1ea, 0x1f1ea, R.drawable.emoji_1f1ea_1f1ea);
    putPair(0x1f1ea, 0x1f1ec, R.drawable.emoji_1f1ea_1f1ec);
    putPair(0x1f1ea, 0x1f1ed, R.drawable.emoji_1f1ea_1f1ed);
    putPair(0x1f1ea, 0x1f1f7, R.drawable.emoji_1f1ea_1f1f7);
    putPair(0x1f1ea, 0x1f1f8, R.drawable.emoji_1f1ea_1f1f8);
    putPair(0x1f1ea, 0x1f1f9, R.drawable.emoji_1f1ea_1f1f9);
    putPair(0x1f1ea, 0x1f1fa, R.drawable.emoji_1f1ea_1f1fa);
    putSingle(0x1f1eb, R.drawable.emoji_1f1eb);
    putPair(0x1f1eb, 0x1f1ee, R.drawable.emoji_1f1eb_1f1ee);
    putPair(0x1f1eb, 0x1f1ef, R.drawable.emoji_1f1eb_1f1ef);
    putPair(0x1f1eb, 0x1f1f0, R.drawable.emoji_1f1eb_1f1f0);
    putPair(0x1f1eb, 0x1f1f2, R.drawable.emoji_1f1eb_1f1f2);
    putPair(0x1f1eb, 0x1f1f4, R.drawable.emoji_1f1eb_1f1f4);
    putPair(0x1f1eb, 0x1f1f7, R.drawable.emoji_1f1eb_1f1f7);
    putSingle(0x1f1ec, R.drawable.emoji_1f1ec);
    putPair(0x1f1ec, 0x1f1e6, R.drawable.emoji_1f1ec_1f1e6);
    putPair(0x1f1ec, 0x1f1e7, R.drawable.emoji_1f1ec_1f1e7);
    putPair(0x1f1ec, 0x1f1e9, R.drawable.emoji_1f1ec_1f1e9);
    putPair(0x1f1ec, 0x1f1ea, R.drawable.emoji_1f1ec_1f1ea);
    putPair(0x1f1ec, 0x1f1eb, R.drawable.emoji_1f1ec_1f1eb);
    putPair(0x1f1ec, 0x1f1ec, R.drawable.emoji_1f1ec_1f1ec);
    putPair(0x1f1ec, 0x1f1ed, R.drawable.emoji_1f1ec_1f1ed);
    putPair(0x1f1ec, 0x1f1ee, R.drawable.emoji_1f1ec_1f1ee);
    putPair(0x1f1ec, 0x1f1f1, R.drawable.emoji_1f1ec_1f1f1);
    putPair(0x1f1ec, 0x1f1f2, R.drawable.emoji_1f1ec_1f1f2);
    putPair(0x1f1ec, 0x1f1f3, R.drawable.emoji_1f1ec_1f1f3);
    putPair(0x1f1ec, 0x1f1f5, R.drawable.emoji_1f1ec_1f1f5);
    putPair(0x1f1ec, 0x1f1f6, R.drawable.emoji_1f1ec_1f1f6);
    putPair(0x1f1ec, 0x1f1f7, R.drawable.emoji_1f1ec_1f1f7);
    putPair(0x1f1ec, 0x1f1f8, R.drawable.emoji_1f1ec_1f1f8);
    putPair(0x1f1ec, 0x1f1f9, R.drawable.emoji_1f1ec_1f1f9);
    putPair(0x1f1ec, 0x1f1fa, R.drawable.emoji_1f1ec_1f1fa);
    putPair(0x1f1ec, 0x1f1fc, R.drawable.emoji_1f1ec_1f1fc);
    putPair(0x1f1ec, 0x1f1fe, R.drawable.emoji_1f1ec_1f1fe);
    putSingle(0x1f1ed, R.drawable.emoji_1f1ed);
    putPair(0x1f1ed, 0x1f1f0, R.drawable.emoji_1f1ed_1f1f0);
    putPair(0x1f1ed, 0x1f1f2, R.drawable.emoji_1f1ed_1f1f2);
    putPair(0x1f1ed, 0x1f1f3, R.drawable.emoji_1f1ed_1f1f3);
    putPair(0x1f1ed, 0x1f1f7, R.drawable.emoji_1f1ed_1f1f7);
    putPair(0x1f1ed, 0x1f1f9, R.drawable.emoji_1f1ed_1f1f9);
    putPair(0x1f1ed, 0x1f1fa, R.drawable.emoji_1f1ed_1f1fa);
    putSingle(0x1f1ee, R.drawable.emoji_1f1ee);
    putPair(0x1f1ee, 0x1f1e8, R.drawable.emoji_1f1ee_1f1e8);
    putPair(0x1f1ee, 0x1f1e9, R.drawable.emoji_1f1ee_1f1e9);
    putPair(0x1f1ee, 0x1f1ea, R.drawable.emoji_1f1ee_1f1ea);
    putPair(0x1f1ee, 0x1f1f1, R.drawable.emoji_1f1ee_1f1f1);
    putPair(0x1f1ee, 0x1f1f2, R.drawable.emoji_1f1ee_1f1f2);
    putPair(0x1f1ee, 0x1f1f3, R.drawable.emoji_1f1ee_1f1f3);
    putPair(0x1f1ee, 0x1f1f4, R.drawable.emoji_1f1ee_1f1f4);
    putPair(0x1f1ee, 0x1f1f6, R.drawable.emoji_1f1ee_1f1f6);
    putPair(0x1f1ee, 0x1f1f7, R.drawable.emoji_1f1ee_1f1f7);
    putPair(0x1f1ee, 0x1f1f8, R.drawable.emoji_1f1ee_1f1f8);
    putPair(0x1f1ee, 0x1f1f9, R.drawable.emoji_1f1ee_1f1f9);
    putSingle(0x1f1ef, R.drawable.emoji_1f1ef);
    putPair(0x1f1ef, 0x1f1ea, R.drawable.emoji_1f1ef_1f1ea);
    putPair(0x1f1ef, 0x1f1f2, R.drawable.emoji_1f1ef_1f1f2);
    putPair(0x1f1ef, 0x1f1f4, R.drawable.emoji_1f1ef_1f1f4);
    putPair(0x1f1ef, 0x1f1f5, R.drawable.emoji_1f1ef_1f1f5);
    putSingle(0x1f1f0, R.drawable.emoji_1f1f0);
    putPair(0x1f1f0, 0x1f1ea, R.drawable.emoji_1f1f0_1f1ea);
    putPair(0x1f1f0, 0x1f1ec, R.drawable.emoji_1f1f0_1f1ec);
    putPair(0x1f1f0, 0x1f1ed, R.drawable.emoji_1f1f0_1f1ed);
    putPair(0x1f1f0, 0x1f1ee, R.drawable.emoji_1f1f0_1f1ee);
    putPair(0x1f1f0, 0x1f1f2, R.drawable.emoji_1f1f0_1f1f2);
    putPair(0x1f1f0, 0x1f1f3, R.drawable.emoji_1f1f0_1f1f3);
    putPair(0x1f1f0, 0x1f1f5, R.drawable.emoji_1f1f0_1f1f5);
    putPair(0x1f1f0, 0x1f1f7, R.drawable.emoji_1f1f0_1f1f7);
    putPair(0x1f1f0, 0x1f1fc, R.drawable.emoji_1f1f0_1f1fc);
    putPair(0x1f1f0, 0x1f1fe, R.drawable.emoji_1f1f0_1f1fe);
    putPair(0x1f1f0, 0x1f1ff, R.drawable.emoji_1f1f0_1f1ff);
    putSingle(0x1f1f1, R.drawable.emoji_1f1f1);
    putPair(0x1f1f1, 0x1f1e6, R.drawable.emoji_1f1f1_1f1e6);
    putPair(0x1f1f1, 0x1f1e7, R.drawable.emoji_1f1f1_1f1e7);
    putPair(0x1f1f1, 0x1f1e8, R.drawable.emoji_1f1f1_1f1e8);
    putPair(0x1f1f1, 0x1f1ee, R.drawable.emoji_1f1f1_1f1ee);
    putPair(0x1f1f1, 0x1f1f0, R.drawable.emoji_1f1f1_1f1f0);
    putPair(0x1f1f1, 0x1f1f7, R.drawable.emoji_1f1f1_1f1f7);
    putPair(0x1f1f1, 0x1f1f8, R.drawable.emoji_1f1f1_1f1f8);
    putPair(0x1f1f1, 0x1f1f9, R.drawable.emoji_1f1f1_1f1f9);
    putPair(0x1f1f1, 0x1f1fa, R.drawable.emoji_1f1f1_1f1fa);
    putPair(0x1f1f1, 0x1f1fb, R.drawable.emoji_1f1f1_1f1fb);
    putPair(0x1f1f1, 0x1f1fe, R.drawable.emoji_1f1f1_1f1fe);
    putSingle(0x1f1f2, R.drawable.emoji_1f1f2);
    putPair(0x1f1f2, 0x1f1e6, R.drawable.emoji_1f1f2_1f1e6);
    putPair(0x1f1f2, 0x1f1e8, R.drawable.emoji_1f1f2_1f1e8);
    putPair(0x1f1f2, 0x1f1e9, R.drawable.emoji_1f1f2_1f1e9);
    putPair(0x1f1f2, 0x1f1ea, R.drawable.emoji_1f1f2_1f1ea);
    putPair(0x1f1f2, 0x1f1eb, R.drawable.emoji_1f1f2_1f1eb);
    putPair(0x1f1f2, 0x1f1ec, R.drawable.emoji_1f1f2_1f1ec);
    putPair(0x1f1f2, 0x1f1ed, R.drawable.emoji_1f1f2_1f1ed);
    putPair(0x1f1f2, 0x1f1f0, R.drawable.emoji_1f1f2_1f1f0);
    putPair(0x1f1f2, 0x1f1f1, R.drawable.emoji_1f1f2_1f1f1);
    putPair(0x1f1f2, 0x1f1f2, R.drawable.emoji_1f1f2_1f1f2);
    putPair(0x1f1f2, 0x1f1f3, R.drawable.emoji_1f1f2_1f1f3);
    putPair(0x1f1f2, 0x1f1f4, R.drawable.emoji_1f1f2_1f1f4);
    putPair(0x1f1f2, 0x1f1f5, R.drawable.emoji_1f1f2_1f1f5);
    putPair(0x1f1f2, 0x1f1f6, R.drawable.emoji_1f1f2_1f1f6);
    putPair(0x1f1f2, 0x1f1f7, R.drawable.emoji_1f1f2_1f1f7);
    putPair(0x1f1f2, 0x1f1f8, R.drawable.emoji_1f1f2_1f1f8);
    putPair(0x1f1f2, 0x1f1f9, R.drawable.emoji_1f1f2_1f1f9);
    putPair(0x1f1f2, 0x1f1fa, R.drawable.emoji_1f1f2_1f1fa);
    putPair(0x1f1f2, 0x1f1fb, R.drawable.emoji_1f1f2_1f1fb);
    putPair(0x1f1f2, 0x1f1fc, R.drawable.emoji_1f1f2_1f1fc);
    putPair(0x1f1f2, 0x1f1fd, R.drawable.emoji_1f1f2_1f1fd);
    putPair(0x1f1f2, 0x1f1fe, R.drawable.emoji_1f1f2_1f1fe);
    putPair(0x1f1f2, 0x1f1ff, R.drawable.emoji_1f1f2_1f1ff);
    putSingle(0x1f1f3, R.drawable.emoji_1f1f3);
    putPair(0x1f1f3, 0x1f1e6, R.drawable.emoji_1f1f3_1f1e6);
    putPair(0x1f1f3, 0x1f1e8, R.drawable.emoji_1f1f3_1f1e8);
    putPair(0x1f1f3, 0x1f1ea, R.drawable.emoji_1f1f3_1f1ea);
    putPair(0x1f1f3, 0x1f1eb, R.drawable.emoji_1f1f3_1f1eb);
    putPair(0x1f1f3, 0x1f1ec, R.drawable.emoji_1f1f3_1f1ec);
    putPair(0x1f1f3, 0x1f1ee, R.drawable.emoji_1f1f3_1f1ee);
    putPair(0x1f1f3, 0x1f1f1, R.drawable.emoji_1f1f3_1f1f1);
    putPair(0x1f1f3, 0x1f1f4, R.drawable.emoji_1f1f3_1f1f4);
    putPair(0x1f1f3, 0x1f1f5, R.drawable.emoji_1f1f3_1f1f5);
    putPair(0x1f1f3, 0x1f1f7, R.drawable.emoji_1f1f3_1f1f7);
    putPair(0x1f1f3, 0x1f1fa, R.drawable.emoji_1f1f3_1f1fa);
    putPair(0x1f1f3, 0x1f1ff, R.drawable.emoji_1f1f3_1f1ff);
    putSingle(0x1f1f4, R.drawable.emoji_1f1f4);
    // A group can hold a single pair. Here the key is 0xF1F4F1F2; any other code point after
    // 0x1f1f4 leaves only its single entry to match.
    putPair(0x1f1f4, 0x1f1f2, R.drawable.emoji_1f1f4_1f1f2);
    putSingle(0x1f1f5, R.drawable.emoji_1f1f5);
    putPair(0x1f1f5, 0x1f1e6, R.drawable.emoji_1f1f5_1f1e6);
    putPair(0x1f1f5, 0x1f1ea, R.drawable.emoji_1f1f5_1f1ea);
    putPair(0x1f1f5, 0x1f1eb, R.drawable.emoji_1f1f5_1f1eb);
    putPair(0x1f1f5, 0x1f1ec, R.drawable.emoji_1f1f5_1f1ec);
    putPair(0x1f1f5, 0x1f1ed, R.drawable.emoji_1f1f5_1f1ed);
    putPair(0x1f1f5, 0x1f1f0, R.drawable.emoji_1f1f5_1f1f0);
    putPair(0x1f1f5, 0x1f1f1, R.drawable.emoji_1f1f5_1f1f1);
    putPair(0x1f1f5, 0x1f1f2, R.drawable.emoji_1f1f5_1f1f2);
    putPair(0x1f1f5, 0x1f1f3, R.drawable.emoji_1f1f5_1f1f3);
    putPair(0x1f1f5, 0x1f1f7, R.drawable.emoji_1f1f5_1f1f7);
    putPair(0x1f1f5, 0x1f1f8, R.drawable.emoji_1f1f5_1f1f8);
    putPair(0x1f1f5, 0x1f1f9, R.drawable.emoji_1f1f5_1f1f9);
    putPair(0x1f1f5, 0x1f1fc, R.drawable.emoji_1f1f5_1f1fc);
    putPair(0x1f1f5, 0x1f1fe, R.drawable.emoji_1f1f5_1f1fe);
    putSingle(0x1f1f6, R.drawable.emoji_1f1f6);
    putPair(0x1f1f6, 0x1f1e6, R.drawable.emoji_1f1f6_1f1e6);
    putSingle(0x1f1f7, R.drawable.emoji_1f1f7);
    putPair(0x1f1f7, 0x1f1ea, R.drawable.emoji_1f1f7_1f1ea);
    putPair(0x1f1f7, 0x1f1f4, R.drawable.emoji_1f1f7_1f1f4);
    putPair(0x1f1f7, 0x1f1f8, R.drawable.emoji_1f1f7_1f1f8);
    putPair(0x1f1f7, 0x1f1fa, R.drawable.emoji_1f1f7_1f1fa);
    putPair(0x1f1f7, 0x1f1fc, R.drawable.emoji_1f1f7_1f1fc);
    putSingle(0x1f1f8, R.drawable.emoji_1f1f8);
    putPair(0x1f1f8, 0x1f1e6, R.drawable.emoji_1f1f8_1f1e6);
    putPair(0x1f1f8, 0x1f1e7, R.drawable.emoji_1f1f8_1f1e7);
    putPair(0x1f1f8, 0x1f1e8, R.drawable.emoji_1f1f8_1f1e8);
    putPair(0x1f1f8, 0x1f1e9, R.drawable.emoji_1f1f8_1f1e9);
    putPair(0x1f1f8, 0x1f1ea, R.drawable.emoji_1f1f8_1f1ea);
    putPair(0x1f1f8, 0x1f1ec, R.drawable.emoji_1f1f8_1f1ec);
    putPair(0x1f1f8, 0x1f1ed, R.drawable.emoji_1f1f8_1f1ed);
    putPair(0x1f1f8, 0x1f1ee, R.drawable.emoji_1f1f8_1f1ee);
    putPair(0x1f1f8, 0x1f1ef, R.drawable.emoji_1f1f8_1f1ef);
    putPair(0x1f1f8, 0x1f1f0, R.drawable.emoji_1f1f8_1f1f0);
    putPair(0x1f1f8, 0x1f1f1, R.drawable.emoji_1f1f8_1f1f1);
    putPair(0x1f1f8, 0x1f1f2, R.drawable.emoji_1f1f8_1f1f2);
    putPair(0x1f1f8, 0x1f1f3, R.drawable.emoji_1f1f8_1f1f3);
    putPair(0x1f1f8, 0x1f1f4, R.drawable.emoji_1f1f8_1f1f4);
    putPair(0x1f1f8, 0x1f1f7, R.drawable.emoji_1f1f8_1f1f7);
    putPair(0x1f1f8, 0x1f1f8, R.drawable.emoji_1f1f8_1f1f8);
    putPair(0x1f1f8, 0x1f1f9, R.drawable.emoji_1f1f8_1f1f9);
    putPair(0x1f1f8, 0x1f1fb, R.drawable.emoji_1f1f8_1f1fb);
    putPair(0x1f1f8, 0x1f1fd, R.drawable.emoji_1f1f8_1f1fd);
    putPair(0x1f1f8, 0x1f1fe, R.drawable.emoji_1f1f8_1f1fe);
    putPair(0x1f1f8, 0x1f1ff, R.drawable.emoji_1f1f8_1f1ff);
    putSingle(0x1f1f9, R.drawable.emoji_1f1f9);
    putPair(0x1f1f9, 0x1f1e6, R.drawable.emoji_1f1f9_1f1e6);
    putPair(0x1f1f9, 0x1f1e8, R.drawable.emoji_1f1f9_1f1e8);
    putPair(0x1f1f9, 0x1f1e9, R.drawable.emoji_1f1f9_1f1e9);
    putPair(0x1f1f9, 0x1f1eb, R.drawable.emoji_1f1f9_1f1eb);
    putPair(0x1f1f9, 0x1f1ec, R.drawable.emoji_1f1f9_1f1ec);
    putPair(0x1f1f9, 0x1f1ed, R.drawable.emoji_1f1f9_1f1ed);
    putPair(0x1f1f9, 0x1f1ef, R.drawable.emoji_1f1f9_1f1ef);
    putPair(0x1f1f9, 0x1f1f0, R.drawable.emoji_1f1f9_1f1f0);
    putPair(0x1f1f9, 0x1f1f1, R.drawable.emoji_1f1f9_1f1f1);
    putPair(0x1f1f9, 0x1f1f2, R.drawable.emoji_1f1f9_1f1f2);
    putPair(0x1f1f9, 0x1f1f3, R.drawable.emoji_1f1f9_1f1f3);
    putPair(0x1f1f9, 0x1f1f4, R.drawable.emoji_1f1f9_1f1f4);
    putPair(0x1f1f9, 0x1f1f7, R.drawable.emoji_1f1f9_1f1f7);
    putPair(0x1f1f9, 0x1f1f9, R.drawable.emoji_1f1f9_1f1f9);
    putPair(0x1f1f9, 0x1f1fb, R.drawable.emoji_1f1f9_1f1fb);
    putPair(0x1f1f9, 0x1f1fc, R.drawable.emoji_1f1f9_1f1fc);
    putPair(0x1f1f9, 0x1f1ff, R.drawable.emoji_1f1f9_1f1ff);
    putSingle(0x1f1fa, R.drawable.emoji_1f1fa);
    putPair(0x1f1fa, 0x1f1e6, R.drawable.emoji_1f1fa_1f1e6);
    putPair(0x1f1fa, 0x1f1ec, R.drawable.emoji_1f1fa_1f1ec);
    putPair(0x1f1fa, 0x1f1f2, R.drawable.emoji_1f1fa_1f1f2);
    putPair(0x1f1fa, 0x1f1f8, R.drawable.emoji_1f1fa_1f1f8);
    putPair(0x1f1fa, 0x1f1fe, R.drawable.emoji_1f1fa_1f1fe);
    putPair(0x1f1fa, 0x1f1ff, R.drawable.emoji_1f1fa_1f1ff);
    putSingle(0x1f1fb, R.drawable.emoji_1f1fb);
    putPair(0x1f1fb, 0x1f1e6, R.drawable.emoji_1f1fb_1f1e6);
    putPair(0x1f1fb, 0x1f1e8, R.drawable.emoji_1f1fb_1f1e8);
    putPair(0x1f1fb, 0x1f1ea, R.drawable.emoji_1f1fb_1f1ea);
    putPair(0x1f1fb, 0x1f1ec, R.drawable.emoji_1f1fb_1f1ec);
    putPair(0x1f1fb, 0x1f1ee, R.drawable.emoji_1f1fb_1f1ee);
    putPair(0x1f1fb, 0x1f1f3, R.drawable.emoji_1f1fb_1f1f3);
    putPair(0x1f1fb, 0x1f1fa, R.drawable.emoji_1f1fb_1f1fa);
    putSingle(0x1f1fc, R.drawable.emoji_1f1fc);
    putPair(0x1f1fc, 0x1f1eb, R.drawable.emoji_1f1fc_1f1eb);
    putPair(0x1f1fc, 0x1f1f8, R.drawable.emoji_1f1fc_1f1f8);
    putSingle(0x1f1fd, R.drawable.emoji_1f1fd);
    putPair(0x1f1fd, 0x1f1f0, R.drawable.emoji_1f1fd_1f1f0);
    putSingle(0x1f1fe, R.drawable.emoji_1f1fe);
    putPair(0x1f1fe, 0x1f1ea, R.drawable.emoji_1f1fe_1f1ea);
    putPair(0x1f1fe, 0x1f1f9, R.drawable.emoji_1f1fe_1f1f9);
    putSingle(0x1f1ff, R.drawable.emoji_1f1ff);
    putPair(0x1f1ff, 0x1f1e6, R.drawable.emoji_1f1ff_1f1e6);
    putPair(0x1f1ff, 0x1f1f2, R.drawable.emoji_1f1ff_1f1f2);
    putPair(0x1f1ff, 0x1f1fc, R.drawable.emoji_1f1ff_1f1fc);
    // These supplementary code points have singles only. At lookup each one is found in one of two
    // ways. If a neighbour follows, the pair key misses and matchPair retries the first code point
    // alone. If it is the last code point in the window, matchPair is called with secondInput 0
    // and the first lookup is already the single key.
    putSingle(0x1f201, R.drawable.emoji_1f201);
    putSingle(0x1f202, R.drawable.emoji_1f202);
    putSingle(0x1f21a, R.drawable.emoji_1f21a);
    putSingle(0x1f22f, R.drawable.emoji_1f22f);
    putSingle(0x1f232, R.drawable.emoji_1f232);
    putSingle(0x1f233, R.drawable.emoji_1f233);
    putSingle(0x1f234, R.drawable.emoji_1f234);
    putSingle(0x1f235, R.drawable.emoji_1f235);
    putSingle(0x1f236, R.drawable.emoji_1f236);
    putSingle(0x1f237, R.drawable.emoji_1f237);
    putSingle(0x1f238, R.drawable.emoji_1f238);
    putSingle(0x1f239, R.drawable.emoji_1f239);
    putSingle(0x1f23a, R.drawable.emoji_1f23a);
    putSingle(0x1f250, R.drawable.emoji_1f250);
    putSingle(0x1f251, R.drawable.emoji_1f251);
    putSingle(0x1f300, R.drawable.emoji_1f300);
    putSingle(0x1f301, R.drawable.emoji_1f301);
    putSingle(0x1f302, R.drawable.emoji_1f302);
    putSingle(0x1f303, R.drawable.emoji_1f303);
    putSingle(0x1f304, R.drawable.emoji_1f304);
    putSingle(0x1f305, R.drawable.emoji_1f305);
    putSingle(0x1f306, R.drawable.emoji_1f306);
    putSingle(0x1f307, R.drawable.emoji_1f307);
    putSingle(0x1f308, R.drawable.emoji_1f308);
    putSingle(0x1f309, R.drawable.emoji_1f309);
    putSingle(0x1f30a, R.drawable.emoji_1f30a);
    putSingle(0x1f30b, R.drawable.emoji_1f30b);
    putSingle(0x1f30c, R.drawable.emoji_1f30c);
    putSingle(0x1f30d, R.drawable.emoji_1f30d);
    putSingle(0x1f30e, R.drawable.emoji_1f30e);
    putSingle(0x1f30f, R.drawable.emoji_1f30f);
    putSingle(0x1f310, R.drawable.emoji_1f310);
    putSingle(0x1f311, R.drawable.emoji_1f311);
    putSingle(0x1f312, R.drawable.emoji_1f312);
    putSingle(0x1f313, R.drawable.emoji_1f313);
    putSingle(0x1f314, R.drawable.emoji_1f314);
    putSingle(0x1f315, R.drawable.emoji_1f315);
    putSingle(0x1f316, R.drawable.emoji_1f316);
    putSingle(0x1f317, R.drawable.emoji_1f317);
    putSingle(0x1f318, R.drawable.emoji_1f318);
    putSingle(0x1f319, R.drawable.emoji_1f319);
    putSingle(0x1f31a, R.drawable.emoji_1f31a);
    putSingle(0x1f31b, R.drawable.emoji_1f31b);
    putSingle(0x1f31c, R.drawable.emoji_1f31c);
    putSingle(0x1f31d, R.drawable.emoji_1f31d);
    putSingle(0x1f31e, R.drawable.emoji_1f31e);
    putSingle(0x1f31f, R.drawable.emoji_1f31f);
    putSingle(0x1f320, R.drawable.emoji_1f320);
    putSingle(0x1f321, R.drawable.emoji_1f321);
    putSingle(0x1f324, R.drawable.emoji_1f324);
    putSingle(0x1f325, R.drawable.emoji_1f325);
    putSingle(0x1f326, R.drawable.emoji_1f326);
    putSingle(0x1f327, R.drawable.emoji_1f327);
    putSingle(0x1f328, R.drawable.emoji_1f328);
    putSingle(0x1f329, R.drawable.emoji_1f329);
    putSingle(0x1f32a, R.drawable.emoji_1f32a);
    putSingle(0x1f32b, R.drawable.emoji_1f32b);
    putSingle(0x1f32c, R.drawable.emoji_1f32c);
    putSingle(0x1f32d, R.drawable.emoji_1f32d);
    putSingle(0x1f32e, R.drawable.emoji_1f32e);
    putSingle(0x1f32f, R.drawable.emoji_1f32f);
    putSingle(0x1f330, R.drawable.emoji_1f330);
    putSingle(0x1f331, R.drawable.emoji_1f331);
    putSingle(0x1f332, R.drawable.emoji_1f332);
    putSingle(0x1f333, R.drawable.emoji_1f333);
    putSingle(0x1f334, R.drawable.emoji_1f334);
    putSingle(0x1f335, R.drawable.emoji_1f335);
    putSingle(0x1f336, R.drawable.emoji_1f336);
    putSingle(0x1f337, R.drawable.emoji_1f337);
    putSingle(0x1f338, R.drawable.emoji_1f338);
    putSingle(0x1f339, R.drawable.emoji_1f339);
    putSingle(0x1f33a, R.drawable.emoji_1f33a);
    putSingle(0x1f33b, R.drawable.emoji_1f33b);
    putSingle(0x1f33c, R.drawable.emoji_1f33c);
    putSingle(0x1f33d, R.drawable.emoji_1f33d);
    putSingle(0x1f33e, R.drawable.emoji_1f33e);
    putSingle(0x1f33f, R.drawable.emoji_1f33f);
    putSingle(0x1f340, R.drawable.emoji_1f340);
    putSingle(0x1f341, R.drawable.emoji_1f341);
    putSingle(0x1f342, R.drawable.emoji_1f342);
    putSingle(0x1f343, R.drawable.emoji_1f343);
    putSingle(0x1f344, R.drawable.emoji_1f344);
    putSingle(0x1f345, R.drawable.emoji_1f345);
    putSingle(0x1f346, R.drawable.emoji_1f346);
    putSingle(0x1f347, R.drawable.emoji_1f347);
    putSingle(0x1f348, R.drawable.emoji_1f348);
    putSingle(0x1f349, R.drawable.emoji_1f349);
    putSingle(0x1f34a, R.drawable.emoji_1f34a);
    putSingle(0x1f34b, R.drawable.emoji_1f34b);
    putSingle(0x1f34c, R.drawable.emoji_1f34c);
    putSingle(0x1f34d, R.drawable.emoji_1f34d);
    putSingle(0x1f34e, R.drawable.emoji_1f34e);
    putSingle(0x1f34f, R.drawable.emoji_1f34f);
    putSingle(0x1f350, R.drawable.emoji_1f350);
    putSingle(0x1f351, R.drawable.emoji_1f351);
    putSingle(0x1f352, R.drawable.emoji_1f352);
    putSingle(0x1f353, R.drawable.emoji_1f353);
    putSingle(0x1f354, R.drawable.emoji_1f354);
    putSingle(0x1f355, R.drawable.emoji_1f355);
    putSingle(0x1f356, R.drawable.emoji_1f356);
    putSingle(0x1f357, R.drawable.emoji_1f357);
    putSingle(0x1f358, R.drawable.emoji_1f358);
    putSingle(0x1f359, R.drawable.emoji_1f359);
    putSingle(0x1f35a, R.drawable.emoji_1f35a);
    putSingle(0x1f35b, R.drawable.emoji_1f35b);
    putSingle(0x1f35c, R.drawable.emoji_1f35c);
    putSingle(0x1f35d, R.drawable.emoji_1f35d);
    putSingle(0x1f35e, R.drawable.emoji_1f35e);
    putSingle(0x1f35f, R.drawable.emoji_1f35f);
    putSingle(0x1f360, R.drawable.emoji_1f360);
    putSingle(0x1f361, R.drawable.emoji_1f361);
    putSingle(0x1f362, R.drawable.emoji_1f362);
    putSingle(0x1f363, R.drawable.emoji_1f363);
    putSingle(0x1f364, R.drawable.emoji_1f364);
    putSingle(0x1f365, R.drawable.emoji_1f365);
    putSingle(0x1f366, R.drawable.emoji_1f366);
    putSingle(0x1f367, R.drawable.emoji_1f367);
    putSingle(0x1f368, R.drawable.emoji_1f368);
    putSingle(0x1f369, R.drawable.emoji_1f369);
    putSingle(0x1f36a, R.drawable.emoji_1f36a);
    putSingle(0x1f36b, R.drawable.emoji_1f36b);
    putSingle(0x1f36c, R.drawable.emoji_1f36c);
    putSingle(0x1f36d, R.drawable.emoji_1f36d);
    putSingle(0x1f36e, R.drawable.emoji_1f36e);
    putSingle(0x1f36f, R.drawable.emoji_1f36f);
    putSingle(0x1f370, R.drawable.emoji_1f370);
    putSingle(0x1f371, R.drawable.emoji_1f371);
    putSingle(0x1f372, R.drawable.emoji_1f372);
    putSingle(0x1f373, R.drawable.emoji_1f373);
    putSingle(0x1f374, R.drawable.emoji_1f374);
    putSingle(0x1f375, R.drawable.emoji_1f375);
    putSingle(0x1f376, R.drawable.emoji_1f376);
    putSingle(0x1f377, R.drawable.emoji_1f377);
    putSingle(0x1f378, R.drawable.emoji_1f378);
    putSingle(0x1f379, R.drawable.emoji_1f379);
    putSingle(0x1f37a, R.drawable.emoji_1f37a);
    putSingle(0x1f37b, R.drawable.emoji_1f37b);
    putSingle(0x1f37c, R.drawable.emoji_1f37c);
    putSingle(0x1f37d, R.drawable.emoji_1f37d);
    putSingle(0x1f37e, R.drawable.emoji_1f37e);
    putSingle(0x1f37f, R.drawable.emoji_1f37f);
    putSingle(0x1f380, R.drawable.emoji_1f380);
    putSingle(0x1f381, R.drawable.emoji_1f381);
    putSingle(0x1f382, R.drawable.emoji_1f382);
    putSingle(0x1f383, R.drawable.emoji_1f383);
    putSingle(0x1f384, R.drawable.emoji_1f384);
    putSingle(0x1f385, R.drawable.emoji_1f385);
    // The five pairs after a base single combine it with each of 0x1f3fb through 0x1f3ff. A
    // supplementary base puts both halves in surrogatePairMap: 0x1f385 with 0x1f3fb gives key
    // 0xF385F3FB and a four-char span. If the code point after the base is anything else, the pair
    // misses and only the base's own single is spanned.
    putPair(0x1f385, 0x1f3fb, R.drawable.emoji_1f385_1f3fb);
    putPair(0x1f385, 0x1f3fc, R.drawable.emoji_1f385_1f3fc);
    putPair(0x1f385, 0x1f3fd, R.drawable.emoji_1f385_1f3fd);
    putPair(0x1f385, 0x1f3fe, R.drawable.emoji_1f385_1f3fe);
    putPair(0x1f385, 0x1f3ff, R.drawable.emoji_1f385_1f3ff);
    putSingle(0x1f386, R.drawable.emoji_1f386);
    putSingle(0x1f387, R.drawable.emoji_1f387);
    putSingle(0x1f388, R.drawable.emoji_1f388);
    putSingle(0x1f389, R.drawable.emoji_1f389);
    putSingle(0x1f38a, R.drawable.emoji_1f38a);
    putSingle(0x1f38b, R.drawable.emoji_1f38b);
    putSingle(0x1f38c, R.drawable.emoji_1f38c);
    putSingle(0x1f38d, R.drawable.emoji_1f38d);
    putSingle(0x1f38e, R.drawable.emoji_1f38e);
    putSingle(0x1f38f, R.drawable.emoji_1f38f);
    putSingle(0x1f390, R.drawable.emoji_1f390);
    putSingle(0x1f391, R.drawable.emoji_1f391);
    putSingle(0x1f392, R.drawable.emoji_1f392);
    putSingle(0x1f393, R.drawable.emoji_1f393);
    putSingle(0x1f396, R.drawable.emoji_1f396);
    putSingle(0x1f397, R.drawable.emoji_1f397);
    putSingle(0x1f399, R.drawable.emoji_1f399);
    putSingle(0x1f39a, R.drawable.emoji_1f39a);
    putSingle(0x1f39b, R.drawable.emoji_1f39b);
    putSingle(0x1f39e, R.drawable.emoji_1f39e);
    putSingle(0x1f39f, R.drawable.emoji_1f39f);
    putSingle(0x1f3a0, R.drawable.emoji_1f3a0);
    putSingle(0x1f3a1, R.drawable.emoji_1f3a1);
    putSingle(0x1f3a2, R.drawable.emoji_1f3a2);
    putSingle(0x1f3a3, R.drawable.emoji_1f3a3);
    putSingle(0x1f3a4, R.drawable.emoji_1f3a4);
    putSingle(0x1f3a5, R.drawable.emoji_1f3a5);
    putSingle(0x1f3a6, R.drawable.emoji_1f3a6);
    putSingle(0x1f3a7, R.drawable.emoji_1f3a7);
    putSingle(0x1f3a8, R.drawable.emoji_1f3a8);
    putSingle(0x1f3a9, R.drawable.emoji_1f3a9);
    putSingle(0x1f3aa, R.drawable.emoji_1f3aa);
    putSingle(0x1f3ab, R.drawable.emoji_1f3ab);
    putSingle(0x1f3ac, R.drawable.emoji_1f3ac);
    putSingle(0x1f3ad, R.drawable.emoji_1f3ad);
    putSingle(0x1f3ae, R.drawable.emoji_1f3ae);
    putSingle(0x1f3af, R.drawable.emoji_1f3af);
    putSingle(0x1f3b0, R.drawable.emoji_1f3b0);
    putSingle(0x1f3b1, R.drawable.emoji_1f3b1);
    putSingle(0x1f3b2, R.drawable.emoji_1f3b2);
    putSingle(0x1f3b3, R.drawable.emoji_1f3b3);
    putSingle(0x1f3b4, R.drawable.emoji_1f3b4);
    putSingle(0x1f3b5, R.drawable.emoji_1f3b5);
    putSingle(0x1f3b6, R.drawable.emoji_1f3b6);
    putSingle(0x1f3b7, R.drawable.emoji_1f3b7);
    putSingle(0x1f3b8, R.drawable.emoji_1f3b8);
    putSingle(0x1f3b9, R.drawable.emoji_1f3b9);
    putSingle(0x1f3ba, R.drawable.emoji_1f3ba);
    putSingle(0x1f3bb, R.drawable.emoji_1f3bb);
    putSingle(0x1f3bc, R.drawable.emoji_1f3bc);
    putSingle(0x1f3bd, R.drawable.emoji_1f3bd);
    putSingle(0x1f3be, R.drawable.emoji_1f3be);
    putSingle(0x1f3bf, R.drawable.emoji_1f3bf);
    putSingle(0x1f3c0, R.drawable.emoji_1f3c0);
    putSingle(0x1f3c1, R.drawable.emoji_1f3c1);
    putSingle(0x1f3c2, R.drawable.emoji_1f3c2);
    putSingle(0x1f3c3, R.drawable.emoji_1f3c3);
    // With more text after this base, matchAt reaches matchLongSequence first. The second code
    // point is supplementary, so the lookup goes to surrogateTripleMap, whose top slots are only
    // 0xF468 or 0xF469. The miss is therefore certain here, and the work falls through to
    // matchPair, which finds one of these pairs.
    putPair(0x1f3c3, 0x1f3fb, R.drawable.emoji_1f3c3_1f3fb);
    putPair(0x1f3c3, 0x1f3fc, R.drawable.emoji_1f3c3_1f3fc);
    putPair(0x1f3c3, 0x1f3fd, R.drawable.emoji_1f3c3_1f3fd);
    putPair(0x1f3c3, 0x1f3fe, R.drawable.emoji_1f3c3_1f3fe);
    putPair(0x1f3c3, 0x1f3ff, R.drawable.emoji_1f3c3_1f3ff);
    putSingle(0x1f3c4, R.drawable.emoji_1f3c4);
    putPair(0x1f3c4, 0x1f3fb, R.drawable.emoji_1f3c4_1f3fb);
    putPair(0x1f3c4, 0x1f3fc, R.drawable.emoji_1f3c4_1f3fc);
    putPair(0x1f3c4, 0x1f3fd, R.drawable.emoji_1f3c4_1f3fd);
    putPair(0x1f3c4, 0x1f3fe, R.drawable.emoji_1f3c4_1f3fe);
    putPair(0x1f3c4, 0x1f3ff, R.drawable.emoji_1f3c4_1f3ff);
    putSingle(0x1f3c5, R.drawable.emoji_1f3c5);
    putSingle(0x1f3c6, R.drawable.emoji_1f3c6);
    putSingle(0x1f3c7, R.drawable.emoji_1f3c7);
    putPair(0x1f3c7, 0x1f3fb, R.drawable.emoji_1f3c7_1f3fb);
    putPair(0x1f3c7, 0x1f3fc, R.drawable.emoji_1f3c7_1f3fc);
    putPair(0x1f3c7, 0x1f3fd, R.drawable.emoji_1f3c7_1f3fd);
    putPair(0x1f3c7, 0x1f3fe, R.drawable.emoji_1f3c7_1f3fe);
    putPair(0x1f3c7, 0x1f3ff, R.drawable.emoji_1f3c7_1f3ff);
    putSingle(0x1f3c8, R.drawable.emoji_1f3c8);
    putSingle(0x1f3c9, R.drawable.emoji_1f3c9);
    putSingle(0x1f3ca, R.drawable.emoji_1f3ca);
    putPair(0x1f3ca, 0x1f3fb, R.drawable.emoji_1f3ca_1f3fb);
    putPair(0x1f3ca, 0x1f3fc, R.drawable.emoji_1f3ca_1f3fc);
    putPair(0x1f3ca, 0x1f3fd, R.drawable.emoji_1f3ca_1f3fd);
    putPair(0x1f3ca, 0x1f3fe, R.drawable.emoji_1f3ca_1f3fe);
    putPair(0x1f3ca, 0x1f3ff, R.drawable.emoji_1f3ca_1f3ff);
    putSingle(0x1f3cb, R.drawable.emoji_1f3cb);
    putPair(0x1f3cb, 0x1f3fb, R.drawable.emoji_1f3cb_1f3fb);
    putPair(0x1f3cb, 0x1f3fc, R.drawable.emoji_1f3cb_1f3fc);
    putPair(0x1f3cb, 0x1f3fd, R.drawable.emoji_1f3cb_1f3fd);
    putPair(0x1f3cb, 0x1f3fe, R.drawable.emoji_1f3cb_1f3fe);
    putPair(0x1f3cb, 0x1f3ff, R.drawable.emoji_1f3cb_1f3ff);
    putSingle(0x1f3cc, R.drawable.emoji_1f3cc);
    putSingle(0x1f3cd, R.drawable.emoji_1f3cd);
    putSingle(0x1f3ce, R.drawable.emoji_1f3ce);
    putSingle(0x1f3cf, R.drawable.emoji_1f3cf);
    putSingle(0x1f3d0, R.drawable.emoji_1f3d0);
    putSingle(0x1f3d1, R.drawable.emoji_1f3d1);
    putSingle(0x1f3d2, R.drawable.emoji_1f3d2);
    putSingle(0x1f3d3, R.drawable.emoji_1f3d3);
    putSingle(0x1f3d4, R.drawable.emoji_1f3d4);
    putSingle(0x1f3d5, R.drawable.emoji_1f3d5);
    putSingle(0x1f3d6, R.drawable.emoji_1f3d6);
    putSingle(0x1f3d7, R.drawable.emoji_1f3d7);
    putSingle(0x1f3d8, R.drawable.emoji_1f3d8);
    putSingle(0x1f3d9, R.drawable.emoji_1f3d9);
    putSingle(0x1f3da, R.drawable.emoji_1f3da);
    putSingle(0x1f3db, R.drawable.emoji_1f3db);
    putSingle(0x1f3dc, R.drawable.emoji_1f3dc);
    putSingle(0x1f3dd, R.drawable.emoji_1f3dd);
    putSingle(0x1f3de, R.drawable.emoji_1f3de);
    putSingle(0x1f3df, R.drawable.emoji_1f3df);
    putSingle(0x1f3e0, R.drawable.emoji_1f3e0);
    putSingle(0x1f3e1, R.drawable.emoji_1f3e1);
    putSingle(0x1f3e2, R.drawable.emoji_1f3e2);
    putSingle(0x1f3e3, R.drawable.emoji_1f3e3);
    putSingle(0x1f3e4, R.drawable.emoji_1f3e4);
    putSingle(0x1f3e5, R.drawable.emoji_1f3e5);
    putSingle(0x1f3e6, R.drawable.emoji_1f3e6);
    putSingle(0x1f3e7, R.drawable.emoji_1f3e7);
    putSingle(0x1f3e8, R.drawable.emoji_1f3e8);
    putSingle(0x1f3e9, R.drawable.emoji_1f3e9);
    putSingle(0x1f3ea, R.drawable.emoji_1f3ea);
    putSingle(0x1f3eb, R.drawable.emoji_1f3eb);
    putSingle(0x1f3ec, R.drawable.emoji_1f3ec);
    putSingle(0x1f3ed, R.drawable.emoji_1f3ed);
    putSingle(0x1f3ee, R.drawable.emoji_1f3ee);
    putSingle(0x1f3ef, R.drawable.emoji_1f3ef);
    putSingle(0x1f3f0, R.drawable.emoji_1f3f0);
    putSingle(0x1f3f3, R.drawable.emoji_1f3f3);
    // A supplementary pair whose second code point lies outside 0x1f3fb–0x1f3ff. Its key is
    // 0xF3F3F308 in surrogatePairMap. Only directly adjacent code points are combined, so if
    // anything sits between the two, the pair key differs and the text is matched as two separate
    // singles.
    putPair(0x1f3f3, 0x1f308, R.drawable.emoji_1f3f3_1f308);
    putSingle(0x1f3f4, R.drawable.emoji_1f3f4);
    putSingle(0x1f3f5, R.drawable.emoji_1f3f5);
    putSingle(0x1f3f7, R.drawable.emoji_1f3f7);
    putSingle(0x1f3f8, R.drawable.emoji_1f3f8);
    putSingle(0x1f3f9, R.drawable.emoji_1f3f9);
    putSingle(0x1f3fa, R.drawable.emoji_1f3fa);
    // 0x1f3fb through 0x1f3ff are also registered alone. When one follows a base that has no pair
    // with it, the base falls back to its single, and this code point gets its own two-char span
    // on the next loop step.
    putSingle(0x1f3fb, R.drawable.emoji_1f3fb);
    putSingle(0x1f3fc, R.drawable.emoji_1f3fc);
    putSingle(0x1f3fd, R.drawable.emoji_1f3fd);
    putSingle(0x1f3fe, R.drawable.emoji_1f3fe);
    putSingle(0x1f3ff, R.drawable.emoji_1f3ff);
    putSingle(0x1f400, R.drawable.emoji_1f400);
    putSingle(0x1f401, R.drawable.emoji_1f401);
    putSingle(0x1f402, R.drawable.emoji_1f402);
    putSingle(0x1f403, R.drawable.emoji_1f403);
    putSingle(0x1f404, R.drawable.emoji_1f404);
    putSingle(0x1f405, R.drawable.emoji_1f405);
    putSingle(0x1f406, R.drawable.emoji_1f406);
    putSingle(0x1f407, R.drawable.emoji_1f407);
    putSingle(0x1f408, R.drawable.emoji_1f408);
    putSingle(0x1f409, R.drawable.emoji_1f409);
    putSingle(0x1f40a, R.drawable.emoji_1f40a);
    putSingle(0x1f40b, R.drawable.emoji_1f40b);
    putSingle(0x1f40c, R.drawable.emoji_1f40c);
    putSingle(0x1f40d, R.drawable.emoji_1f40d);
    putSingle(0x1f40e, R.drawable.emoji_1f40e);
    putSingle(0x1f40f, R.drawable.emoji_1f40f);
    putSingle(0x1f410, R.drawable.emoji_1f410);
    putSingle(0x1f411, R.drawable.emoji_1f411);
    putSingle(0x1f412, R.drawable.emoji_1f412);
    putSingle(0x1f413, R.drawable.emoji_1f413);
    putSingle(0x1f414, R.drawable.emoji_1f414);
    putSingle(0x1f415, R.drawable.emoji_1f415);
    putSingle(0x1f416, R.drawable.emoji_1f416);
    putSingle(0x1f417, R.drawable.emoji_1f417);
    putSingle(0x1f418, R.drawable.emoji_1f418);
    putSingle(0x1f419, R.drawable.emoji_1f419);
    putSingle(0x1f41a, R.drawable.emoji_1f41a);
    putSingle(0x1f41b, R.drawable.emoji_1f41b);
    putSingle(0x1f41c, R.drawable.emoji_1f41c);
    putSingle(0x1f41d, R.drawable.emoji_1f41d);
    putSingle(0x1f41e, R.drawable.emoji_1f41e);
    putSingle(0x1f41f, R.drawable.emoji_1f41f);
    putSingle(0x1f420, R.drawable.emoji_1f420);
    putSingle(0x1f421, R.drawable.emoji_1f421);
    putSingle(0x1f422, R.drawable.emoji_1f422);
    putSingle(0x1f423, R.drawable.emoji_1f423);
    putSingle(0x1f424, R.drawable.emoji_1f424);
    putSingle(0x1f425, R.drawable.emoji_1f425);
    putSingle(0x1f426, R.drawable.emoji_1f426);
    putSingle(0x1f427, R.drawable.emoji_1f427);
    putSingle(0x1f428, R.drawable.emoji_1f428);
    putSingle(0x1f429, R.drawable.emoji_1f429);
    putSingle(0x1f42a, R.drawable.emoji_1f42a);
    putSingle(0x1f42b, R.drawable.emoji_1f42b);
    putSingle(0x1f42c, R.drawable.emoji_1f42c);
    putSingle(0x1f42d, R.drawable.emoji_1f42d);
    putSingle(0x1f42e, R.drawable.emoji_1f42e);
    putSingle(0x1f42f, R.drawable.emoji_1f42f);
    putSingle(0x1f430, R.drawable.emoji_1f430);
    putSingle(0x1f431, R.drawable.emoji_1f431);
    putSingle(0x1f432, R.drawable.emoji_1f432);
    putSingle(0x1f433, R.drawable.emoji_1f433);
    putSingle(0x1f434, R.drawable.emoji_1f434);
    putSingle(0x1f435, R.drawable.emoji_1f435);
    putSingle(0x1f436, R.drawable.emoji_1f436);
    putSingle(0x1f437, R.drawable.emoji_1f437);
    putSingle(0x1f438, R.drawable.emoji_1f438);
    putSingle(0x1f439, R.drawable.emoji_1f439);
    putSingle(0x1f43a, R.drawable.emoji_1f43a);
    putSingle(0x1f43b, R.drawable.emoji_1f43b);
    putSingle(0x1f43c, R.drawable.emoji_1f43c);
    putSingle(0x1f43d, R.drawable.emoji_1f43d);
    putSingle(0x1f43e, R.drawable.emoji_1f43e);
    putSingle(0x1f43f, R.drawable.emoji_1f43f);
    putSingle(0x1f440, R.drawable.emoji_1f440);
    putSingle(0x1f441, R.drawable.emoji_1f441);
    // Pair key 0xF441F5E8. The second code point 0x1f5e8 has its own single entry further down, so
    // it is still spanned when it appears without 0x1f441 in front.
    putPair(0x1f441, 0x1f5e8, R.drawable.emoji_1f441_1f5e8);
    putSingle(0x1f442, R.drawable.emoji_1f442);
    putPair(0x1f442, 0x1f3fb, R.drawable.emoji_1f442_1f3fb);
    putPair(0x1f442, 0x1f3fc, R.drawable.emoji_1f442_1f3fc);
    putPair(0x1f442, 0x1f3fd, R.drawable.emoji_1f442_1f3fd);
    putPair(0x1f442, 0x1f3fe, R.drawable.emoji_1f442_1f3fe);
    putPair(0x1f442, 0x1f3ff, R.drawable.emoji_1f442_1f3ff);
    putSingle(0x1f443, R.drawable.emoji_1f443);
    putPair(0x1f443, 0x1f3fb, R.drawable.emoji_1f443_1f3fb);
    putPair(0x1f443, 0x1f3fc, R.drawable.emoji_1f443_1f3fc);
    putPair(0x1f443, 0x1f3fd, R.drawable.emoji_1f443_1f3fd);
    putPair(0x1f443, 0x1f3fe, R.drawable.emoji_1f443_1f3fe);
    putPair(0x1f443, 0x1f3ff, R.drawable.emoji_1f443_1f3ff);
    putSingle(0x1f444, R.drawable.emoji_1f444);
    putSingle(0x1f445, R.drawable.emoji_1f445);
    putSingle(0x1f446, R.drawable.emoji_1f446);
    putPair(0x1f446, 0x1f3fb, R.drawable.emoji_1f446_1f3fb);
    putPair(0x1f446, 0x1f3fc, R.drawable.emoji_1f446_1f3fc);
    putPair(0x1f446, 0x1f3fd, R.drawable.emoji_1f446_1f3fd);
    putPair(0x1f446, 0x1f3fe, R.drawable.emoji_1f446_1f3fe);
    putPair(0x1f446, 0x1f3ff, R.drawable.emoji_1f446_1f3ff);
    putSingle(0x1f447, R.drawable.emoji_1f447);
    putPair(0x1f447, 0x1f3fb, R.drawable.emoji_1f447_1f3fb);
    putPair(0x1f447, 0x1f3fc, R.drawable.emoji_1f447_1f3fc);
    putPair(0x1f447, 0x1f3fd, R.drawable.emoji_1f447_1f3fd);
    putPair(0x1f447, 0x1f3fe, R.drawable.emoji_1f447_1f3fe);
    putPair(0x1f447, 0x1f3ff, R.drawable.emoji_1f447_1f3ff);
    putSingle(0x1f448, R.drawable.emoji_1f448);
    putPair(0x1f448, 0x1f3fb, R.drawable.emoji_1f448_1f3fb);
    putPair(0x1f448, 0x1f3fc, R.drawable.emoji_1f448_1f3fc);
    putPair(0x1f448, 0x1f3fd, R.drawable.emoji_1f448_1f3fd);
    putPair(0x1f448, 0x1f3fe, R.drawable.emoji_1f448_1f3fe);
    putPair(0x1f448, 0x1f3ff, R.drawable.emoji_1f448_1f3ff);
    putSingle(0x1f449, R.drawable.emoji_1f449);
    putPair(0x1f449, 0x1f3fb, R.drawable.emoji_1f449_1f3fb);
    putPair(0x1f449, 0x1f3fc, R.drawable.emoji_1f449_1f3fc);
    putPair(0x1f449, 0x1f3fd, R.drawable.emoji_1f449_1f3fd);
    putPair(0x1f449, 0x1f3fe, R.drawable.emoji_1f449_1f3fe);
    putPair(0x1f449, 0x1f3ff, R.drawable.emoji_1f449_1f3ff);
    putSingle(0x1f44a, R.drawable.emoji_1f44a);
    putPair(0x1f44a, 0x1f3fb, R.drawable.emoji_1f44a_1f3fb);
    putPair(0x1f44a, 0x1f3fc, R.drawable.emoji_1f44a_1f3fc);
    putPair(0x1f44a, 0x1f3fd, R.drawable.emoji_1f44a_1f3fd);
    putPair(0x1f44a, 0x1f3fe, R.drawable.emoji_1f44a_1f3fe);
    putPair(0x1f44a, 0x1f3ff, R.drawable.emoji_1f44a_1f3ff);
    putSingle(0x1f44b, R.drawable.emoji_1f44b);
    putPair(0x1f44b, 0x1f3fb, R.drawable.emoji_1f44b_1f3fb);
    putPair(0x1f44b, 0x1f3fc, R.drawable.emoji_1f44b_1f3fc);
    putPair(0x1f44b, 0x1f3fd, R.drawable.emoji_1f44b_1f3fd);
    putPair(0x1f44b, 0x1f3fe, R.drawable.emoji_1f44b_1f3fe);
    putPair(0x1f44b, 0x1f3ff, R.drawable.emoji_1f44b_1f3ff);
    putSingle(0x1f44c, R.drawable.emoji_1f44c);
    putPair(0x1f44c, 0x1f3fb, R.drawable.emoji_1f44c_1f3fb);
    putPair(0x1f44c, 0x1f3fc, R.drawable.emoji_1f44c_1f3fc);
    putPair(0x1f44c, 0x1f3fd, R.drawable.emoji_1f44c_1f3fd);
    putPair(0x1f44c, 0x1f3fe, R.drawable.emoji_1f44c_1f3fe);
    putPair(0x1f44c, 0x1f3ff, R.drawable.emoji_1f44c_1f3ff);
    putSingle(0x1f44d, R.drawable.emoji_1f44d);
    putPair(0x1f44d, 0x1f3fb, R.drawable.emoji_1f44d_1f3fb);
    putPair(0x1f44d, 0x1f3fc, R.drawable.emoji_1f44d_1f3fc);
    putPair(0x1f44d, 0x1f3fd, R.drawable.emoji_1f44d_1f3fd);
    putPair(0x1f44d, 0x1f3fe, R.drawable.emoji_1f44d_1f3fe);
    putPair(0x1f44d, 0x1f3ff, R.drawable.emoji_1f44d_1f3ff);
    putSingle(0x1f44e, R.drawable.emoji_1f44e);
    putPair(0x1f44e, 0x1f3fb, R.drawable.emoji_1f44e_1f3fb);
    putPair(0x1f44e, 0x1f3fc, R.drawable.emoji_1f44e_1f3fc);
    putPair(0x1f44e, 0x1f3fd, R.drawable.emoji_1f44e_1f3fd);
    putPair(0x1f44e, 0x1f3fe, R.drawable.emoji_1f44e_1f3fe);
    putPair(0x1f44e, 0x1f3ff, R.drawable.emoji_1f44e_1f3ff);
    putSingle(0x1f44f, R.drawable.emoji_1f44f);
    putPair(0x1f44f, 0x1f3fb, R.drawable.emoji_1f44f_1f3fb);
    putPair(0x1f44f, 0x1f3fc, R.drawable.emoji_1f44f_1f3fc);
    putPair(0x1f44f, 0x1f3fd, R.drawable.emoji_1f44f_1f3fd);
    putPair(0x1f44f, 0x1f3fe, R.drawable.emoji_1f44f_1f3fe);
    putPair(0x1f44f, 0x1f3ff, R.drawable.emoji_1f44f_1f3ff);
    putSingle(0x1f450, R.drawable.emoji_1f450);
    putPair(0x1f450, 0x1f3fb, R.drawable.emoji_1f450_1f3fb);
    putPair(0x1f450, 0x1f3fc, R.drawable.emoji_1f450_1f3fc);
    putPair(0x1f450, 0x1f3fd, R.drawable.emoji_1f450_1f3fd);
    putPair(0x1f450, 0x1f3fe, R.drawable.emoji_1f450_1f3fe);
    putPair(0x1f450, 0x1f3ff, R.drawable.emoji_1f450_1f3ff);
    putSingle(0x1f451, R.drawable.emoji_1f451);
    putSingle(0x1f452, R.drawable.emoji_1f452);
    putSingle(0x1f453, R.drawable.emoji_1f453);
    putSingle(0x1f454, R.drawable.emoji_1f454);
    putSingle(0x1f455, R.drawable.emoji_1f455);
    putSingle(0x1f456, R.drawable.emoji_1f456);
    putSingle(0x1f457, R.drawable.emoji_1f457);
    putSingle(0x1f458, R.drawable.emoji_1f458);
    putSingle(0x1f459, R.drawable.emoji_1f459);
    putSingle(0x1f45a, R.drawable.emoji_1f45a);
    putSingle(0x1f45b, R.drawable.emoji_1f45b);
    putSingle(0x1f45c, R.drawable.emoji_1f45c);
    putSingle(0x1f45d, R.drawable.emoji_1f45d);
    putSingle(0x1f45e, R.drawable.emoji_1f45e);
    putSingle(0x1f45f, R.drawable.emoji_1f45f);
    putSingle(0x1f460, R.drawable.emoji_1f460);
    putSingle(0x1f461, R.drawable.emoji_1f461);
    putSingle(0x1f462, R.drawable.emoji_1f462);
    putSingle(0x1f463, R.drawable.emoji_1f463);
    putSingle(0x1f464, R.drawable.emoji_1f464);
    putSingle(0x1f465, R.drawable.emoji_1f465);
    putSingle(0x1f466, R.drawable.emoji_1f466);
    putPair(0x1f466, 0x1f3fb, R.drawable.emoji_1f466_1f3fb);
    putPair(0x1f466, 0x1f3fc, R.drawable.emoji_1f466_1f3fc);
    putPair(0x1f466, 0x1f3fd, R.drawable.emoji_1f466_1f3fd);
    putPair(0x1f466, 0x1f3fe, R.drawable.emoji_1f466_1f3fe);
    putPair(0x1f466, 0x1f3ff, R.drawable.emoji_1f466_1f3ff);
    putSingle(0x1f467, R.drawable.emoji_1f467);
    putPair(0x1f467, 0x1f3fb, R.drawable.emoji_1f467_1f3fb);
    putPair(0x1f467, 0x1f3fc, R.drawable.emoji_1f467_1f3fc);
    putPair(0x1f467, 0x1f3fd, R.drawable.emoji_1f467_1f3fd);
    putPair(0x1f467, 0x1f3fe, R.drawable.emoji_1f467_1f3fe);
    putPair(0x1f467, 0x1f3ff, R.drawable.emoji_1f467_1f3ff);
    // 0x1f468 appears as a single, in five pairs, and as the first code point of triples and
    // quads. matchAt always tries the longest form first, so at a given position the text gets the
    // longest sequence registered here that its code points fit.
    putSingle(0x1f468, R.drawable.emoji_1f468);
    putPair(0x1f468, 0x1f3fb, R.drawable.emoji_1f468_1f3fb);
    putPair(0x1f468, 0x1f3fc, R.drawable.emoji_1f468_1f3fc);
    putPair(0x1f468, 0x1f3fd, R.drawable.emoji_1f468_1f3fd);
    putPair(0x1f468, 0x1f3fe, R.drawable.emoji_1f468_1f3fe);
    putPair(0x1f468, 0x1f3ff, R.drawable.emoji_1f468_1f3ff);
    // putTriple masks first and third without a size check and lets only the second code point
    // choose the table. Here all three are supplementary, so key ((0xF468 << 16 | 0xF468) << 16 |
    // 0xF466) << 16 = 0xF468F468F4660000 goes to surrogateTripleMap. For text holding exactly
    // these three code points, matchAt passes a fourth of 0, the lookup hits, and the span covers
    // 2 + 2 + 2 = 6 chars.
    putTriple(0x1f468, 0x1f468, 0x1f466, R.drawable.emoji_1f468_1f468_1f466);
    // Four supplementary code points fill all four slots, giving key 0xF468F468F466F466. Its top
    // three slots equal the triple above. When the fourth code point in the text is something
    // else, the retry in matchLongSequence with the lowest slot cleared finds that triple and
    // spans six chars. With this fourth code point the span is eight.
    putQuad(0x1f468, 0x1f468, 0x1f466, 0x1f466, R.drawable.emoji_1f468_1f468_1f466_1f466);
    putTriple(0x1f468, 0x1f468, 0x1f467, R.drawable.emoji_1f468_1f468_1f467);
    putQuad(0x1f468, 0x1f468, 0x1f467, 0x1f466, R.drawable.emoji_1f468_1f468_1f467_1f466);
    putQuad(0x1f468, 0x1f468, 0x1f467, 0x1f467, R.drawable.emoji_1f468_1f468_1f467_1f467);
    // Unlike its neighbours, this quad has no registered triple with the same first three code
    // points. If the fourth code point differs, the retry with a zero fourth slot also misses, and
    // matching drops to matchPair(0x1f468, 0x1f469). That pair is absent too, so only the first
    // code point is spanned, two chars, and the rest is matched from the next position.
    putQuad(0x1f468, 0x1f469, 0x1f466, 0x1f466, R.drawable.emoji_1f468_1f469_1f466_1f466);
    putTriple(0x1f468, 0x1f469, 0x1f467, R.drawable.emoji_1f468_1f469_1f467);
    putQuad(0x1f468, 0x1f469, 0x1f467, 0x1f466, R.drawable.emoji_1f468_1f469_1f467_1f466);
    putQuad(0x1f468, 0x1f469, 0x1f467, 0x1f467, R.drawable.emoji_1f468_1f469_1f467_1f467);
    // The second code point 0x2764 is BMP, so this triple goes to tripleMap with key
    // 0xF4682764F4680000. A hit spans 2 + 1 + 2 = 5 chars. The BMP second is stored whole rather
    // than masked, matching how matchLongSequence builds secondKey.
    putTriple(0x1f468, 0x2764, 0x1f468, R.drawable.emoji_1f468_2764_1f468);
    // A quad in tripleMap with key 0xF4682764F48BF468 and a span of 2 + 1 + 2 + 2 = 7 chars.
    // matchAt reads the fourth code point only if the third ends before the window end. With a
    // count that ends the window right after 0x1f48b, only key 0xF4682764F48B0000 is tried. That
    // key is not registered, so matching falls back to the single 0x1f468.
    putQuad(0x1f468, 0x2764, 0x1f48b, 0x1f468, R.drawable.emoji_1f468_2764_1f48b_1f468);
    putSingle(0x1f469, R.drawable.emoji_1f469);
    putPair(0x1f469, 0x1f3fb, R.drawable.emoji_1f469_1f3fb);
    putPair(0x1f469, 0x1f3fc, R.drawable.emoji_1f469_1f3fc);
    putPair(0x1f469, 0x1f3fd, R.drawable.emoji_1f469_1f3fd);
    putPair(0x1f469, 0x1f3fe, R.drawable.emoji_1f469_1f3fe);
    putPair(0x1f469, 0x1f3ff, R.drawable.emoji_1f469_1f3ff);
    putTriple(0x1f469, 0x1f469, 0x1f466, R.drawable.emoji_1f469_1f469_1f466);
    putQuad(0x1f469, 0x1f469, 0x1f466, 0x1f466, R.drawable.emoji_1f469_1f469_1f466_1f466);
    putTriple(0x1f469, 0x1f469, 0x1f467, R.drawable.emoji_1f469_1f469_1f467);
    putQuad(0x1f469, 0x1f469, 0x1f467, 0x1f466, R.drawable.emoji_1f469_1f469_1f467_1f466);
    putQuad(0x1f469, 0x1f469, 0x1f467, 0x1f467, R.drawable.emoji_1f469_1f469_1f467_1f467);
    // Same shapes as the 0x1f468 group, with 0xF469 in the top slot. The key is 0xF4692764F4690000
    // in tripleMap, and a hit spans five chars.
    putTriple(0x1f469, 0x2764, 0x1f469, R.drawable.emoji_1f469_2764_1f469);
    putQuad(0x1f469, 0x2764, 0x1f48b, 0x1f469, R.drawable.emoji_1f469_2764_1f48b_1f469);
    // These singles follow the long sequences in the source but do not interact with them. Their
    // keys are in surrogateSingleMap, which the long-sequence lookups never read.
    putSingle(0x1f46a, R.drawable.emoji_1f46a);
    putSingle(0x1f46b, R.drawable.emoji_1f46b);
    putSingle(0x1f46c, R.drawable.emoji_1f46c);
    putSingle(0x1f46d, R.drawable.emoji_1f46d);
    putSingle(0x1f46e, R.drawable.emoji_1f46e);
    putPair(0x1f46e, 0x1f3fb, R.drawable.emoji_1f46e_1f3fb);
    putPair(0x1f46e, 0x1f3fc, R.drawable.emoji_1f46e_1f3fc);
    putPair(0x1f46e, 0x1f3fd, R.drawable.emoji_1f46e_1f3fd);
    putPair(0x1f46e, 0x1f3fe, R.drawable.emoji_1f46e_1f3fe);
    putPair(0x1f46e, 0x1f3ff, R.drawable.emoji_1f46e_1f3ff);
    putSingle(0x1f46f, R.drawable.emoji_1f46f);
    putSingle(0x1f470, R.drawable.emoji_1f470);
    putPair(0x1f470, 0x1f3fb, R.drawable.emoji_1f470_1f3fb);
    putPair(0x1f470, 0x1f3fc, R.drawable.emoji_1f470_1f3fc);
    putPair(0x1f470, 0x1f3fd, R.drawable.emoji_1f470_1f3fd);
    putPair(0x1f470, 0x1f3fe, R.drawable.emoji_1f470_1f3fe);
    putPair(0x1f470, 0x1f3ff, R.drawable.emoji_1f470_1f3ff);
    putSingle(0x1f471, R.drawable.emoji_1f471);
    putPair(0x1f471, 0x1f3fb, R.drawable.emoji_1f471_1f3fb);
    putPair(0x1f471, 0x1f3fc, R.drawable.emoji_1f471_1f3fc);
    putPair(0x1f471, 0x1f3fd, R.drawable.emoji_1f471_1f3fd);
    putPair(0x1f471, 0x1f3fe, R.drawable.emoji_1f471_1f3fe);
    putPair(0x1f471, 0x1f3ff, R.drawable.emoji_1f471_1f3ff);
    putSingle(0x1f472, R.drawable.emoji_1f472);
    putPair(0x1f472, 0x1f3fb, R.drawable.emoji_1f472_1f3fb);
    putPair(0x1f472, 0x1f3fc, R.drawable.emoji_1f472_1f3fc);
    putPair(0x1f472, 0x1f3fd, R.drawable.emoji_1f472_1f3fd);
    putPair(0x1f472, 0x1f3fe, R.drawable.emoji_1f472_1f3fe);
    putPair(0x1f472, 0x1f3ff, R.drawable.emoji_1f472_1f3ff);
    putSingle(0x1f473, R.drawable.emoji_1f473);
    putPair(0x1f473, 0x1f3fb, R.drawable.emoji_1f473_1f3fb);
    putPair(0x1f473, 0x1f3fc, R.drawable.emoji_1f473_1f3fc);
    putPair(0x1f473, 0x1f3fd, R.drawable.emoji_1f473_1f3fd);
    putPair(0x1f473, 0x1f3fe, R.drawable.emoji_1f473_1f3fe);
    putPair(0x1f473, 0x1f3ff, R.drawable.emoji_1f473_1f3ff);
    putSingle(0x1f474, R.drawable.emoji_1f474);
    putPair(0x1f474, 0x1f3fb, R.drawable.emoji_1f474_1f3fb);
    putPair(0x1f474, 0x1f3fc, R.drawable.emoji_1f474_1f3fc);
    putPair(0x1f474, 0x1f3fd, R.drawable.emoji_1f474_1f3fd);
    putPair(0x1f474, 0x1f3fe, R.drawable.emoji_1f474_1f3fe);
    putPair(0x1f474, 0x1f3ff, R.drawable.emoji_1f474_1f3ff);
    putSingle(0x1f475, R.drawable.emoji_1f475);
    putPair(0x1f475, 0x1f3fb, R.drawable.emoji_1f475_1f3fb);
    putPair(0x1f475, 0x1f3fc, R.drawable.emoji_1f475_1f3fc);
    putPair(0x1f475, 0x1f3fd, R.drawable.emoji_1f475_1f3fd);
    putPair(0x1f475, 0x1f3fe, R.drawable.emoji_1f475_1f3fe);
    putPair(0x1f475, 0x1f3ff, R.drawable.emoji_1f475_1f3ff);
    putSingle(0x1f476, R.drawable.emoji_1f476);
    putPair(0x1f476, 0x1f3fb, R.drawable.emoji_1f476_1f3fb);
    putPair(0x1f476, 0x1f3fc, R.drawable.emoji_1f476_1f3fc);
    putPair(0x1f476, 0x1f3fd, R.drawable.emoji_1f476_1f3fd);
    putPair(0x1f476, 0x1f3fe, R.drawable.emoji_1f476_1f3fe);
    putPair(0x1f476, 0x1f3ff, R.drawable.emoji_1f476_1f3ff);
    putSingle(0x1f477, R.drawable.emoji_1f477);
    putPair(0x1f477, 0x1f3fb, R.drawable.emoji_1f477_1f3fb);
    putPair(0x1f477, 0x1f3fc, R.drawable.emoji_1f477_1f3fc);
    putPair(0x1f477, 0x1f3fd, R.drawable.emoji_1f477_1f3fd);
    putPair(0x1f477, 0x1f3fe, R.drawable.emoji_1f477_1f3fe);
    putPair(0x1f477, 0x1f3ff, R.drawable.emoji_1f477_1f3ff);
    putSingle(0x1f478, R.drawable.emoji_1f478);
    putPair(0x1f478, 0x1f3fb, R.drawable.emoji_1f478_1f3fb);
    putPair(0x1f478, 0x1f3fc, R.drawable.emoji_1f478_1f3fc);
    putPair(0x1f478, 0x1f3fd, R.drawable.emoji_1f478_1f3fd);
    putPair(0x1f478, 0x1f3fe, R.drawable.emoji_1f478_1f3fe);
    putPair(0x1f478, 0x1f3ff, R.drawable.emoji_1f478_1f3ff);
    putSingle(0x1f479, R.drawable.emoji_1f479);
    putSingle(0x1f47a, R.drawable.emoji_1f47a);
    putSingle(0x1f47b, R.drawable.emoji_1f47b);
    putSingle(0x1f47c, R.drawable.emoji_1f47c);
    putPair(0x1f47c, 0x1f3fb, R.drawable.emoji_1f47c_1f3fb);
    putPair(0x1f47c, 0x1f3fc, R.drawable.emoji_1f47c_1f3fc);
    putPair(0x1f47c, 0x1f3fd, R.drawable.emoji_1f47c_1f3fd);
    putPair(0x1f47c, 0x1f3fe, R.drawable.emoji_1f47c_1f3fe);
    putPair(0x1f47c, 0x1f3ff, R.drawable.emoji_1f47c_1f3ff);
    putSingle(0x1f47d, R.drawable.emoji_1f47d);
    putSingle(0x1f47e, R.drawable.emoji_1f47e);
    putSingle(0x1f47f, R.drawable.emoji_1f47f);
    putSingle(0x1f480, R.drawable.emoji_1f480);
    putSingle(0x1f481, R.drawable.emoji_1f481);
    putPair(0x1f481, 0x1f3fb, R.drawable.emoji_1f481_1f3fb);
    putPair(0x1f481, 0x1f3fc, R.drawable.emoji_1f481_1f3fc);
    putPair(0x1f481, 0x1f3fd, R.drawable.emoji_1f481_1f3fd);
    putPair(0x1f481, 0x1f3fe, R.drawable.emoji_1f481_1f3fe);
    putPair(0x1f481, 0x1f3ff, R.drawable.emoji_1f481_1f3ff);
    putSingle(0x1f482, R.drawable.emoji_1f482);
    putPair(0x1f482, 0x1f3fb, R.drawable.emoji_1f482_1f3fb);
    putPair(0x1f482, 0x1f3fc, R.drawable.emoji_1f482_1f3fc);
    putPair(0x1f482, 0x1f3fd, R.drawable.emoji_1f482_1f3fd);
    putPair(0x1f482, 0x1f3fe, R.drawable.emoji_1f482_1f3fe);
    putPair(0x1f482, 0x1f3ff, R.drawable.emoji_1f482_1f3ff);
    putSingle(0x1f483, R.drawable.emoji_1f483);
    putPair(0x1f483, 0x1f3fb, R.drawable.emoji_1f483_1f3fb);
    putPair(0x1f483, 0x1f3fc, R.drawable.emoji_1f483_1f3fc);
    putPair(0x1f483, 0x1f3fd, R.drawable.emoji_1f483_1f3fd);
    putPair(0x1f483, 0x1f3fe, R.drawable.emoji_1f483_1f3fe);
    putPair(0x1f483, 0x1f3ff, R.drawable.emoji_1f483_1f3ff);
    putSingle(0x1f484, R.drawable.emoji_1f484);
    putSingle(0x1f485, R.drawable.emoji_1f485);
    putPair(0x1f485, 0x1f3fb, R.drawable.emoji_1f485_1f3fb);
    putPair(0x1f485, 0x1f3fc, R.drawable.emoji_1f485_1f3fc);
    putPair(0x1f485, 0x1f3fd, R.drawable.emoji_1f485_1f3fd);
    putPair(0x1f485, 0x1f3fe, R.drawable.emoji_1f485_1f3fe);
    putPair(0x1f485, 0x1f3ff, R.drawable.emoji_1f485_1f3ff);
    putSingle(0x1f486, R.drawable.emoji_1f486);
    putPair(0x1f486, 0x1f3fb, R.drawable.emoji_1f486_1f3fb);
    putPair(0x1f486, 0x1f3fc, R.drawable.emoji_1f486_1f3fc);
    putPair(0x1f486, 0x1f3fd, R.drawable.emoji_1f486_1f3fd);
    putPair(0x1f486, 0x1f3fe, R.drawable.emoji_1f486_1f3fe);
    putPair(0x1f486, 0x1f3ff, R.drawable.emoji_1f486_1f3ff);
    putSingle(0x1f487, R.drawable.emoji_1f487);
    putPair(0x1f487, 0x1f3fb, R.drawable.emoji_1f487_1f3fb);
    putPair(0x1f487, 0x1f3fc, R.drawable.emoji_1f487_1f3fc);
    putPair(0x1f487, 0x1f3fd, R.drawable.emoji_1f487_1f3fd);
    putPair(0x1f487, 0x1f3fe, R.drawable.emoji_1f487_1f3fe);
    putPair(0x1f487, 0x1f3ff, R.drawable.emoji_1f487_1f3ff);
    putSingle(0x1f488, R.drawable.emoji_1f488);
    putSingle(0x1f489, R.drawable.emoji_1f489);
    putSingle(0x1f48a, R.drawable.emoji_1f48a);
    putSingle(0x1f48b, R.drawable.emoji_1f48b);
    putSingle(0x1f48c, R.drawable.emoji_1f48c);
    putSingle(0x1f48d, R.drawable.emoji_1f48d);
    putSingle(0x1f48e, R.drawable.emoji_1f48e);
    putSingle(0x1f48f, R.drawable.emoji_1f48f);
    putSingle(0x1f490, R.drawable.emoji_1f490);
    putSingle(0x1f491, R.drawable.emoji_1f491);
    putSingle(0x1f492, R.drawable.emoji_1f492);
    putSingle(0x1f493, R.drawable.emoji_1f493);
    putSingle(0x1f494, R.drawable.emoji_1f494);
    putSingle(0x1f495, R.drawable.emoji_1f495);
    putSingle(0x1f496, R.drawable.emoji_1f496);
    putSingle(0x1f497, R.drawable.emoji_1f497);
    putSingle(0x1f498, R.drawable.emoji_1f498);
    putSingle(0x1f499, R.drawable.emoji_1f499);
    putSingle(0x1f49a, R.drawable.emoji_1f49a);
    putSingle(0x1f49b, R.drawable.emoji_1f49b);
    putSingle(0x1f49c, R.drawable.emoji_1f49c);
    putSingle(0x1f49d, R.drawable.emoji_1f49d);
    putSingle(0x1f49e, R.drawable.emoji_1f49e);
    putSingle(0x1f49f, R.drawable.emoji_1f49f);
    putSingle(0x1f4a0, R.drawable.emoji_1f4a0);
    putSingle(0x1f4a1, R.drawable.emoji_1f4a1);
    putSingle(0x1f4a2, R.drawable.emoji_1f4a2);
    putSingle(0x1f4a3, R.drawable.emoji_1f4a3);
    putSingle(0x1f4a4, R.drawable.emoji_1f4a4);
    putSingle(0x1f4a5, R.drawable.emoji_1f4a5);
    putSingle(0x1f4a6, R.drawable.emoji_1f4a6);
    putSingle(0x1f4a7, R.drawable.emoji_1f4a7);
    putSingle(0x1f4a8, R.drawable.emoji_1f4a8);
    putSingle(0x1f4a9, R.drawable.emoji_1f4a9);
    putSingle(0x1f4aa, R.drawable.emoji_1f4aa);
    putPair(0x1f4aa, 0x1f3fb, R.drawable.emoji_1f4aa_1f3fb);
    putPair(0x1f4aa, 0x1f3fc, R.drawable.emoji_1f4aa_1f3fc);
    putPair(0x1f4aa, 0x1f3fd, R.drawable.emoji_1f4aa_1f3fd);
    putPair(0x1f4aa, 0x1f3fe, R.drawable.emoji_1f4aa_1f3fe);
    putPair(0x1f4aa, 0x1f3ff, R.drawable.emoji_1f4aa_1f3ff);
    putSingle(0x1f4ab, R.drawable.emoji_1f4ab);
    putSingle(0x1f4ac, R.drawable.emoji_1f4ac);
    putSingle(0x1f4ad, R.drawable.emoji_1f4ad);
    putSingle(0x1f4ae, R.drawable.emoji_1f4ae);
    putSingle(0x1f4af, R.drawable.emoji_1f4af);
    putSingle(0x1f4b0, R.drawable.emoji_1f4b0);
    putSingle(0x1f4b1, R.drawable.emoji_1f4b1);
    putSingle(0x1f4b2, R.drawable.emoji_1f4b2);
    putSingle(0x1f4b3, R.drawable.emoji_1f4b3);
    putSingle(0x1f4b4, R.drawable.emoji_1f4b4);
    putSingle(0x1f4b5, R.drawable.emoji_1f4b5);
    putSingle(0x1f4b6, R.drawable.emoji_1f4b6);
    putSingle(0x1f4b7, R.drawable.emoji_1f4b7);
    putSingle(0x1f4b8, R.drawable.emoji_1f4b8);
    putSingle(0x1f4b9, R.drawable.emoji_1f4b9);
    putSingle(0x1f4ba, R.drawable.emoji_1f4ba);
    putSingle(0x1f4bb, R.drawable.emoji_1f4bb);
    putSingle(0x1f4bc, R.drawable.emoji_1f4bc);
    putSingle(0x1f4bd, R.drawable.emoji_1f4bd);
    putSingle(0x1f4be, R.drawable.emoji_1f4be);
    putSingle(0x1f4bf, R.drawable.emoji_1f4bf);
    putSingle(0x1f4c0, R.drawable.emoji_1f4c0);
    putSingle(0x1f4c1, R.drawable.emoji_1f4c1);
    putSingle(0x1f4c2, R.drawable.emoji_1f4c2);
    putSingle(0x1f4c3, R.drawable.emoji_1f4c3);
    putSingle(0x1f4c4, R.drawable.emoji_1f4c4);
    putSingle(0x1f4c5, R.drawable.emoji_1f4c5);
    putSingle(0x1f4c6, R.drawable.emoji_1f4c6);
    putSingle(0x1f4c7, R.drawable.emoji_1f4c7);
    putSingle(0x1f4c8, R.drawable.emoji_1f4c8);
    putSingle(0x1f4c9, R.drawable.emoji_1f4c9);
    putSingle(0x1f4ca, R.drawable.emoji_1f4ca);
    putSingle(0x1f4cb, R.drawable.emoji_1f4cb);
    putSingle(0x1f4cc, R.drawable.emoji_1f4cc);
    putSingle(0x1f4cd, R.drawable.emoji_1f4cd);
    putSingle(0x1f4ce, R.drawable.emoji_1f4ce);
    putSingle(0x1f4cf, R.drawable.emoji_1f4cf);
    putSingle(0x1f4d0, R.drawable.emoji_1f4d0);
    putSingle(0x1f4d1, R.drawable.emoji_1f4d1);
    putSingle(0x1f4d2, R.drawable.emoji_1f4d2);
    putSingle(0x1f4d3, R.drawable.emoji_1f4d3);
    putSingle(0x1f4d4, R.drawable.emoji_1f4d4);
    putSingle(0x1f4d5, R.drawable.emoji_1f4d5);
    putSingle(0x1f4d6, R.drawable.emoji_1f4d6);
    putSingle(0x1f4d7, R.drawable.emoji_1f4d7);
    putSingle(0x1f4d8, R.drawable.emoji_1f4d8);
    putSingle(0x1f4d9, R.drawable.emoji_1f4d9);
    putSingle(0x1f4da, R.drawable.emoji_1f4da);
    putSingle(0x1f4db, R.drawable.emoji_1f4db);
    putSingle(0x1f4dc, R.drawable.emoji_1f4dc);
    putSingle(0x1f4dd, R.drawable.emoji_1f4dd);
    putSingle(0x1f4de, R.drawable.emoji_1f4de);
    putSingle(0x1f4df, R.drawable.emoji_1f4df);
    putSingle(0x1f4e0, R.drawable.emoji_1f4e0);
    putSingle(0x1f4e1, R.drawable.emoji_1f4e1);
    putSingle(0x1f4e2, R.drawable.emoji_1f4e2);
    putSingle(0x1f4e3, R.drawable.emoji_1f4e3);
    putSingle(0x1f4e4, R.drawable.emoji_1f4e4);
    putSingle(0x1f4e5, R.drawable.emoji_1f4e5);
    putSingle(0x1f4e6, R.drawable.emoji_1f4e6);
    putSingle(0x1f4e7, R.drawable.emoji_1f4e7);
    putSingle(0x1f4e8, R.drawable.emoji_1f4e8);
    putSingle(0x1f4e9, R.drawable.emoji_1f4e9);
    putSingle(0x1f4ea, R.drawable.emoji_1f4ea);
    putSingle(0x1f4eb, R.drawable.emoji_1f4eb);
    putSingle(0x1f4ec, R.drawable.emoji_1f4ec);
    putSingle(0x1f4ed, R.drawable.emoji_1f4ed);
    putSingle(0x1f4ee, R.drawable.emoji_1f4ee);
    putSingle(0x1f4ef, R.drawable.emoji_1f4ef);
    putSingle(0x1f4f0, R.drawable.emoji_1f4f0);
    putSingle(0x1f4f1, R.drawable.emoji_1f4f1);
    putSingle(0x1f4f2, R.drawable.emoji_1f4f2);
    putSingle(0x1f4f3, R.drawable.emoji_1f4f3);
    putSingle(0x1f4f4, R.drawable.emoji_1f4f4);
    putSingle(0x1f4f5, R.drawable.emoji_1f4f5);
    putSingle(0x1f4f6, R.drawable.emoji_1f4f6);
    putSingle(0x1f4f7, R.drawable.emoji_1f4f7);
    putSingle(0x1f4f8, R.drawable.emoji_1f4f8);
    putSingle(0x1f4f9, R.drawable.emoji_1f4f9);
    putSingle(0x1f4fa, R.drawable.emoji_1f4fa);
    putSingle(0x1f4fb, R.drawable.emoji_1f4fb);
    putSingle(0x1f4fc, R.drawable.emoji_1f4fc);
    putSingle(0x1f4fd, R.drawable.emoji_1f4fd);
    putSingle(0x1f4ff, R.drawable.emoji_1f4ff);
    putSingle(0x1f500, R.drawable.emoji_1f500);
    putSingle(0x1f501, R.drawable.emoji_1f501);
    putSingle(0x1f502, R.drawable.emoji_1f502);
    putSingle(0x1f503, R.drawable.emoji_1f503);
    putSingle(0x1f504, R.drawable.emoji_1f504);
    putSingle(0x1f505, R.drawable.emoji_1f505);
    putSingle(0x1f506, R.drawable.emoji_1f506);
    putSingle(0x1f507, R.drawable.emoji_1f507);
    putSingle(0x1f508, R.drawable.emoji_1f508);
    putSingle(0x1f509, R.drawable.emoji_1f509);
    putSingle(0x1f50a, R.drawable.emoji_1f50a);
    putSingle(0x1f50b, R.drawable.emoji_1f50b);
    putSingle(0x1f50c, R.drawable.emoji_1f50c);
    putSingle(0x1f50d, R.drawable.emoji_1f50d);
    putSingle(0x1f50e, R.drawable.emoji_1f50e);
    putSingle(0x1f50f, R.drawable.emoji_1f50f);
    putSingle(0x1f510, R.drawable.emoji_1f510);
    putSingle(0x1f511, R.drawable.emoji_1f511);
    putSingle(0x1f512, R.drawable.emoji_1f512);
    putSingle(0x1f513, R.drawable.emoji_1f513);
    putSingle(0x1f514, R.drawable.emoji_1f514);
    putSingle(0x1f515, R.drawable.emoji_1f515);
    putSingle(0x1f516, R.drawable.emoji_1f516);
    putSingle(0x1f517, R.drawable.emoji_1f517);
    putSingle(0x1f518, R.drawable.emoji_1f518);
    putSingle(0x1f519, R.drawable.emoji_1f519);
    putSingle(0x1f51a, R.drawable.emoji_1f51a);
    putSingle(0x1f51b, R.drawable.emoji_1f51b);
    putSingle(0x1f51c, R.drawable.emoji_1f51c);
    putSingle(0x1f51d, R.drawable.emoji_1f51d);
    putSingle(0x1f51e, R.drawable.emoji_1f51e);
    putSingle(0x1f51f, R.drawable.emoji_1f51f);
    putSingle(0x1f520, R.drawable.emoji_1f520);
    putSingle(0x1f521, R.drawable.emoji_1f521);
    putSingle(0x1f522, R.drawable.emoji_1f522);
    putSingle(0x1f523, R.drawable.emoji_1f523);
    putSingle(0x1f524, R.drawable.emoji_1f524);
    putSingle(0x1f525, R.drawable.emoji_1f525);
    putSingle(0x1f526, R.drawable.emoji_1f526);
    putSingle(0x1f527, R.drawable.emoji_1f527);
    putSingle(0x1f528, R.drawable.emoji_1f528);
    putSingle(0x1f529, R.drawable.emoji_1f529);
    putSingle(0x1f52a, R.drawable.emoji_1f52a);
    putSingle(0x1f52b, R.drawable.emoji_1f52b);
    putSingle(0x1f52c, R.drawable.emoji_1f52c);
    putSingle(0x1f52d, R.drawable.emoji_1f52d);
    putSingle(0x1f52e, R.drawable.emoji_1f52e);
    putSingle(0x1f52f, R.drawable.emoji_1f52f);
    putSingle(0x1f530, R.drawable.emoji_1f530);
    putSingle(0x1f531, R.drawable.emoji_1f531);
    putSingle(0x1f532, R.drawable.emoji_1f532);
    putSingle(0x1f533, R.drawable.emoji_1f533);
    putSingle(0x1f534, R.drawable.emoji_1f534);
    putSingle(0x1f535, R.drawable.emoji_1f535);
    putSingle(0x1f536, R.drawable.emoji_1f536);
    putSingle(0x1f537, R.drawable.emoji_1f537);
    putSingle(0x1f538, R.drawable.emoji_1f538);
    putSingle(0x1f539, R.drawable.emoji_1f539);
    putSingle(0x1f53a, R.drawable.emoji_1f53a);
    putSingle(0x1f53b, R.drawable.emoji_1f53b);
    putSingle(0x1f53c, R.drawable.emoji_1f53c);
    putSingle(0x1f53d, R.drawable.emoji_1f53d);
    putSingle(0x1f549, R.drawable.emoji_1f549);
    putSingle(0x1f54a, R.drawable.emoji_1f54a);
    putSingle(0x1f54b, R.drawable.emoji_1f54b);
    putSingle(0x1f54c, R.drawable.emoji_1f54c);
    putSingle(0x1f54d, R.drawable.emoji_1f54d);
    putSingle(0x1f54e, R.drawable.emoji_1f54e);
    putSingle(0x1f550, R.drawable.emoji_1f550);
    putSingle(0x1f551, R.drawable.emoji_1f551);
    putSingle(0x1f552, R.drawable.emoji_1f552);
    putSingle(0x1f553, R.drawable.emoji_1f553);
    putSingle(0x1f554, R.drawable.emoji_1f554);
    putSingle(0x1f555, R.drawable.emoji_1f555);
    putSingle(0x1f556, R.drawable.emoji_1f556);
    putSingle(0x1f557, R.drawable.emoji_1f557);
    putSingle(0x1f558, R.drawable.emoji_1f558);
    putSingle(0x1f559, R.drawable.emoji_1f559);
    putSingle(0x1f55a, R.drawable.emoji_1f55a);
    putSingle(0x1f55b, R.drawable.emoji_1f55b);
    putSingle(0x1f55c, R.drawable.emoji_1f55c);
    putSingle(0x1f55d, R.drawable.emoji_1f55d);
    putSingle(0x1f55e, R.drawable.emoji_1f55e);
    putSingle(0x1f55f, R.drawable.emoji_1f55f);
    putSingle(0x1f560, R.drawable.emoji_1f560);
    putSingle(0x1f561, R.drawable.emoji_1f561);
    putSingle(0x1f562, R.drawable.emoji_1f562);
    putSingle(0x1f563, R.drawable.emoji_1f563);
    putSingle(0x1f564, R.drawable.emoji_1f564);
    putSingle(0x1f565, R.drawable.emoji_1f565);
    putSingle(0x1f566, R.drawable.emoji_1f566);
    putSingle(0x1f567, R.drawable.emoji_1f567);
    putSingle(0x1f56f, R.drawable.emoji_1f56f);
    putSingle(0x1f570, R.drawable.emoji_1f570);
    putSingle(0x1f573, R.drawable.emoji_1f573);
    putSingle(0x1f574, R.drawable.emoji_1f574);
    putSingle(0x1f575, R.drawable.emoji_1f575);
    putPair(0x1f575, 0x1f3fb, R.drawable.emoji_1f575_1f3fb);
    putPair(0x1f575, 0x1f3fc, R.drawable.emoji_1f575_1f3fc);
    putPair(0x1f575, 0x1f3fd, R.drawable.emoji_1f575_1f3fd);
    putPair(0x1f575, 0x1f3fe, R.drawable.emoji_1f575_1f3fe);
    putPair(0x1f575, 0x1f3ff, R.drawable.emoji_1f575_1f3ff);
    putSingle(0x1f576, R.drawable.emoji_1f576);
    putSingle(0x1f577, R.drawable.emoji_1f577);
    putSingle(0x1f578, R.drawable.emoji_1f578);
    putSingle(0x1f579, R.drawable.emoji_1f579);
    putSingle(0x1f57a, R.drawable.emoji_1f57a);
    putPair(0x1f57a, 0x1f3fb, R.drawable.emoji_1f57a_1f3fb);
    putPair(0x1f57a, 0x1f3fc, R.drawable.emoji_1f57a_1f3fc);
    putPair(0x1f57a, 0x1f3fd, R.drawable.emoji_1f57a_1f3fd);
    putPair(0x1f57a, 0x1f3fe, R.drawable.emoji_1f57a_1f3fe);
    putPair(0x1f57a, 0x1f3ff, R.drawable.emoji_1f57a_1f3ff);
    putSingle(0x1f587, R.drawable.emoji_1f587);
    putSingle(0x1f58a, R.drawable.emoji_1f58a);
    putSingle(0x1f58b, R.drawable.emoji_1f58b);
    putSingle(0x1f58c, R.drawable.emoji_1f58c);
    putSingle(0x1f58d, R.drawable.emoji_1f58d);
    putSingle(0x1f590, R.drawable.emoji_1f590);
    putPair(0x1f590, 0x1f3fb, R.drawable.emoji_1f590_1f3fb);
    putPair(0x1f590, 0x1f3fc, R.drawable.emoji_1f590_1f3fc);
    putPair(0x1f590, 0x1f3fd, R.drawable.emoji_1f590_1f3fd);
    putPair(0x1f590, 0x1f3fe, R.drawable.emoji_1f590_1f3fe);
    putPair(0x1f590, 0x1f3ff, R.drawable.emoji_1f590_1f3ff);
    putSingle(0x1f595, R.drawable.emoji_1f595);
    putPair(0x1f595, 0x1f3fb, R.drawable.emoji_1f595_1f3fb);
    putPair(0x1f595, 0x1f3fc, R.drawable.emoji_1f595_1f3fc);
    putPair(0x1f595, 0x1f3fd, R.drawable.emoji_1f595_1f3fd);
    putPair(0x1f595, 0x1f3fe, R.drawable.emoji_1f595_1f3fe);
    putPair(0x1f595, 0x1f3ff, R.drawable.emoji_1f595_1f3ff);
    putSingle(0x1f596, R.drawable.emoji_1f596);
    putPair(0x1f596, 0x1f3fb, R.drawable.emoji_1f596_1f3fb);
    putPair(0x1f596, 0x1f3fc, R.drawable.emoji_1f596_1f3fc);
    putPair(0x1f596, 0x1f3fd, R.drawable.emoji_1f596_1f3fd);
    putPair(0x1f596, 0x1f3fe, R.drawable.emoji_1f596_1f3fe);
    putPair(0x1f596, 0x1f3ff, R.drawable.emoji_1f596_1f3ff);
    putSingle(0x1f5a4, R.drawable.emoji_1f5a4);
    putSingle(0x1f5a5, R.drawable.emoji_1f5a5);
    putSingle(0x1f5a8, R.drawable.emoji_1f5a8);
    putSingle(0x1f5b1, R.drawable.emoji_1f5b1);
    putSingle(0x1f5b2, R.drawable.emoji_1f5b2);
    putSingle(0x1f5bc, R.drawable.emoji_1f5bc);
    putSingle(0x1f5c2, R.drawable.emoji_1f5c2);
    putSingle(0x1f5c3, R.drawable.emoji_1f5c3);
    putSingle(0x1f5c4, R.drawable.emoji_1f5c4);
    putSingle(0x1f5d1, R.drawable.emoji_1f5d1);
    putSingle(0x1f5d2, R.drawable.emoji_1f5d2);
    putSingle(0x1f5d3, R.drawable.emoji_1f5d3);
    putSingle(0x1f5dc, R.drawable.emoji_1f5dc);
    putSingle(0x1f5dd, R.drawable.emoji_1f5dd);
    putSingle(0x1f5de, R.drawable.emoji_1f5de);
    putSingle(0x1f5e1, R.drawable.emoji_1f5e1);
    putSingle(0x1f5e3, R.drawable.emoji_1f5e3);
    putSingle(0x1f5e8, R.drawable.emoji_1f5e8);
    putSingle(0x1f5ef, R.drawable.emoji_1f5ef);
    putSingle(0x1f5f3, R.drawable.emoji_1f5f3);
    putSingle(0x1f5fa, R.drawable.emoji_1f5fa);
    putSingle(0x1f5fb, R.drawable.emoji_1f5fb);
    putSingle(0x1f5fc, R.drawable.emoji_1f5fc);
    putSingle(0x1f5fd, R.drawable.emoji_1f5fd);
    putSingle(0x1f5fe, R.drawable.emoji_1f5fe);
    putSingle(0x1f5ff, R.drawable.emoji_1f5ff);
    putSingle(0x1f600, R.drawable.emoji_1f600);
    putSingle(0x1f601, R.drawable.emoji_1f601);
    putSingle(0x1f602, R.drawable.emoji_1f602);
    putSingle(0x1f603, R.drawable.emoji_1f603);
    putSingle(0x1f604, R.drawable.emoji_1f604);
    putSingle(0x1f605, R.drawable.emoji_1f605);
    putSingle(0x1f606, R.drawable.emoji_1f606);
    putSingle(0x1f607, R.drawable.emoji_1f607);
    putSingle(0x1f608, R.drawable.emoji_1f608);
    putSingle(0x1f609, R.drawable.emoji_1f609);
    putSingle(0x1f60a, R.drawable.emoji_1f60a);
    putSingle(0x1f60b, R.drawable.emoji_1f60b);
    putSingle(0x1f60c, R.drawable.emoji_1f60c);
    putSingle(0x1f60d, R.drawable.emoji_1f60d);
    putSingle(0x1f60e, R.drawable.emoji_1f60e);
    putSingle(0x1f60f, R.drawable.emoji_1f60f);
    putSingle(0x1f610, R.drawable.emoji_1f610);
    putSingle(0x1f611, R.drawable.emoji_1f611);
    putSingle(0x1f612, R.drawable.emoji_1f612);
    putSingle(0x1f613, R.drawable.emoji_1f613);
    putSingle(0x1f614, R.drawable.emoji_1f614);
    putSingle(0x1f615, R.drawable.emoji_1f615);
    putSingle(0x1f616, R.drawable.emoji_1f616);
    putSingle(0x1f617, R.drawable.emoji_1f617);
    putSingle(0x1f618, R.drawable.emoji_1f618);
    putSingle(0x1f619, R.drawable.emoji_1f619);
    putSingle(0x1f61a, R.drawable.emoji_1f61a);
    putSingle(0x1f61b, R.drawable.emoji_1f61b);
    putSingle(0x1f61c, R.drawable.emoji_1f61c);
    putSingle(0x1f61d, R.drawable.emoji_1f61d);
    putSingle(0x1f61e, R.drawable.emoji_1f61e);
    putSingle(0x1f61f, R.drawable.emoji_1f61f);
    putSingle(0x1f620, R.drawable.emoji_1f620);
    putSingle(0x1f621, R.drawable.emoji_1f621);
    putSingle(0x1f622, R.drawable.emoji_1f622);
    putSingle(0x1f623, R.drawable.emoji_1f623);
    putSingle(0x1f624, R.drawable.emoji_1f624);
    putSingle(0x1f625, R.drawable.emoji_1f625);
    putSingle(0x1f626, R.drawable.emoji_1f626);
    putSingle(0x1f627, R.drawable.emoji_1f627);
    putSingle(0x1f628, R.drawable.emoji_1f628);
    putSingle(0x1f629, R.drawable.emoji_1f629);
    putSingle(0x1f62a, R.drawable.emoji_1f62a);
    putSingle(0x1f62b, R.drawable.emoji_1f62b);
    putSingle(0x1f62c, R.drawable.emoji_1f62c);
    putSingle(0x1f62d, R.drawable.emoji_1f62d);
    putSingle(0x1f62e, R.drawable.emoji_1f62e);
    putSingle(0x1f62f, R.drawable.emoji_1f62f);
    putSingle(0x1f630, R.drawable.emoji_1f630);
    putSingle(0x1f631, R.drawable.emoji_1f631);
    putSingle(0x1f632, R.drawable.emoji_1f632);
    putSingle(0x1f633, R.drawable.emoji_1f633);
    putSingle(0x1f634, R.drawable.emoji_1f634);
    putSingle(0x1f635, R.drawable.emoji_1f635);
    putSingle(0x1f636, R.drawable.emoji_1f636);
    putSingle(0x1f637, R.drawable.emoji_1f637);
    putSingle(0x1f638, R.drawable.emoji_1f638);
    putSingle(0x1f639, R.drawable.emoji_1f639);
    putSingle(0x1f63a, R.drawable.emoji_1f63a);
    putSingle(0x1f63b, R.drawable.emoji_1f63b);
    putSingle(0x1f63c, R.drawable.emoji_1f63c);
    putSingle(0x1f63d, R.drawable.emoji_1f63d);
    putSingle(0x1f63e, R.drawable.emoji_1f63e);
    putSingle(0x1f63f, R.drawable.emoji_1f63f);
    putSingle(0x1f640, R.drawable.emoji_1f640);
    putSingle(0x1f641, R.drawable.emoji_1f641);
    putSingle(0x1f642, R.drawable.emoji_1f642);
    putSingle(0x1f643, R.drawable.emoji_1f643);
    putSingle(0x1f644, R.drawable.emoji_1f644);
    putSingle(0x1f645, R.drawable.emoji_1f645);
    putPair(0x1f645, 0x1f3fb, R.drawable.emoji_1f645_1f3fb);
    putPair(0x1f645, 0x1f3fc, R.drawable.emoji_1f645_1f3fc);
    putPair(0x1f645, 0x1f3fd, R.drawable.emoji_1f645_1f3fd);
    putPair(0x1f645, 0x1f3fe, R.drawable.emoji_1f645_1f3fe);
    putPair(0x1f645, 0x1f3ff, R.drawable.emoji_1f645_1f3ff);
    putSingle(0x1f646, R.drawable.emoji_1f646);
    putPair(0x1f646, 0x1f3fb, R.drawable.emoji_1f646_1f3fb);
    putPair(0x1f646, 0x1f3fc, R.drawable.emoji_1f646_1f3fc);
    putPair(0x1f646, 0x1f3fd, R.drawable.emoji_1f646_1f3fd);
    putPair(0x1f646, 0x1f3fe, R.drawable.emoji_1f646_1f3fe);
    putPair(0x1f646, 0x1f3ff, R.drawable.emoji_1f646_1f3ff);
    putSingle(0x1f647, R.drawable.emoji_1f647);
    putPair(0x1f647, 0x1f3fb, R.drawable.emoji_1f647_1f3fb);
    putPair(0x1f647, 0x1f3fc, R.drawable.emoji_1f647_1f3fc);
    putPair(0x1f647, 0x1f3fd, R.drawable.emoji_1f647_1f3fd);
    putPair(0x1f647, 0x1f3fe, R.drawable.emoji_1f647_1f3fe);
    putPair(0x1f647, 0x1f3ff, R.drawable.emoji_1f647_1f3ff);
    putSingle(0x1f648, R.drawable.emoji_1f648);
    putSingle(0x1f649, R.drawable.emoji_1f649);
    putSingle(0x1f64a, R.drawable.emoji_1f64a);
    putSingle(0x1f64b, R.drawable.emoji_1f64b);
    putPair(0x1f64b, 0x1f3fb, R.drawable.emoji_1f64b_1f3fb);
    putPair(0x1f64b, 0x1f3fc, R.drawable.emoji_1f64b_1f3fc);
    putPair(0x1f64b, 0x1f3fd, R.drawable.emoji_1f64b_1f3fd);
    putPair(0x1f64b, 0x1f3fe, R.drawable.emoji_1f64b_1f3fe);
    putPair(0x1f64b, 0x1f3ff, R.drawable.emoji_1f64b_1f3ff);
    putSingle(0x1f64c, R.drawable.emoji_1f64c);
    putPair(0x1f64c, 0x1f3fb, R.drawable.emoji_1f64c_1f3fb);
    putPair(0x1f64c, 0x1f3fc, R.drawable.emoji_1f64c_1f3fc);
    putPair(0x1f64c, 0x1f3fd, R.drawable.emoji_1f64c_1f3fd);
    putPair(0x1f64c, 0x1f3fe, R.drawable.emoji_1f64c_1f3fe);
    putPair(0x1f64c, 0x1f3ff, R.drawable.emoji_1f64c_1f3ff);
    putSingle(0x1f64d, R.drawable.emoji_1f64d);
    putPair(0x1f64d, 0x1f3fb, R.drawable.emoji_1f64d_1f3fb);
    putPair(0x1f64d, 0x1f3fc, R.drawable.emoji_1f64d_1f3fc);
    putPair(0x1f64d, 0x1f3fd, R.drawable.emoji_1f64d_1f3fd);
    putPair(0x1f64d, 0x1f3fe, R.drawable.emoji_1f64d_1f3fe);
    putPair(0x1f64d, 0x1f3ff, R.drawable.emoji_1f64d_1f3ff);
    putSingle(0x1f64e, R.drawable.emoji_1f64e);
    putPair(0x1f64e, 0x1f3fb, R.drawable.emoji_1f64e_1f3fb);
    putPair(0x1f64e, 0x1f3fc, R.drawable.emoji_1f64e_1f3fc);
    putPair(0x1f64e, 0x1f3fd, R.drawable.emoji_1f64e_1f3fd);
    putPair(0x1f64e, 0x1f3fe, R.drawable.emoji_1f64e_1f3fe);
    putPair(0x1f64e, 0x1f3ff, R.drawable.emoji_1f64e_1f3ff);
    putSingle(0x1f64f, R.drawable.emoji_1f64f);
    putPair(0x1f64f, 0x1f3fb, R.drawable.emoji_1f64f_1f3fb);
    putPair(0x1f64f, 0x1f3fc, R.drawable.emoji_1f64f_1f3fc);
    putPair(0x1f64f, 0x1f3fd, R.drawable.emoji_1f64f_1f3fd);
    putPair(0x1f64f, 0x1f3fe, R.drawable.emoji_1f64f_1f3fe);
    putPair(0x1f64f, 0x1f3ff, R.drawable.emoji_1f64f_1f3ff);
    putSingle(0x1f680, R.drawable.emoji_1f680);
    putSingle(0x1f681, R.drawable.emoji_1f681);
    putSingle(0x1f682, R.drawable.emoji_1f682);
    putSingle(0x1f683, R.drawable.emoji_1f683);
    putSingle(0x1f684, R.drawable.emoji_1f684);
    putSingle(0x1f685, R.drawable.emoji_1f685);
    putSingle(0x1f686, R.drawable.emoji_1f686);
    putSingle(0x1f687, R.drawable.emoji_1f687);
    putSingle(0x1f688, R.drawable.emoji_1f688);
    putSingle(0x1f689, R.drawable.emoji_1f689);
    putSingle(0x1f68a, R.drawable.emoji_1f68a);
    putSingle(0x1f68b, R.drawable.emoji_1f68b);
    putSingle(0x1f68c, R.drawable.emoji_1f68c);
    putSingle(0x1f68d, R.drawable.emoji_1f68d);
    putSingle(0x1f68e, R.drawable.emoji_1f68e);
    putSingle(0x1f68f, R.drawable.emoji_1f68f);
    putSingle(0x1f690, R.drawable.emoji_1f690);
    putSingle(0x1f691, R.drawable.emoji_1f691);
    putSingle(0x1f692, R.drawable.emoji_1f692);
    putSingle(0x1f693, R.drawable.emoji_1f693);
    putSingle(0x1f694, R.drawable.emoji_1f694);
    putSingle(0x1f695, R.drawable.emoji_1f695);
    putSingle(0x1f696, R.drawable.emoji_1f696);
    putSingle(0x1f697, R.drawable.emoji_1f697);
    putSingle(0x1f698, R.drawable.emoji_1f698);
    putSingle(0x1f699, R.drawable.emoji_1f699);
    putSingle(0x1f69a, R.drawable.emoji_1f69a);
    putSingle(0x1f69b, R.drawable.emoji_1f69b);
    putSingle(0x1f69c, R.drawable.emoji_1f69c);
    putSingle(0x1f69d, R.drawable.emoji_1f69d);
    putSingle(0x1f69e, R.drawable.emoji_1f69e);
    putSingle(0x1f69f, R.drawable.emoji_1f69f);
    putSingle(0x1f6a0, R.drawable.emoji_1f6a0);
    putSingle(0x1f6a1, R.drawable.emoji_1f6a1);
    putSingle(0x1f6a2, R.drawable.emoji_1f6a2);
    putSingle(0x1f6a3, R.drawable.emoji_1f6a3);
    putPair(0x1f6a3, 0x1f3fb, R.drawable.emoji_1f6a3_1f3fb);
    putPair(0x1f6a3, 0x1f3fc, R.drawable.emoji_1f6a3_1f3fc);
    putPair(0x1f6a3, 0x1f3fd, R.drawable.emoji_1f6a3_1f3fd);
    putPair(0x1f6a3, 0x1f3fe, R.drawable.emoji_1f6a3_1f3fe);
    putPair(0x1f6a3, 0x1f3ff, R.drawable.emoji_1f6a3_1f3ff);
    putSingle(0x1f6a4, R.drawable.emoji_1f6a4);
    putSingle(0x1f6a5, R.drawable.emoji_1f6a5);
    putSingle(0x1f6a6, R.drawable.emoji_1f6a6);
    putSingle(0x1f6a7, R.drawable.emoji_1f6a7);
    putSingle(0x1f6a8, R.drawable.emoji_1f6a8);
    putSingle(0x1f6a9, R.drawable.emoji_1f6a9);
    putSingle(0x1f6aa, R.drawable.emoji_1f6aa);
    putSingle(0x1f6ab, R.drawable.emoji_1f6ab);
    putSingle(0x1f6ac, R.drawable.emoji_1f6ac);
    putSingle(0x1f6ad, R.drawable.emoji_1f6ad);
    putSingle(0x1f6ae, R.drawable.emoji_1f6ae);
    putSingle(0x1f6af, R.drawable.emoji_1f6af);
    putSingle(0x1f6b0, R.drawable.emoji_1f6b0);
    putSingle(0x1f6b1, R.drawable.emoji_1f6b1);
    putSingle(0x1f6b2, R.drawable.emoji_1f6b2);
    putSingle(0x1f6b3, R.drawable.emoji_1f6b3);
    putSingle(0x1f6b4, R.drawable.emoji_1f6b4);
    putPair(0x1f6b4, 0x1f3fb, R.drawable.emoji_1f6b4_1f3fb);
    putPair(0x1f6b4, 0x1f3fc, R.drawable.emoji_1f6b4_1f3fc);
    putPair(0x1f6b4, 0x1f3fd, R.drawable.emoji_1f6b4_1f3fd);
    putPair(0x1f6b4, 0x1f3fe, R.drawable.emoji_1f6b4_1f3fe);
    putPair(0x1f6b4, 0x1f3ff, R.drawable.emoji_1f6b4_1f3ff);
    putSingle(0x1f6b5, R.drawable.emoji_1f6b5);
    putPair(0x1f6b5, 0x1f3fb, R.drawable.emoji_1f6b5_1f3fb);
    putPair(0x1f6b5, 0x1f3fc, R.drawable.emoji_1f6b5_1f3fc);
    putPair(0x1f6b5, 0x1f3fd, R.drawable.emoji_1f6b5_1f3fd);
    putPair(0x1f6b5, 0x1f3fe, R.drawable.emoji_1f6b5_1f3fe);
    putPair(0x1f6b5, 0x1f3ff, R.drawable.emoji_1f6b5_1f3ff);
    putSingle(0x1f6b6, R.drawable.emoji_1f6b6);
    putPair(0x1f6b6, 0x1f3fb, R.drawable.emoji_1f6b6_1f3fb);
    putPair(0x1f6b6, 0x1f3fc, R.drawable.emoji_1f6b6_1f3fc);
    putPair(0x1f6b6, 0x1f3fd, R.drawable.emoji_1f6b6_1f3fd);
    putPair(0x1f6b6, 0x1f3fe, R.drawable.emoji_1f6b6_1f3fe);
    putPair(0x1f6b6, 0x1f3ff, R.drawable.emoji_1f6b6_1f3ff);
    putSingle(0x1f6b7, R.drawable.emoji_1f6b7);
    putSingle(0x1f6b8, R.drawable.emoji_1f6b8);
    putSingle(0x1f6b9, R.drawable.emoji_1f6b9);
    putSingle(0x1f6ba, R.drawable.emoji_1f6ba);
    putSingle(0x1f6bb, R.drawable.emoji_1f6bb);
    putSingle(0x1f6bc, R.drawable.emoji_1f6bc);
    putSingle(0x1f6bd, R.drawable.emoji_1f6bd);
    putSingle(0x1f6be, R.drawable.emoji_1f6be);
    putSingle(0x1f6bf, R.drawable.emoji_1f6bf);
    putSingle(0x1f6c0, R.drawable.emoji_1f6c0);
    putPair(0x1f6c0, 0x1f3fb, R.drawable.emoji_1f6c0_1f3fb);
    putPair(0x1f6c0, 0x1f3fc, R.drawable.emoji_1f6c0_1f3fc);
    putPair(0x1f6c0, 0x1f3fd, R.drawable.emoji_1f6c0_1f3fd);
    putPair(0x1f6c0, 0x1f3fe, R.drawable.emoji_1f6c0_1f3fe);
    putPair(0x1f6c0, 0x1f3ff, R.drawable.emoji_1f6c0_1f3ff);
    putSingle(0x1f6c1, R.drawable.emoji_1f6c1);
    putSingle(0x1f6c2, R.drawable.emoji_1f6c2);
    putSingle(0x1f6c3, R.drawable.emoji_1f6c3);
    putSingle(0x1f6c4, R.drawable.emoji_1f6c4);
    putSingle(0x1f6c5, R.drawable.emoji_1f6c5);
    putSingle(0x1f6cb, R.drawable.emoji_1f6cb);
    putSingle(0x1f6cc, R.drawable.emoji_1f6cc);
    putSingle(0x1f6cd, R.drawable.emoji_1f6cd);
    putSingle(0x1f6ce, R.drawable.emoji_1f6ce);
    putSingle(0x1f6cf, R.drawable.emoji_1f6cf);
    putSingle(0x1f6d0, R.drawable.emoji_1f6d0);
    putSingle(0x1f6d1, R.drawable.emoji_1f6d1);
    putSingle(0x1f6d2, R.drawable.emoji_1f6d2);
    putSingle(0x1f6e0, R.drawable.emoji_1f6e0);
    putSingle(0x1f6e1, R.drawable.emoji_1f6e1);
    putSingle(0x1f6e2, R.drawable.emoji_1f6e2);
    putSingle(0x1f6e3, R.drawable.emoji_1f6e3);
    putSingle(0x1f6e4, R.drawable.emoji_1f6e4);
    putSingle(0x1f6e5, R.drawable.emoji_1f6e5);
    putSingle(0x1f6e9, R.drawable.emoji_1f6e9);
    putSingle(0x1f6eb, R.drawable.emoji_1f6eb);
    putSingle(0x1f6ec, R.drawable.emoji_1f6ec);
    putSingle(0x1f6f0, R.drawable.emoji_1f6f0);
    putSingle(0x1f6f3, R.drawable.emoji_1f6f3);
    putSingle(0x1f6f4, R.drawable.emoji_1f6f4);
    putSingle(0x1f6f5, R.drawable.emoji_1f6f5);
    putSingle(0x1f6f6, R.drawable.emoji_1f6f6);
    // The entries jump from 0x1f6f6 to 0x1f910. A code point with no entry is not an error: its
    // lookups return 0, it gets no span, and the scan moves past it.
    putSingle(0x1f910, R.drawable.emoji_1f910);
    putSingle(0x1f911, R.drawable.emoji_1f911);
    putSingle(0x1f912, R.drawable.emoji_1f912);
    putSingle(0x1f913, R.drawable.emoji_1f913);
    putSingle(0x1f914, R.drawable.emoji_1f914);
    putSingle(0x1f915, R.drawable.emoji_1f915);
    putSingle(0x1f916, R.drawable.emoji_1f916);
    putSingle(0x1f917, R.drawable.emoji_1f917);
    putSingle(0x1f918, R.drawable.emoji_1f918);
    putPair(0x1f918, 0x1f3fb, R.drawable.emoji_1f918_1f3fb);
    putPair(0x1f918, 0x1f3fc, R.drawable.emoji_1f918_1f3fc);
    putPair(0x1f918, 0x1f3fd, R.drawable.emoji_1f918_1f3fd);
    putPair(0x1f918, 0x1f3fe, R.drawable.emoji_1f918_1f3fe);
    putPair(0x1f918, 0x1f3ff, R.drawable.emoji_1f918_1f3ff);
    putSingle(0x1f919, R.drawable.emoji_1f919);
    putPair(0x1f919, 0x1f3fb, R.drawable.emoji_1f919_1f3fb);
    putPair(0x1f919, 0x1f3fc, R.drawable.emoji_1f919_1f3fc);
    putPair(0x1f919, 0x1f3fd, R.drawable.emoji_1f919_1f3fd);
    putPair(0x1f919, 0x1f3fe, R.drawable.emoji_1f919_1f3fe);
    putPair(0x1f919, 0x1f3ff, R.drawable.emoji_1f919_1f3ff);
    putSingle(0x1f91a, R.drawable.emoji_1f91a);
    putPair(0x1f91a, 0x1f3fb, R.drawable.emoji_1f91a_1f3fb);
    putPair(0x1f91a, 0x1f3fc, R.drawable.emoji_1f91a_1f3fc);
    putPair(0x1f91a, 0x1f3fd, R.drawable.emoji_1f91a_1f3fd);
    putPair(0x1f91a, 0x1f3fe, R.drawable.emoji_1f91a_1f3fe);
    putPair(0x1f91a, 0x1f3ff, R.drawable.emoji_1f91a_1f3ff);
    putSingle(0x1f91b, R.drawable.emoji_1f91b);
    putPair(0x1f91b, 0x1f3fb, R.drawable.emoji_1f91b_1f3fb);
    putPair(0x1f91b, 0x1f3fc, R.drawable.emoji_1f91b_1f3fc);
    putPair(0x1f91b, 0x1f3fd, R.drawable.emoji_1f91b_1f3fd);
    putPair(0x1f91b, 0x1f3fe, R.drawable.emoji_1f91b_1f3fe);
    putPair(0x1f91b, 0x1f3ff, R.drawable.emoji_1f91b_1f3ff);
    putSingle(0x1f91c, R.drawable.emoji_1f91c);
    putPair(0x1f91c, 0x1f3fb, R.drawable.emoji_1f91c_1f3fb);
    putPair(0x1f91c, 0x1f3fc, R.drawable.emoji_1f91c_1f3fc);
    putPair(0x1f91c, 0x1f3fd, R.drawable.emoji_1f91c_1f3fd);
    putPair(0x1f91c, 0x1f3fe, R.drawable.emoji_1f91c_1f3fe);
    putPair(0x1f91c, 0x1f3ff, R.drawable.emoji_1f91c_1f3ff);
    putSingle(0x1f91d, R.drawable.emoji_1f91d);
    putPair(0x1f91d, 0x1f3fb, R.drawable.emoji_1f91d_1f3fb);
    putPair(0x1f91d, 0x1f3fc, R.drawable.emoji_1f91d_1f3fc);
    putPair(0x1f91d, 0x1f3fd, R.drawable.emoji_1f91d_1f3fd);
    putPair(0x1f91d, 0x1f3fe, R.drawable.emoji_1f91d_1f3fe);
    putPair(0x1f91d, 0x1f3ff, R.drawable.emoji_1f91d_1f3ff);
    putSingle(0x1f91e, R.drawable.emoji_1f91e);
    putPair(0x1f91e, 0x1f3fb, R.drawable.emoji_1f91e_1f3fb);
    putPair(0x1f91e, 0x1f3fc, R.drawable.emoji_1f91e_1f3fc);
    putPair(0x1f91e, 0x1f3fd, R.drawable.emoji_1f91e_1f3fd);
    putPair(0x1f91e, 0x1f3fe, R.drawable.emoji_1f91e_1f3fe);
    putPair(0x1f91e, 0x1f3ff, R.drawable.emoji_1f91e_1f3ff);
    putSingle(0x1f920, R.drawable.emoji_1f920);
    putSingle(0x1f921, R.drawable.emoji_1f921);
    putSingle(0x1f922, R.drawable.emoji_1f922);
    putSingle(0x1f923, R.drawable.emoji_1f923);
    putSingle(0x1f924, R.drawable.emoji_1f924);
    putSingle(0x1f925, R.drawable.emoji_1f925);
    putSingle(0x1f926, R.drawable.emoji_1f926);
    putPair(0x1f926, 0x1f3fb, R.drawable.emoji_1f926_1f3fb);
    putPair(0x1f926, 0x1f3fc, R.drawable.emoji_1f926_1f3fc);
    putPair(0x1f926, 0x1f3fd, R.drawable.emoji_1f926_1f3fd);
    putPair(0x1f926, 0x1f3fe, R.drawable.emoji_1f926_1f3fe);
    putPair(0x1f926, 0x1f3ff, R.drawable.emoji_1f926_1f3ff);
    putSingle(0x1f927, R.drawable.emoji_1f927);
    putSingle(0x1f930, R.drawable.emoji_1f930);
    putPair(0x1f930, 0x1f3fb, R.drawable.emoji_1f930_1f3fb);
    putPair(0x1f930, 0x1f3fc, R.drawable.emoji_1f930_1f3fc);
    putPair(0x1f930, 0x1f3fd, R.drawable.emoji_1f930_1f3fd);
    putPair(0x1f930, 0x1f3fe, R.drawable.emoji_1f930_1f3fe);
    putPair(0x1f930, 0x1f3ff, R.drawable.emoji_1f930_1f3ff);
    putSingle(0x1f933, R.drawable.emoji_1f933);
    putPair(0x1f933, 0x1f3fb, R.drawable.emoji_1f933_1f3fb);
    putPair(0x1f933, 0x1f3fc, R.drawable.emoji_1f933_1f3fc);
    putPair(0x1f933, 0x1f3fd, R.drawable.emoji_1f933_1f3fd);
    putPair(0x1f933, 0x1f3fe, R.drawable.emoji_1f933_1f3fe);
    putPair(0x1f933, 0x1f3ff, R.drawable.emoji_1f933_1f3ff);
    putSingle(0x1f934, R.drawable.emoji_1f934);
    putPair(0x1f934, 0x1f3fb, R.drawable.emoji_1f934_1f3fb);
    putPair(0x1f934, 0x1f3fc, R.drawable.emoji_1f934_1f3fc);
    putPair(0x1f934, 0x1f3fd, R.drawable.emoji_1f934_1f3fd);
    putPair(0x1f934, 0x1f3fe, R.drawable.emoji_1f934_1f3fe);
    putPair(0x1f934, 0x1f3ff, R.drawable.emoji_1f934_1f3ff);
    putSingle(0x1f935, R.drawable.emoji_1f935);
    putPair(0x1f935, 0x1f3fb, R.drawable.emoji_1f935_1f3fb);
    putPair(0x1f935, 0x1f3fc, R.drawable.emoji_1f935_1f3fc);
    putPair(0x1f935, 0x1f3fd, R.drawable.emoji_1f935_1f3fd);
    putPair(0x1f935, 0x1f3fe, R.drawable.emoji_1f935_1f3fe);
    putPair(0x1f935, 0x1f3ff, R.drawable.emoji_1f935_1f3ff);
    putSingle(0x1f936, R.drawable.emoji_1f936);
    putPair(0x1f936, 0x1f3fb, R.drawable.emoji_1f936_1f3fb);
    putPair(0x1f936, 0x1f3fc, R.drawable.emoji_1f936_1f3fc);
    putPair(0x1f936, 0x1f3fd, R.drawable.emoji_1f936_1f3fd);
    putPair(0x1f936, 0x1f3fe, R.drawable.emoji_1f936_1f3fe);
    putPair(0x1f936, 0x1f3ff, R.drawable.emoji_1f936_1f3ff);
    putSingle(0x1f937, R.drawable.emoji_1f937);
    putPair(0x1f937, 0x1f3fb, R.drawable.emoji_1f937_1f3fb);
    putPair(0x1f937, 0x1f3fc, R.drawable.emoji_1f937_1f3fc);
    putPair(0x1f937, 0x1f3fd, R.drawable.emoji_1f937_1f3fd);
    putPair(0x1f937, 0x1f3fe, R.drawable.emoji_1f937_1f3fe);
    putPair(0x1f937, 0x1f3ff, R.drawable.emoji_1f937_1f3ff);
    putSingle(0x1f938, R.drawable.emoji_1f938);
    putPair(0x1f938, 0x1f3fb, R.drawable.emoji_1f938_1f3fb);
    putPair(0x1f938, 0x1f3fc, R.drawable.emoji_1f938_1f3fc);
    putPair(0x1f938, 0x1f3fd, R.drawable.emoji_1f938_1f3fd);
    putPair(0x1f938, 0x1f3fe, R.drawable.emoji_1f938_1f3fe);
    putPair(0x1f938, 0x1f3ff, R.drawable.emoji_1f938_1f3ff);
    putSingle(0x1f939, R.drawable.emoji_1f939);
    putPair(0x1f939, 0x1f3fb, R.drawable.emoji_1f939_1f3fb);
    putPair(0x1f939, 0x1f3fc, R.drawable.emoji_1f939_1f3fc);
    putPair(0x1f939, 0x1f3fd, R.drawable.emoji_1f939_1f3fd);
    putPair(0x1f939, 0x1f3fe, R.drawable.emoji_1f939_1f3fe);
    putPair(0x1f939, 0x1f3ff, R.drawable.emoji_1f939_1f3ff);
    putSingle(0x1f93a, R.drawable.emoji_1f93a);
    putSingle(0x1f93c, R.drawable.emoji_1f93c);
    putPair(0x1f93c, 0x1f3fb, R.drawable.emoji_1f93c_1f3fb);
    putPair(0x1f93c, 0x1f3fc, R.drawable.emoji_1f93c_1f3fc);
    putPair(0x1f93c, 0x1f3fd, R.drawable.emoji_1f93c_1f3fd);
    putPair(0x1f93c, 0x1f3fe, R.drawable.emoji_1f93c_1f3fe);
    putPair(0x1f93c, 0x1f3ff, R.drawable.emoji_1f93c_1f3ff);
    putSingle(0x1f93d, R.drawable.emoji_1f93d);
    putPair(0x1f93d, 0x1f3fb, R.drawable.emoji_1f93d_1f3fb);
    putPair(0x1f93d, 0x1f3fc, R.drawable.emoji_1f93d_1f3fc);
    putPair(0x1f93d, 0x1f3fd, R.drawable.emoji_1f93d_1f3fd);
    putPair(0x1f93d, 0x1f3fe, R.drawable.emoji_1f93d_1f3fe);
    putPair(0x1f93d, 0x1f3ff, R.drawable.emoji_1f93d_1f3ff);
    putSingle(0x1f93e, R.drawable.emoji_1f93e);
    putPair(0x1f93e, 0x1f3fb, R.drawable.emoji_1f93e_1f3fb);
    putPair(0x1f93e, 0x1f3fc, R.drawable.emoji_1f93e_1f3fc);
    putPair(0x1f93e, 0x1f3fd, R.drawable.emoji_1f93e_1f3fd);
    putPair(0x1f93e, 0x1f3fe, R.drawable.emoji_1f93e_1f3fe);
    putPair(0x1f93e, 0x1f3ff, R.drawable.emoji_1f93e_1f3ff);
    putSingle(0x1f940, R.drawable.emoji_1f940);
    putSingle(0x1f941, R.drawable.emoji_1f941);
    putSingle(0x1f942, R.drawable.emoji_1f942);
    putSingle(0x1f943, R.drawable.emoji_1f943);
    putSingle(0x1f944, R.drawable.emoji_1f944);
    putSingle(0x1f945, R.drawable.emoji_1f945);
    putSingle(0x1f947, R.drawable.emoji_1f947);
    putSingle(0x1f948, R.drawable.emoji_1f948);
    putSingle(0x1f949, R.drawable.emoji_1f949);
    putSingle(0x1f94a, R.drawable.emoji_1f94a);
    putSingle(0x1f94b, R.drawable.emoji_1f94b);
    putSingle(0x1f950, R.drawable.emoji_1f950);
    putSingle(0x1f951, R.drawable.emoji_1f951);
    putSingle(0x1f952, R.drawable.emoji_1f952);
    putSingle(0x1f953, R.drawable.emoji_1f953);
    putSingle(0x1f954, R.drawable.emoji_1f954);
    putSingle(0x1f955, R.drawable.emoji_1f955);
    putSingle(0x1f956, R.drawable.emoji_1f956);
    putSingle(0x1f957, R.drawable.emoji_1f957);
    putSingle(0x1f958, R.drawable.emoji_1f958);
    putSingle(0x1f959, R.drawable.emoji_1f959);
    putSingle(0x1f95a, R.drawable.emoji_1f95a);
    putSingle(0x1f95b, R.drawable.emoji_1f95b);
    putSingle(0x1f95c, R.drawable.emoji_1f95c);
    putSingle(0x1f95d, R.drawable.emoji_1f95d);
    putSingle(0x1f95e, R.drawable.emoji_1f95e);
    putSingle(0x1f980, R.drawable.emoji_1f980);
    putSingle(0x1f981, R.drawable.emoji_1f981);
    putSingle(0x1f982, R.drawable.emoji_1f982);
    putSingle(0x1f983, R.drawable.emoji_1f983);
    putSingle(0x1f984, R.drawable.emoji_1f984);
    putSingle(0x1f985, R.drawable.emoji_1f985);
    putSingle(0x1f986, R.drawable.emoji_1f986);
    putSingle(0x1f987, R.drawable.emoji_1f987);
    putSingle(0x1f988, R.drawable.emoji_1f988);
    putSingle(0x1f989, R.drawable.emoji_1f989);
    putSingle(0x1f98a, R.drawable.emoji_1f98a);
    putSingle(0x1f98b, R.drawable.emoji_1f98b);
    putSingle(0x1f98c, R.drawable.emoji_1f98c);
    putSingle(0x1f98d, R.drawable.emoji_1f98d);
    putSingle(0x1f98e, R.drawable.emoji_1f98e);
    putSingle(0x1f98f, R.drawable.emoji_1f98f);
    putSingle(0x1f990, R.drawable.emoji_1f990);
    putSingle(0x1f991, R.drawable.emoji_1f991);
    putSingle(0x1f9c0, R.drawable.emoji_1f9c0);
    // From here on, every single is a BMP code point. Each goes to singleMap under code point <<
    // 16, so 0x203c gives 0x203C0000, and a hit spans one char.
    putSingle(0x203c, R.drawable.emoji_203c);
    putSingle(0x2049, R.drawable.emoji_2049);
    putSingle(0x2139, R.drawable.emoji_2139);
    putSingle(0x2194, R.drawable.emoji_2194);
    putSingle(0x2195, R.drawable.emoji_2195);
    putSingle(0x2196, R.drawable.emoji_2196);
    putSingle(0x2197, R.drawable.emoji_2197);
    putSingle(0x2198, R.drawable.emoji_2198);
    putSingle(0x2199, R.drawable.emoji_2199);
    putSingle(0x21a9, R.drawable.emoji_21a9);
    putSingle(0x21aa, R.drawable.emoji_21aa);
    putSingle(0x231a, R.drawable.emoji_231a);
    putSingle(0x231b, R.drawable.emoji_231b);
    putSingle(0x2328, R.drawable.emoji_2328);
    putSingle(0x23cf, R.drawable.emoji_23cf);
    putSingle(0x23e9, R.drawable.emoji_23e9);
    putSingle(0x23ea, R.drawable.emoji_23ea);
    putSingle(0x23eb, R.drawable.emoji_23eb);
    putSingle(0x23ec, R.drawable.emoji_23ec);
    putSingle(0x23ed, R.drawable.emoji_23ed);
    putSingle(0x23ee, R.drawable.emoji_23ee);
    putSingle(0x23ef, R.drawable.emoji_23ef);
    putSingle(0x23f0, R.drawable.emoji_23f0);
    putSingle(0x23f1, R.drawable.emoji_23f1);
    putSingle(0x23f2, R.drawable.emoji_23f2);
    putSingle(0x23f3, R.drawable.emoji_23f3);
    putSingle(0x23f8, R.drawable.emoji_23f8);
    putSingle(0x23f9, R.drawable.emoji_23f9);
    putSingle(0x23fa, R.drawable.emoji_23fa);
    putSingle(0x24c2, R.drawable.emoji_24c2);
    putSingle(0x25aa, R.drawable.emoji_25aa);
    putSingle(0x25ab, R.drawable.emoji_25ab);
    putSingle(0x25b6, R.drawable.emoji_25b6);
    putSingle(0x25c0, R.drawable.emoji_25c0);
    putSingle(0x25fb, R.drawable.emoji_25fb);
    putSingle(0x25fc, R.drawable.emoji_25fc);
    putSingle(0x25fd, R.drawable.emoji_25fd);
    putSingle(0x25fe, R.drawable.emoji_25fe);
    putSingle(0x2600, R.drawable.emoji_2600);
    putSingle(0x2601, R.drawable.emoji_2601);
    putSingle(0x2602, R.drawable.emoji_2602);
    putSingle(0x2603, R.drawable.emoji_2603);
    putSingle(0x2604, R.drawable.emoji_2604);
    putSingle(0x260e, R.drawable.emoji_260e);
    putSingle(0x2611, R.drawable.emoji_2611);
    putSingle(0x2614, R.drawable.emoji_2614);
    putSingle(0x2615, R.drawable.emoji_2615);
    putSingle(0x2618, R.drawable.emoji_2618);
    putSingle(0x261d, R.drawable.emoji_261d);
    // A BMP base followed by a supplementary code point goes to pairMap under 0x261D << 16 |
    // 0xF3FB = 0x261DF3FB. matchPair picks pairMap only when the first code point is BMP and the
    // second supplementary, and a hit spans 1 + 2 = 3 chars. The base single above sits in
    // singleMap, which the retry uses when the second code point is not one of these five.
    putPair(0x261d, 0x1f3fb, R.drawable.emoji_261d_1f3fb);
    putPair(0x261d, 0x1f3fc, R.drawable.emoji_261d_1f3fc);
    putPair(0x261d, 0x1f3fd, R.drawable.emoji_261d_1f3fd);
    putPair(0x261d, 0x1f3fe, R.drawable.emoji_261d_1f3fe);
    putPair(0x261d, 0x1f3ff, R.drawable.emoji_261d_1f3ff);
    putSingle(0x2620, R.drawable.emoji_2620);
    putSingle(0x2622, R.drawable.emoji_2622);
    putSingle(0x2623, R.drawable.emoji_2623);
    putSingle(0x2626, R.drawable.emoji_2626);
    putSingle(0x262a, R.drawable.emoji_262a);
    putSingle(0x262e, R.drawable.emoji_262e);
    putSingle(0x262f, R.drawable.emoji_262f);
    putSingle(0x2638, R.drawable.emoji_2638);
    putSingle(0x2639, R.drawable.emoji_2639);
    putSingle(0x263a, R.drawable.emoji_263a);
    putSingle(0x2648, R.drawable.emoji_2648);
    putSingle(0x2649, R.drawable.emoji_2649);
    putSingle(0x264a, R.drawable.emoji_264a);
    putSingle(0x264b, R.drawable.emoji_264b);
    putSingle(0x264c, R.drawable.emoji_264c);
    putSingle(0x264d, R.drawable.emoji_264d);
    putSingle(0x264e, R.drawable.emoji_264e);
    putSingle(0x264f, R.drawable.emoji_264f);
    putSingle(0x2650, R.drawable.emoji_2650);
    putSingle(0x2651, R.drawable.emoji_2651);
    putSingle(0x2652, R.drawable.emoji_2652);
    putSingle(0x2653, R.drawable.emoji_2653);
    putSingle(0x2660, R.drawable.emoji_2660);
    putSingle(0x2663, R.drawable.emoji_2663);
    putSingle(0x2665, R.drawable.emoji_2665);
    putSingle(0x2666, R.drawable.emoji_2666);
    putSingle(0x2668, R.drawable.emoji_2668);
    putSingle(0x267b, R.drawable.emoji_267b);
    putSingle(0x267f, R.drawable.emoji_267f);
    putSingle(0x2692, R.drawable.emoji_2692);
    putSingle(0x2693, R.drawable.emoji_2693);
    putSingle(0x2694, R.drawable.emoji_2694);
    putSingle(0x2696, R.drawable.emoji_2696);
    putSingle(0x2697, R.drawable.emoji_2697);
    putSingle(0x2699, R.drawable.emoji_2699);
    putSingle(0x269b, R.drawable.emoji_269b);
    putSingle(0x269c, R.drawable.emoji_269c);
    putSingle(0x26a0, R.drawable.emoji_26a0);
    putSingle(0x26a1, R.drawable.emoji_26a1);
    putSingle(0x26aa, R.drawable.emoji_26aa);
    putSingle(0x26ab, R.drawable.emoji_26ab);
    putSingle(0x26b0, R.drawable.emoji_26b0);
    putSingle(0x26b1, R.drawable.emoji_26b1);
    putSingle(0x26bd, R.drawable.emoji_26bd);
    putSingle(0x26be, R.drawable.emoji_26be);
    putSingle(0x26c4, R.drawable.emoji_26c4);
    putSingle(0x26c5, R.drawable.emoji_26c5);
    putSingle(0x26c8, R.drawable.emoji_26c8);
    putSingle(0x26ce, R.drawable.emoji_26ce);
    putSingle(0x26cf, R.drawable.emoji_26cf);
    putSingle(0x26d1, R.drawable.emoji_26d1);
    putSingle(0x26d3, R.drawable.emoji_26d3);
    putSingle(0x26d4, R.drawable.emoji_26d4);
    putSingle(0x26e9, R.drawable.emoji_26e9);
    putSingle(0x26ea, R.drawable.emoji_26ea);
    putSingle(0x26f0, R.drawable.emoji_26f0);
    putSingle(0x26f1, R.drawable.emoji_26f1);
    putSingle(0x26f2, R.drawable.emoji_26f2);
    putSingle(0x26f3, R.drawable.emoji_26f3);
    putSingle(0x26f4, R.drawable.emoji_26f4);
    putSingle(0x26f5, R.drawable.emoji_26f5);
    putSingle(0x26f7, R.drawable.emoji_26f7);
    putSingle(0x26f8, R.drawable.emoji_26f8);
    putSingle(0x26f9, R.drawable.emoji_26f9);
    // 0x26f9 is BMP, so its single is in singleMap and these five pairs are in pairMap under
    // 0x26F9F3FB through 0x26F9F3FF. A pair hit spans three chars; the single alone spans one.
    putPair(0x26f9, 0x1f3fb, R.drawable.emoji_26f9_1f3fb);
    putPair(0x26f9, 0x1f3fc, R.drawable.emoji_26f9_1f3fc);
    putPair(0x26f9, 0x1f3fd, R.drawable.emoji_26f9_1f3fd);
    putPair(0x26f9, 0x1f3fe, R.drawable.emoji_26f9_1f3fe);
    putPair(0x26f9, 0x1f3ff, R.drawable.emoji_26f9_1f3ff);
    putSingle(0x26fa, R.drawable.emoji_26fa);
    putSingle(0x26fd, R.drawable.emoji_26fd);
    putSingle(0x2702, R.drawable.emoji_2702);
    putSingle(0x2705, R.drawable.emoji_2705);
    putSingle(0x2708, R.drawable.emoji_2708);
    putSingle(0x2709, R.drawable.emoji_2709);
    putSingle(0x270a, R.drawable.emoji_270a);
    putPair(0x270a, 0x1f3fb, R.drawable.emoji_270a_1f3fb);
    putPair(0x270a, 0x1f3fc, R.drawable.emoji_270a_1f3fc);
    putPair(0x270a, 0x1f3fd, R.drawable.emoji_270a_1f3fd);
    putPair(0x270a, 0x1f3fe, R.drawable.emoji_270a_1f3fe);
    putPair(0x270a, 0x1f3ff, R.drawable.emoji_270a_1f3ff);
    putSingle(0x270b, R.drawable.emoji_270b);
    putPair(0x270b, 0x1f3fb, R.drawable.emoji_270b_1f3fb);
    putPair(0x270b, 0x1f3fc, R.drawable.emoji_270b_1f3fc);
    putPair(0x270b, 0x1f3fd, R.drawable.emoji_270b_1f3fd);
    putPair(0x270b, 0x1f3fe, R.drawable.emoji_270b_1f3fe);
    putPair(0x270b, 0x1f3ff, R.drawable.emoji_270b_1f3ff);
    putSingle(0x270c, R.drawable.emoji_270c);
    putPair(0x270c, 0x1f3fb, R.drawable.emoji_270c_1f3fb);
    putPair(0x270c, 0x1f3fc, R.drawable.emoji_270c_1f3fc);
    putPair(0x270c, 0x1f3fd, R.drawable.emoji_270c_1f3fd);
    putPair(0x270c, 0x1f3fe, R.drawable.emoji_270c_1f3fe);
    putPair(0x270c, 0x1f3ff, R.drawable.emoji_270c_1f3ff);
    putSingle(0x270d, R.drawable.emoji_270d);
    putPair(0x270d, 0x1f3fb, R.drawable.emoji_270d_1f3fb);
    putPair(0x270d, 0x1f3fc, R.drawable.emoji_270d_1f3fc);
    putPair(0x270d, 0x1f3fd, R.drawable.emoji_270d_1f3fd);
    putPair(0x270d, 0x1f3fe, R.drawable.emoji_270d_1f3fe);
    putPair(0x270d, 0x1f3ff, R.drawable.emoji_270d_1f3ff);
    putSingle(0x270f, R.drawable.emoji_270f);
    putSingle(0x2712, R.drawable.emoji_2712);
    putSingle(0x2714, R.drawable.emoji_2714);
    putSingle(0x2716, R.drawable.emoji_2716);
    putSingle(0x271d, R.drawable.emoji_271d);
    putSingle(0x2721, R.drawable.emoji_2721);
    putSingle(0x2728, R.drawable.emoji_2728);
    putSingle(0x2733, R.drawable.emoji_2733);
    putSingle(0x2734, R.drawable.emoji_2734);
    putSingle(0x2744, R.drawable.emoji_2744);
    putSingle(0x2747, R.drawable.emoji_2747);
    putSingle(0x274c, R.drawable.emoji_274c);
    putSingle(0x274e, R.drawable.emoji_274e);
    putSingle(0x2753, R.drawable.emoji_2753);
    putSingle(0x2754, R.drawable.emoji_2754);
    putSingle(0x2755, R.drawable.emoji_2755);
    putSingle(0x2757, R.drawable.emoji_2757);
    putSingle(0x2763, R.drawable.emoji_2763);
    // 0x2764 is also the middle code point of four triple and quad entries. On its own, or after a
    // code point that starts no registered sequence with it, it is found here through the single
    // lookup in singleMap.
    putSingle(0x2764, R.drawable.emoji_2764);
    putSingle(0x2795, R.drawable.emoji_2795);
    putSingle(0x2796, R.drawable.emoji_2796);
    putSingle(0x2797, R.drawable.emoji_2797);
    putSingle(0x27a1, R.drawable.emoji_27a1);
    putSingle(0x27b0, R.drawable.emoji_27b0);
    putSingle(0x27bf, R.drawable.emoji_27bf);
    putSingle(0x2934, R.drawable.emoji_2934);
    putSingle(0x2935, R.drawable.emoji_2935);
    putSingle(0x2b05, R.drawable.emoji_2b05);
    putSingle(0x2b06, R.drawable.emoji_2b06);
    putSingle(0x2b07, R.drawable.emoji_2b07);
    putSingle(0x2b1b, R.drawable.emoji_2b1b);
    putSingle(0x2b1c, R.drawable.emoji_2b1c);
    putSingle(0x2b50, R.drawable.emoji_2b50);
    putSingle(0x2b55, R.drawable.emoji_2b55);
    // 0x3030 << 16 = 0x30300000. BMP keys would turn negative only at 0x8000, which is above every
    // BMP entry in this block.
    putSingle(0x3030, R.drawable.emoji_3030);
    putSingle(0x303d, R.drawable.emoji_303d);
    putSingle(0x3297, R.drawable.emoji_3297);
    putSingle(0x3299, R.drawable.emoji_3299);
  }

  /**
   * Stores a one-code-point entry under (low 16 bits) << 16 and leaves the low half 0. That is
   * exactly the key matchPair builds when it is called with secondInput 0, and when it retries the
   * first code point alone. Both places must keep this layout. A BMP value is shifted without
   * masking because it already fits in 16 bits.
   */
  private static void putSingle(int first, int icon) {
    // Character.charCount returns 2 only for code points at or above 0x10000, the ones that take
    // two chars in the text. That value is the test used everywhere in this class to tell
    // supplementary from BMP.
    if (Character.charCount(first) > 1) {
      surrogateSingleMap.put((first & 0xFFFF) << 16, icon);
    } else {
      singleMap.put(first << 16, icon);
    }
  }

  /**
   * Chooses one of the four int tables from the sizes of the two code points, using the same rules
   * as the ternary in matchPair. If one changes without the other, entries are stored where no
   * lookup reads them. Both halves are cut to 16 bits and packed as first << 16 | second.
   */
  private static void putPair(int first, int second, int icon) {
    SparseIntArray tmpMap;
    boolean firstSurrogate = Character.charCount(first) > 1;
    if (firstSurrogate) {
      // Masking drops the plane bits, so 0x1f385 becomes 0xF385. The firstSurrogate flag keeps the
      // fact that the code point was supplementary, and the table choice below is the only place
      // that fact survives.
      first = (first & 0xFFFF);
    }

    boolean secondSurrogate = Character.charCount(second) > 1;
    if (secondSurrogate) {
      second = (second & 0xFFFF);
    }
    // A supplementary first with a BMP second shares surrogateSingleMap with supplementary
    // singles. Their keys stay distinct because a single has 0 in the low half.
    if (firstSurrogate) {
      tmpMap = surrogateSingleMap;
      if (secondSurrogate) {
        tmpMap = surrogatePairMap;
      }
    } else {
      // A BMP first with a BMP second shares singleMap with BMP singles for the same reason. The
      // twelve entries ending in 0x20E3 are the only such pairs in the table.
      tmpMap = singleMap;
      if (secondSurrogate) {
        tmpMap = pairMap;
      }
    }

    // Example: first '#' (0x23) and second 0x20E3 give 0x002320E3. For surrogatePairMap, 0xF1E6
    // and 0xF1E8 give 0xF1E6F1E8, a negative int that the sorted table handles like any other key.
    final int key = first << 16 | second;
    tmpMap.put(key, icon);
  }

  /**
   * Stores a three-code-point entry in a long key with four 16-bit slots, shifted so that the
   * lowest (fourth) slot is 0. matchLongSequence looks up that zero-ended key in two cases: when
   * only three code points fit in the window, and on its retry after a four-slot miss. First and
   * third are masked without a size check, so the key records only their low 16 bits.
   */
  private static void putTriple(int first, int second, int third, int icon) {
    LongSparseArray<Integer> tmpMap;
    first = (first & 0xFFFF);
    third = (third & 0xFFFF);
    // Only the second code point's size selects the table, as in matchLongSequence. A BMP second
    // such as 0x2764 is stored whole.
    boolean secondSurrogate = Character.charCount(second) > 1;
    if (secondSurrogate) {
      second = (second & 0xFFFF);
      tmpMap = surrogateTripleMap;
    } else {
      tmpMap = tripleMap;
    }

    // The cast to long comes before the first shift. first << 16 | second already fills 32 bits,
    // and the two further 16-bit shifts need 64 bits. Example: 0xF468, 0x2764 and 0xF468 give
    // 0xF4682764F468, and << 16 then makes 0xF4682764F4680000.
    final long key = ((long) first << 16 | second) << 16 | third;
    tmpMap.put(key << 16, icon);
  }

  /**
   * Same key layout and the same two tables as putTriple, with the fourth code point's low 16 bits
   * in the lowest slot. If a quad's first three code points also form a registered triple, a
   * lookup falls back to that triple when the fourth code point in the text differs.
   */
  private static void putQuad(int first, int second, int third, int fourth, int icon) {
    LongSparseArray<Integer> tmpMap;
    first = (first & 0xFFFF);
    third = (third & 0xFFFF);
    fourth = (fourth & 0xFFFF);
    boolean secondSurrogate = Character.charCount(second) > 1;
    if (secondSurrogate) {
      second = (second & 0xFFFF);
      tmpMap = surrogateTripleMap;
    } else {
      tmpMap = tripleMap;
    }

    final long key = ((long) first << 16 | second) << 16 | third;
    // With slots 0xF468, 0xF468 and 0xF466 and a fourth of 0xF466, the stored key is
    // 0xF468F468F466F466.
    tmpMap.put(key << 16 | fourth, icon);
  }

  /**
   * Delegates with count -1, which the three-argument overload reads as no limit. Every position
   * may then combine up to four code points, and the window ends at the end of the text.
   */
  public static void applySpans(Context context, Spannable spannable) {
    applySpans(context, spannable, -1);
  }

  /**
   * Returns the icon id of the sequence that starts at index 0, or 0 when the string is empty or
   * nothing registered starts there. The match length is computed but not used. For example, a
   * string starting with 0x1f44d then 0x1f3fb returns the pair's id rather than the id of 0x1f44d
   * alone.
   */
  public static int iconFor(String line) {
    final EmojiMatch emojiMatch = new EmojiMatch();
    // Without this check, codePointAt would be asked for index 0 of an empty string and would
    // throw.
    if (line.length() > 0) {
      // The window is capped at 8 chars, enough for four supplementary code points, which is the
      // most matchAt reads. A shorter string uses its own length, so a one-char string gets a
      // single lookup only.
      EmojiSpanHelper.matchAt(line, Math.min(8, line.length()), emojiMatch, 0);
    }

    return emojiMatch.icon;
  }

  /**
   * Scans the whole text and attaches a span over each matched sequence. count limits only
   * look-ahead. A sequence may combine code points only while they end before index count; from
   * that index on, each position is looked up as a single code point. A negative count, or one at
   * or past the text length, means the full length. Nothing here removes spans already on the
   * text, so calling it again on the same text attaches another set.
   */
  public static void applySpans(Context context, Spannable spannable, int count) {
    int spannableLength = spannable.length();
    // Worked example: for length 10, count 4 gives lineLength 4, while count -1 or any count of 10
    // or more gives 10. count 0 gives 0, so every position is looked up alone.
    int lineLength = (count >= 0 && count < spannableLength + 0) ? count + 0 : spannableLength;

    final EmojiMatch emojiMatch = new EmojiMatch();
    // The loop advances by the length matchAt just wrote, which is at least one char after every
    // call, so the loop always ends. It runs to spannableLength even when lineLength is smaller,
    // so code points past the window still get single matches.
    for (int i = 0; i < spannableLength; i += emojiMatch.length) {
      // this method will set emojiMatch.length
      matchAt(spannable, lineLength, emojiMatch, i);
      // An icon id of 0 means no entry was found. The position still advances past the first code
      // point, by 1 or 2 chars, so the scan never starts in the middle of a supplementary code
      // point.
      if (emojiMatch.icon > 0) {
        final int icon = emojiMatch.icon;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span. Example:
        // for text 0x1f44d, 0x1f3fb, 'a', at i = 0 the pair hits and the span covers [0, 4). At i
        // = 4, 'a' has no entry, so i becomes 5 and the loop ends.
        spannable.setSpan(new EmojiSpan(context, icon), i, i + emojiMatch.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

  /**
   * Reads up to four consecutive code points starting at offset and passes them to matchPair or
   * matchLongSequence. textLen, not line.length(), decides how many are read. Another code point
   * is read only if the previous one ends before textLen, so reading stops as soon as a code point
   * ends at or past textLen. Returns outMatch after the callee has written icon and length.
   */
  private static EmojiMatch matchAt(CharSequence line, int textLen, EmojiMatch outMatch,
      int offset) {
    int nxt = offset + 1;
    // codePointAt pairs a high surrogate with the char after it whenever that char exists in line,
    // even past textLen. A code point can therefore run past the window end; nxt then exceeds
    // textLen, and the >= checks still stop reading there. An unpaired surrogate comes back as
    // itself with charCount 1.
    int c1 = Character.codePointAt(line, offset);
    if (Character.charCount(c1) > 1) {
      ++nxt;
    }

    // The first code point reaches the window end, so only a single lookup is done. The 0 in the
    // second slot gives the same key that putSingle wrote.
    if (nxt >= textLen) {
      return EmojiSpanHelper.matchPair(outMatch, c1, 0);
    }

    offset = nxt;
    nxt = offset + 1;
    int c2 = Character.codePointAt(line, offset);
    if (Character.charCount(c2) > 1) {
      ++nxt;
    }

    // Exactly two code points fit in the window, so no long-sequence lookup is tried. For example,
    // 0x1f44d then 0x1f3fb with textLen 4 goes straight to matchPair and spans four chars.
    if (nxt >= textLen) {
      return EmojiSpanHelper.matchPair(outMatch, c1, c2);
    }

    offset = nxt;
    nxt = offset + 1;
    int c3 = Character.codePointAt(line, offset);
    if (Character.charCount(c3) > 1) {
      ++nxt;
    }

    // Trace for 0x1f468, 0x1f468, 0x1f466 with textLen 6: c1 ends at 2, c2 at 4 and c3 at 6. Since
    // 6 >= 6, (c1, c2, c3, 0) goes to matchLongSequence, which finds the triple key.
    if (nxt >= textLen) {
      return EmojiSpanHelper.matchLongSequence(outMatch, c1, c2, c3, 0);
    }

    // nxt is still the end of c3, so c4 is the code point right after it. Once three code points
    // end before textLen, the fourth is read as long as it starts before textLen, even if it ends
    // past it.
    int c4 = Character.codePointAt(line, nxt);
    return EmojiSpanHelper.matchLongSequence(outMatch, c1, c2, c3, c4);
  }

  /**
   * Looks up the pair (first, second) and, on a miss, the first code point alone; secondInput 0
   * means there is no second code point. Both icon and length are always written, so a reused
   * EmojiMatch carries nothing over from an earlier call. On a hit, the length covers every code
   * point that was part of the key. On a miss, it covers only the first code point.
   */
  private static EmojiMatch matchPair(EmojiMatch outMatch,
      int firstInput, int secondInput) {

    // Now check for surrogate pairs if the character is one
    boolean firstSurrogate = Character.charCount(firstInput) > 1;
    if (firstSurrogate) {
      // Masking mirrors putPair. The surrogate flags keep the dropped plane information by
      // steering the lookup to the matching table.
      firstInput = (firstInput & 0xFFFF);
    }

    boolean secondSurrogate = Character.charCount(secondInput) > 1;
    if (secondSurrogate) {
      secondInput = (secondInput & 0xFFFF);
    }

    // The same four-way choice as putPair. A second of 0 counts as BMP, so a single-code-point
    // lookup lands in singleMap or surrogateSingleMap under first << 16, the key putSingle wrote.
    final SparseIntArray tmpMap = firstSurrogate ? secondSurrogate ? EmojiSpanHelper.surrogatePairMap : EmojiSpanHelper.surrogateSingleMap
        : secondSurrogate ? EmojiSpanHelper.pairMap : EmojiSpanHelper.singleMap;
    final int key = firstInput << 16 | secondInput;
    // SparseIntArray.get returns 0 for a missing key. Here and in applySpans, 0 is read as no
    // match.
    outMatch.icon = tmpMap.get(key);
    if (outMatch.icon == 0) {
      // Fall back to the first code point on its own
      outMatch.length = firstSurrogate ? 2 : 1;
      // With secondInput 0, the first lookup already used the single key, so no retry is needed.
      // Example of a retry: 0x1f1e6 then 'a' misses 0xF1E60061 in surrogateSingleMap, then finds
      // 0xF1E60000 there.
      if (secondInput != 0) {
        final SparseIntArray retryTmpMap = firstSurrogate ? EmojiSpanHelper.surrogateSingleMap : EmojiSpanHelper.singleMap;
        // The retry uses the single-code-point table for the first code point's size; putSingle
        // never writes to pairMap or surrogatePairMap. If the retry also misses, icon stays 0,
        // while length still moves the scan past the first code point.
        outMatch.icon = retryTmpMap.get(firstInput << 16);
      }
    } else {
      // On a hit, the length counts the first code point's chars, plus the second's when there was
      // one. Examples: 0x261d then 0x1f3fb gives 1 + 2 = 3; '1' then 0x20E3 gives 1 + 1 = 2;
      // 0x1f44d then 0x1f3fb gives 2 + 2 = 4.
      outMatch.length = firstSurrogate ? 2 : 1;
      if (secondInput != 0) {
        outMatch.length += secondSurrogate ? 2 : 1;
      }
    }

    return outMatch;
  }

  /**
   * Tries the four code points as a quad, then the first three as a triple, then hands the first
   * two to matchPair. The key must be built exactly the way putTriple and putQuad build theirs.
   * Changing the slot order or the masking in one place but not the other means stored entries are
   * never found. first, third and fourth are masked without a size check.
   */
  private static EmojiMatch matchLongSequence(EmojiMatch outMatch,
      int first, int second, int third, int fourth) {

    // clip top 16 bits of the first, third and fourth code points
    final int firstKey = (first & 0xFFFF);
    final int thirdKey = (third & 0xFFFF);
    final int fourthKey = (fourth & 0xFFFF);
    int secondKey;
    LongSparseArray<Integer> tmpMap;

    // a supplementary second code point is clipped as well and looked up in the surrogate map
    boolean secondSurrogate = Character.charCount(second) > 1;
    if (secondSurrogate) {
      secondKey = (second & 0xFFFF);
      tmpMap = EmojiSpanHelper.surrogateTripleMap;
    } else {
      // A BMP second code point is used whole, the same way putTriple and putQuad store it.
      secondKey = second;
      tmpMap = EmojiSpanHelper.tripleMap;
    }

    // << binds tighter than |, so the inner part is (long) firstKey << 16 | secondKey, the same as
    // in putTriple. Example: 0x1f468, 0x2764, 0x1f48b, 0x1f468 give 0xF4682764F48BF468, which is
    // found in tripleMap.
    final long key = ((secondKey | (long) firstKey << 16) << 16 | thirdKey) << 16 | fourthKey;
    Integer value = tmpMap.get(key);
    // Records whether the fourth code point took part in the hit, because that decides the length
    // below.
    int matchedFourthKey = fourthKey;
    // A registered three-code-point sequence may be followed by unrelated text, so the key is
    // tried again with the fourth slot set to 0.
    if (value == null && fourthKey != 0) {
      // ~0xFFFFL clears only the lowest 16-bit slot, which turns the quad key into the triple key
      // that putTriple stored. Example: 0x1f468, 0x1f468, 0x1f466 followed by 'x' first misses
      // 0xF468F468F4660078, then hits 0xF468F468F4660000.
      value = tmpMap.get(key & ~0xFFFFL);
      matchedFourthKey = 0;
    }
    if (value == null) {
      // With no triple or quad found, the original unmasked first and second go to matchPair so it
      // can test their sizes. The third and fourth code points are left for later loop steps.
      outMatch = EmojiSpanHelper.matchPair(outMatch, first, second);
    } else {
      outMatch.icon = value;
      // The length counts 2 chars each for the first, the third and, when matched, the fourth code
      // point, since every putTriple and putQuad entry uses supplementary code points in those
      // slots. It adds 1 or 2 for the second. Examples: 0x1f468, 0x1f468, 0x1f466 gives 2 + 2 + 2
      // = 6; 0x1f468, 0x2764, 0x1f48b, 0x1f468 gives 2 + 1 + 2 + 2 = 7.
      outMatch.length = 2 + (secondSurrogate ? 2 : 1) + 2 + (matchedFourthKey == 0 ? 0 : 2);
    }
    return outMatch;
  }

  /**
   * Mutable result holder that the match methods fill in place. One instance serves a whole
   * applySpans scan without allocating anything per position.
   */
  private static final class EmojiMatch {
    /**
     * Icon id of the matched sequence, or 0 when nothing matched.
     */
    int icon;
    /**
     * Chars consumed from the match position, counting a supplementary code point as 2. It is at
     * least 1 after every match call, even when icon is 0.
     */
    int length;
  }
}
