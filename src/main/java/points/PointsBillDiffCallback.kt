/*
 * Diffs bill rows: rows are the same item when uniqueId matches, and unchanged when all five
 * data-class fields are equal.
 */
package points

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil回调
 */
object PointsBillDiffCallback : DiffUtil.ItemCallback<PointsBillUiModel>() {
    override fun areItemsTheSame(
        oldItem: PointsBillUiModel,
        newItem: PointsBillUiModel
    ): Boolean = oldItem.uniqueId == newItem.uniqueId

    override fun areContentsTheSame(
        oldItem: PointsBillUiModel,
        newItem: PointsBillUiModel
    ): Boolean = oldItem == newItem
}
