/*
 * A choice among entries, where entryValue holds the chosen entry's value. onClick snapshots
 * entryValue, and restore puts the snapshot back and sends notifyChange(true), which
 * PreferenceAdapter answers by refreshing every row instead of forwarding.
 */
package m.mifan.acase.core.preferences

class ListPreference(title:String, val entries:Array<Entry>,var entryValue:String):Preference(title,""){
    /**
     * Uses each string as a name and its index as the value. For example, ["Low","High"] gives
     * Entry("Low","0") and Entry("High","1"), so entryValue "1" shows "High".
     */
    constructor(title:String, entries:Array<String>,entryValue:String):this(title,Array(entries.size){
        i:Int->Entry(entries[i],i.toString())
    },entryValue)
    private var copyEntryValue=entryValue
    override var summary: String=""
        get() {
            val index=this.findIndexOfValue(entryValue)
            // An entryValue that matches no entry gives an empty summary.
            return if (index>=0) entries[index].name else ""
        }

    override fun restore() {
        super.restore()
        entryValue=copyEntryValue
        notifyChange(true)
    }
    override fun copy(){
        super.copy()
        copyEntryValue=entryValue
    }
    override val setValue: String  get()=entryValue
    /**
     * Returns the first entry whose value equals value, or -1 if none does.
     */
    fun findIndexOfValue(value: String): Int {
        val length = entries.size
        for (i in 0 until length) {
            if (entries[i].value==value) return i
        }
        return -1
    }

    override fun onClick(viewDelegate: PreferenceView){
        if (setting) return
        // Snapshot before the dialog changes entryValue, so restore() returns the value shown.
        copy()
        viewDelegate.showDialog()
    }
}
