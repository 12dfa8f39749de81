/*
 * Shows one purchase option inflated from purchase_item and filled from styled attributes, and
 * makes sibling items behave like a radio group. A click on an unselected item clears the
 * selection on every other child of the parent, selects this one, restyles it and passes its
 * identifier to whichever of PremiumActivity or MainActivity hosts it. updateStatusStyle turns
 * mSelected into visibility, background and elevation, so it must run after any change to that
 * flag.
 */
package com.velsarex.player.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.velsarex.player.MainActivity
import com.velsarex.player.PremiumActivity
import com.velsarex.player.R
import com.velsarex.player.Settings
import kotlinx.android.synthetic.main.purchase_item.view.*

class PurchaseItem(context: Context,attrs: AttributeSet?,defStyleAttr: Int):RelativeLayout(context,attrs,defStyleAttr){

    // Both shorter constructors chain to the three-argument one, so init runs once per item.
    constructor(context: Context): this(context,null)
    constructor(context: Context,attrs: AttributeSet?): this(context,attrs,0)

    private var mIdentifier: String? = null
    private var mMonth: String? = null
    private var mOldPrice: String? = null
    private var mPrice: String? = null
    private var mDiscount: String? = null
    private var mSelected :Boolean=false

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.purchase_item, this)
        if (attrs != null) {
            val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.PurchaseItemAtr, 0, 0)!!
            mIdentifier = arr.getString(R.styleable.PurchaseItemAtr_identifier)
            mMonth = arr.getString(R.styleable.PurchaseItemAtr_month)
            mOldPrice = arr.getString(R.styleable.PurchaseItemAtr_old_price)
            mPrice = arr.getString(R.styleable.PurchaseItemAtr_price)
            mDiscount= arr.getString(R.styleable.PurchaseItemAtr_discount)

            mSelected=arr.getBoolean(R.styleable.PurchaseItemAtr_selected,false)
            // The typed array must be recycled after its values are read.
            arr.recycle()
        }
        // Runs after the attributes are read so the texts and the initial style reflect them.
        initInterface()
        item.setOnClickListener {
            // An item cannot be deselected by clicking it again.
            if(!mSelected){
                changeParentChilds()
                mSelected=!mSelected
                updateStatusStyle()
            }
        }
    }
    private fun changeParentChilds(){
        val viewGrupo : ViewGroup = (parent as ViewGroup)
        val cantHijos : Int
        cantHijos = viewGrupo.childCount
        if (cantHijos > 0) {//Existen vistas en el ViewGroup
            (0..cantHijos-1).forEach {
                // Every child of the parent must be a PurchaseItem for this cast to succeed.
                val vistaActual = (parent as ViewGroup).getChildAt(it) as PurchaseItem
                if(vistaActual!=this){
                    vistaActual.mSelected=false
                    vistaActual.updateStatusStyle()
                }
            }
        }
        if(context is PremiumActivity){
            (context as PremiumActivity).updateSelected(mIdentifier?:"")
        }
        if(context is MainActivity){
            (context as MainActivity).updateSelected(mIdentifier?:"")
        }
    }

    private fun initInterface() {
        title_text.setText(mIdentifier)
        month.setText(mMonth)
        price.setTextColor(Color.parseColor(MainActivity.colorPremiumPrice))
        price.setText(mPrice)
        discount.setText(mDiscount)

        updateStatusStyle()

        // The struck-through old price appears only when offer_premium_clear equals 1; null or any
        // other value hides it.
        if (Settings.offer_premium_clear != null && Settings.offer_premium_clear == 1) {
            oldPrice.setText(mOldPrice?:"")
            // OR keeps the existing paint flags while adding strikethrough.
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG);
            oldPrice.setVisibility(View.VISIBLE)
        } else {
            oldPrice.setVisibility(View.GONE)
        }
    }

    fun updateStatusStyle() {
        if(mSelected) {
            shadow.visibility = View.GONE
            container.visibility = View.VISIBLE
            container.setBackgroundResource(R.drawable.product_background_selected)
            // Needs mDiscount to be set whenever the item is selected; an empty value hides the
            // discount badge.
            if (mDiscount!!.length > 0) {
                discount.visibility = View.VISIBLE
            } else {
                discount.visibility = View.GONE
            }

            // Elevation changes only on API levels above Lollipop; unselected items are raised by
            // 11dp.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                container_entry.translationZ = 0f
            }
        }else{
            shadow.visibility = View.VISIBLE
            container.setBackgroundResource(0)
            discount.visibility = View.GONE
            container.visibility = View.GONE
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                container_entry.translationZ = dpToPx(11).toFloat()
            }
        }
    }

    // Uses the system display density and truncates the result; at density 2.75, 11dp gives 30.25
    // and becomes 30 pixels.
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().getDisplayMetrics().density).toInt()
    }
}
