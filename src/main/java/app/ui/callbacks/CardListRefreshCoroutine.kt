/*
 * Replaces the card list with a fresh fetch for the current cardType, page and pageSize, and keeps
 * isLoading set only while that fetch runs. A failed result is logged and returns before cards is
 * cleared, so the old list and views stay. Any thrown exception is logged too, and isLoading is
 * reset.
 */
package app.ui.callbacks

import android.view.View
import app.data.CompositeHandler
import cn.ralreza.app.ui.cardwallet.CardListFragment
import logging.AppLogger
import app.errorview.PageStates.showContent

/** Reloads the card list without a loading indicator and switches between the empty state and the list. */
suspend fun CardListFragment.silentRefresh() {
    try {
        isLoading = true
        val result = repository.fetchCouponListAsync(cardType, page, pageSize)
        if (result.isFailure) {
            isLoading = false
            // Silent refresh failed
            AppLogger.withTag("CardListFragment")
            CompositeHandler.logError()
            return
        }
        val newCards = result.getOrThrow()
        isLoading = false
        cards.clear()
        cards.addAll(newCards)
        // A full page suggests more may follow. With pageSize 20, 20 cards make hasMore true and
        // 19 make it false, and the adapter receives the inverse as its second argument.
        hasMore = newCards.size >= pageSize
        adapter.submitCards(cards.toList(), !hasMore)
        val binding = binding!!
        if (cards.isEmpty()) {
            val msg = if (cardType == 0) "暂无未使用的优惠券" else "暂无已使用的优惠券"
            binding.stateView.showEmpty("暂无优惠券", msg, 2131165613)
            binding.recyclerView.visibility = View.GONE
        } else {
            showContent(binding.stateView)
            binding.recyclerView.visibility = View.VISIBLE
        }
    } catch (e: Exception) {
        isLoading = false
        // Silent refresh error
        AppLogger.withTag("CardListFragment")
        CompositeHandler.logError()
    }
}
