/*
 * Lists the camera's settings: a PreferenceViewModel loads them and reports back through the Event
 * callbacks below. Those callbacks are turned into a list update, a loading spinner, a toast or
 * closing the screen. The adapter gets views for headers and for rows from an inline builder, and
 * it also gets the view model. The view model's init is called last, after the list has its layout
 * manager and adapter.
 */
package cn.renvofen.qscase.ui.camera.preferences

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.renvofen.caeuicore.toast
import cn.renvofen.caeuicore.widget.LoadingDialog
import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.camera.preferences.widget.HeaderView
import cn.renvofen.qscase.ui.camera.preferences.widget.NormalPreferenceView
import kotlinx.android.synthetic.main.activity_preferences.*
import m.mifan.acase.core.preferences.Preference
import m.mifan.acase.core.preferences.PreferenceAdapter
import m.mifan.acase.core.preferences.PreferenceViewBuilder
import m.mifan.acase.core.viewmodel.getViewModel

/**
 * The camera's settings for the mode in the "currentMode" extra (3 photo, 42 video, 7 and 8
 * time-lapse photo and video).
 */
class PreferencesActivity : AppCompatActivity(), PreferenceViewModel.Event {

    private lateinit var viewModel: PreferenceViewModel
    private lateinit var adapter: PreferenceAdapter
    /**
     * NONE skips locking; the dialog is built on first use, and that same dialog serves every
     * later show and dismiss.
     */
    private val loadingDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        viewToolbar.setNavigationOnClickListener { finish() }
        viewModel = getViewModel()
        adapter = PreferenceAdapter(object : PreferenceViewBuilder {
            override fun getHeaderView(context: Context) = HeaderView(context).apply { fillWidth() }
            override fun getItemView(context: Context) = NormalPreferenceView(context).apply { fillWidth() }
        }, viewModel)
        viewRecyclerView.layoutManager = LinearLayoutManager(this)
        viewRecyclerView.adapter = adapter
        // The mode falls back to 42 when the extra is missing; init runs after the adapter is
        // attached, so the first loaded list has somewhere to go.
        viewModel.init(this, intent.getIntExtra("currentMode", 42))
    }

    /**
     * A RecyclerView child needs RecyclerView.LayoutParams; the width fills the list and the
     * height follows the content.
     */
    private fun View.fillWidth() {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Both branches return Unit, so the expression body fits the callback's signature.
     */
    override fun onLoading(work: Boolean) = if (work) loadingDialog.show() else loadingDialog.dismiss()

    override fun onShowMessage(msg: Int) = toast(msg)

    override fun onLoadPreferences(list: List<Preference>) = adapter.submitList(list)

    override fun onFinish() = finish()
}
