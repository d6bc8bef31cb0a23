/*
 * Loads the first coupon page for a CardListFragment as a suspend function. It shows the loading
 * state, asks the repository for the fragment's card type, page and page size, then shows an
 * error, an empty state or the accumulated list. The isLoading flag is set for the request and
 * cleared on every exit path except cancellation, which is rethrown so the coroutine can end.
 */
package app.ui.callbacks

import android.view.View
import app.data.CompositeHandler
import app.errorview.PageStates
import cn.ralreza.app.ui.cardwallet.CardListFragment
import cn.ralreza.app.ui.common.PageState
import logging.AppLogger
import analytics.AnalyticsLogger
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun loadCards(fragment: CardListFragment) {
    try {
        val binding = fragment.binding!!
        AnalyticsLogger.showState(binding.stateView, PageState.LOADING, null, "加载中...", null)
        fragment.isLoading = true
        val result =
            fragment.repository.fetchCouponListAsync(
                fragment.cardType,
                fragment.page,
                fragment.pageSize,
            )
        result
            .onFailure { e ->
                fragment.isLoading = false
                AppLogger.handler.setLogTag("CardListFragment")
                CompositeHandler.logError()
                CardListFragment.showLoadError(fragment, e)
                // This return leaves loadCards itself, because onFailure takes an inline lambda.
                return
            }

        val newCards = result.getOrThrow()
        fragment.isLoading = false
        AppLogger.handler.setLogTag("CardListFragment")
        CompositeHandler.logInfo()
        // An empty page only shows the empty state when no earlier page brought cards.
        if (newCards.isEmpty() && fragment.cards.isEmpty()) {
            val emptyDesc = if (fragment.cardType == 0) "暂无未使用的优惠券" else "暂无已使用的优惠券"
            // The binding is read again since the view may have been destroyed while loading
            fragment.binding!!.stateView.showEmpty("暂无优惠券", emptyDesc, 2131165613)
            fragment.binding!!.recyclerView.visibility = View.GONE
            fragment.hasMore = false
        } else {
            fragment.cards.addAll(newCards)
            // hasMore stays true only when the page came back full: with pageSize 20, 20 cards
            // keep paging on while 15 end it, and the adapter is told the list is finished.
            fragment.hasMore = newCards.size >= fragment.pageSize
            fragment.adapter.submitCards(fragment.cards.toList(), !fragment.hasMore)
            val currentBinding =
                fragment.binding!!
            PageStates.showContent(currentBinding.stateView)
            currentBinding.recyclerView.visibility = View.VISIBLE
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation working instead of showing it as a load error.
        throw e
    } catch (e: Exception) {
        fragment.isLoading = false
        AppLogger.handler.setLogTag("CardListFragment")
        CompositeHandler.logError()
        CardListFragment.showLoadError(fragment, e)
    }
}
