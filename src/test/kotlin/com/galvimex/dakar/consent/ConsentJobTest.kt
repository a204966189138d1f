/*
 * Runs the onboarding, notification-centre and newsletter screens under Robolectric against the
 * local StubServer, then checks what the server ends up holding for this device's subject. Before
 * each test, clean starts the server and clears its recorded posts, so StubServer.posted sees only
 * that test's requests. consentsOnServer and saveOnServer call the consent endpoints directly over
 * HttpURLConnection, bypassing the app, so a test can seed earlier choices and read back the
 * TransactionStatus of each purpose. The app saves asynchronously, so checks wait through
 * App.waitFor or waitForValue. Local flags in NotificationUtils and PreferenceUtils and Batch user
 * attributes are checked alongside the server.
 */
package com.galvimex.dakar.consent

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.batch.android.Batch
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.start.App
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.ui.SplashActivity
import com.galvimex.dakar.ui.cgu.OnBoardingActivity
import com.galvimex.dakar.ui.home.HomeActivity
import com.galvimex.dakar.ui.newsletter.NewsLetterActivity
import com.galvimex.dakar.ui.notifications.NotificationsActivity
import com.galvimex.dakar.ui.notifications.UserData
import com.galvimex.dakar.ui.web.WebDrawerActivity
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.NotificationUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.stubserver.StubServer
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Onboarding, the notification centre and the newsletter against the stand-in consent service. */
@RunWith(RobolectricTestRunner::class)
class ConsentJobTest {

    /**
     * The device UUID, read again on each access; it is the data subject id in every consent and
     * pipeline path below.
     */
    private val subject get() = AppUtils.getUuid(RuntimeEnvironment.getApplication())
    /**
     * The notification keys that carry a Batch attribute; the map's values are the attribute
     * names, which the rankings test reads back.
     */
    private val tagged = NotificationUtils.tagsMap.keys

    /**
     * Runs before each test, so no test sees requests recorded by an earlier one.
     */
    @Before
    fun clean() {
        App.server()
        StubServer.clearPosted()
    }

    @Test
    fun onboardingOpensTermsThenSavesConsentsAndOpensHome() {
        // Earlier choices kept by the service, and a local flag off, that accepting must settle.
        saveOnServer("stage_start_dakar" to "WITHDRAWN", "NL_dakar_ASO" to "ACTIVE")
        // The splash is built directly rather than through App.open; App.next then returns the
        // onboarding screen it started.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val onboarding = App.next() as OnBoardingActivity
        // Switched off after the splash, so accepting has to turn this purpose back on locally.
        NotificationUtils.setEnabled("stage_start_dakar", false)
        val accept = onboarding.findViewById<View>(R.id.btn_accept)
        // Accept stays disabled until the terms box is ticked.
        assertFalse(accept.isEnabled)

        // Tapping the terms text starts the web screen, with the terms URL as its extra, before
        // any consent is given.
        onboarding.findViewById<View>(R.id.txt_terms).performClick()
        val terms = shadowOf(onboarding).nextStartedActivity
        assertEquals(WebDrawerActivity::class.java.name, terms.component?.className)
        assertEquals("http://127.0.0.1:18080/web/terms_of_use?l=en", terms.getStringExtra(WebDrawerActivity.EXTRA_URL))

        onboarding.findViewById<View>(R.id.cguCheckBox_terms).performClick()
        assertTrue(accept.isEnabled)
        accept.performClick()
        assertTrue(App.next() is HomeActivity)
        assertTrue(PreferenceUtils.isOnboardingRead)

        // Every notification purpose follows the default tags, legal terms the ticked box; the
        // newsletters keep what the service had (partners: nothing).
        val saved = consentsOnServer()
        // The key is the assert message, so a failure names the purpose that was not saved as
        // ACTIVE.
        tagged.forEach { assertEquals(it, "ACTIVE", saved[it]) }
        assertEquals("ACTIVE", saved["legal_terms"])
        assertEquals("ACTIVE", saved["NL_dakar_ASO"])
        // No status was ever saved for partners, so consentsOnServer maps its empty
        // TransactionStatus to null.
        assertNull(saved["NL_dakar_partners"])
        // ... and the device's notification settings follow them.
        assertTrue(NotificationUtils.isEnabled("stage_start_dakar"))
        // Batch attribute names differ from the keys: stage_start_dakar is pushed as
        // dakar_stage_start.
        assertEquals(true, Batch.User.getAttribute("dakar_stage_start"))
        assertTrue(NotificationUtils.isEnabled("NL_dakar_ASO"))
        assertFalse(NotificationUtils.isEnabled("NL_dakar_partners"))
    }

    @Test
    fun notificationCentreSwitchSavesAndAppliesIt() {
        val screen = openNotifications(App.launch()) as NotificationsActivity
        // Waits until the four purpose rows are added; they arrive after the screen opens.
        val switches = switches(screen, 4)
        assertEquals(listOf("Stage start", "Stage summary", "Video of the day", "Rankings"), switches.map { it.text.toString() })
        assertTrue(switches.all { it.isChecked } && general(screen).isChecked)

        // The second switch is Stage summary.
        switches[1].performClick()
        assertTrue(App.waitFor { !NotificationUtils.isEnabled("stage_summary_dakar") })
        val saved = consentsOnServer()
        assertEquals("WITHDRAWN", saved["stage_summary_dakar"])
        assertEquals("ACTIVE", saved["stage_start_dakar"])
        assertEquals(false, Batch.User.getAttribute("dakar_stage_summary"))
        // The general switch stays on while other purposes are still on.
        assertTrue(general(screen).isChecked)

        // Leaving before the purposes arrive: they are dropped.
        val left = Robolectric.buildActivity(NotificationsActivity::class.java, NotificationsActivity.getLaunchIntent(screen)).setup()
        left.pause().stop().destroy()
        App.waitFor(1000) { false }
        assertTrue(left.get().isDestroyed)
    }

    @Test
    fun notificationCentreLocalFlagsRankingSwitchAndGeneralSwitch() {
        val home = App.launch()
        // The service has every purpose ACTIVE (onboarding); on the device only one ranking is on.
        tagged.forEach { NotificationUtils.setEnabled(it, it == "rankings_Q_dakar") }
        val screen = openNotifications(home)
        val switches = switches(screen, 4)
        // The Rankings switch shows as on because one of the ranking keys is on.
        assertEquals(listOf(false, false, false, true), switches.map { it.isChecked })
        assertTrue(general(screen).isChecked)

        // One shared switch turns all five rankings off; the stage purposes are saved as the
        // device has them, not as the service had them.
        switches[3].performClick()
        // The one Rankings switch covers every ranking key; with the stage keys already off
        // locally, nothing is left on, so the general switch goes off too.
        assertTrue(App.waitFor { tagged.none { NotificationUtils.isEnabled(it) } && !general(screen).isChecked })
        // Waits until the server has every tagged purpose WITHDRAWN; legal terms must stay
        // untouched.
        val saved = waitForValue { consentsOnServer().takeIf { s -> tagged.all { s[it] == "WITHDRAWN" } } }
        assertEquals("ACTIVE", saved["legal_terms"])
        NotificationUtils.tagsMap.values.forEach { assertEquals(it, false, Batch.User.getAttribute(it)) }

        // The general switch sets every switch and every purpose, the newsletters included.
        general(screen).performClick()
        // Every saved value, newsletters included, must become ACTIVE.
        waitForValue { consentsOnServer().takeIf { s -> s.values.all { it == "ACTIVE" } } }
        assertTrue(App.waitFor { tagged.all { NotificationUtils.isEnabled(it) } })
        assertTrue(switches.all { it.isChecked })
        assertEquals(true, Batch.User.getAttribute("dakar_rankings_C"))
        assertTrue(NotificationUtils.isEnabled("NL_dakar_partners"))
    }

    @Test
    fun setEnabledPushesAnAttributeOnlyForTaggedKeys() {
        NotificationUtils.setEnabled("rankings_M_dakar", false)
        // The default passed is true, so reading false proves the preference was written.
        assertFalse(PreferenceUtils.isNotificationEnabled("rankings_M_dakar", true))
        assertEquals(false, Batch.User.getAttribute("dakar_rankings_M"))
        NotificationUtils.setEnabled(NotificationUtils.KEY_MOTO, false)
        assertFalse(PreferenceUtils.isNotificationEnabled(NotificationUtils.KEY_MOTO, true))
        // KEY_MOTO gets the preference but no Batch attribute.
        assertNull(Batch.User.getAttribute(NotificationUtils.KEY_MOTO))
    }

    @Test
    fun newsletterSubscribesAndUpdatesPurposes() {
        // No drawer entry leads here (NEWSLETTER opens the web page): the screen's own intent.
        val screen = App.open(NewsLetterActivity.getLaunchIntent(App.launch()))
        screen.findViewById<EditText>(R.id.emailInput).setText("fan@example.com")
        screen.findViewById<View>(R.id.newsletterAcceptance).performClick()
        screen.findViewById<View>(R.id.confirm).performClick()
        assertTrue(App.waitFor { screen.findViewById<View>(R.id.subscribeSuccess).visibility == View.VISIBLE })
        val sent = JSONObject(StubServer.posted("tfc/usersubscription").single())
        // The subscription body carries the acceptances as the strings "1" and "0".
        assertEquals(listOf("fan@example.com", "en", "1", "0"), listOf("email", "locale", "newsletter", "partners").map { sent.getString(it) })
        // The consent update comes after the subscription, so it is waited for separately.
        val saved = waitForValue { consentsOnServer().takeIf { it["NL_dakar_ASO"] != null } }
        assertEquals("ACTIVE", saved["NL_dakar_ASO"])
        assertEquals("WITHDRAWN", saved["NL_dakar_partners"])
    }

    @Test
    fun newsletterChecksTheAddressAndSendsEachAcceptance() {
        val screen = App.open(NewsLetterActivity.getLaunchIntent(App.launch()))
        // Seeds an earlier newsletter consent, which the unticked newsletter box must later
        // withdraw.
        saveOnServer("NL_dakar_ASO" to "ACTIVE")
        val email = screen.findViewById<EditText>(R.id.emailInput)
        val layout = screen.findViewById<TextInputLayout>(R.id.emailInputLayout)
        val confirm = screen.findViewById<View>(R.id.confirm)
        email.setText("fan@example.com")
        // With an address typed but no box ticked, confirm stays disabled.
        assertFalse(confirm.isEnabled)
        email.onEditorAction(EditorInfo.IME_ACTION_DONE)
        screen.findViewById<CompoundButton>(R.id.partnersAcceptance).performClick()
        assertTrue(confirm.isEnabled)
        // Each invalid address, the empty one included, shows the error on the layout; the address
        // itself is the assert message.
        for (bad in listOf("", "fan@", "fan example.com")) {
            email.setText(bad)
            confirm.performClick()
            assertEquals(bad, "Please enter a valid e-mail address.", layout.error?.toString())
        }
        // A 300 ms pause, then proof that no invalid attempt reached the server.
        App.waitFor(300) { false }
        assertTrue(StubServer.posted("tfc/usersubscription").isEmpty())

        email.setText("fan@example.com")
        confirm.performClick()
        assertNull(layout.error)
        val sent = JSONObject(waitForValue { StubServer.posted("tfc/usersubscription").firstOrNull() })
        // Only partners was ticked: newsletter "0", partners "1".
        assertEquals("0" to "1", sent.getString("newsletter") to sent.getString("partners"))
        // An unticked box withdraws an earlier consent.
        val saved = waitForValue { consentsOnServer().takeIf { it["NL_dakar_partners"] != null } }
        assertEquals("WITHDRAWN", saved["NL_dakar_ASO"])
        assertEquals("ACTIVE", saved["NL_dakar_partners"])
    }

    @Test
    fun notificationEmailAndUserDataReachTheStandIn() {
        DakarApi.initApiManager.sendNotificationEmail("fan@example.com").blockingGet()
        // The address is sent form-encoded, so @ arrives as %40.
        assertEquals(listOf("email=fan%40example.com"), StubServer.posted("config/notification_email"))
        DakarApi.pipelineApiManager.sendUserData(UserData("fan@example.com", "Lyon", true, false)).blockingAwait()
        // The user data is posted under the subject's own path.
        val user = JSONObject(StubServer.posted("pipeline/user/$subject").single())
        assertEquals(listOf("fan@example.com", "Lyon", true, false),
            listOf(user.get("email"), user.get("city"), user.get("editor"), user.get("partner")))
    }

    /**
     * Keeps the last value the predicate saw, so the result is the one that ended the wait; if
     * nothing came, the assert fails before the non-null assertion.
     */
    private fun <T : Any> waitForValue(get: () -> T?): T {
        var value: T? = null
        assertTrue(App.waitFor { get().also { value = it } != null })
        return value!!
    }

    private fun openNotifications(screen: Activity): Activity = App.tapDrawerEntry(screen, ItemMenu.NOTIFICATION)

    private fun general(screen: Activity) = screen.findViewById<SwitchCompat>(R.id.generalNotificationSwitch)

    /**
     * Waits for exactly count rows in the container, then takes the switch_compat inside each row,
     * in order.
     */
    private fun switches(screen: Activity, count: Int): List<SwitchCompat> {
        val container = screen.findViewById<LinearLayout>(R.id.stageContainer)
        assertTrue(App.waitFor { container.childCount == count })
        return (0 until count).map { container.getChildAt(it).findViewById(R.id.switch_compat) }
    }

    /** Label -> TransactionStatus of the subject's purposes, as the stand-in now answers them. */
    private fun consentsOnServer(): Map<String, String?> {
        // Reads the Purposes array the server now answers for the subject.
        val purposes = JSONObject(http("GET", "consent/datasubjects/$subject")).getJSONArray("Purposes")
        // optString gives an empty string for a missing status, and ifEmpty turns it into null;
        // for example, a purpose with no TransactionStatus maps Label to null.
        return (0 until purposes.length()).map { purposes.getJSONObject(it) }
            .associate { it.getString("Label") to it.optString("TransactionStatus").ifEmpty { null } }
    }

    /**
     * Sends {"purposes":[{"Label":...,"TransactionStatus":...}]}, one object per pair.
     */
    private fun saveOnServer(vararg statuses: Pair<String, String>) {
        val list = statuses.map { JSONObject(mapOf("Label" to it.first, "TransactionStatus" to it.second)) }
        http("POST", "consent/datasubjects/$subject", JSONObject(mapOf("purposes" to org.json.JSONArray(list))).toString())
    }

    private fun http(method: String, path: String, body: String? = null): String {
        // Always the local stub server on port 18080.
        val c = URL("http://127.0.0.1:18080/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // A body is written only when given; GET requests send none.
        if (body != null) {
            c.doOutput = true
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reads the whole response as UTF-8; for an error status, HttpURLConnection throws from
        // inputStream, which fails the test.
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
