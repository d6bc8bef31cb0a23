/*
 * Holds a bill row's time, type and amount text views; inflate uses parent only for layout params
 * unless attach is true, which then requires a non-null parent.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.ralreza.app.R

class ItemPointsBillBinding(val root: View) {
    val timeView: TextView = root.findViewById(R.id.time_view)
    val typeView: TextView = root.findViewById(R.id.type_view)
    val amountView: TextView = root.findViewById(R.id.amount_view)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemPointsBillBinding(inflater.inflate(R.layout.item_points_bill, parent, false).also { if (attach) parent!!.addView(it) })
    }
}
