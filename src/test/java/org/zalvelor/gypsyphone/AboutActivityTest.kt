/*
 * Checks under Robolectric that the main screen's About button opens the about screen and that its
 * version line reads exactly V. 1.0 (1).
 */
package org.zalvelor.gypsyphone

import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun aboutButtonShowsTheManifestVersion() {
        val about = openFromMainScreen(R.id.about, AboutActivity::class.java).get()
        assertEquals("V. 1.0 (1)", about.findViewById<TextView>(R.id.appversion).text)
    }
}
