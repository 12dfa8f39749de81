/*
 * Untitled dialog that fills the screen and shows an error layout whose OK button closes it. The
 * constructor inflates the layout, makes the window background transparent and stretches the
 * window; setTitleC and setMessageC fill in the text afterwards.
 */
package com.velsarex.player

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.vanniktech.emoji.EmojiTextView

class ErrorDialog(private val mContext: Context) : Dialog(mContext) {

    private val okListener = View.OnClickListener{ dismiss() }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.error_dialog)

        window?.decorView?.setBackgroundResource(android.R.color.transparent)
        // Touches outside the content do not close the dialog, so it closes only through OK or
        // back.
        setCanceledOnTouchOutside(false)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setListeners()
    }

    private fun setListeners() {
        val okButton = findViewById<View>(R.id.ok)
        // When the layout has no ok view, no listener is attached.
        okButton?.setOnClickListener(okListener)
    }

    /**
     * The as? cast leaves the text unchanged if the view is missing or is not an EmojiTextView.
     */
    fun setTitleC(value: String) {
        (findViewById<View>(R.id.title) as? EmojiTextView)?.text = value
    }

    fun setMessageC(value: String) {
        (findViewById<View>(R.id.descripcion) as? TextView)?.text = value
    }
}
