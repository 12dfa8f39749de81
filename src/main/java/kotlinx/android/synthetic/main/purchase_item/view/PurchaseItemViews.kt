/*
 * Extension properties on View for the children of the purchase_item layout. Each access runs
 * findViewById again and caches nothing. The !! turns a missing id into a NullPointerException.
 */
package kotlinx.android.synthetic.main.purchase_item.view

import android.view.View
import android.widget.TextView
import com.velsarex.player.R

// The views of layout purchase_item, looked up by id under the receiver (present in that layout).

val View.item: View get() = findViewById<View>(R.id.item)!!
val View.shadow: View get() = findViewById<View>(R.id.shadow)!!
val View.container: View get() = findViewById<View>(R.id.container)!!
val View.container_entry: View get() = findViewById<View>(R.id.container_entry)!!

/**
 * These properties are typed TextView, so an id bound to some other kind of view fails with a
 * ClassCastException on access.
 */
val View.title_text: TextView get() = findViewById<TextView>(R.id.title_text)!!
val View.month: TextView get() = findViewById<TextView>(R.id.month)!!
val View.price: TextView get() = findViewById<TextView>(R.id.price)!!
val View.discount: TextView get() = findViewById<TextView>(R.id.discount)!!
val View.oldPrice: TextView get() = findViewById<TextView>(R.id.oldPrice)!!
