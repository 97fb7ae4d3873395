/*
 * Checks that a reading with a comma and a range, resolved against a one-book list, gives one
 * Clauses entry per comma part, all in chapter 3, with 5-6 expanded to 5 and 6.
 */
package com.quarinor.util

import com.quarinor.model.request.SendProgressModel.Scriptures
import com.quarinor.model.response.success.Scripture
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadingInputTest {
    private val books = mutableListOf(Scripture(1, 1, "Kejadian", "Kej", 0.0))

    @Test
    fun versesSeparatedByCommasAreReadInTheirChapter() {
        assertEquals(Scriptures(1, listOf(Scriptures.Clauses(3, listOf(1)), Scriptures.Clauses(3, listOf(5, 6)))),
            splitPerOneS("Kejadian 3:1,5-6", books))
    }
}
