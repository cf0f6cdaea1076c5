/*
 * Shows one preference as a row with a title, a summary, a "more" icon and a switch icon, inflated
 * from a layout into this ConstraintLayout. updatePreference stores the preference and then
 * changeUI picks the visible icons and the summary by the preference's subtype. A click forwards
 * to preference.onClick. showDialog opens a ListDialog for list preferences. updatePreference must
 * run before any click or showDialog, because both read the lateinit field.
 */
package cn.renvofen.qscase.ui.camera.preferences.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import cn.renvofen.qscase.R

import m.mifan.acase.core.preferences.DialogPreference
import m.mifan.acase.core.preferences.ListPreference
import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.core.preferences.PreferenceView
import m.mifan.acase.core.preferences.ResetPreference
import m.mifan.acase.core.preferences.SDCardPreference
import m.mifan.acase.core.preferences.SwitchPreference
import m.mifan.ui.widget.SwitchImageView

class NormalPreferenceView(context: Context) : ConstraintLayout(context), PreferenceView {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_normal_preference_view, this, true)

        val palette = context.theme.obtainStyledAttributes(
            intArrayOf(
                R.attr.selectableItemBackground,
                R.attr.prefItemLRPadding,
                R.attr.prefItemTBPadding,
                R.attr.prefItemBackgroundColor,
            )
        )

        // LayerDrawable draws layers in array order, so the item background color from index 3 is
        // painted over the selectable-background drawable from index 0.
        val layers = arrayOfNulls<Drawable>(2)
        layers[0] = palette.getDrawable(0)
        layers[1] = palette.getDrawable(3)
        background = LayerDrawable(layers)

        val lrPadding = palette.getDimensionPixelSize(1, 0)
        val tbPadding = palette.getDimensionPixelSize(2, 0)
        palette.recycle()
        setPadding(lrPadding, tbPadding, lrPadding, tbPadding)


        // A click before updatePreference throws UninitializedPropertyAccessException, since the
        // field is still unset.
        setOnClickListener {
            preference.onClick(this@NormalPreferenceView)
        }
    }

    /**
     * Set only by updatePreference; every later read depends on that call.
     */
    private lateinit var preference: Preference

    override fun updatePreference(preference: Preference) {
        this.preference = preference
        changeUI()
    }

    override val view: View
        get() = this

    override fun showDialog() {
        // The list branch requires the view's context to be a FragmentActivity and uses the title
        // as the fragment tag. Other subtypes fall through and do nothing.
        when (val current = preference) {
            is ListPreference -> ListDialog(current, this).show((context as FragmentActivity).supportFragmentManager, current.title)
            is SDCardPreference -> {
                // SD card preferences open no dialog here
            }
        }
    }

    private fun changeUI() {
        findViewById<TextView>(R.id.viewTextTitle).text = preference.title

        // The "more" icon appears for list, SD card, reset and dialog preferences.
        val visibleMore = preference is ListPreference || preference is SDCardPreference || preference is ResetPreference || preference is DialogPreference

        findViewById<ImageView>(R.id.viewIconMore).visibility = if (visibleMore) View.VISIBLE else View.GONE

        val visibleSwitch = preference is SwitchPreference

        findViewById<SwitchImageView>(R.id.viewIconSwitch).visibility = if (visibleSwitch) View.VISIBLE else View.GONE

        // A switch row blanks its summary and mirrors the checked state. For example, a
        // SwitchPreference with isChecked true shows the switch icon checked and no summary text.
        if (visibleSwitch) {
            findViewById<TextView>(R.id.viewTextSummary).text = ""
            findViewById<SwitchImageView>(R.id.viewIconSwitch).isChecked = (preference as SwitchPreference).isChecked
        } else {
            findViewById<TextView>(R.id.viewTextSummary).text = preference.summary
        }
    }
}
