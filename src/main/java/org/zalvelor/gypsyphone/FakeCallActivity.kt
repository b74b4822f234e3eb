/*
 * Plays a fake incoming call with the caller name and number from the default shared preferences.
 * It saves the ringer mode, forces it to normal and starts the default ringtone. The answer button
 * can be tapped, or dragged right to half the screen width. Answering stops the ringing, hides the
 * answer button and hint, and centres the hang-up button. stopRinging writes the saved mode back
 * and is reached from answer, hangup and onDestroy, so it can run several times. Hanging up calls
 * finishAffinity, which finishes this activity and those below it in the task with the same
 * affinity.
 */
package org.zalvelor.gypsyphone

import android.animation.ObjectAnimator
import android.content.SharedPreferences
import android.content.res.Resources
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

class FakeCallActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any listener or onDestroy can reach stopRinging.
     */
    private lateinit var ringtone: Ringtone
    /**
     * Offset from the finger's raw x to the button's left edge, so the button keeps its grip point
     * while dragged: button at 100 and finger at 130 gives -30, and a finger at 400 then puts the
     * button at 370.
     */
    private var dX: Float = 0f
    /**
     * Where a release short of the target sends the button back.
     */
    private var initialX: Float = 0f
    /**
     * Ringer mode from before this screen changed it.
     */
    private var currentRingerMode: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_fake_call)

        //Preferences
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val callName = sharedPreferences.getString("call_name", "Gypsy Phone")
        val callNumber = sharedPreferences.getString("call_number", "555 555")
        val tvCallName = findViewById<TextView>(R.id.call_name)
        tvCallName.text = callName
        val tvCallNumber = findViewById<TextView>(R.id.call_number)
        tvCallNumber.text = callNumber

        //Set audio for ring tone
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        currentRingerMode = audioManager.ringerMode
        // Changing the ringer mode can throw SecurityException while Do Not Disturb is on and the
        // app lacks notification policy access; the toast reports it and the ringtone still plays.
        try {
            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
        } catch(_: SecurityException) {
            Toast.makeText(this, getString(R.string.dnd_exception), Toast.LENGTH_SHORT).show()
        }

        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(this, uri)

        //Play default ringtone
        ringtone.play()

        val answerButton = findViewById<ImageView>(R.id.answer_button)
        val hangButton = findViewById<ImageView>(R.id.hang_button)

        // System resources give the whole display width in pixels; both the hint distance and the
        // drag target come from it.
        var screenWidth = Resources.getSystem().displayMetrics.widthPixels

        answerButton.setOnClickListener {
            answer()
        }

        val slideHint = findViewById<TextView>(R.id.slideHint)
        // Create slide hint animation
        val translationX = screenWidth / 6
        val animator = ObjectAnimator.ofFloat(slideHint, "translationX", 0f, translationX.toFloat())
        animator.duration = 1000
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.RESTART
        animator.start()

        // The button's left edge must reach this x, 540 on a 1080 px screen.
        val targetX = screenWidth / 2

        // Touch event handling
        answerButton.setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                initialX = view.x
            }
            // A release at or past the target snaps the button to it and answers.
            MotionEvent.ACTION_UP -> {
                val newX = event.rawX + dX
                if (newX >= targetX) {
                    view.animate().x(targetX.toFloat()).setDuration(500).start()
                    //Snap if target completed
                    answer()
                } else {
                    // If target not complete, move the button back to the initial position
                    answerButton.animate().x(initialX).setDuration(500).start()
                }
            }
            // The button follows the finger only while it is at or left of the target, so it stops
            // short of the target while dragged.
            MotionEvent.ACTION_MOVE -> {
                val newX = event.rawX + dX

                if (newX <= targetX) {
                    view.animate()
                        .x(newX)
                        .setDuration(0)
                        .start()
                }
            }
        }
        // Returning true keeps the touch stream coming, so MOVE and UP are delivered after DOWN.
        true
        }

        hangButton.setOnClickListener{
            hangup()
        }
    }
    fun hangup() {
        stopRinging()
        finishAffinity()
    }

    fun answer() {
        val answerButton = findViewById<ImageView>(R.id.answer_button)
        val hangButton = findViewById<ImageView>(R.id.hang_button)
        val slideHint = findViewById<TextView>(R.id.slideHint)
        stopRinging()
        //Hide answer button
        answerButton.visibility = View.GONE
        slideHint.visibility = TextView.GONE
        //Move hangup button to center
        var screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // For a 1080 px screen and a 200 px button this gives 440, centring the button; the width
        // is the laid-out width.
        var actionPos = ((screenWidth / 2) - (hangButton.width / 2))

        // Create and start the animation
        hangButton.animate()
            .x(actionPos.toFloat())
            .setDuration(500)
            .start()
    }

    fun stopRinging() {
        // The ringer mode is restored even when the ringtone has already ended on its own; a second
        // call after answering sets the same mode again.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        try {
            audioManager.ringerMode = currentRingerMode
        } catch (_: SecurityException) {
            Toast.makeText(this, getString(R.string.dnd_exception), Toast.LENGTH_SHORT).show()
        }
        // The ringtone may already have stopped, so stop is called only while it plays.
        if (ringtone.isPlaying) {
            ringtone.stop()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Back or a rotation also puts the ringer back, so a recreated screen saves the user's mode.
        stopRinging()

    }
}
