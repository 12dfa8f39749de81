/*
 * Shows the video URL received in the "url" extra and offers two actions. One opens a store
 * listing for a video player through a market URI. The other copies the URL to the clipboard.
 */
package com.velsarex.player

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velsarex.player.views.SemiboldTextViewSegoe
import java.util.UUID

class WatchOnTvActivity : AppCompatActivity() {
    companion object {
        const val googlePlayUrl = "market://details?id=org.videolan.vlc"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_on_tv)

        // Stays null when the activity was started without the extra.
        var url = intent?.getStringExtra("url")

        // For a null or blank URL the text view keeps the text from the layout.
        if(url != null && url.isNotBlank()){
            val tvURL= findViewById<SemiboldTextViewSegoe>(R.id.tvURL)
            tvURL.text = url
        }

        findViewById<ImageView>(R.id.ivBackButton).setOnClickListener{ finish() }

        findViewById<LinearLayout>(R.id.llOpenInGooglePlay).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl))
            startActivity(browserIntent)
        }

        findViewById<LinearLayout>(R.id.llCopyVideoURL).setOnClickListener {
            val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val guid: String = UUID.randomUUID().toString()
            // The UUID is only the clip label. When the extra is null, the text view's current
            // text is copied instead, while a blank but non-null URL is copied as it is.
            val clip = ClipData.newPlainText(guid, url ?: findViewById<SemiboldTextViewSegoe>(R.id.tvURL).text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "URL copied to Clipboard", Toast.LENGTH_SHORT).show()
        }
    }
}
