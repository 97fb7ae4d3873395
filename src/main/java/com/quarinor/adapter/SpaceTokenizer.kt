/*
 * Splits a MultiAutoCompleteTextView's text into tokens separated by ';'. The view calls
 * findTokenStart and findTokenEnd to locate the token under the cursor, and calls terminateToken
 * on the picked suggestion before inserting it.
 */
package com.quarinor.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.MultiAutoCompleteTextView

class SpaceTokenizer : MultiAutoCompleteTextView.Tokenizer {
    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var i = cursor

        // Stops just after the previous ';'; for example, "ab;cd" with cursor 5 gives 3, and text
        // with no ';' gives 0.
        while (i > 0 && text[i - 1] != ';') {
            i--
        }
        while (i < cursor && text[i] == ';') {
            i++
        }

        return i
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var i = cursor
        val len = text.length

        while (i < len) {
            if (text[i] == ';') {
                return i
            } else {
                i++
            }
        }

        return len
    }

    override fun terminateToken(text: CharSequence): CharSequence {
        var i = text.length

        while (i > 0 && text[i - 1] == ';') {
            i--
        }

        if (i > 0 && text[i - 1] == ';') {
            return text
        } else {
            if (text is Spanned) {
                // Spans of every type are copied at the same offsets, so styling survives the
                // added space.
                val sp = SpannableString("$text ")
                TextUtils.copySpansFrom(
                    text,
                    0,
                    text.length,
                    Any::class.java,
                    sp,
                    0
                )
                return sp
            } else {
                return "$text "
            }
        }
    }
}
