/*
 * Turns a bold tag in the notification markup into a Sequence.Bold: the text between the opening
 * tag's '>' and the next "</b>" is parsed again by SequenceParser with cloned params, so any tags
 * inside become the bold sequence's children.
 */
package io.privonor.utils.widget.notification.htmlparser.sequencemapper

import android.app.Activity
import io.privonor.utils.widget.notification.htmlparser.PrivonorHtmlParserParams
import io.privonor.utils.widget.notification.htmlparser.Sequence
import io.privonor.utils.widget.notification.htmlparser.SequenceParser

internal object BoldSequenceMapper : SequenceMapper() {

    override fun getStartTag(): String = "<b"

    override fun getEndTag(): String = "</b>"

    override fun mapSequence(activity: Activity, params: PrivonorHtmlParserParams, startIndex: Int): Sequence {
        val html = params.html
        val contentStartIndex = html.indexOf(">", startIndex) + 1
        var contentEndIndex = html.indexOf(getEndTag(), startIndex)
        // Without an end tag the content runs to the end of the string.
        if (contentEndIndex == -1) contentEndIndex = html.length
        val content = html.substring(contentStartIndex, contentEndIndex)
        return MapperSequence(
            SequenceParser.parseSequence(activity, params.clone(html = content))
        ).let(Sequence::Bold)
    }

    data class MapperSequence(
        val sequenceList: List<Sequence>
    )

}
