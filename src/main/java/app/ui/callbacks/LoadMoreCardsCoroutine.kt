/*
 * Fetches the next coupon page for a CardListFragment whose page number has already been advanced,
 * appends the result and tells the adapter whether the end is reached. On a failed result or an
 * exception the page number is stepped back, so a retry asks for the same page again.
 */
package app.ui.callbacks

import app.data.CompositeHandler
import cn.ralreza.app.ui.cardwallet.CardListFragment
import logging.AppLogger

internal suspend fun loadMoreCards(fragment: CardListFragment) {
    // pageSize is read once, so the request and the hasMore check use the same value.
    val pageSize = fragment.pageSize
    try {
        fragment.isLoading = true
        val result =
            fragment.repository.fetchCouponListAsync(
                fragment.cardType,
                fragment.page,
                pageSize,
            )
        result
            .onFailure { e ->
                fragment.isLoading = false
                // Roll back the page that was advanced before this request
                fragment.page--
                AppLogger.handler.setLogTag("CardListFragment")
                CompositeHandler.logError()
                return
            }

        val newCards = result.getOrThrow()
        fragment.isLoading = false
        AppLogger.handler.setLogTag("CardListFragment")
        CompositeHandler.logInfo()
        // An empty page ends paging and resubmits the current list marked as finished.
        if (newCards.isEmpty()) {
            fragment.hasMore = false
            AppLogger.handler.setLogTag("CardListFragment")
            CompositeHandler.logInfo()
            fragment.adapter.submitCards(fragment.cards.toList(), true)
        } else {
            fragment.cards.addAll(newCards)
            fragment.hasMore = newCards.size >= pageSize
            fragment.adapter.submitCards(fragment.cards.toList(), !fragment.hasMore)
        }
    } catch (e: Exception) {
        fragment.isLoading = false
        // Same rollback as in the failure branch.
        fragment.page--
        AppLogger.handler.setLogTag("CardListFragment")
        CompositeHandler.logError()
    }
}
