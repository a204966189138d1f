package com.galvimex.dakar

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.SplashActivity
import com.galvimex.dakar.ui.cgu.OnBoardingActivity
import com.galvimex.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The start: DakarApplication, then the manifest's launcher SplashActivity, which takes the config
 * (from the config service, else the assets' init_config.json) and opens the next screen, or the
 * update dialog when the config asks for one.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app get() = RuntimeEnvironment.getApplication() as DakarApplication
    private val started get() = shadowOf(app)

    /** mobile_game_video tells the configs apart: the served one has x7stub1, the assets' x0000001. */
    private val configSource get() = app.initConfig?.mobileGameVideo

    @Test
    fun splashTakesTheServedConfigAndOpensOnboardingOnAFirstRun() {
        App.server()
        val splash = App.open(App.launcherIntent())

        assertTrue(splash is SplashActivity)
        assertTrue(App.next() is OnBoardingActivity)
        assertEquals("x7stub1", configSource)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withTheServerDownTheSplashGoesOnWithTheAssetsConfigOrTheStoredOne() {
        try {
            App.stopServer()
            App.open(App.launcherIntent())
            assertTrue(App.next() is OnBoardingActivity)
            assertEquals("x0000001", configSource)

            // Once a served config was stored, it wins over the assets when the server is down.
            App.server()
            App.open(App.launcherIntent())
            App.next()
            assertEquals("x7stub1", configSource)
            App.stopServer()
            App.open(App.launcherIntent())
            assertTrue(App.next() is OnBoardingActivity)
            assertEquals("x7stub1", configSource)
        } finally {
            App.server()
        }
    }

    @Test
    fun aConfigAskingForAnUpdateShowsTheDialogInsteadOfGoingOn() {
        App.server()
        try {
            StubServer.setForceUpdate(true)
            val splash = App.open(App.launcherIntent())
            val mandatory = dialog()
            assertEquals(app.getString(R.string.force_update_mandatory), shadowOf(mandatory).message)
            assertNull(started.peekNextStartedActivity())
            mandatory.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            App.waitFor { started.peekNextStartedActivity() != null }
            val update = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, update.action)
            assertEquals("http://127.0.0.1:18080/web/update", update.dataString)
            assertTrue(splash.isFinishing)

            // An optional update can be put off: the start goes on.
            StubServer.setUpdateMode("soft")
            App.open(App.launcherIntent())
            val optional = dialog(mandatory)
            assertEquals(app.getString(R.string.force_update_available), shadowOf(optional).message)
            optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            assertTrue(App.next() is OnBoardingActivity)
        } finally {
            StubServer.setUpdateMode("off")
        }
    }

    /** The update dialog that the splash shows once its config has come (another than [before]). */
    private fun dialog(before: AlertDialog? = null): AlertDialog {
        val shown = App.waitFor {
            ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing }
        }
        assertTrue("no update dialog", shown)
        return ShadowAlertDialog.getLatestAlertDialog()
    }
}
