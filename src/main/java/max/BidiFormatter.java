/*
 * Works out which way a string runs and wraps it with Unicode direction characters so it sits
 * correctly inside a left-to-right or right-to-left context. firstStrongDirection and
 * lastStrongDirection scan forward or backward through a per-call BidiCursor. They track the
 * embedding depth opened by LRE, LRO, RLE or RLO and closed by PDF. wrapText combines those scans
 * with a TextDirectionHeuristic to pick leading and trailing marks and an enclosing embedding.
 * getLocaleInstance hands out a shared formatter for the default locale.
 */
package max;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.Locale;

public final class BidiFormatter {
    /**
     * Direction of the surrounding context; wrapText embeds the text only when the text's
     * direction differs from it, and it also decides which marks are added.
     */
    public final boolean isRtl;
    /**
     * Only the bit with value 2 is tested, and it gates the leading mark in wrapText; both shared
     * instances set it.
     */
    public final int flags;
    public final TextDirectionHeuristic textDirectionHeuristic;
    public static final TextDirectionHeuristic defaultHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
    /**
     * U+200E and, on the next line, U+200F are the invisible left-to-right and right-to-left marks
     * that wrapText places before or after the text.
     */
    public static final String ltrMark = Character.toString('\u200e');
    public static final String rtlMark = Character.toString('\u200f');
    public static final BidiFormatter ltrInstance = new BidiFormatter(false, 2, defaultHeuristic);
    public static final BidiFormatter rtlInstance = new BidiFormatter(true, 2, defaultHeuristic);

    public BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristic textDirectionHeuristic) {
        this.isRtl = isRtlContext;
        this.flags = flags;
        this.textDirectionHeuristic = textDirectionHeuristic;
    }

    /**
     * Direction of the first strong character outside any embedding: -1 for LTR, 1 for RTL, 0 if unknown.
     */
    public static int firstStrongDirection(CharSequence str) {
        BidiCursor bidiCursor = new BidiCursor(str, false);
        bidiCursor.position = 0;
        int firstNonEmptyLevel = 0;
        int levelDirection = 0;
        int embeddingLevel = 0;
        while (true) {
            int position = bidiCursor.position;
            // Scanning stops at the end of the string, or once firstNonEmptyLevel holds the depth
            // of the first content found inside an embedding.
            if (position < bidiCursor.length && firstNonEmptyLevel == 0) {
                byte directionality;
                char aChar = bidiCursor.text.charAt(position);
                bidiCursor.currentChar = aChar;
                // A high surrogate is read as a whole code point and skipped by
                // Character.charCount; any other char steps by one and uses the cached table below
                // U+0700.
                if (Character.isHighSurrogate(aChar)) {
                    int pointAt = Character.codePointAt(bidiCursor.text, bidiCursor.position);
                    int i = bidiCursor.position;
                    bidiCursor.position = Character.charCount(pointAt) + i;
                    directionality = Character.getDirectionality(pointAt);
                } else {
                    bidiCursor.position++;
                    char c = bidiCursor.currentChar;
                    if (c < '\u0700') {
                        directionality = BidiCursor.directionalityTable[c];
                    } else {
                        directionality = Character.getDirectionality(c);
                    }
                }
                // These are Character.DIRECTIONALITY values: 0 is strong left-to-right, 1 and 2
                // are right-to-left and Arabic, and 9 is boundary neutral, which is skipped. A
                // strong character at depth 0 answers at once.
                if (directionality != 0) {
                    if (directionality == 1 || directionality == 2) {
                        if (embeddingLevel == 0) {
                            return 1;
                        }
                    } else {
                        if (directionality != 9) {
                            // 14/15: LTR embedding or override, 16/17: RTL embedding or override, 18: pop
                            switch (directionality) {
                                case 14:
                                case 15:
                                    embeddingLevel++;
                                    levelDirection = -1;
                                    continue;
                                case 16:
                                case 17:
                                    embeddingLevel++;
                                    levelDirection = 1;
                                    continue;
                                case 18:
                                    embeddingLevel--;
                                    levelDirection = 0;
                                    continue;
                            }
                        } else {
                            continue;
                        }
                    }
                } else if (embeddingLevel == 0) {
                    return -1;
                }
                // Reached by strong characters inside an embedding and by every other class. At
                // depth 0 this stores 0 and scanning goes on; at a deeper depth it ends the loop.
                firstNonEmptyLevel = embeddingLevel;
            } else {
                if (firstNonEmptyLevel == 0) {
                    return 0;
                }
                // levelDirection is the direction of the last opener seen and is cleared by PDF,
                // so a nonzero value is the embedding the content sits in directly.
                if (levelDirection != 0) {
                    return levelDirection;
                }
                // Walk back to find the embedding that opened the first non-empty level
                while (bidiCursor.position > 0) {
                    switch (bidiCursor.previousDirectionality()) {
                        case 14:
                        case 15:
                            if (firstNonEmptyLevel == embeddingLevel) {
                                return -1;
                            }
                            break;
                        case 16:
                        case 17:
                            if (firstNonEmptyLevel == embeddingLevel) {
                                return 1;
                            }
                            break;
                        case 18:
                            embeddingLevel++;
                            continue;
                        default:
                            continue;
                    }
                    embeddingLevel--;
                }
                return 0;
            }
        }
    }

    /**
     * Direction of the last strong character outside any embedding: -1 for LTR, 1 for RTL, 0 if unknown.
     */
    public static int lastStrongDirection(CharSequence str) {
        BidiCursor bidiCursor = new BidiCursor(str, false);
        bidiCursor.position = bidiCursor.length;
        int lastNonEmptyLevel = 0;
        int embeddingLevel = 0;
        while (bidiCursor.position > 0) {
            int previousDirectionality = bidiCursor.previousDirectionality();
            if (previousDirectionality == 0) {
                if (embeddingLevel == 0) {
                    return -1;
                }
                if (lastNonEmptyLevel == 0) {
                    lastNonEmptyLevel = embeddingLevel;
                }
            } else if (previousDirectionality == 1 || previousDirectionality == 2) {
                if (embeddingLevel == 0) {
                    return 1;
                }
                if (lastNonEmptyLevel == 0) {
                    lastNonEmptyLevel = embeddingLevel;
                }
            } else if (previousDirectionality != 9) {
                // Read backward, an opener closes its embedding. If the last content found lies at
                // this depth, the opener's direction answers; otherwise the depth drops by one.
                // Example x RLE (Hebrew letter) PDF: PDF gives depth 1, the letter records 1, and
                // RLE at depth 1 returns 1.
                if (previousDirectionality == 14 || previousDirectionality == 15) {
                    if (lastNonEmptyLevel == embeddingLevel) {
                        return -1;
                    }
                    embeddingLevel--;
                } else if (previousDirectionality == 16 || previousDirectionality == 17) {
                    if (lastNonEmptyLevel == embeddingLevel) {
                        return 1;
                    }
                    embeddingLevel--;
                } else if (previousDirectionality == 18) {
                    embeddingLevel++;
                } else if (lastNonEmptyLevel == 0) {
                    lastNonEmptyLevel = embeddingLevel;
                }
            }
        }
        // 0 when nothing decides, as for an empty or all-neutral string.
        return 0;
    }

    public static BidiFormatter getLocaleInstance() {
        Locale locale = Locale.getDefault();
        Locale locale2 = LocaleConstants.EMPTY_LOCALE;
        // 1 is View.LAYOUT_DIRECTION_RTL. With the default heuristic, one of the two shared
        // instances is returned rather than a new formatter.
        boolean z = TextUtils.getLayoutDirectionFromLocale(locale) == 1;
        TextDirectionHeuristic heuristic = defaultHeuristic;
        if (heuristic == defaultHeuristic) {
            if (z) {
                return rtlInstance;
            }
            return ltrInstance;
        }
        return new BidiFormatter(z, 2, heuristic);
    }

    public CharSequence wrapText(CharSequence str, TextDirectionHeuristic textDirectionHeuristic, boolean isRtl) {
        if (str == null) {
            return null;
        }
        // The heuristic must be a TextDirectionHeuristics.HeuristicImpl, or the cast throws
        // ClassCastException; its verdict over the whole string drives every later choice.
        boolean isRtlText = ((TextDirectionHeuristics.HeuristicImpl) textDirectionHeuristic).isRtl(str, 0, str.length());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        boolean z = (this.flags & 2) != 0;
        String str2 = "";
        // With the bit of value 2 set and the isRtl argument true, a leading mark is added. An LTR
        // context gets LRM when isRtl2 holds or the first strong character is RTL. An RTL context
        // gets RLM when isRtl2 fails or the first strong character is LTR. Otherwise nothing is
        // added.
        if (z && isRtl) {
            TextDirectionHeuristic isRtlContext = isRtlText ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            boolean isRtl2 = ((TextDirectionHeuristics.HeuristicImpl) isRtlContext).isRtl(str, 0, str.length());
            spannableStringBuilder.append((!this.isRtl && (isRtl2 || firstStrongDirection(str) == 1)) ? ltrMark : (!this.isRtl || (isRtl2 && firstStrongDirection(str) != -1)) ? "" : rtlMark);
        }
        // Text whose direction differs from the context is enclosed in RLE (U+202B) or LRE
        // (U+202A) and closed with PDF (U+202C); matching text is appended unchanged.
        if (isRtlText != this.isRtl) {
            spannableStringBuilder.append(isRtlText ? '\u202b' : '\u202a');
            spannableStringBuilder.append(str);
            spannableStringBuilder.append('\u202c');
        } else {
            spannableStringBuilder.append(str);
        }
        // The isRtl argument alone gates the trailing mark, which is chosen like the leading one
        // but from lastStrongDirection. For example, in an LTR context, text ending in a Hebrew
        // letter gets LRM.
        if (isRtl) {
            TextDirectionHeuristic isRtlContext2 = isRtlText ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            boolean isRtl3 = ((TextDirectionHeuristics.HeuristicImpl) isRtlContext2).isRtl(str, 0, str.length());
            if (!this.isRtl && (isRtl3 || lastStrongDirection(str) == 1)) {
                str2 = ltrMark;
            } else if (this.isRtl) {
                if (!isRtl3 || lastStrongDirection(str) == -1) {
                    str2 = rtlMark;
                }
            }
            spannableStringBuilder.append(str2);
        }
        return spannableStringBuilder;
    }

    public static class BidiCursor {
        /**
         * Directionality of each char below U+0700, filled once at class load so those chars skip
         * a library lookup on each step.
         */
        public static final byte[] directionalityTable = new byte[1792];
        public final int length;
        public int position;
        public char currentChar;
        public final CharSequence text;

        static {
            for (int i = 0; i < 1792; i++) {
                directionalityTable[i] = Character.getDirectionality(i);
            }
        }

        public BidiCursor(CharSequence charSequence, boolean z) {
            this.text = charSequence;
            this.length = charSequence.length();
        }

        /**
         * Steps back one code point, so position must be above 0; a low surrogate reads the whole
         * pair through codePointBefore.
         */
        public byte previousDirectionality() {
            char charAt = this.text.charAt(this.position - 1);
            this.currentChar = charAt;
            if (Character.isLowSurrogate(charAt)) {
                int codePointBefore = Character.codePointBefore(this.text, this.position);
                this.position -= Character.charCount(codePointBefore);
                return Character.getDirectionality(codePointBefore);
            }
            this.position--;
            char c = this.currentChar;
            if (c < '\u0700') {
                return directionalityTable[c];
            }
            return Character.getDirectionality(c);
        }
    }
}
