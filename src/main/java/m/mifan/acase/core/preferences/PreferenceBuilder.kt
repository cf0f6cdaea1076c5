/*
 * Builds Preference objects from a raw JSON resource whose "preferences" array describes one
 * setting per entry. loadForRaw reads and parses that resource and skips disabled entries. For
 * each remaining entry it resolves the title from the "strRes" string resource and looks up the
 * current value in mapValues by "cmd". It then hands everything to the subclass's toPreferences
 * and fills a missing key or title through baseSet. The other helpers read the switch on/off
 * values, list items and input limits from the same JSON item, for use while a subclass builds
 * each preference.
 */
package m.mifan.acase.core.preferences

import android.content.Context
import org.json.JSONObject

const val UIText = "UIText"
const val UISwitch = "UISwitch"
const val UIAction = "UIAction"
const val UIInput = "UIInput"
const val UIList = "UIList"
const val UIHeader = "UIHeader"
const val UIReset = "UIReset"
const val UISDFormat = "UISDFormat"

abstract class PreferenceBuilder(
    protected val context: Context,
    protected val mapValues: Map<String,String>  // cmd -> value
) {

    abstract fun toPreferences(ui: String, cmd: String, title: String, value: String,
                               jsonItem: JSONObject): Preference

    /**
     * Resolves key as a string resource name in the app package; an empty key gives "", and any
     * failed lookup returns the key itself, so untranslated keys still show as text.
     */
    protected fun getTran(key: String): String {
        if (key.isEmpty()) {
            return ""
        }
        val resId = context.resources.getIdentifier(
            key,
            "string",
            context.applicationContext.packageName
        )
        return if (resId == -1) {
            key
        } else {
            try {
                context.resources.getString(resId)
            } catch (e: Exception) {
                key
            }
        }
    }

    /**
     * Same lookup, but a failure returns defaultValue; a null or empty key returns "" rather than
     * defaultValue.
     */
    protected fun getTran(key: String?, defaultValue: String): String {
        if (key.isNullOrEmpty()) {
            return ""
        }
        val resId = context.resources.getIdentifier(
            key,
            "string",
            context.applicationContext.packageName
        )
        return if (resId == -1) {
            defaultValue
        } else {
            try {
                context.resources.getString(resId)
            } catch (e: Exception) {
                defaultValue
            }
        }
    }

    protected fun getText(value: String): String {
        return Translate.getText(context, value)
    }

    /**
     * An unreadable resource, invalid JSON or a missing "preferences" array each yield an empty
     * list instead of throwing; array slots that are not objects are skipped.
     */
    fun loadForRaw(id: Int): List<Preference> {
        val jsonString = try {
            val inputStream = context.resources.openRawResource(id)
            inputStream.reader().use { it.readText() }
        } catch (e: Exception) {
            return emptyList()
        }
        val json = try {
            JSONObject(jsonString)
        } catch (e: Exception) {
            return emptyList()
        }
        val jsonList = json.optJSONArray("preferences") ?: return emptyList()
        val list = arrayListOf<Preference>()
        for (i in 0 until jsonList.length()) {
            val jsonItem = jsonList.optJSONObject(i) ?: continue
            val isDisable = jsonItem.optBoolean("disable")
            if (isDisable) continue  // 禁用的跳过
            val ui = jsonItem.optString("ui") ?: ""
            val cmd = jsonItem.optString("cmd") ?: ""
            val strRes = jsonItem.optString("strRes") ?: ""
            val title = getTran(strRes)
            val value = mapValues[cmd] ?: ""
            // baseSet runs after toPreferences, so a key or title the subclass already set is
            // kept; results that are EmptyPreference are dropped from the list.
            val result = toPreferences(ui, cmd, title, value, jsonItem).baseSet(cmd, title)
            if (result is EmptyPreference) {
                continue
            }
            list.add(result)
        }
        return list
    }

    protected open fun Preference.baseSet(cmd: String, title: String): Preference {
        if (key.isEmpty()) {
            key = cmd
        }
        if (this.title.isEmpty()) {
            this.title = title
        }
        return this
    }

    /**
     * Unlike baseSet, this overwrites key and title even when they are already set.
     */
    protected open fun Preference.baseAllSet(cmd: String, title: String): Preference {
        key = cmd
        this.title = title
        return this
    }

    /**
     * Defaults to "1" for on and "0" for off when the item lacks that field.
     */
    protected fun parseSwitch(jsonItem: JSONObject): Pair<String, String> {
        val on = if (jsonItem.has("on")) {
            jsonItem.optString("on")
        } else "1"
        val off = if (jsonItem.has("off")) {
            jsonItem.optString("off")
        } else "0"
        return Pair(on, off)
    }

    protected fun parseItems(jsonItem: JSONObject): Array<Entry> {
        if (!jsonItem.has("items")) {
            return arrayOf()
        }
        val itemsJson = jsonItem.optJSONArray("items")
        // Each item's key falls back to its index when absent or empty, so a third item without a
        // key gets "2"; with "strRes" the translated text replaces value, and value is kept if
        // translation fails.
        return Array<Entry>(itemsJson.length()) { idx ->
            val itemJson = itemsJson.optJSONObject(idx)
            val key = if (itemJson.has("key")) itemJson.optString("key")
                ?: "" else idx.toString()
            val key1 = key.ifEmpty { idx.toString() }
            var value = itemJson.optString("value") ?: ""
            if (itemJson.has("strRes")) {
                value = getTran(itemJson.optString("strRes"), value)
            }
            Entry(value, key1)
        }
    }

    /**
     * An empty "digits" string or a "maxLength" of 0 leaves the existing setting untouched.
     */
    fun InputPreferences.config(jsonItem: JSONObject) {
        if (jsonItem.has("digits")) {
            val digits = jsonItem.optString("digits") ?: return
            if (digits.isNotEmpty()) {
                this.digits = digits
            }
        }
        if (jsonItem.has("maxLength")) {
            val maxLength = jsonItem.optInt("maxLength", 0)
            if (maxLength != 0) {
                this.maxLength = maxLength
            }
        }
    }
}
