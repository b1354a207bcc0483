package unnamed

import android.content.Context
import android.content.res.Configuration

/** The UI theme in use: "dark" or "light". */
object ThemeResolver {
    fun getTheme(context: Context?): String? {
        val uiMode = context?.resources?.configuration?.uiMode ?: return null
        return if (uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
    }
}
