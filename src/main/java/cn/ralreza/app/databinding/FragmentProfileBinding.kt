/*
 * Holds the profile page's views: login button, account details, current points and invitation
 * code, the entry views for points, tasks and point rules, and an error view.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.R

class FragmentProfileBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val btnLogin: TextView = root.findViewById(R.id.btn_login)
    val tvPhone: TextView = root.findViewById(R.id.tv_phone)
    val tvLevel: TextView = root.findViewById(R.id.tv_level)
    val tvStoreLocation: TextView = root.findViewById(R.id.tv_store_location)
    val tvCurrentPoints: TextView = root.findViewById(R.id.tv_current_points)
    val tvInvitationCode: TextView = root.findViewById(R.id.tv_invitation_code)
    /**
     * Entry views are typed as plain View, so the layout may use any view type for them; the text
     * fields must be TextViews or construction throws ClassCastException.
     */
    val llBtnPoint: View = root.findViewById(R.id.ll_btn_point)
    val tvBtnGoTask: View = root.findViewById(R.id.tv_btn_go_task)
    val llBtnPointRules: View = root.findViewById(R.id.ll_btn_point_rules)
    val tvError: View = root.findViewById(R.id.tv_error)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            FragmentProfileBinding(inflater.inflate(R.layout.fragment_profile, parent, false).also { if (attach) parent?.addView(it) })
    }
}
