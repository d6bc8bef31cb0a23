/*
 * Holds the points bill screen's toolbar, list, state view and two further views, all found by id
 * at construction, so a layout missing any of these ids fails as soon as the binding is created.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.StateView

class ActivityPointsBillBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val stateView: StateView = root.findViewById(R.id.state_view)
    val layout: View = root.findViewById(R.id.layout)
    val imageView: View = root.findViewById(R.id.image_view)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityPointsBillBinding(inflater.inflate(R.layout.activity_points_bill, null, false))
    }
}
