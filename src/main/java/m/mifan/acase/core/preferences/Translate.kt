package m.mifan.acase.core.preferences

import android.content.Context

object Translate {
    /**
     * A camera value or key to its label: the string resource of that name, else the value itself
     * (also for a numeric value, which getIdentifier would take as an id).
     */
    fun getText(context: Context, value: String): String {
        return try {
            // getIdentifier gives 0 for an unknown name, and getString(0) throws, so value is
            // returned.
            context.getString(context.resources.getIdentifier(value, "string", context.packageName))
        } catch (e: Exception) {
            value
        }
    }
}
