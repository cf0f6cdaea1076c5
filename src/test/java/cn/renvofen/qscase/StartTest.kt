/*
 * Robolectric tests of start-up paths: the launcher hand-off to MainActivity and its tabs, the
 * About tab's cache and agreement actions, the agreement page's asset, process binding when a
 * Wi-Fi network appears, and the chaining of the crash handler. The main looper runs only at the
 * idle and idleFor calls, so delayed and posted work happens there, and nextStartedActivity
 * consumes each started intent in turn.
 */
package cn.renvofen.qscase

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import cn.renvofen.qscase.ui.LauncherActivity
import cn.renvofen.qscase.ui.home.AgreementPermissionActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import m.mifan.acase.core.CachException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun launcherOpensMainActivityWithItsTabsAfterTheDelay() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Setup starts nothing, so the hand-off waits on delayed main-looper work that the 500 ms
        // idle releases.
        assertEquals(null, shadowOf(launcher).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(launcher.isFinishing)

        // Built from the launcher's own intent, so MainActivity gets the same extras it would on a
        // device.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.viewNavigation)
        assertEquals(listOf("Connection", "Album", "About"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        assertEquals(R.id.navigation_connection, nav.selectedItemId)
        nav.selectedItemId = R.id.navigation_about
        // Lets the tab change run before the About tab's version text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1.9.20220114", main.findViewById<TextView>(R.id.viewVersion).text)
    }

    @Test
    fun aboutShowsCleanCacheMessageAndOpensTheUserAgreement() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.viewNavigation).selectedItemId = R.id.navigation_about
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<TextView>(R.id.viewActionClearCache).performClick()
        assertEquals("Cache cleaned", ShadowToast.getTextOfLatestToast())

        main.findViewById<TextView>(R.id.viewUserAgreement).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AgreementPermissionActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(AgreementPermissionActivity::class.java, intent).setup().get()
        assertEquals("User agreement", page.findViewById<TextView>(R.id.titleView).text)
    }

    @Test
    fun agreementPageTitlesByContentTypeAndLoadsTheAssetPage() {
        // The intent has no content-type extra, yet the title is the user agreement's, so that is
        // the page's choice when the extra is missing.
        val intent = Intent(app, AgreementPermissionActivity::class.java)
        val page = Robolectric.buildActivity(AgreementPermissionActivity::class.java, intent).setup().get()
        assertEquals("User agreement", page.findViewById<TextView>(R.id.titleView).text)
        val webView = page.findViewById<WebView>(R.id.webView)
        // The page loads the bundled asset through WebView's asset URL scheme, and that asset must
        // contain the phrase.
        assertEquals("file:///android_asset/agreement.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(app.assets.open("agreement.html").reader().readText().contains("privacy policy"))
    }

    @Test
    fun aWifiNetworkBecomingAvailableBindsTheProcessToIt() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(7)
        // Calls every registered network callback, so whichever one the app registered at start-up
        // reacts; the shadow then reports the network the process is bound to.
        for (callback in shadowOf(connectivity).networkCallbacks) callback.onAvailable(network)
        assertEquals(network, connectivity.boundNetworkForProcess)
    }

    @Test
    fun crashHandlerHandsTheExceptionOnToThePreviousHandler() {
        // The cast holds only if the app installed a CachException as the default handler while
        // starting.
        val handler = Thread.getDefaultUncaughtExceptionHandler() as CachException
        var seen: Throwable? = null
        // Swaps the handler chained behind it for one that records what it receives.
        handler.exceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen = e }
        val error = IllegalStateException("boom")
        handler.uncaughtException(Thread.currentThread(), error)
        // assertSame, so the very exception object must be passed on, not a wrapped one.
        assertSame(error, seen)
    }
}
