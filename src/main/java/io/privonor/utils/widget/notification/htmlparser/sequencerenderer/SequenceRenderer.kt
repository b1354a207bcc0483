/*
 * Builds a SpannableString from a tree of sequences and delivers it to onRender on the ui
 * executor. renderSequence resets the shared text and formatters on the cpu executor, then
 * appendSequences walks the sequences recursively, appending plain text and recording each
 * formatted range, and updateSequence turns those ranges into spans. Images given by url first get
 * a transparent placeholder; when the bitmap loads, its formatter replaces the placeholder and
 * updateSequence runs again, so onRender can fire more than once per render.
 */
package io.privonor.utils.widget.notification.htmlparser.sequencerenderer

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import io.privonor.R
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.utils.widget.notification.htmlparser.Sequence
import androidx.core.content.res.ResourcesCompat

/**
 * Sequence Renderer
 * Parses the given sequences to render them into [Spannable] text which can be shown on a text view
 *
 * @property sequences list of sequences
 * @property imageLoader Image Loader to load the image in background
 * @property onRender render callback
 */
internal class SequenceRenderer(
    val sequences: List<Sequence>,
    private val imageLoader: PrivonorImageLoader?,
    private val executor:JoExecutorScope,
    val onRender: (SpannableString) -> Unit
) {
    /**
     * Text to be render after parsing the sequences
     */
    private var text = ""

    /**
     * Format spans for [text]
     */
    private val formatters = ArrayList<Formatter>()

    /**
     * Fully parsed and renderable text
     */
    public lateinit var renderedSequence: SpannableString

    /**
     * Render Sequence asynchronously.
     *
     * @param activity
     */
    fun renderSequence(activity: Activity) {
        // The reset comes first so a repeated call rebuilds from the sequences instead of
        // appending to the previous run's text and formatters.
        executor.cpu {
            text = ""
            formatters.clear()
            appendSequences(activity, sequences)
            updateSequence(activity)
        }
    }

    /**
     * Applies the [formatters] to [text] and
     * triggers the render callback on the UI Thread
     *
     * @param activity
     */
    private fun updateSequence(activity: Activity) {
        // Spans go onto a fresh SpannableString of the current text, so each call reflects the
        // formatter list as it stands, including images swapped in after loading.
        val tmpSpannableString = SpannableString(text)
        formatters.forEach {
            when (it) {
                is Formatter.Bold -> {
                    // The font is loaded only to read its style for the StyleSpan; if getFont
                    // returns null, that range stays without bold.
                    ResourcesCompat.getFont(activity, R.font.bold)?.let { font ->
                        val boldSpan = StyleSpan(font.style)
                        tmpSpannableString.setSpan(boldSpan, it.start, it.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                }

                is Formatter.Color -> {
                    // A null color adds no span, leaving the range in the view's default text
                    // color.
                    it.color?.apply {
                        val colorSpan = ForegroundColorSpan(this)
                        tmpSpannableString.setSpan(colorSpan, it.start, it.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                }

                is Formatter.Image -> {
                    // Image ranges use inclusive flags, while bold and color ranges use exclusive
                    // ones.
                    val centeredImageSpan = CenteredImageSpan(it.drawable)
                    tmpSpannableString.setSpan(
                        centeredImageSpan,
                        it.start,
                        it.end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
        }
        // Set before the ui post, so renderedSequence already holds this result when onRender
        // runs.
        renderedSequence = tmpSpannableString
        executor.ui {
            onRender(renderedSequence)
        }
    }

    /**
     * Appends [sequences]
     *
     * @param activity
     * @param sequences sequences to be parsed and append on text
     */
    private fun appendSequences(
        activity: Activity,
        sequences: List<Sequence>
    ) {
        sequences.forEach {
            // startIndex + 1 equals the length before this item, which is the offset of its first
            // character. For example, with text "ab" startIndex is 1, and a bold child "cd" yields
            // Formatter.Bold(2, 4).
            val startIndex = text.length - 1
            when (it) {
                is Sequence.Bold -> {
                    // Children are appended first, so the bold range spans all their text, and
                    // inner formatters are listed before the outer one.
                    appendSequences(activity, it.value.sequenceList)
                    val endIndex = text.length
                    formatters.add(Formatter.Bold(startIndex + 1, endIndex))
                }

                is Sequence.Color -> {
                    appendSequences(activity, it.value.sequenceList)
                    val endIndex = text.length
                    formatters.add(Formatter.Color(startIndex + 1, endIndex, it.value.color))
                }

                is Sequence.Image -> {
                    // An image with neither drawable nor url adds no placeholder text and no
                    // formatter.
                    if (it.value.drawable == null && it.value.url == null) return@forEach
                    // The seven placeholder characters give the image span a range to replace when
                    // drawn.
                    text += "%image%"
                    val endIndex = text.length
                    it.value.drawable?.apply {
                        // Bounds come from the sequence's width and height, which fix the size the
                        // span takes up.
                        this.setBounds(0, 0, it.value.width, it.value.height)
                        formatters.add(Formatter.Image(startIndex + 1, endIndex, this))
                    }

                    // If both drawable and url are set, two image formatters cover the same range
                    // until the loaded bitmap replaces the transparent one.
                    it.value.url?.let { url ->
                        val colorDrawable = ColorDrawable(activity.resources.getColor(android.R.color.transparent))
                        colorDrawable.setBounds(0, 0, it.value.width, it.value.height)
                        val imageFormat =  Formatter.Image(startIndex + 1, endIndex, colorDrawable)

                        formatters.add(imageFormat)
                        imageLoader?.loadImage(
                            url = url,
                            width = it.value.width,
                            height = it.value.height,
                            onSuccess = { bitmap ->
                                executor.cpu {
                                    val drawable = BitmapDrawable(
                                        activity.resources,
                                        bitmap
                                    )
                                    drawable.setBounds(0, 0, it.value.width, it.value.height)
                                    // Removal matches by data-class equality on start, end and
                                    // drawable, which drops the placeholder entry.
                                    formatters.remove(imageFormat)
                                    formatters.add(Formatter.Image(startIndex + 1, endIndex, drawable))
                                    // Re-rendering applies the loaded bitmap and calls onRender
                                    // again.
                                    updateSequence(activity)
                                }
                            },
                            onError = {
                                //ignore
                            }
                        )
                    }
                }

                is Sequence.Text -> {
                    // Plain text is appended without a formatter.
                    text += it.value
                }
            }
        }
    }

    companion object
}
