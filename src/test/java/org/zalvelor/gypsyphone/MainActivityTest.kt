/*
 * Tests the main screen under Robolectric, opening it through the manifest's launcher intent with
 * Do Not Disturb access granted or refused on the shadow notification manager. With access the
 * screen shows a toast. Without it a dialog sends the user to the notification policy settings,
 * and access is checked again when that screen returns. Scheduling is tested by advancing the main
 * looper's clock and reading the shadow activity's queue of started intents for the fake call.
 * That covers cancelling, the startup option and a rotation in between.
 */
package org.zalvelor.gypsyphone

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import android.widget.Button

import androidx.preference.PreferenceManager

import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /** Opens the app as the launcher does, through the manifest's launcher intent. */
    private fun launch(dndGranted: Boolean = true): ActivityController<MainActivity> {
        // Access has to be set before setup, because the screen checks it while opening and picks
        // the toast or the dialog at that point.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(dndGranted)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails if the manifest's launcher entry points anywhere other than MainActivity.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    }

    private fun open(dndGranted: Boolean = true) = launch(dndGranted).get()

    private fun MainActivity.button(id: Int) = findViewById<Button>(id)

    /**
     * Each call removes the next started intent from the shadow's queue, so it returns null once
     * nothing more was started.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun opensWithTheFourButtonsAndToastsWhenDndAccessIsGranted() {
        val activity = open()
        assertEquals("DND policy is enabled", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val texts = listOf(R.id.scheduleCall, R.id.callNow, R.id.settings, R.id.about).map { activity.button(it).text }
        assertEquals(listOf("Schedule call", "Call now", "Settings", "About"), texts)
    }

    @Test
    fun asksForDndAccessAndChecksAgainOnReturn() {
        val activity = open(dndGranted = false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.dnd_grant_title), shadowOf(dialog).title)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the click handler so the settings request is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.action)

        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        // Result code 0 is RESULT_CANCELED, so the toast shows that the screen re-reads the access
        // state instead of relying on the result code.
        shadowOf(activity).receiveResult(request, 0, null)
        assertEquals("DND policy is enabled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dndDialogNegativeButtonClosesIt() {
        open(dndGranted = false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun callNowWakesTheScreenAndStartsTheFakeCall() {
        val activity = open()
        activity.button(R.id.callNow).performClick()
        assertEquals(FakeCallActivity::class.java.name, activity.nextStarted())
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The window flags are masked with FLAG_SHOW_WHEN_LOCKED, and any nonzero result means the
        // flag is set.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)
    }

    @Test
    fun scheduleCallRingsAfterTheSavedDelay() {
        prefs.edit().putInt("call_minutesdelay", 2).commit()
        val activity = open()
        // Both now plus 2 and now plus 3 minutes are accepted because a minute can roll over
        // before the click; built at 10:59:59.9 and clicked at 11:00:00.1, the label is 11:02
        // rather than 11:01.
        val expected = (0L..1L).map { "Cancel call at " + LocalDateTime.now().plusMinutes(2 + it).format(DateTimeFormatter.ofPattern("HH:mm")) }
        activity.button(R.id.scheduleCall).performClick()
        assertEquals("Call scheduled in 2 minutes", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.button(R.id.scheduleCall).text.toString() in expected)

        // 119 seconds is one short of the 2-minute delay, so nothing may start yet; the next
        // second reaches 120 and the fake call starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119))
        assertNull(activity.nextStarted())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(FakeCallActivity::class.java.name, activity.nextStarted())
    }

    @Test
    fun pressingTheScheduleButtonAgainCancelsTheCall() {
        val activity = open()
        activity.button(R.id.scheduleCall).performClick()
        activity.button(R.id.scheduleCall).performClick()
        assertEquals("Scheduled call canceled", ShadowToast.getTextOfLatestToast())
        assertEquals("Schedule call", activity.button(R.id.scheduleCall).text)
        // Ten minutes is twice the default five-minute delay, so a callback left behind by the
        // cancel would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertNull(activity.nextStarted())
    }

    @Test
    fun callStartupSchedulesACallAtOpeningWithTheDefaultDelay() {
        // Only the startup flag is saved, so the delay falls back to the five-minute default.
        prefs.edit().putBoolean("call_startup", true).commit()
        val activity = open()
        assertEquals("Call scheduled in 5 minutes", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(FakeCallActivity::class.java.name, activity.nextStarted())
    }

    @Test
    fun turningThePhoneKeepsTheScheduledCall() {
        // The controller is kept because configurationChange acts on it, and get() afterwards
        // returns the activity that is current after the change.
        val main = launch()
        main.get().button(R.id.scheduleCall).performClick()
        val label = main.get().button(R.id.scheduleCall).text
        val landscape = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        main.configurationChange(landscape)
        // The button label and the pending call must both survive the change, with the call still
        // arriving after the five-minute default.
        assertEquals(label, main.get().button(R.id.scheduleCall).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(FakeCallActivity::class.java.name, main.get().nextStarted())
    }
}
