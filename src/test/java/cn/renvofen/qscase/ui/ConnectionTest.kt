/*
 * Tests the Connection tab's connect button against Wi-Fi state set up through Robolectric
 * shadows. Until the agreement is accepted a tap only shows the agreement dialog; after that, a
 * tap on the camera's network connects a case, writes today's date to the camera and opens
 * ControlActivity, while on another subnet the dialog offers the Wi-Fi settings. Each test starts
 * from a reset camera and Chip.None, and runs the main looper after each click so the work the
 * click posted is done before checks.
 */
package cn.renvofen.qscase.ui

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.renvofen.qscase.App
import cn.renvofen.qscase.MainActivity
import cn.renvofen.qscase.R
import cn.renvofen.qscase.waitUntil
import cn.renvofen.qscase.ui.camera.ControlActivity
import cn.renvofen.qscase.ui.home.AgreementPermissionActivity
import com.icatchtek.reliant.customer.StandInCamera
import m.mifan.acase.core.CaseManager
import m.mifan.acase.core.Chip
import m.mifan.acase.icatch.CAMERA_DATE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun resetCamera() {
        StandInCamera.reset()
        // Chip.None drops any case left by an earlier test, so activeCase.chip reads None until a
        // connect succeeds.
        CaseManager.setCaseInstance(Chip.None)
    }

    /** Puts the phone on a Wi-Fi network whose gateway is a.b.c.d. */
    private fun joinWifi(a: Int, b: Int, c: Int, d: Int) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Marks the currently active network as Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // DhcpInfo keeps the gateway as one int with the first octet in the lowest byte, so
        // joinWifi(1, 2, 3, 4) packs to 0x04030201.
        val dhcp = DhcpInfo().apply { gateway = a or (b shl 8) or (c shl 16) or (d shl 24) }
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(dhcp)
    }

    private fun tapConnect(main: MainActivity) {
        main.findViewById<TextView>(R.id.viewButtonConnection).performClick()
        // Runs what the click posted, such as showing a dialog, before the test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        latestDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun afterAgreeingTheNextTapConnectsSyncsTheTimeAndOpensTheControlScreen() {
        joinWifi(192, 168, 1, 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapConnect(main)
        // The positive button accepts the agreement, which App then reports as agreed.
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(app.hasAgreePrivacyPolicy())

        tapConnect(main)
        // Connecting works off the main thread, so waitUntil pumps the looper; peek leaves the
        // intent in place for the next line to take.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ControlActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(Chip.Icatch, CaseManager.activeCase.chip)
        assertEquals("192.168.1.1", StandInCamera.get().ip())
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // Only the date prefix is compared, so whatever time part follows does not matter.
        assertTrue(StandInCamera.get().stringValue(CAMERA_DATE).startsWith(today))
    }

    @Test
    fun untilAgreedATapOnlyShowsTheAgreementWhoseLinksOpenItsPages() {
        joinWifi(192, 168, 1, 1)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapConnect(main)
        val message = latestDialog().findViewById<TextView>(R.id.tvMessage)!!
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val pages = links.map {
            it.onClick(message)
            // nextStartedActivity consumes each intent, so each step reads only the page its own
            // span opened; 0 comes back if the extra is missing.
            shadowOf(main).nextStartedActivity.getIntExtra(AgreementPermissionActivity.CONTENT_TYPE_KEY, 0)
        }
        assertEquals(listOf(AgreementPermissionActivity.USER_AGREEMENT, AgreementPermissionActivity.PRIVACY_POLICY), pages)

        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(app.hasAgreePrivacyPolicy())
        tapConnect(main)
        // Declining blocks connecting: another tap shows the dialog again and starts nothing.
        assertTrue(latestDialog().isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(Chip.None, CaseManager.activeCase.chip)
    }

    @Test
    fun offTheCamerasWifiTheDialogOffersTheWifiSettings() {
        joinWifi(192, 168, 0, 1)
        // Agreed in advance, so the tap goes straight to the network check and the dialog shown is
        // the Wi-Fi one.
        app.setAgreePrivacyPolicy(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapConnect(main)
        assertEquals(Chip.None, CaseManager.activeCase.chip)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }
}
