/*
 * Builds the notification's view from a layout resource and offers setters that fill or hide each
 * part. The message is split by the html sequence parser, and a SequenceRenderer turns those
 * pieces into the text the message view shows. Panning and expired are flags held for whoever
 * drives the view; nothing in this class reads them.
 */
package io.privonor.utils.widget.notification

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import io.privonor.R
import io.privonor.executor.JoExecutorScope
import io.privonor.internal.imageloader.PrivonorImageLoader
import io.privonor.utils.widget.loadImageOrHide
import io.privonor.utils.widget.notification.htmlparser.PrivonorHtmlParserParams
import io.privonor.utils.widget.notification.htmlparser.SequenceParser
import io.privonor.utils.widget.notification.htmlparser.sequencerenderer.SequenceRenderer
import io.privonor.utils.widget.setTextOrHide
import java.util.concurrent.atomic.AtomicBoolean

/** One in-app notification: image, title, message, close control and a progress bar (0..100). */
class PrivonorNotificationView(context: Context) : FrameLayout(context) {
    private val imageView: ImageView
    private val titleView: TextView
    private val messageView: TextView
    private val closeView: View
    private val progressBar: ProgressBar
    /**
     * Atomic, and handed out whole by getIsPanning, so every holder reads and changes the same
     * flag.
     */
    private val panning = AtomicBoolean(false)
    private var expired = false

    init {
        // attachToRoot is true, so the layout is added to this FrameLayout and the findViewById
        // calls below can find its children.
        LayoutInflater.from(context).inflate(R.layout.foundation_privonor_notification_layout, this, true)
        imageView = findViewById(R.id.notification_image)
        titleView = findViewById(R.id.notification_title)
        messageView = findViewById(R.id.notification_message)
        closeView = findViewById(R.id.notification_close)
        progressBar = findViewById(R.id.notification_progress)
    }

    fun setTitle(title: String?) = titleView.setTextOrHide(title)

    fun setMessage(activity: Activity, description: String?, primaryColor: Int, imageLoader: PrivonorImageLoader, exec: JoExecutorScope) {
        // A null description is parsed as an empty string, which the parser turns into no
        // sequences.
        val sequences = SequenceParser.parseSequence(activity, PrivonorHtmlParserParams(description ?: "", primaryColor))
        // Whatever the renderer produces goes to setTextOrHide, so the message view shows or hides
        // according to the rendered text.
        SequenceRenderer(sequences, imageLoader, exec) { messageView.setTextOrHide(it) }.renderSequence(activity)
    }

    fun setImage(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
        imageView.visibility = View.VISIBLE
    }

    fun setImage(resId: Int?) = imageView.loadImageOrHide(null, resId)

    fun setIsPanning(panning: Boolean) = this.panning.set(panning)

    fun getIsPanning(): AtomicBoolean = panning

    fun getIsExpired(): Boolean = expired

    fun setIsExpired(expired: Boolean) {
        this.expired = expired
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setCloseOnClickListener(listener: OnClickListener) = closeView.setOnClickListener(listener)
}
