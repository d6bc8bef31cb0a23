/*
 * Holds the okay button of the latest-version update layout, found by id; inflate attaches the
 * view to parent only on request.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.ralreza.app.R

class DialogUpdateLatestBinding(val root: View) {
    val btnLatestOkay: View = root.findViewById(R.id.btn_latest_okay)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            DialogUpdateLatestBinding(inflater.inflate(R.layout.dialog_update_latest, parent, false).also { if (attach) parent?.addView(it) })
    }
}
