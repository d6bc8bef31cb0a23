package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.ralreza.app.R

/** A goods row; it is laid out as the exchange screen's product row. */
class ItemPointsGoodsBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemPointsGoodsBinding(inflater.inflate(R.layout.item_points_exchange_product, parent, false).also { if (attach) parent!!.addView(it) })
    }
}
