/*
 * Tests three text helpers: a letter-spacing span applied to a TextPaint, a tokenizer that yields
 * its tokens only once across its iterator, stream and array forms, and reading an accessibility
 * node's minimum interval between content changes.
 */
package unnamed

import android.text.TextPaint
import android.view.accessibility.AccessibilityNodeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration
import kotlin.streams.toList

@RunWith(RobolectricTestRunner::class)
class TextPiecesTest {

    @Test
    fun letterSpacingSpanSetsSpacingAndNaNKeepsIt() {
        val paint = TextPaint()
        LetterSpacingSpan(0.3f).updateDrawState(paint)
        assertEquals(0.3f, paint.letterSpacing, 0f)
        // NaN leaves the spacing set earlier untouched, on the measure path as well.
        LetterSpacingSpan(Float.NaN).updateMeasureState(paint)
        assertEquals(0.3f, paint.letterSpacing, 0f)
    }

    @Test
    fun tokenIterableGivesTokensOnceInEveryForm() {
        // Runs of delimiters yield no empty tokens.
        assertEquals(listOf("a", "b", "c"), TokenIterable("a b  c").toList())
        assertEquals(listOf("a", "b"), TokenIterable("a,b", ",").toStream().toList())
        val tokens = TokenIterable("x y")
        assertTrue(tokens.toArray().contentEquals(arrayOf("x", "y")))
        // The first toArray consumed the tokens, so a second call and a new iterator find nothing
        // left.
        assertEquals(0, tokens.toArray().size)
        assertFalse(tokens.iterator().hasNext())
        assertEquals(0, TokenIterable("   ").toArray().size)
    }

    @Test(expected = NoSuchElementException::class)
    fun tokenIterablePastTheEndThrows() {
        val it = TokenIterable("one").iterator()
        it.next()
        // The only token is gone, so this call throws NoSuchElementException.
        it.next()
    }

    @Test
    fun accessibilityUtilsGivesTheNodesDuration() {
        val node = AccessibilityNodeInfo()
        node.setMinDurationBetweenContentChanges(Duration.ofMillis(250))
        assertEquals(Duration.ofMillis(250), AccessibilityUtils.getMinDurationBetweenContentChanges(node))
    }
}
