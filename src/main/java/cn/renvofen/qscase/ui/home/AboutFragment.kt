/*
 * Sets up the About screen: it fills in the version label, shows a success toast when the cache
 * entry is tapped, and opens the user agreement screen.
 */
package cn.renvofen.qscase.ui.home

import android.content.Intent
import android.widget.TextView
import cn.renvofen.caeuicore.toast
import cn.renvofen.qscase.R
import cn.renvofen.qscase.ui.BaseFragment

class AboutFragment : BaseFragment() {

    override fun layout(): Int {
        return R.layout.frg_about
    }

    /**
     * The base setup runs first, so the view exists before requireView() is used for the lookups
     * below.
     */
    override fun onViewInit() {
        super.onViewInit()
        requireView().findViewById<TextView>(R.id.viewVersion).run {
            // The version is a fixed string here and is not read from the installed package.
            text = "1.9.20220114"
        }
        requireView().findViewById<TextView>(R.id.viewActionClearCache).setOnClickListener {
            it.toast(R.string.success_clean_cache)
        }
        requireView().findViewById<TextView>(R.id.viewUserAgreement).
        setOnClickListener {

            // The agreement entry opens the screen with USER_AGREEMENT as its content type.
            val intent= Intent(requireContext(), AgreementPermissionActivity::class.java)
            intent.putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY,AgreementPermissionActivity.USER_AGREEMENT)
            startActivity(intent)
        }
    }
}
