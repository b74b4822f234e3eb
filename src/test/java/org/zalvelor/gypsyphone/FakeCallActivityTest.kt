/*
 * Drives the fake incoming call screen under Robolectric, opened by pressing Call now on the main
 * screen. A setup step gives the emulated device a playable default ringtone and a silent ringer.
 * The tests then check that the call switches the ringer to normal while ringing and puts silent
 * back on hang-up. Answering is judged by three signs together: the ringtone stops, and the answer
 * button and slide hint disappear. The touch helper feeds motion events to the answer button and
 * advances the main looper so animations and posted work finish before each assertion.
 */
package org.zalvelor.gypsyphone

import android.content.res.Configuration
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.preference.PreferenceManager

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FakeCallActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audioManager = app.getSystemService(AudioManager::class.java)

    /** The Robolectric device has no default ringtone and a silent ring stream until given them. */
    @Before
    fun giveTheDeviceARingtone() {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // Registers the default ringtone URI with the shadow media player as a 30000 ms clip with
        // no preparation delay; without it the player cannot prepare that source and the ringtone
        // never plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(30000, 0))
        // Ring volume 5 and a silent ringer are the starting state that the call is expected to
        // change and later restore.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
    }

    /** Opens the fake call the way the main screen's Call now button does. */
    private fun ring() = openFromMainScreen(R.id.callNow, FakeCallActivity::class.java).get()

    /**
     * Reads the activity's private ringtone field by reflection, so renaming that field breaks
     * every check that uses it.
     */
    private val FakeCallActivity.ringing get() = ReflectionHelpers.getField<Ringtone>(this, "ringtone").isPlaying

    private fun FakeCallActivity.touch(action: Int, rawX: Float) {
        val time = SystemClock.uptimeMillis()
        // The event's x is the given value and y is fixed at 10; the one-second idle afterwards
        // lets the spring-back animation and any posted work finish.
        findViewById<View>(R.id.answer_button).dispatchTouchEvent(MotionEvent.obtain(time, time, action, rawX, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun FakeCallActivity.assertAnswered(answered: Boolean) {
        // Ringing must be the opposite of answered, and both controls are GONE after answering and
        // VISIBLE before it.
        assertEquals(!answered, ringing)
        val shown = if (answered) View.GONE else View.VISIBLE
        assertEquals(shown, findViewById<View>(R.id.answer_button).visibility)
        assertEquals(shown, findViewById<View>(R.id.slideHint).visibility)
    }

    @Test
    fun ringsWithTheDefaultCallerWhenNoneIsSaved() {
        val call = ring()
        assertEquals("Gypsy Phone", call.findViewById<TextView>(R.id.call_name).text)
        assertEquals("555 555", call.findViewById<TextView>(R.id.call_number).text)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.ringerMode)
        call.assertAnswered(false)
    }

    @Test
    fun showsTheSavedCaller() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("call_name", "Mum").putString("call_number", "123 456").commit()
        val call = ring()
        assertEquals("Mum", call.findViewById<TextView>(R.id.call_name).text)
        assertEquals("123 456", call.findViewById<TextView>(R.id.call_number).text)
    }

    @Test
    fun tapOnAnswerAnswers() {
        val call = ring()
        call.findViewById<ImageView>(R.id.answer_button).performClick()
        call.assertAnswered(true)
    }

    @Test
    fun dragPastTheMiddleAnswersAndAShorterOneSpringsBack() {
        val call = ring()
        // The answer threshold is half the screen width, and the drags land 10 pixels on either
        // side of it.
        val middle = app.resources.displayMetrics.widthPixels / 2f
        val button = call.findViewById<View>(R.id.answer_button)
        val start = button.x

        call.touch(MotionEvent.ACTION_DOWN, start)
        call.touch(MotionEvent.ACTION_MOVE, middle - 10)
        assertEquals(middle - 10, button.x, 0.5f)
        // Releasing short of the middle moves the button back to its start and leaves the call
        // ringing.
        call.touch(MotionEvent.ACTION_UP, middle - 10)
        assertEquals(start, button.x, 0.5f)
        call.assertAnswered(false)

        call.touch(MotionEvent.ACTION_DOWN, start)
        // No move event comes before this release, so the release position alone has to decide
        // that the call is answered.
        call.touch(MotionEvent.ACTION_UP, middle + 10)
        call.assertAnswered(true)
    }

    @Test
    fun hangUpStopsRingingRestoresTheRingerModeAndCloses() {
        val call = ring()
        call.findViewById<View>(R.id.hang_button).performClick()
        assertFalse(call.ringing)
        // SILENT was set before the call and NORMAL was shown while it rang, so this proves the
        // earlier mode was saved and put back.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.ringerMode)
        assertTrue(call.isFinishing)
    }

    @Test
    fun turningThePhoneWhileRingingStillPutsTheRingerBack() {
        val landscape = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        // The landscape change comes before the hang-up, so the saved ringer mode has to carry
        // across it for the restore to happen.
        val call = openFromMainScreen(R.id.callNow, FakeCallActivity::class.java).configurationChange(landscape).get()
        assertTrue(call.ringing)
        call.findViewById<View>(R.id.hang_button).performClick()
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.ringerMode)
    }
}
