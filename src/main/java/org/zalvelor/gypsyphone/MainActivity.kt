/*
 * Home screen that schedules or starts a fake call. On creation it checks Do Not Disturb
 * (notification policy) access. If access is missing, a dialog offers to open the system settings
 * screen through a result launcher whose callback runs the check again. A main-thread Handler
 * posts one Runnable after delay minutes, read from preferences in onCreate and onResume. The
 * schedule button toggles between posting and removing that Runnable, and the call_startup
 * preference schedules at launch. startFakeCall wakes the device, adds lock-screen window flags
 * and opens FakeCallActivity.
 */
package org.zalvelor.gypsyphone

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class MainActivity : AppCompatActivity() {
    private lateinit var notificationManager: NotificationManager
    private lateinit var permissionLauncher: ActivityResultLauncher<Intent>
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private lateinit var btScheduleCall: Button
    /**
     * True while the Runnable is posted; cleared by cancelSchedule and startFakeCall so the toggle
     * picks the right branch.
     */
    private  var callSheduled: Boolean = false
    /**
     * Minutes; 5 stays in use while the preference is absent.
     */
    private var delay: Long = 5L

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Registered in onCreate so it exists before the activity starts; every return from the
        // settings screen re-runs the check.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            checkDoNotDisturbPolicy()
        }

        // A SecurityException during the check becomes a toast instead of ending onCreate.
        try {
            checkDoNotDisturbPolicy()


        } catch (_: SecurityException) {
            Toast.makeText(
                this,
                "SecurityException: Not allowed to change Do Not Disturb state",
                Toast.LENGTH_SHORT
            ).show()
        }

        setContentView(R.layout.activity_main)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.help)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Initialize variables
        handler = Handler(Looper.getMainLooper())
        // One shared Runnable instance, so removeCallbacks can find the exact one that was posted.
        runnable = Runnable {
            startFakeCall()
        }
        btScheduleCall = findViewById<Button>(R.id.scheduleCall)
        val btCallNow = findViewById<Button>(R.id.callNow)
        val btOpenSettings = findViewById<Button>(R.id.settings)
        val btAbout = findViewById<Button>(R.id.about)

        //Preferences
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Stored as an Int; the current delay is the fallback when the key is missing.
        delay = sharedPreferences.getInt("call_minutesdelay", delay.toInt()).toLong()

        btScheduleCall.setOnClickListener {
            if (callSheduled) {
                cancelSchedule()
                updateButtons()
            } else {
                setPostDelay()
                updateButtons()
            }
        }

        // Since callSheduled starts false, each run of onCreate with this preference set posts a
        // new call.
        if(sharedPreferences.getBoolean("call_startup", false)) {
            setPostDelay()
            updateButtons()
        }

        btCallNow.setOnClickListener { startFakeCall() }

        btOpenSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        btAbout.setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        // Re-read after returning from settings so the next schedule uses the new value; a call
        // already posted keeps its old delay.
        delay = PreferenceManager.getDefaultSharedPreferences(this).getInt("call_minutesdelay", delay.toInt()).toLong()
        super.onResume()
    }
    private fun updateButtons(){
        // Time is taken from now, so called right after setPostDelay it matches the post time:
        // 14:50 plus 5 minutes shows 14:55.
        val futureTime = LocalDateTime.now().plusMinutes(delay)
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        if(callSheduled) {
            btScheduleCall.setText(getString(R.string.cancel_schedule) + " " + futureTime.format(formatter))
        } else {
            btScheduleCall.setText(R.string.schedule_call)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending call so it cannot start after this activity is gone.
        handler.removeCallbacks(runnable)
    }

    fun setPostDelay() {
        callSheduled = true
        // Minutes to milliseconds in Long arithmetic: 5 becomes 300000.
        handler.postDelayed(runnable, delay*1000*60)
        Toast.makeText(this, getString(R.string.scheduled_call, delay), Toast.LENGTH_SHORT).show()
    }

    fun cancelSchedule() {
        handler.removeCallbacks(runnable)
        callSheduled = false
        btScheduleCall.setText(R.string.schedule_call)
        Toast.makeText(this, getString(R.string.canceled_call), Toast.LENGTH_SHORT).show()
    }
    /**
     * Runs from the Runnable or the call-now button; clearing callSheduled makes the next schedule
     * press post again.
     */
    fun startFakeCall() {
        btScheduleCall.setEnabled(true)
        callSheduled = false

        //Wake
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakelock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP or
                    PowerManager.ON_AFTER_RELEASE,
            "GypsyPhone::MyWakelockTag"
        )
        // The timeout lets the lock release itself after 600000 ms; ON_AFTER_RELEASE keeps the
        // screen on a little longer after that.
        wakelock.acquire(10*60*1000L /*10 minutes*/)

        //Flags for locked screen
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        startActivity(Intent(this, FakeCallActivity::class.java))
    }
    private fun checkDoNotDisturbPolicy() {
        // Access already granted only shows a toast; otherwise the dialog leads to the settings
        // screen.
        if (notificationManager.isNotificationPolicyAccessGranted) {
            Toast.makeText(this, "DND policy is enabled", Toast.LENGTH_SHORT).show()
        } else if (shouldShowRequestPermissionRationale()) {
            showPermissionRationale()
        } else {
            requestDoNotDisturbPermission()
        }
    }
    /**
     * This class's own method, not the runtime-permission one of the same name; it is true
     * whenever access is missing.
     */
    private fun shouldShowRequestPermissionRationale(): Boolean {
        return !notificationManager.isNotificationPolicyAccessGranted
    }

    private fun showPermissionRationale() {
        // The negative button has no listener, so it only closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dnd_grant_title))
            .setMessage(getString(R.string.dnd_grant_message))
            .setPositiveButton(getString(R.string.dnd_grant_permission)) { _, _ ->
                requestDoNotDisturbPermission()
            }
            .setNegativeButton(getString(R.string.dnd_grant_cancel), null)
            .show()
    }

    private fun requestDoNotDisturbPermission() {
        // Opens the system page for notification policy access; the launcher's callback runs the
        // check again, so the dialog returns while access is still missing.
        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        permissionLauncher.launch(intent)
    }
}
