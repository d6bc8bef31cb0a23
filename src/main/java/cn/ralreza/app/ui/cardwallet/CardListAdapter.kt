/*
 * Renders wallet coupons with ListAdapter diffing and an optional loading footer. submitCards
 * copies the cards into a new list and, while more are loading, appends a sentinel CardItem whose
 * id marks it as the footer. getItemViewType recognises that id, onCreateViewHolder picks the
 * footer or card layout, and onBindViewHolder binds only card holders. CardViewHolder.bind derives
 * the label, title, amount text and used state from the coupon's numeric codes, resetting its
 * views first because holders are recycled between coupons.
 */
package cn.ralreza.app.ui.cardwallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.callbacks.CardItemDiffCallback
import app.ui.callbacks.FooterViewHolder
import cn.ralreza.app.R
import cn.ralreza.app.databinding.ItemCardBinding

class CardListAdapter(
    private val onCardClick: (CardItem) -> Any
) : ListAdapter<CardItem, RecyclerView.ViewHolder>(CardItemDiffCallback()) {

    companion object {
        private const val VIEW_TYPE_CARD = 0
        private const val VIEW_TYPE_FOOTER = 1

        /**
         * Shared placeholder appended as the last row while loading. Only its id is read; the
         * other fields just satisfy the constructor.
         */
        private val footerItem = CardItem(
            id = "__FOOTER__",
            title = "",
            amount = "",
            validDate = "",
            isUsed = false,
            cardType = "",
            couponType = 0,
            couponCategory = 0,
            money = 0.0
        )
    }

    /**
     * Builds a fresh list on each call because submitList ignores the same list instance it
     * already holds. Capacity is cards.size plus one when the footer is added, so 20 cards with
     * isLoadingMore true submit 21 rows.
     */
    fun submitCards(cards: List<CardItem>, isLoadingMore: Boolean) {
        val list = ArrayList<CardItem>(cards.size + if (isLoadingMore) 1 else 0)
        list.addAll(cards)
        if (isLoadingMore) list.add(footerItem)
        submitList(list)
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is recognised by its id rather than by position.
        return if (getItem(position).id == "__FOOTER__") VIEW_TYPE_FOOTER else VIEW_TYPE_CARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coupon_list_footer, parent, false)
                FooterViewHolder(view)
            }
            VIEW_TYPE_CARD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_card, parent, false)
                // The click callback is passed into each card holder, which calls it with the
                // coupon bound at the time of the click.
                CardViewHolder(ItemCardBinding.bind(view), onCardClick)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CardViewHolder -> holder.bind(getItem(position))
            is FooterViewHolder -> {} // bind 无额外逻辑
        }
    }

    class CardViewHolder(
        private val binding: ItemCardBinding,
        private val cardClickListener: (CardItem) -> Any
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Fills one card row. Each view the branches below may change is reset first, because a
         * recycled holder keeps the previous coupon's text, sizes and visibility.
         */
        fun bind(card: CardItem) {
            // 分类标签
            val categoryLabel = when (card.couponCategory) {
                // Categories outside the listed codes fall back on condition: a non-zero condition
                // picks the first fallback label and zero picks the second.
                6 -> "提货券"
                4 -> "代金券"
                3 -> "抵扣券"
                2 -> "折扣券"
                5 -> "抵现券"
                7 -> "话费券"
                else -> if (card.condition != 0) "满减券" else "抵现券"
            }
            binding.categoryText.text = categoryLabel

            // 标题
            val displayTitle = when (card.couponType) {
                // couponType 3, 10 and 11 have fixed titles. Otherwise categories 3 to 7 or
                // couponType 20 show name, and everything else shows title; for example,
                // couponType 1 with category 2 shows title.
                3 -> "首单抵用券"
                10 -> "分享活动抵用券"
                11 -> "分享活动现金券"
                else -> if (card.couponCategory in listOf(3, 4, 5, 6, 7) || card.couponType == 20) {
                    card.name
                } else {
                    card.title
                }
            }
            binding.titleText.text = displayTitle

            // 中间金额区域
            binding.amountText.textSize = 32.5f
            binding.amountText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            binding.amountText.text = ""

            binding.unitText.textSize = 13f
            binding.unitText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            // INVISIBLE keeps the unit's space in the layout, unlike periodsText, which uses GONE.
            binding.unitText.visibility = View.INVISIBLE
            binding.unitText.text = ""

            // 默认隐藏，按分类显示
            binding.currencySymbolText.visibility = View.INVISIBLE
            // 默认隐藏，按需显示期数
            binding.periodsText.visibility = View.GONE

            // couponType 3 and 10 replace the amount with two-line text at a smaller size and skip
            // the category rules. couponType 11 has a fixed title but still goes through them.
            when (card.couponType) {
                3 -> {
                    binding.amountText.text = "首单\n抵用券"
                    binding.amountText.textSize = 22f
                }
                10 -> {
                    binding.amountText.text = "活动\n抵用券"
                    binding.amountText.textSize = 22f
                }
                else -> {
                    when (card.couponCategory) {
                        6 -> {
                            // Category 6 shows jifen as the amount with a unit suffix; the
                            // currency symbol stays hidden.
                            binding.amountText.text = card.jifen.toString()
                            binding.unitText.text = "分"
                            binding.unitText.textSize = 14f
                            binding.unitText.visibility = View.VISIBLE
                        }
                        4 -> {
                            // money is truncated, not rounded, so 49.9 shows as 49.
                            binding.amountText.text = card.money.toInt().toString()
                            binding.currencySymbolText.visibility = View.VISIBLE
                            // The periods line appears only when both counts are positive; for
                            // example, 2 of 6 shows 2/6 followed by the period suffix.
                            if (card.periodsNum > 0 && card.periodsTotal > 0) {
                                binding.periodsText.text =
                                    "${card.periodsNum}/${card.periodsTotal}期"
                                binding.periodsText.visibility = View.VISIBLE
                            }
                        }
                        2 -> {
                            // money is scaled by ten and then truncated: 0.85 becomes 8.5 and
                            // shows as 8.
                            binding.amountText.text = (card.money * 10).toInt().toString()
                            binding.unitText.text = "折"
                            binding.unitText.textSize = 18f
                            binding.unitText.visibility = View.VISIBLE
                        }
                        else -> {
                            // All other categories, including 3, 5 and 7, show truncated money
                            // with the currency symbol.
                            binding.amountText.text = card.money.toInt().toString()
                            binding.currencySymbolText.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // 以 "NO." 开头的 ID 视为卡密，显示卡密文本
            val isCardByNumber = card.id.startsWith("NO.")
            if (isCardByNumber) {
                binding.cardSecretText.text = "卡密：${card.id}"
            } else {
                // Cleared explicitly so a recycled row does not keep another coupon's card number.
                binding.cardSecretText.text = ""
            }

            // The hint icon is hidden first and shown again below only for unused number-based
            // cards.
            binding.hintIcon.visibility = View.GONE

            // 有效期
            binding.validDateText.text = card.validDate

            // 已用/未用状态
            if (card.isUsed) {
                binding.usedIcon.visibility = View.VISIBLE
                // Used cards dim the whole row. The unused branch restores full opacity so
                // recycled rows are not left dimmed.
                binding.rootView.alpha = 0.5f
            } else {
                binding.usedIcon.visibility = View.GONE
                // 卡密模式且未使用时显示提示图标
                if (isCardByNumber) {
                    binding.hintIcon.visibility = View.VISIBLE
                }
                binding.rootView.alpha = 1.0f
            }

            // 点击事件
            binding.rootView.setOnClickListener {
                // The listener captures this bind's card, and each rebind replaces it, so a click
                // reports the coupon currently shown.
                cardClickListener(card)
            }
        }
    }
}
