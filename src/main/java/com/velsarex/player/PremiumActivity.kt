/*
 * Shows the subscription screen and switches its layout between a purchase view and an
 * already-subscribed view. Purchase, upgrade and restore requests go to BillingUtil.shared, and
 * the terms text gets tappable EULA and privacy links. onCreate wires the buttons, reads the
 * "screen" extra and selects the annual product before checkState picks the views from
 * MainActivity.isPremium and MainActivity.oldSku. updateSelected changes the chosen product and
 * refreshes the texts, and premiumGained stores the premium state and leaves the screen. A custom
 * movement method fires a link only if the finger lifts on the same link it pressed.
 */
package com.velsarex.player

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.util.BillingUtil
import com.velsarex.player.views.PressEffectView
import com.velsarex.player.views.RegularTextView
import com.velsarex.player.views.SemiboldTextViewMontserrat
import com.velsarex.player.views.WebActivity
import java.util.Calendar
import java.util.Locale

class PremiumActivity: AppCompatActivity() {
    /**
     * Product id passed to callPurchase: BillingUtil.anual from onCreate, later replaced by
     * updateSelected; the null check in requestPremiumOpt falls back to annual.
     */
    var skuDetails : String? = null
    /**
     * Value of the "screen" intent extra, or an empty string when it is absent, forwarded to both
     * the purchase and the upgrade call.
     */
    var screen : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.premium_activity)


        findViewById<ImageButton>(R.id.close).setOnClickListener { callMain() }

        // One button with two roles: premium users get a support email, others start a purchase of
        // skuDetails. checkState hides it for premium users unless oldSku matches the literal, so
        // the email path is reached only in that case.
        findViewById<PressEffectView>(R.id.subscription).setOnClickListener {
            if (MainActivity.isPremium)
                sendEmailSupport()
            else requestPremiumOpt()
        }

        findViewById<SemiboldTextViewMontserrat>(R.id.already).setOnClickListener {
            restorePurchases()
        }



        // checkState shows this button only for premium users whose oldSku differs from the
        // literal, and it always upgrades to the annual product, whatever was selected.
        findViewById<PressEffectView>(R.id.continue12).setOnClickListener {
            BillingUtil.shared.upgradePurchase(this, BillingUtil.anual, screen)
        }


        // Assigned after the listeners are registered; this works because the lambdas read screen
        // and skuDetails only when clicked.
        this.screen = intent.getStringExtra("screen") ?: ""
        skuDetails = BillingUtil.anual

        val details : RegularTextView = findViewById(R.id.details)
        // Terms text for the annual option, matching the default skuDetails; checkState rebuilds
        // it the same way for premium users.
        setSpan(details, 12)

        checkState()


    }

    /**
     * Three outcomes. A non-premium user sees the product list, the restore link and the trial
     * title. A premium user whose oldSku equals the literal gets the annual-premium title with no
     * purchase controls. Any other premium user gets the upgrade button and the piYear block.
     */
    private fun checkState()
    {
        if (MainActivity.isPremium)
        {
            findViewById<SemiboldTextViewMontserrat>(R.id.already).visibility = View.GONE
            findViewById<SemiboldTextViewMontserrat>(R.id.testTime).visibility = View.GONE

            findViewById<LinearLayout>(R.id.products).visibility = View.GONE
            findViewById<LinearLayout>(R.id.noPremiumThings).visibility = View.GONE

            val details : RegularTextView = findViewById(R.id.details)
            setSpan(details, 12)
            if (MainActivity.oldSku == "ticky_premium_12_months")
            {
                findViewById<SemiboldTextViewMontserrat>(R.id.op_text).visibility = View.GONE
                findViewById<PressEffectView>(R.id.continue12).visibility = View.GONE
                findViewById<SemiboldTextViewMontserrat>(R.id.tvTitle).text = getString(R.string.you_are_premium_anual)

                findViewById<RelativeLayout>(R.id.piYear).visibility = View.GONE
                findViewById<LinearLayout>(R.id.equivaleContainer).visibility = View.GONE

                findViewById<SemiboldTextViewMontserrat>(R.id.tvTitlePremium12).visibility = View.VISIBLE

            } else {
                findViewById<PressEffectView>(R.id.subscription).visibility = View.GONE
                findViewById<SemiboldTextViewMontserrat>(R.id.op_text).text = getString(R.string.lblContinue).uppercase(
                    Locale.getDefault())

                findViewById<PressEffectView>(R.id.continue12).visibility = View.VISIBLE
                findViewById<SemiboldTextViewMontserrat>(R.id.op_text).visibility = View.GONE

                findViewById<SemiboldTextViewMontserrat>(R.id.tvTitle).text = getString(R.string.improve_suscription)

                findViewById<RelativeLayout>(R.id.piYear).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.equivaleContainer).visibility = View.GONE
                findViewById<SemiboldTextViewMontserrat>(R.id.tvTitlePremium12).visibility = View.GONE
            }
        } else {
            findViewById<SemiboldTextViewMontserrat>(R.id.tvTitlePremium12).visibility = View.GONE
            findViewById<PressEffectView>(R.id.continue12).visibility = View.GONE
            findViewById<SemiboldTextViewMontserrat>(R.id.tvTitle).text = getString(R.string.lblTestFree)

            findViewById<SemiboldTextViewMontserrat>(R.id.already).visibility = View.VISIBLE
            findViewById<SemiboldTextViewMontserrat>(R.id.testTime).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.products).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.noPremiumThings).visibility = View.VISIBLE

            findViewById<SemiboldTextViewMontserrat>(R.id.op_text).text = getString(R.string.lblContinue).uppercase(
                Locale.getDefault())


            findViewById<SemiboldTextViewMontserrat>(R.id.op_text).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.piYear).visibility = View.GONE

        }
    }

    /**
     * Back with an empty fragment back stack leaves through callMain so the slide animation plays,
     * and returning true consumes the key. Otherwise the default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.supportFragmentManager.backStackEntryCount == 0) {
                callMain()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun callMain()
    {
        // Calling overridePendingTransition right after finish applies these two slide animations
        // to this exit.
        finish()
        overridePendingTransition(
            R.anim.slide_x_minus100_to_0,
            R.anim.slide_x_0_to_100
        )

    }

    /**
     * Maps 1, 6 and 12 to their testTime messages; any other value leaves the current text
     * unchanged.
     */
    private fun setHeaderText(op: Int) {
        when (op) {
            1 -> findViewById<SemiboldTextViewMontserrat>(R.id.testTime).text = getString(R.string.lblChangeMessagePremium1)
            6 -> findViewById<SemiboldTextViewMontserrat>(R.id.testTime).text = getString(R.string.lblChangeMessagePremium6)
            12 -> findViewById<SemiboldTextViewMontserrat>(R.id.testTime).text = getString(R.string.lblChangeMessagePremium12)

        }
    }

    /**
     * op selects the period phrase (1, 6 or 12; any other value leaves aux empty), and op 0
     * switches to the premium template. Example: op 6 formats subscription_details with
     * lbl6MonthsBy as the first argument and a newline as the second. The result must contain
     * lblTerms and lblPolicy verbatim, because indexOf on them sets the link bounds.
     */
    private fun setSpan(control: RegularTextView, op: Int) {


        var aux = ""
        when (op) {
            1 -> aux = getString(R.string.lblMonthBy)
            6 -> aux = getString(R.string.lbl6MonthsBy)
            12 -> aux = getString(R.string.lbl12MonthsBy)

        }

        control.setTextColor(Color.parseColor(MainActivity.colorPremiumTerms))
        val lines: String
        if (op == 0)
            lines = String.format(Locale.getDefault(),
                getString(R.string.subscription_details_premium),
                aux,
                "\n")
        else {
            lines = String.format(Locale.getDefault(),
                getString(R.string.subscription_details),
                aux,
                "\n")
        }

        val policy = getString(R.string.lblPolicy)
        val eula = getString(R.string.lblTerms)

        val spanText = SpannableString(lines)
        spanText.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            lines.length,
            0
        )

        // indexOf finds the first occurrence, so only that one becomes a link; the "eula" tag
        // later tells onClick which page to open.
        spanText.setSpan(
            MyClickableSpan(MainActivity.colorPremiumTerms, control, "eula"),
            lines.indexOf(eula),
            lines.indexOf(eula) + eula.length,
            0
        )

        spanText.setSpan(
            MyClickableSpan(MainActivity.colorPremiumTerms, control, "privacy"),
            lines.indexOf(policy),
            lines.indexOf(policy) + policy.length,
            0
        )

        // The SPANNABLE buffer plus the custom movement method are what make the spans respond to
        // touch.
        control.setText(spanText, TextView.BufferType.SPANNABLE);
        control.setMovementMethod(LinkTouchMovementMethod());
    }


    /**
     * Inner class so onClick can start WebActivity from this activity; of the constructor values,
     * only link is read, copied into URL.
     */
    private inner class MyClickableSpan(
        textColor: String,
        internal var view: View,
        internal var link: String
    ) : ClickableSpan() {
        /**
         * Parsed once per span; Color.parseColor throws IllegalArgumentException on a string it
         * does not recognise.
         */
        private val mNormalTextColor: Int = Color.parseColor(textColor)
        /**
         * When false, onClick does nothing; nothing in this class sets it to false.
         */
        var needToManageClick: Boolean = true
        var URL: String = link

        override fun onClick(widget: View) {
            if (needToManageClick) {
                var url = ""

                // Pick the EULA or privacy page in the device language (German, English, otherwise Spanish)
                if (URL.contains("eula"))
                {
                    // The language code is compared case-insensitively, and every language other
                    // than "de" and "en" falls through to the last address.
                    if (Locale.getDefault().language.equals("de", true))
                        url = "https://www.vendor.example/apps/ticky/EULA/GE/"
                    else if (Locale.getDefault().language.equals("en", true))
                        url = "https://www.vendor.example/apps/ticky/EULA/EN/"
                    else
                        url = "https://www.vendor.example/apps/ticky/EULA/ES/"
                }
                else {
                    if (Locale.getDefault().language.equals("de", true))
                        url = "https://www.vendor.example/apps/ticky/privacy/GE/"
                    else if (Locale.getDefault().language.equals("en", true))
                        url = "https://www.vendor.example/apps/ticky/privacy/EN/"
                    else
                        url = "https://www.vendor.example/apps/ticky/privacy/ES/"

                }


                // The chosen address goes to WebActivity in the "url" extra.
                val intent = Intent(this@PremiumActivity, WebActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }

        /**
         * Links use the same colorPremiumTerms colour as the surrounding text, so only the
         * underline sets them apart; the super call comes first so these two settings win.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = mNormalTextColor
            ds.isUnderlineText = true
            return
        }
    }

    /**
     * Remembers the span under ACTION_DOWN and cancels the press if a move leaves that span. On
     * any other action it calls the parent handler only while the press still holds. onTouchEvent
     * returns true in every case, so the view consumes all touches, including those outside links.
     */
    private class LinkTouchMovementMethod : LinkMovementMethod() {
        /**
         * Press state carried between events; setSpan creates a new instance on each call, so the
         * state is never shared between rebuilt texts.
         */
        private var mPressedSpan: MyClickableSpan? = null

        override fun onTouchEvent(textView: TextView, spannable: Spannable, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event)
                if (mPressedSpan != null) {
                    // Selecting the span's range gives visual feedback while the finger is down.
                    Selection.setSelection(spannable,
                        spannable.getSpanStart(mPressedSpan),
                        spannable.getSpanEnd(mPressedSpan))
                }
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val touchedSpan = getPressedSpan(textView, spannable, event)

                // Reference comparison: the press is dropped as soon as the finger is over any
                // other span object, or over none.
                if (mPressedSpan != null && touchedSpan !== mPressedSpan) {
                    mPressedSpan = null
                    Selection.removeSelection(spannable)
                }
            } else {
                if (mPressedSpan != null) {
                    // For ACTION_UP, LinkMovementMethod finds the span at the lift point and calls
                    // its onClick.
                    super.onTouchEvent(textView, spannable, event)
                }
                mPressedSpan = null
                Selection.removeSelection(spannable)
            }
            return true
        }

        // Finds the clickable span under the touch point, if any
        private fun getPressedSpan(textView: TextView, spannable: Spannable, event: MotionEvent): MyClickableSpan? {
            // Converts view coordinates to text-layout coordinates by subtracting padding and
            // adding scroll. Example: x 120 with 20 px total left padding and scrollX 0 gives 100.
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= textView.totalPaddingLeft
            y -= textView.totalPaddingTop

            x += textView.scrollX
            y += textView.scrollY

            val layout = textView.layout
            val line = layout.getLineForVertical(y)
            // A touch past the end of a line maps to an offset at that line's end rather than
            // outside the text.
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())

            val link = spannable.getSpans(offset, offset, MyClickableSpan::class.java)
            var touchedSpan: MyClickableSpan? = null
            if (link.isNotEmpty()) {
                touchedSpan = link[0]
            }
            return touchedSpan
        }
    }

    /**
     * When value is true, it saves the start time and is_premium in "localPreferences" and sets
     * MainActivity.isPremium. It then either marks the open screens for recreation or launches
     * MainActivity, and finishes. When value is false, nothing is stored, and a toast appears only
     * for a restore.
     */
    public fun premiumGained(value: Boolean, fromRestore: Boolean)
    {
        if (value) {
            val calendar = Calendar.getInstance()
            val prefs: SharedPreferences = getSharedPreferences("localPreferences", Context.MODE_PRIVATE)

            prefs.edit()
                .putLong("start_premium_date", calendar.timeInMillis)
                .apply()
            prefs.edit().putBoolean("is_premium", true).apply()
            MainActivity.isPremium = true

            if (MainActivity.activity != null)
            {

                MainActivity.activity!!.removeBanner()
                MainActivity.needRecreate = true
                CategoriesActivity.needRecreate = true
                VideosActivity.needRecreate = true
            }
            else {
                val intent = Intent(applicationContext, MainActivity::class.java)
                // The notification flag is set if the intent carries "google.message_id" or has
                // more than two extras. Example: an intent carrying only "screen" has size 1 and
                // is not flagged.
                if (this.intent.hasExtra("google.message_id")) {
                    intent.putExtra("fromNotification", true)
                    MainActivity.fromAd = true
                } else {
                    if (this.intent.extras != null) {
                        val bundle = this.intent.extras
                        val size = bundle!!.size()
                        if (size > 2) {
                            intent.putExtra("fromNotification", true)
                            MainActivity.fromAd = true
                        }
                    }
                }

                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack, clearing
                // what is above it, instead of adding a new instance.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
            finish()
        }
        if (fromRestore && !value)
            Toast.makeText(this, getString(R.string.lblNoSuscripctionIsActive), Toast.LENGTH_LONG).show()
    }

    /**
     * Only "1", "6" and "12" are handled; each sets the product and refreshes the header and
     * terms. Any other id is ignored, keeping the previous selection.
     */
    public fun updateSelected(id: String) {
        when (id) {
            "1" -> {
                skuDetails = BillingUtil.mensual
                setHeaderText(1)
                val details : RegularTextView = findViewById(R.id.details)
                setSpan(details, 1)
            }
            "6" -> {
                skuDetails = BillingUtil.examensual
                setHeaderText(6)
                val details : RegularTextView = findViewById(R.id.details)
                setSpan(details, 6)
            }
            "12" -> {
                skuDetails = BillingUtil.anual
                setHeaderText(12)
                val details : RegularTextView = findViewById(R.id.details)
                setSpan(details, 12)
            }
        }
    }

    /**
     * Checks isPremium again: if it is already true, the screen just closes instead of purchasing.
     */
    private fun requestPremiumOpt() {
        if (!MainActivity.isPremium)
            BillingUtil.shared.callPurchase(this@PremiumActivity, skuDetails ?: BillingUtil.anual, this.screen)
        else finish()
    }

    private fun restorePurchases() {
        BillingUtil.shared.restorePurchases(this, true)
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the choice to email apps, and the resolveActivity
     * check skips startActivity when no such app is found.
     */
    private fun sendEmailSupport() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@vendor.example"))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lblHelpTicky))
        }
        if (intent.resolveActivity(packageManager) != null) startActivity(intent)

    }

}
