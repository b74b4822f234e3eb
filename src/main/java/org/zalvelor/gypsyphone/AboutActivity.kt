/*
 * Shows the about screen. The layout is drawn edge to edge, and the view with id help is padded by
 * the system bar insets so its content clears the status and navigation bars. The installed
 * package's version name and code are read from the package manager into one text view.
 */
package org.zalvelor.gypsyphone

import android.os.Bundle
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class AboutActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_about)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.help)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        //Show version information

        var versionCode : Long
        var versionName : String?
        packageManager.getPackageInfo(packageName, 0).apply {
            versionCode = longVersionCode
            versionName = this.versionName
        }
        val version = findViewById<TextView>(R.id.appversion)
        // A package with version name 1.2 and version code 5 shows as "V. 1.2 (5)".
        version.setText("V. $versionName ($versionCode)")
    }
}
