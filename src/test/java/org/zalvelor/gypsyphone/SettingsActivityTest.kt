/*
 * Opens the settings screen through the main screen's Settings button, then checks the preference
 * titles and the minute picker of the delay preference. Each picker press is checked both on the
 * shown value and in the default shared preferences. The limits 0 and 600 are checked by saving
 * them first and opening a fresh screen.
 */
package org.zalvelor.gypsyphone

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Opens the settings the way the main screen's Settings button does. */
    private fun openSettings(): SettingsActivity {
        val settings = openFromMainScreen(R.id.settings, SettingsActivity::class.java).get()
        // The fragment transaction is committed asynchronously, so idling the main looper lets it
        // run before the preference views are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return settings
    }

    private fun SettingsActivity.view(id: Int) = findViewById<View>(id)

    private val SettingsActivity.shownDelay get() = findViewById<TextView>(R.id.value_text).text.toString()

    @Test
    fun listsTheFourCallPreferences() {
        val fragment = openSettings().supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // findPreference searches nested groups, so these keys are found from the fragment even
        // under the titled first entry.
        val titles = listOf("call_name", "call_number", "call_minutesdelay", "call_startup")
            .map { fragment.findPreference<Preference>(it)!!.title }
        assertEquals(listOf("Caller name", "Caller number", "Delay in minutes", "Schedule a call at start"), titles)
        assertEquals("Call", fragment.preferenceScreen.getPreference(0).title)
        assertTrue(fragment.findPreference<Preference>("call_startup") is SwitchPreferenceCompat)
    }

    @Test
    fun pickerShowsTheDefaultDelayAndSavesEachPress() {
        val settings = openSettings()
        // With nothing saved the picker shows the default 5; the saved int is read with -1 as
        // fallback, so -1 would mean a press was not written.
        assertEquals("5", settings.shownDelay)
        settings.view(R.id.increment_button).performClick()
        assertEquals("6", settings.shownDelay)
        assertEquals(6, prefs.getInt("call_minutesdelay", -1))
        settings.view(R.id.decrement_button).performClick()
        settings.view(R.id.decrement_button).performClick()
        assertEquals("4", settings.shownDelay)
        assertEquals(4, prefs.getInt("call_minutesdelay", -1))
    }

    @Test
    fun pickerStopsAt600And0() {
        prefs.edit().putInt("call_minutesdelay", 600).commit()
        var settings = openSettings()
        // At 600 a press on plus changes nothing, and at 0 a press on minus keeps 0 both shown and
        // saved.
        settings.view(R.id.increment_button).performClick()
        assertEquals("600", settings.shownDelay)

        prefs.edit().putInt("call_minutesdelay", 0).commit()
        settings = openSettings()
        settings.view(R.id.decrement_button).performClick()
        assertEquals("0", settings.shownDelay)
        assertEquals(0, prefs.getInt("call_minutesdelay", -1))
    }
}
