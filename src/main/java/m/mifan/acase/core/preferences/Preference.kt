/*
 * The base model for one settings row. It holds title, summary and key, plus a single change
 * listener. notifyChange passes itself, a restore flag and optional feedback to that listener.
 * Subclasses override onClick, copy, restore and setValue.
 */
package m.mifan.acase.core.preferences

open class Preference {
    open var title: String=""
    open var summary: String=""
    open var isClickable=false
    /**
     * While true, subclasses that check it ignore clicks; beginSetting and completeSetting toggle
     * it.
     */
    var setting=false
    var key: String=""
    var enable:Boolean=true
    var tag: String=""
    /**
     * Holds only one listener; setChangeEvent replaces any earlier one.
     */
    private var changeEvent: PreferenceChangeEvent? = null
    constructor()
    constructor(title:String,key:String):this(){
        this.title=title
        this.key=key
    }
    fun beginSetting(){setting=true}
    fun completeSetting(){setting=false}
    open fun getChangeEvent(): PreferenceChangeEvent? {return changeEvent }
    open fun setChangeEvent(changeEvent: PreferenceChangeEvent?) {
        this.changeEvent = changeEvent
    }

    /**
     * By default a click only rebinds the view to this preference.
     */
    open fun onClick(viewDelegate: PreferenceView){viewDelegate.updatePreference(this)}
    open fun onClick(viewDelegate: PreferenceView,value:Int){viewDelegate.updatePreference(this)}
    open fun restore(){}
    open fun copy(){}
    open val setValue:String  get()="" //value applied for this preference; empty by default

    /**
     * If no listener is set, this does nothing.
     */
    open fun notifyChange(restore:Boolean=false,resultFeedback:ResultFeedback?=null) {getChangeEvent()?.onPreferenceChange(this,restore, resultFeedback) }
    interface PreferenceChangeEvent{
        fun onPreferenceChange(preference: Preference,restore:Boolean,resultFeedback:ResultFeedback?)
    }
}
