/*
 * Supplies the wallet's two pager pages, each a fresh CardListFragment whose card_type argument is
 * its page position.
 */
package callbacks

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.ralreza.app.ui.cardwallet.CardListFragment

/** Card wallet tabs: card_type 0 unused, 1 used. */
class CardWalletPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 2

    /**
     * Position passes straight through as card_type, so page order must match the meaning of each
     * card_type value.
     */
    override fun createFragment(position: Int): Fragment =
        CardListFragment().apply { arguments = bundleOf("card_type" to position) }
}
