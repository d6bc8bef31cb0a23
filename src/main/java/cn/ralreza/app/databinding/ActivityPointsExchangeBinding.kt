/*
 * Holds the points exchange screen's views. The header's own lookups are scoped to the header
 * view, so btn_exchange must sit inside @id/header.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.StateView

class ActivityPointsExchangeBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val stateView: StateView = root.findViewById(R.id.state_view)
    /**
     * Header is built here, before btnExchange reads it on the next line; the order matters
     * because Kotlin initializes properties from top to bottom.
     */
    val header = Header(root.findViewById(R.id.header))
    /** The header's bill button. */
    val btnExchange = header.btnExchange

    /** layout_points_exchange_header: current points (@id/tv_current_points) and the bill button. */
    class Header(val root: View) {
        val btnExchange: View = root.findViewById(R.id.btn_exchange)
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPointsExchangeBinding(inflater.inflate(R.layout.activity_points_exchange, null, false))
    }
}
