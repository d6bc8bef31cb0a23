/*
 * Holds the card list page's RecyclerView and StateView, each looked up once at construction;
 * inflate needs a non-null parent when attach is true.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.StateView

class FragmentCardListBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val stateView: StateView = root.findViewById(R.id.state_view)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentCardListBinding(inflater.inflate(R.layout.fragment_card_list, parent, false).also { if (attach) parent!!.addView(it) })
    }
}
