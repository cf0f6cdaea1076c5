/*
 * Home screen that starts a device connection once the user has agreed to the privacy policy.
 * onViewInit builds ConnectionViewModel reflectively and hands it this fragment, which implements
 * its Event callbacks. The connect button either shows a consent dialog or calls
 * viewModel.connection(). The consent dialog's two linked phrases open
 * AgreementPermissionActivity. The view model's callbacks then toggle the loading dialog, report
 * Wi-Fi or connection failures, or open ControlActivity on success.
 */
package cn.renvofen.qscase.ui.home

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

import cn.renvofen.caeuicore.showNotConnectedTargetWifiDialog
import cn.renvofen.caeuicore.widget.LoadingDialog
import cn.renvofen.qscase.App
import cn.renvofen.qscase.R
import cn.renvofen.qscase.getTextHighLightWithClick
import cn.renvofen.qscase.ui.BaseFragment
import cn.renvofen.qscase.ui.camera.ControlActivity
import cn.renvofen.qscase.ui.home.viewmodel.ConnectionViewModel

import kotlinx.android.synthetic.main.frg_connection.*

import m.mifan.acase.core.DeviceInfo

class ConnectionFragment : BaseFragment(), ConnectionViewModel.Event {
    /**
     * The dialog is created on first use rather than at construction, when requireContext would
     * still throw. NONE skips lazy's locking.
     */
    private val loadingDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(requireContext())
    }

    private lateinit var viewModel: ConnectionViewModel

    override fun onViewInit() {
        super.onViewInit()
        // Uses the (LifecycleOwner, Context) constructor. If the class has no public constructor
        // of that shape, getConstructor throws NoSuchMethodException.
        viewModel = ConnectionViewModel::class.java.getConstructor(LifecycleOwner::class.java, Context::class.java)
            .newInstance(this, requireContext())

        // Must follow the assignment above, since viewModel is lateinit and this fragment is the
        // Event receiver passed in.
        viewModel.init(this)

        viewButtonConnection.setOnClickListener {
            // Consent is checked on every tap. Agreeing only stores the choice and does not
            // connect, so a second tap is needed to call connection().
            val hasAgreePrivacyPolicy = App.instance.hasAgreePrivacyPolicy()
            if (!hasAgreePrivacyPolicy) {
                val privacyPolicyText = getString(R.string.text_message_user_privacy_policy)
                val toolUserAgreements = getString(R.string.text_user_agreements);
                val userPermissions = getString(R.string.text_user_permission);
                // Each highlighted phrase gets its own listener. Both open the same activity with
                // a different content type.
                val text = getTextHighLightWithClick(privacyPolicyText, toolUserAgreements, object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        Intent(requireContext(), AgreementPermissionActivity::class.java).apply {
                            // The content type picks the page AgreementPermissionActivity shows.
                            putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, AgreementPermissionActivity.USER_AGREEMENT)
                            startActivity(this)
                        }
                    }
                },userPermissions,object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        Intent(requireContext(), AgreementPermissionActivity::class.java).apply {
                            putExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, AgreementPermissionActivity.PRIVACY_POLICY)
                            startActivity(this)
                        }
                    }
                })

                val view = layoutInflater.inflate(R.layout.frg_dialog_agreemwnta_permission, null, false)
                val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
                // A transparent highlight hides the tap flash on the link spans.
                // LinkMovementMethod is what makes those clickable spans receive taps.
                tvMessage.highlightColor = resources.getColor(android.R.color.transparent)
                tvMessage.movementMethod = LinkMovementMethod.getInstance()
                tvMessage.text = text
                AlertDialog.Builder(requireContext())
                    .setView(view)
                    .setPositiveButton(
                        R.string.text_agree_continue
                    ) { dialog, which -> App.instance.setAgreePrivacyPolicy(true) }
                    .setNegativeButton(
                        android.R.string.cancel
                    ) { dialog, which -> App.instance.setAgreePrivacyPolicy(false) }
                    .show()
            } else {
                viewModel.connection()
            }
        }

    }

    override fun onNotConnectionTargetWifi() {
        showNotConnectedTargetWifiDialog(requireContext())
    }


    override fun onConnectionSuccess(info: DeviceInfo) {
        Intent(requireContext(), ControlActivity::class.java).apply {
            startActivity(this)
        }
    }

    override fun onConnectionFailed() {
        // Picks the message from the local Wi-Fi state. Wi-Fi off or not joined to a network gives
        // the Wi-Fi failure text. Otherwise the generic connection failure is shown.
        val wifiOn = checkWifiOnAndConnected()
        if (!wifiOn) {
            AlertDialog.Builder(requireContext()).setMessage(R.string.case_ui_core_wifi_connection_failed)
                .show()
        } else {
            AlertDialog.Builder(requireContext()).setMessage(R.string.case_ui_core_connection_failed).show()
        }
    }

    private fun checkWifiOnAndConnected(): Boolean {
        val wifiMgr = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return if (wifiMgr.isWifiEnabled) { //Wi-Fi已开启
            val wifiInfo = wifiMgr.connectionInfo
            // A networkId of -1 means the radio is on but not associated with any network, so this
            // returns false.
            wifiInfo.networkId != -1
        } else {
            false
        }
    }

    override fun onShowLoading(loading: Boolean) {
        // The first call with true creates the lazy dialog. Later calls reuse the same instance.
        if (loading) {
            loadingDialog.show()
        } else {
            // dismiss takes the window away; the lazy instance can still be shown again.
            loadingDialog.dismiss()
        }
    }

    override fun layout(): Int {
        return R.layout.frg_connection
    }
}
