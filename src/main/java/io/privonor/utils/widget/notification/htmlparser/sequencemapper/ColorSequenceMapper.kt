/*
 * Turns a color tag into a Sequence.Color: the opening tag's attributes pick a color, and the
 * enclosed text is parsed recursively into child sequences. The color comes from the "token"
 * attribute when present, otherwise from "hex".
 */
package io.privonor.utils.widget.notification.htmlparser.sequencemapper

import android.app.Activity
import android.graphics.Color
import io.privonor.utils.widget.notification.htmlparser.PrivonorHtmlParserParams
import io.privonor.utils.widget.notification.htmlparser.Sequence
import io.privonor.utils.widget.notification.htmlparser.SequenceParser

internal object ColorSequenceMapper : SequenceMapper() {

    override fun getStartTag(): String = "<color"

    override fun getEndTag(): String = "</color>"

    override fun mapSequence(activity: Activity, params: PrivonorHtmlParserParams, startIndex: Int): Sequence {
        val html = params.html
        val contentStartIndex = html.indexOf(">", startIndex) + 1
        var contentEndIndex = html.indexOf(getEndTag(), startIndex)
        if (contentEndIndex == -1) contentEndIndex = html.length
        // attr spans from '<color' through the first '>', so extractAttribute only sees this tag's
        // attributes and never matches text in the content.
        val attr = html.substring(startIndex, contentStartIndex)
        val content = html.substring(contentStartIndex, contentEndIndex)
        val sequence = SequenceParser.parseSequence(activity, params.clone(html = content))
        val hex = extractAttribute("hex", attr)
        val token = extractAttribute("token", attr)
        // Color.parseColor throws on text it cannot read, e.g. "#12"; such a hex becomes a null
        // color instead of failing the whole parse.
        val hexColor = hex?.let {
            try {
                Color.parseColor(it)
            } catch (e: Exception) {
                null
            }
        }
        return MapperSequence(
            // a token takes precedence over the hex value; unknown tokens yield no color
            color = when (token) {
                // A token beats even a valid hex, e.g. token="x" with hex="#FF0000" gives a null
                // color, while token="primary_color" uses params.primaryColor.
                null -> hexColor
                "primary_color" -> params.primaryColor
                else -> null
            },
            sequenceList = sequence
        ).let(Sequence::Color)
    }

    data class MapperSequence(
        val color: Int?,
        val sequenceList: List<Sequence>,
    )

}
