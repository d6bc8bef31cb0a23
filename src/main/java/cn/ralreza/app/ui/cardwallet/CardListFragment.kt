/*
 * Shows a paged RecyclerView of cards, with the card type read once from the "card_type" argument
 * in onCreate. onViewCreated sets up the adapter, a "qr_shown" fragment-result listener and a
 * scroll listener, then calls refresh for the first load. The scroll listener moves page forward
 * and launches loadMoreCards near the end of the list. onResume calls loadFirstPage when
 * needsReload is set. The public fields page, isLoading, hasMore and cards hold the paging state
 * that these paths read and reset. binding is non-null only between onCreateView and
 * onDestroyView, so each binding!! must run in that window.
 */
package cn.ralreza.app.ui.cardwallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.callbacks.ActionHandler
import app.ui.callbacks.silentRefresh
import app.ui.callbacks.ListenerBridge
import app.ui.callbacks.loadCards
import app.ui.callbacks.loadMoreCards
import cn.ralreza.app.databinding.FragmentCardListBinding
import app.data.CompositeHandler
import app.errorview.PageStates
import kotlinx.coroutines.launch
import logging.AppLogger

class CardListFragment : Fragment() {
    /**
     * Non-null only while the view exists; every binding!! here, including showLoadError, throws
     * after onDestroyView.
     */
    var binding: FragmentCardListBinding? = null

    /**
     * Falls back to 0 when there are no arguments or the key is absent.
     */
    var cardType: Int = 0
    lateinit var adapter: CardListAdapter
    val repository = CompositeHandler(3)

    /**
     * Page numbers start at 1; refresh and loadFirstPage reset it to 1, and the scroll listener
     * increments it.
     */
    var page = 1
    val pageSize = 500
    /**
     * Only read in this class: while true, the scroll listener and loadFirstPage start no load.
     */
    var isLoading = false
    /**
     * refresh sets this back to true; while it is false, scrolling requests no further page.
     */
    var hasMore = true
    /**
     * Emptied by refresh before the first page is loaded again.
     */
    val cards = mutableListOf<CardItem>()

    // Set from the fragment result; the list is reloaded on the next resume
    var needsReload = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardType = arguments?.getInt("card_type", 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCardListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading, so a later resume without a new result does not
        // reload again.
        if (needsReload) {
            needsReload = false
            loadFirstPage()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the listener is removed when the view is destroyed and
        // added again on recreation.
        parentFragmentManager.setFragmentResultListener(
            "qr_shown",
            viewLifecycleOwner,
            ListenerBridge(0, this)
        )

        adapter = CardListAdapter(ActionHandler(0, this))

        // Kept as a local so the scroll listener below can read the counts and positions.
        val layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.apply {
            this.layoutManager = layoutManager
            this.adapter = this@CardListFragment.adapter
            itemAnimator = null
        }

        binding!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Ignores upward or zero scrolls, scrolls during a running load, and scrolls after
                // the last page.
                if (dy <= 0 || isLoading || !hasMore) return

                val visibleItemCount = layoutManager.childCount
                // Example: with 20 items, 8 visible and the first visible at 7, 7 + 8 = 15 >= 20 -
                // 5, so the next page is requested.
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                // Start loading the next page when within 5 items of the end
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    if (!isLoading && hasMore) {
                        // Incremented before the coroutine starts, so page already holds the next
                        // page number when loadMoreCards runs.
                        page++
                        val message = "Loading more cards, page: $page"
                        AppLogger.instance.setLogTag("CardListFragment")
                        CompositeHandler.logDebug()
                        // The view lifecycle scope cancels the load if the view is destroyed
                        // first.
                        viewLifecycleOwner.lifecycleScope.launch {
                            loadMoreCards(this@CardListFragment)
                        }
                    }
                }
            }
        })

        refresh()
    }

    fun loadFirstPage() {
        // Unlike refresh, this keeps hasMore and the current cards and only resets page.
        if (isLoading) return
        page = 1
        viewLifecycleOwner.lifecycleScope.launch {
            silentRefresh()
        }
    }

    fun refresh() {
        // Resets all paging state before loading. The retry action in showLoadError also calls
        // this.
        page = 1
        hasMore = true
        cards.clear()
        viewLifecycleOwner.lifecycleScope.launch {
            loadCards(this@CardListFragment)
        }
    }

    companion object {
        /**
         * Hides the list and shows the error in stateView, with a retry that calls refresh. Must
         * only be called while the fragment's view exists.
         */
        fun showLoadError(fragment: CardListFragment, error: Throwable) {
            fragment.binding!!.recyclerView.visibility = View.GONE
            PageStates.showError(
                fragment.binding!!.stateView,
                error,
                { fragment.refresh() },
                null
            )
        }
    }
}
