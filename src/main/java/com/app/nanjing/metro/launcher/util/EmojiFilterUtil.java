/*
 * Input filter that strips emoji-like characters from text as it is typed or pasted.
 */
package com.app.nanjing.metro.launcher.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤:去掉 emoji(代理对与常见符号区的字符)。
 */
public class EmojiFilterUtil implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Collects the characters kept from the inserted range, start to end.
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // A surrogate half is any part of a character outside the basic plane; 0x2600–0x27BF
            // covers Miscellaneous Symbols and Dingbats, 0xFE0F is the emoji variation selector,
            // and 0x200D is the zero-width joiner.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf) || c == 0xfe0f || c == 0x200d) {
                dropped = true;
            } else {
                kept.append(c);
            }
        }
        // Per the InputFilter contract, null keeps the input unchanged, so a replacement string is
        // built only when something was dropped.
        return dropped ? kept.toString() : null;
    }
}
