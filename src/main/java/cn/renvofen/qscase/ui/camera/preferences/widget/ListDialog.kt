/*
 * Shows the entries of a ListPreference as a single-choice list in a styled dialog and writes the
 * tapped entry back. The secondary constructor fills the two fields. onCreateDialog and
 * onCreateView supply the window style and layout. onViewCreated then builds the list from the
 * entry names, checks the current value and handles the tap. A tap sets the new value, refreshes
 * the preference view, notifies listeners and closes the dialog.
 */
package cn.renvofen.qscase.ui.camera.preferences.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.fragment.app.DialogFragment

import cn.renvofen.qscase.R

import kotlinx.android.synthetic.main.dialog_pref_list.*

import m.mifan.acase.core.preferences.ListPreference
import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.core.preferences.PreferenceView
import m.mifan.ui.widget.SimpleToolbar

/**
 * Holds the preference and its view as constructor arguments, so they are not kept in saved state
 * and are not there if the framework recreates the fragment on its own; such a dialog closes.
 */
class ListDialog() : DialogFragment() {
    private lateinit var listPreference: ListPreference
    private lateinit var preferenceView: PreferenceView

    constructor(listPreference: ListPreference, preferenceView: PreferenceView) : this() {
        this.listPreference = listPreference
        this.preferenceView = preferenceView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.PrefListDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pref_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this early return, reading either lateinit field below would throw
        // UninitializedPropertyAccessException.
        if (!::listPreference.isInitialized) return dismiss()
        // Names are copied in entry order, so list position i maps back to entries[i] in the click
        // handler.
        val values = arrayOfNulls<String>(listPreference.entries.size)
        for (i in values.indices) {
            values[i] = listPreference.entries[i].name
        }
        val adapter = ArrayAdapter(requireContext(), R.layout.item_preference_list_item, m.mifan.acase.R.id.viewTextTitle, values)
        viewToolbar.setNavigationOnClickListener { dismiss() }
        viewToolbar.title = listPreference.title
        // A negative index means the current value matches no entry, so the guard below leaves
        // every row unchecked.
        val selectedIndex: Int = listPreference.findIndexOfValue(listPreference.entryValue)

        viewListView.divider = null
        viewListView.adapter = adapter
        // Single choice mode keeps at most one row checked at a time.
        viewListView.choiceMode = ListView.CHOICE_MODE_SINGLE
        if (selectedIndex >= 0) {
            viewListView.setItemChecked(selectedIndex, true)
        }
        viewListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The value is set first so that updatePreference and the change listeners both
                // read the new value; dismissing comes last.
                listPreference.entryValue = listPreference.entries[position].value
                preferenceView.updatePreference(listPreference)
                listPreference.notifyChange()
                dismiss()
            }
        }
    }
}
