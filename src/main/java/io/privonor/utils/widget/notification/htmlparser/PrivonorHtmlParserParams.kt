/*
 * Input for the notification html parser; clone returns a new instance with the html, the colour
 * or both replaced and the rest kept.
 */
package io.privonor.utils.widget.notification.htmlparser

/** The html to parse and the colour the `primary_color` token stands for. */
class PrivonorHtmlParserParams(val html: String, val primaryColor: Int) {
    fun clone(html: String = this.html, primaryColor: Int = this.primaryColor) =
        PrivonorHtmlParserParams(html, primaryColor)
}
