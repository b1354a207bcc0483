/*
 * Turns a notification's html into an ordered list of text and tag pieces. It asks every mapper
 * where its next tag starts, takes the earliest, and resumes after that tag's end.
 */
package io.privonor.utils.widget.notification.htmlparser

import android.app.Activity
import io.privonor.utils.widget.notification.htmlparser.sequencemapper.BoldSequenceMapper
import io.privonor.utils.widget.notification.htmlparser.sequencemapper.ColorSequenceMapper
import io.privonor.utils.widget.notification.htmlparser.sequencemapper.ImageSequenceMapper

internal object SequenceParser {
    /**
     * Order matters: when two mappers report the same start, minByOrNull keeps the first, so Bold
     * wins over Color and Color over Image.
     */
    private val mappers = listOf(BoldSequenceMapper, ColorSequenceMapper, ImageSequenceMapper)

    /** Splits [params]' html into text and the tags the mappers know, in order of appearance. */
    fun parseSequence(activity: Activity, params: PrivonorHtmlParserParams): List<Sequence> {
        val html = params.html
        val sequences = ArrayList<Sequence>()
        var idx = 0
        while (idx < html.length) {
            val next = mappers.map { it to it.checkStartIndex(idx, html) }
                .filter { it.second != -1 }
                .minByOrNull { it.second }
            if (next == null) {
                sequences.add(Sequence.Text(html.substring(idx)))
                break
            }
            val (mapper, start) = next
            // Example: at idx 0 with the earliest tag at 4, characters 0 to 3 become a Text piece
            // ahead of the tag's piece.
            if (start > idx) sequences.add(Sequence.Text(html.substring(idx, start)))
            sequences.add(mapper.mapSequence(activity, params, start))
            // An end of -1 means the tag runs to the end of the html, which ends the loop.
            idx = mapper.checkEndIndex(start, html).let { if (it == -1) html.length else it }
        }
        return sequences
    }
}
