package org.zalvelor.gypsyphone

import android.app.Activity
import android.view.View

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Presses a button of the main screen and starts the screen that it asks for, as Android does. */
fun <T : Activity> openFromMainScreen(buttonId: Int, screen: Class<T>): ActivityController<T> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(buttonId).performClick()
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup()
}
