/*
 * Shows PrivonorBottomSheet on a Robolectric activity and checks how the builder's parameters map
 * onto the dialog. This covers the header image, title, description styling, the primary colour
 * and action, cancelability, and the orientation lock held while the sheet is up.
 */
package io.privonor.utils.widget.bottomsheet

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.privonor.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PrivonorBottomSheetTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric decodes a file URI's image only with native graphics
    fun sheetShowsSpannedDescriptionAndPrimaryClickRunsActionThenDismisses() {
        val calls = mutableListOf<String>()
        // The path is relative to the working directory, so the test must run from the module
        // directory where src/main/res exists.
        val header = File("src/main/res/drawable/notification_coin_icon.png").copyTo(File(activity.cacheDir, "header.png"), true)
        val dialog = PrivonorBottomSheet.show(activity, PrivonorBottomSheetParam.Builder().setImageUri(Uri.fromFile(header))
            .setTitle("Sign in").setDescription("Use Rewards Connect now").setPrimaryColor(Color.RED)
            .setPrimaryAction("Go") { calls += "primary" }.setOnDismiss { calls += "dismiss" }.build())
        // The activity's orientation is locked while the sheet shows and goes back to SENSOR once
        // it is dismissed.
        assertEquals(SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)
        val text = dialog.findViewById<TextView>(R.id.description_textview).text as Spanned
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        // One bold span covers offsets 4 to 19 of "Use Rewards Connect now", which is "Rewards
        // Connect".
        assertEquals(listOf(4, 19), listOf(text.getSpanStart(bold), text.getSpanEnd(bold)))
        val primary = dialog.findViewById<TextView>(R.id.primary_action)
        assertEquals(Color.RED, primary.backgroundTintList!!.defaultColor)
        assertNotNull(dialog.findViewById<ImageView>(R.id.header_image).drawable)

        primary.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The primary action runs first, then the dismiss callback, and the dialog closes.
        assertEquals(listOf("primary", "dismiss"), calls)
        assertFalse(dialog.isShowing)
        assertEquals(SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
    }

    @Test
    fun notCancelableSheetCannotBeDraggedOrHiddenAndBlankPartsHide() {
        val dialog = PrivonorBottomSheet.show(activity, PrivonorBottomSheetParam.Builder()
            .setTitle(" ").setDescription("").setCancelable(false).build())
        // A sheet that cannot be cancelled can be neither dragged nor hidden.
        assertFalse(dialog.behavior.isDraggable || dialog.behavior.isHideable)
        // The blank title, the empty description, the missing image and the missing primary action
        // each hide their view.
        for (id in listOf(R.id.header_image, R.id.title_textview, R.id.description_textview, R.id.primary_action)) {
            assertEquals(View.GONE, dialog.findViewById<View>(id).visibility)
        }
    }
}
