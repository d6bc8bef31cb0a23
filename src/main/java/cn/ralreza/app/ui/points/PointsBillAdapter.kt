/*
 * Binds PointsBillUiModel items into rows, and ListAdapter diffs each submitted list with
 * PointsBillDiffCallback so that only changed rows are rebound.
 */
package cn.ralreza.app.ui.points

import points.PointsBillDiffCallback
import points.PointsBillUiModel
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.ralreza.app.R
import cn.ralreza.app.databinding.ItemPointsBillBinding

class PointsBillAdapter :
    ListAdapter<PointsBillUiModel, PointsBillAdapter.BillViewHolder>(PointsBillDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        val binding = ItemPointsBillBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return BillViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            timeView.text = item.time
            typeView.text = item.typeLabel
            amountView.text = item.amountLabel
            // The colour is set on every bind so a recycled row never keeps its previous colour.
            // For example, changeAmount 0 or 30 gives success_600, and -50 gives red_600.
            amountView.setTextColor(
                ContextCompat.getColor(
                    root.context,
                    if (item.changeAmount >= 0) R.color.success_600 else R.color.red_600
                )
            )
        }
    }

    /**
     * Holds the row binding so onBindViewHolder can reach the views without repeated lookups.
     */
    class BillViewHolder(
        val binding: ItemPointsBillBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
