/*
 * Turns a self-closing image tag into a Sequence.Image that holds an optional bundled drawable, an
 * optional href and a whole-number width and height. Only the tag's own attributes are read, and
 * nothing after the tag is parsed.
 */
package io.privonor.utils.widget.notification.htmlparser.sequencemapper

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import io.privonor.R
import io.privonor.utils.widget.notification.htmlparser.PrivonorHtmlParserParams
import io.privonor.utils.widget.notification.htmlparser.Sequence

internal object ImageSequenceMapper : SequenceMapper() {

    override fun getStartTag(): String = "<img"

    override fun getEndTag(): String = "/>"

    override fun mapSequence(activity: Activity, params: PrivonorHtmlParserParams, startIndex: Int): Sequence {
        val html = params.html
        // The attribute range ends at the first '>', the end of "/>"; if there is none, the rest
        // of the string is used.
        var attrEndIndex = html.indexOf(">", startIndex)
        if (attrEndIndex == -1) attrEndIndex = html.length
        val attr = html.substring(startIndex, attrEndIndex)
        val imgUri = extractAttribute("href", attr)
        // The "coin" token loads the bundled coin drawable, and any other token or a missing one
        // leaves drawable null. The href value is passed on unchanged as url.
        return MapperSequence(
            drawable = when (extractAttribute("token", attr) ?: "") {
                "coin" -> ResourcesCompat.getDrawable(
                    activity.resources,
                    R.drawable.notification_coin_icon,
                    null
                )

                else -> null
            },
            url = imgUri,
            width = extractAttribute("width", attr)?.let {
                // A missing or non-numeric size, e.g. width="auto", becomes 0.
                try {
                    it.toInt()
                } catch (e: Exception) {
                    0
                }
            } ?: 0,
            height = extractAttribute("height", attr)?.let {
                try {
                    it.toInt()
                } catch (e: Exception) {
                    0
                }
            } ?: 0
        ).let(Sequence::Image)
    }

    data class MapperSequence(
        val drawable: Drawable?,
        val url: String?,
        val width: Int,
        val height: Int,
    )

}
