/*
 * A RecyclerView adapter that shows a list of preferences. submitList replaces the list and sets
 * its own changeEvent on every item. That listener redraws all rows when a change is a restore and
 * forwards every other change to the event passed to the constructor. Rows are PreferenceViews
 * from viewBuilder, headers or items by view type.
 */
package m.mifan.acase.core.preferences

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PreferenceAdapter(private val viewBuilder: PreferenceViewBuilder,private val event: Preference.PreferenceChangeEvent?=null):RecyclerView.Adapter<PreferenceAdapter.ViewHolder>(){
    /**
     * Changed only through submitList, so every item carries changeEvent.
     */
    var data: List<Preference> = emptyList()
        private set
    private val changeEvent=object :Preference.PreferenceChangeEvent{
        override fun onPreferenceChange(preference: Preference,restore:Boolean,resultFeedback:ResultFeedback?) {
            println("====onPreferenceChange:restore=$restore")
            if (restore){
                notifyDataSetChanged()
            }else event?.onPreferenceChange(preference,restore,resultFeedback)
        }

    }

    /**
     * A linear search that returns the first match. Many preferences have an empty key, so
     * findPreference("") returns the first of them.
     */
    fun findPreference(key:String):Preference?{
        for(item in data){
            if (item.key==key) return item
        }
        return null
    }

    fun submitList(list: List<Preference>){
        data=list
        for(item in data){
            // This replaces any listener the item already had.
            item.setChangeEvent(changeEvent)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup,  viewType: Int): ViewHolder {
        return ViewHolder(
            if (viewType==1) viewBuilder.getHeaderView(parent.context)
            else viewBuilder.getItemView(parent.context))
    }

    override fun getItemViewType(position: Int): Int {
        // HeaderPreference gets 1; all others get the base type, which RecyclerView.Adapter
        // reports as 0.
        return if (data[position] is HeaderPreference) 1 else super.getItemViewType(position)
    }

    override fun getItemCount(): Int=data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindPreference(data[position])
    }


    /**
     * The builder's PreferenceView must also be a View, or this cast throws.
     */
    class ViewHolder(private val view:PreferenceView): RecyclerView.ViewHolder(view as View) {
        fun bindPreference(preference: Preference){
            view.updatePreference(preference)
        }
    }
}
