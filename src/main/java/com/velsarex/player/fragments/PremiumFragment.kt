/*
 * Shows the premium subscription screen: it inflates the layout, renders a subscription details
 * text with tappable terms and privacy links, and sends the main button either to a purchase or to
 * a support email, depending on MainActivity.isPremium. Plan selection arrives through
 * updateSelected, which stores the chosen SKU string in skuDetails and rewrites the header and
 * details text; requestPremiumOpt later hands that SKU to BillingUtil. checkState shows or hides
 * the purchase views when premium status changes. The update methods read views of the inflated
 * layout, so they only work after onCreateView has run.
 */
package com.velsarex.player.fragments

import android.content.Intent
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
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.example.util.BillingUtil
import com.velsarex.player.MainActivity
import com.velsarex.player.R
import com.velsarex.player.views.RegularTextView
import com.velsarex.player.views.SemiboldTextViewMontserrat
import com.velsarex.player.views.WebActivity

import java.util.Locale

class PremiumFragment : Fragment() {

    /**
     * Set only in onCreateView; checkState dereferences it with !!, and its catch block absorbs
     * the exception if it is still null.
     */
    private var rootView: View? = null
    /**
     * The SKU string passed to BillingUtil.callPurchase; it is reset to BillingUtil.anual on
     * create and again in requestPremiumOpt if null.
     */
    private var skuDetails: String? = null

    /**
     * Link span that paints its text in a parsed color and, when clicked, opens WebActivity with a
     * page chosen by link kind and device language.
     */
    private inner class MyClickableSpan internal constructor(textColor: String, view: View, link: String) : ClickableSpan() {
        internal var view: View
        internal var link: String
        private val mNormalTextColor: Int
        /**
         * Gates onClick; it starts true and no code in this file changes it.
         */
        var needToManageClick : Boolean = true
        var URL : String

        init {
            this.view = view
            this.link = link
            mNormalTextColor = Color.parseColor(textColor)
            URL = this.link
        }

        override fun onClick(widget: View) {
            if (needToManageClick) {
                var url = ""
                // Any link string containing "eula" selects the terms pages, and every other
                // string, including "privacy", selects the privacy pages; within each, "de" and
                // "en" have their own page and any other language, such as "fr", gets the third.
                if (URL.contains("eula")) {
                    url = if (Locale.getDefault().getLanguage().equals("de", ignoreCase = true)) {
                        "https://www.appvendor.example/apps/ticky/EULA/GE/"
                    } else if (Locale.getDefault().getLanguage().equals("en", ignoreCase = true)) {
                        "https://www.appvendor.example/apps/ticky/EULA/EN/"
                    } else {
                        "https://www.appvendor.example/apps/ticky/EULA/ES/"
                    }
                } else {
                    url = if (Locale.getDefault().getLanguage().equals("de", ignoreCase = true)) {
                        "https://www.appvendor.example/apps/ticky/privacy/GE/"
                    } else if (Locale.getDefault().getLanguage().equals("en", ignoreCase = true)) {
                        "https://www.appvendor.example/apps/ticky/privacy/EN/"
                    } else {
                        "https://www.appvendor.example/apps/ticky/privacy/ES/"
                    }
                }

                // MainActivity.activity serves as the context, while startActivity is the
                // enclosing fragment's method, reached through the inner-class reference.
                val intent = Intent(MainActivity.activity, WebActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }

        /**
         * Replaces the link color chosen by the superclass with the parsed color and forces an
         * underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = mNormalTextColor
            ds.isUnderlineText = true
        }
    }

    // Forwards a click only when the touch is released on the same span it started on.
    private class LinkTouchMovementMethod : LinkMovementMethod() {
        /**
         * Span that was under the finger at ACTION_DOWN; it is cleared as soon as the finger
         * slides off it.
         */
        private var mPressedSpan: MyClickableSpan? = null

        override fun onTouchEvent(textView: TextView, spannable: Spannable, event: MotionEvent): Boolean {

            // On press, the span's range is selected so it shows a highlight while held.
            if (event.action == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event)
                if (mPressedSpan != null) {
                    Selection.setSelection(spannable,
                            spannable.getSpanStart(mPressedSpan),
                            spannable.getSpanEnd(mPressedSpan!!))
                }
            } else if (event.action == MotionEvent.ACTION_MOVE) {

                // Moving onto a different span, or onto plain text, cancels the press, so a later
                // release will not click.
                val touchedSpan = getPressedSpan(textView, spannable, event)
                if (mPressedSpan != null && touchedSpan !== mPressedSpan) {
                    mPressedSpan = null
                    Selection.removeSelection(spannable)
                }
            } else {

                // Release or cancel: the base method is called, and so can dispatch the click,
                // only when the press survived every move.
                if (mPressedSpan != null) {
                    super.onTouchEvent(textView, spannable, event)
                }
                mPressedSpan = null
                Selection.removeSelection(spannable)
            }
            // Returns true for every event, so the TextView gets no other handling of touches on
            // this text.
            return true
        }

        private fun getPressedSpan(textView: TextView, spannable: Spannable, event: MotionEvent): MyClickableSpan? {

            // The touch point is changed from view coordinates to layout coordinates: x 50 with
            // totalPaddingLeft 16 and scrollX 0 becomes 34.
            var x = event.x.toInt()
            var y = event.y.toInt()

            x -= textView.totalPaddingLeft
            y -= textView.totalPaddingTop

            x += textView.scrollX
            y += textView.scrollY

            val layout = textView.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // Spans covering the character offset under the touch; the first is used, and an empty
            // result yields null.
            val link = spannable.getSpans(off, off, MyClickableSpan::class.java)
            var touchedSpan: MyClickableSpan? = null
            if (link.isNotEmpty()) {
                touchedSpan = link[0]
            }
            return touchedSpan
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_premium, container, false)

        // Logs this screen as the current analytics screen each time the view is created.
        MainActivity.mFirebaseAnalytics.setCurrentScreen(MainActivity.activity, "Premium - Premium", null /* class override */)

        skuDetails = BillingUtil.anual

        // Plan 12 matches the default annual SKU set just above.
        setSpan(rootView!!.findViewById(R.id.details), 12)

        // The button's role is decided at click time, so it follows premium status changes without
        // a new listener.
        rootView!!.findViewById<View>(R.id.premiumButton).setOnClickListener {
            if(MainActivity.isPremium){
                sendEmailSupport()
            } else {
                requestPremiumOpt()
            }

        }

        rootView!!.findViewById<View>(R.id.callRestore).setOnClickListener {
            restorePurchases()
        }

        return rootView
    }

    /**
     * op 1, 6 or 12 picks the plan label; op 0 leaves the label empty and selects the premium
     * details template instead. The formatted text must contain the localized terms and policy
     * labels, because the spans are placed where indexOf finds them.
     */
    private fun setSpan(control: RegularTextView, op: Int){
        var span = ""
        when(op){
            1 ->{
                span = getString(R.string.lblMonthBy)
            }
            6 ->{
                span = getString(R.string.lbl6MonthsBy)
            }
            12 ->{
                span = getString(R.string.lbl12MonthsBy)
            }
        }

        // The same color string is parsed again by each span, so it must be in a format
        // Color.parseColor accepts.
        control.setTextColor(Color.parseColor(MainActivity.colorPremiumTerms))

        val policy = getString(R.string.lblPolicy)//Privacy
        val eula = getString(R.string.lblTerms)//EULA
        var text = ""
        if(op == 0) {
            text = String.format(
                Locale.getDefault(),
                getString(R.string.subscription_details_premium),
                span, "\n"
            )
        }
        else
        {
            text = String.format(
                Locale.getDefault(),
                getString(R.string.subscription_details),
                span, "\n"
            )
        }

        val spannableString = SpannableString(text)
        // A normal style span covers the whole text; the link spans added next sit on top of it.
        spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, text.length, 0)

        // indexOf finds the first occurrence, so if the label text appears earlier in the
        // template, the link attaches there.
        spannableString.setSpan(MyClickableSpan(MainActivity.colorPremiumTerms, control, "eula")
                , text.indexOf(eula), text.indexOf(eula) + eula.length, 0)
        spannableString.setSpan(MyClickableSpan(MainActivity.colorPremiumTerms, control, "privacy")
                , text.indexOf(policy), text.indexOf(policy) + policy.length, 0)


        control.setText(spannableString, TextView.BufferType.SPANNABLE);
        // The custom movement method makes a link fire only when the touch is released on the span
        // it began on.
        control.setMovementMethod(LinkTouchMovementMethod());
    }

    fun updatePremiumGaranteed(){
        checkState()
    }

    /**
     * Premium hides the restore link, title and purchase panel, relabels the button as help and
     * switches the details to the op 0 text; non-premium reverses this.
     */
    fun checkState(){
        try{
            if(MainActivity.isPremium){
                rootView!!.findViewById<View>(R.id.callRestore).visibility = View.GONE
                rootView!!.findViewById<View>(R.id.titlePremiumMenu).visibility = View.GONE
                rootView!!.findViewById<View>(R.id.premiumButtonPanel).visibility = View.GONE

                setSpan(rootView!!.findViewById<View>(R.id.details) as RegularTextView, 0)

                (rootView!!.findViewById(R.id.buttonText) as TextView).text = getString(R.string.lblNeedHelp).toUpperCase()

                setSpan(rootView!!.findViewById(R.id.details), 0)
            }
            else
            {
                rootView!!.findViewById<View>(R.id.callRestore).visibility = View.VISIBLE
                rootView!!.findViewById<View>(R.id.titlePremiumMenu).visibility = View.VISIBLE
                rootView!!.findViewById<View>(R.id.premiumButtonPanel).visibility = View.VISIBLE

                (rootView!!.findViewById(R.id.buttonText) as TextView).text = getString(R.string.lblContinue).toUpperCase()
            }

        }catch (ex : Exception){
            // Any failure is only printed, which can leave the views partly updated.
            ex.printStackTrace()
        }
    }

    /**
     * "1", "6" and "12" select the matching BillingUtil SKU, header and details text; any other
     * value, including null, changes nothing. Calling it before the view exists throws, because of
     * the !!.
     */
    fun updateSelected(s:String?) {

        when(s){
            "1" ->{
                skuDetails = BillingUtil.mensual
                setHeaderText(1)
                setSpan(view?.findViewById<RegularTextView>(R.id.details)!!, 1)
            }
            "6" ->{
                skuDetails = BillingUtil.examensual
                setHeaderText(6)
                setSpan(view?.findViewById<RegularTextView>(R.id.details)!!, 6)
            }
            "12" ->{
                skuDetails = BillingUtil.anual
                setHeaderText(12)
                setSpan(view?.findViewById<RegularTextView>(R.id.details)!!, 12)
            }
        }
    }

    /**
     * Ops other than 1, 6 and 12 leave the header unchanged; if there is no view, the cast throws.
     */
    fun setHeaderText(op: Int){
        when(op){
            1 ->{
                (view?.findViewById(R.id.testTime) as SemiboldTextViewMontserrat).text = getString(R.string.lblChangeMessagePremium1)
            }
            6 ->{
                (view?.findViewById(R.id.testTime) as SemiboldTextViewMontserrat).text = getString(R.string.lblChangeMessagePremium6)
            }
            12 ->{
                (view?.findViewById(R.id.testTime) as SemiboldTextViewMontserrat).text = getString(R.string.lblChangeMessagePremium12)
            }
        }
    }

    fun sendEmailSupport() {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@appvendor.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lblHelpTicky))

        // The resolve check avoids ActivityNotFoundException when no email app is installed; in
        // that case nothing happens.
        if (intent.resolveActivity(MainActivity.activity.packageManager) != null) {
            startActivity(intent)
        }


    }

    fun requestPremiumOpt(){
        // A premium user starts no purchase; a missing SKU falls back to the annual one, and
        // "premium_fragment" is passed along with the request.
        if(!MainActivity.isPremium) {
            if (skuDetails == null) {
                skuDetails = BillingUtil.anual
            }

            BillingUtil.shared.callPurchase(activity, skuDetails, "premium_fragment")
        }
    }

    fun restorePurchases() {
        BillingUtil.shared.restorePurchases(activity,true)
    }

}
