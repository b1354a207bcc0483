/*
 * The closed set of pieces that SequenceParser produces and the renderer consumes. Each tag kind
 * wraps its own mapper's sequence type, and Text holds literal text that lies outside tags.
 */
package io.privonor.utils.widget.notification.htmlparser

import io.privonor.utils.widget.notification.htmlparser.sequencemapper.BoldSequenceMapper
import io.privonor.utils.widget.notification.htmlparser.sequencemapper.ColorSequenceMapper
import io.privonor.utils.widget.notification.htmlparser.sequencemapper.ImageSequenceMapper

/** One parsed piece of a notification message: plain text or a tag with its content. */
internal sealed class Sequence {
    data class Bold(val value: BoldSequenceMapper.MapperSequence) : Sequence()
    data class Color(val value: ColorSequenceMapper.MapperSequence) : Sequence()
    data class Image(val value: ImageSequenceMapper.MapperSequence) : Sequence()
    /**
     * Raw html text found before, between or after tags.
     */
    data class Text(val value: String) : Sequence()
}
