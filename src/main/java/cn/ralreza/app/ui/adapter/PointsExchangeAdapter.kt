/*
 * Shows a mixed list of section headings and exchangeable products in a RecyclerView.
 * getItemViewType maps each item to one of two view types, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back and fills it, so the type checks in
 * those places must stay in step. The data lives in items and is replaced wholesale by
 * updateItems. The click callback given to the constructor is handed to every ProductViewHolder
 * and is wired up only for available products.
 */
package cn.ralreza.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.ralreza.app.R
import cn.ralreza.app.data.model.PointsExchangeItem

/**
 * 积分兑换 RecyclerView 适配器
 *
 * 通过 [onBindViewHolder] 将 [PointsExchangeItem] 列表中的每条数据分发到对应的 ViewHolder，
 * 填充标题或商品卡片。
 *
 * ## 双 ViewHolder 结构
 *
 * - [SectionViewHolder]：显示分组标题
 * - [ProductViewHolder]：显示可兑换商品卡片，含图标、名称、描述、积分和兑换按钮
 */
class PointsExchangeAdapter(
    private val onProductClick: (PointsExchangeItem.Product) -> Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids. Any item that is not a Section gets VIEW_TYPE_PRODUCT, and onCreateViewHolder
     * builds a product holder for every type other than VIEW_TYPE_SECTION.
     */
    companion object {
        private const val VIEW_TYPE_SECTION = 0
        private const val VIEW_TYPE_PRODUCT = 1
    }

    /**
     * Backing list read by position. Only updateItems tells the RecyclerView after changing it, so
     * edits made directly here are not redrawn.
     */
    val items = mutableListOf<PointsExchangeItem>()

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is PointsExchangeItem.Section -> VIEW_TYPE_SECTION
        else -> VIEW_TYPE_PRODUCT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SECTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_points_exchange_section, parent, false)
                SectionViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_points_exchange_product, parent, false)
                ProductViewHolder(view, onProductClick)
            }
        }
    }

    /**
     * Every branch sets each view it owns because holders are recycled: a holder last used for an
     * available product must lose its icon, enabled state and listeners when it is rebound to an
     * unavailable one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is PointsExchangeItem.Section -> {
                (holder as SectionViewHolder).titleView?.text = item.title
            }
            is PointsExchangeItem.Product -> {
                val productHolder = holder as ProductViewHolder
                // 图标
                if (item.iconRes != 0) {
                    productHolder.iconView.setImageResource(item.iconRes)
                    productHolder.iconView.visibility = View.VISIBLE
                } else {
                    // A zero resource id hides the icon rather than leaving it empty, so a
                    // recycled holder does not keep showing an earlier row's image.
                    productHolder.iconView.visibility = View.GONE
                }
                // 名称
                productHolder.nameView.text = item.name
                // 描述
                productHolder.descriptionView.text = item.description
                // 积分文本
                productHolder.pointsView.text = item.pointsText
                // 按钮状态
                productHolder.exchangeButton.isEnabled = item.isAvailable
                // Unavailable products dim the button to half opacity as well as disabling it, and
                // the same flag switches the label text.
                productHolder.exchangeButton.alpha = if (item.isAvailable) 1.0f else 0.5f
                productHolder.exchangeButton.text = if (item.isAvailable) "立即兑换" else "暂不可兑换"
                if (item.isAvailable) {
                    productHolder.exchangeButton.setOnClickListener { productHolder.clickListener(item) }
                    productHolder.itemView.setOnClickListener { productHolder.clickListener(item) }
                } else {
                    // Listeners are cleared rather than left in place, because a recycled holder
                    // would otherwise still fire the callback with a previously bound available
                    // product.
                    productHolder.exchangeButton.setOnClickListener(null)
                    productHolder.itemView.setOnClickListener(null)
                }
            }
            else -> {}
        }
    }

    /**
     * Replaces the whole list and redraws every row without diffing, so there are no per-item
     * change animations.
     */
    fun updateItems(newItems: List<PointsExchangeItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The section layout's root view is used directly as the title. If that root is not a
         * TextView, this is null and binding sets nothing.
         */
        val titleView: TextView? = itemView as? TextView
    }

    /**
     * Looks up the product row's child views once at creation so that binding only assigns values.
     * The stored click callback is invoked from onBindViewHolder.
     */
    class ProductViewHolder(
        itemView: View,
        val clickListener: (PointsExchangeItem.Product) -> Any
    ) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_exchange_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_exchange_name)
        val descriptionView: TextView = itemView.findViewById(R.id.tv_exchange_description)
        val pointsView: TextView = itemView.findViewById(R.id.tv_exchange_points)
        val exchangeButton: TextView = itemView.findViewById(R.id.btn_exchange)
    }
}
