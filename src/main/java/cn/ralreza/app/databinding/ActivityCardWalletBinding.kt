/*
 * Holds the card wallet screen's views, looked up by id at construction. ivBack is typed as a
 * Toolbar, so the iv_back view must be a Toolbar or construction throws ClassCastException.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import cn.ralreza.app.R
import com.google.android.material.tabs.TabLayout

class ActivityCardWalletBinding(val root: View) {
    val ivBack: Toolbar = root.findViewById(R.id.iv_back)
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val vpContent: ViewPager2 = root.findViewById(R.id.vp_content)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityCardWalletBinding(inflater.inflate(R.layout.activity_card_wallet, null, false))
    }
}
