package io.privonor.utils.widget.notification.htmlparser.sequencemapper

import android.app.Activity
import io.privonor.utils.widget.notification.htmlparser.PrivonorHtmlParserParams
import io.privonor.utils.widget.notification.htmlparser.Sequence

internal sealed class SequenceMapper {

    /**
     * this should return the tag that refers to the sequence to map
     * e.g. "<b" for the BoldSequenceMapper, "<img" for the ImageSequenceMapper...
     * */
    abstract fun getStartTag(): String

    /**
     * this should return the tag that refers to the end of the sequence to map
     * e.g. "</b>", "/>"...
     * */
    abstract fun getEndTag(): String

    /**
     * maps the sequence to the corresponding `Sequence`
     * params: activity: Activity,
     * params: PrivonorHtmlParserParams, an PrivonorHtmlParserParams with all the parameters to pass along
     * params: startIndex: Int, the index where this sequence starts in the html
     * */
    abstract fun mapSequence(
        activity: Activity,
        params: PrivonorHtmlParserParams,
        startIndex: Int,
    ): Sequence

    /**
     * Returns the index just past the end tag, or -1 if none follows currIndex. Example: for
     * "<b>x</b>" from 0, "</b>" is at 4, so 8 is returned.
     */
    fun checkEndIndex(currIndex: Int, html: String): Int {
        val endIndex = html.indexOf(getEndTag(), currIndex)
        return if (endIndex == -1) endIndex else (endIndex + getEndTag().length)
    }

    /**
     * Returns the index of the start tag at or after currIndex, or -1.
     */
    fun checkStartIndex(currIndex: Int, html: String): Int {
        return html.indexOf(getStartTag(), currIndex)
    }

    internal companion object {
        /**
         * Returns the text between the first two double quotes after the first match of valueKey,
         * provided an '=' comes before the opening quote. Example: "hex" in <color hex="#FF0000">
         * gives #FF0000. Null if the key, '=' or either quote is missing.
         */
        internal fun extractAttribute(valueKey: String, html: String): String? {
            val attrKeyIndex = html.indexOf(valueKey)
            val attrKeyEndIndex = html.indexOf("=", attrKeyIndex)
            val attrOpenPunctuationIndex = html.indexOf("\"", attrKeyIndex)
            if (attrKeyIndex == -1 || attrKeyEndIndex == -1 || attrOpenPunctuationIndex == -1 || attrKeyEndIndex > attrOpenPunctuationIndex) return null
            val attrValueStartIndex = attrOpenPunctuationIndex + 1
            val attrValueEndIndex = html.indexOf("\"", attrValueStartIndex)
            if (attrValueEndIndex == -1) return null
            return html.substring(attrValueStartIndex, attrValueEndIndex)
        }
    }
}
