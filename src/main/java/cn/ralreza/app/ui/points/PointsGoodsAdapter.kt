/*
 * Inflates the ItemPointsGoodsBinding layout for each row and wraps its root in GoodsViewHolder,
 * which keeps only the view and no binding reference.
 */
package cn.ralreza.app.ui.points

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.ralreza.app.databinding.ItemPointsGoodsBinding

class PointsGoodsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class GoodsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * Passing false for attachToRoot leaves attaching the row to RecyclerView, while the
         * parent still supplies the layout params.
         */
        val binding = ItemPointsGoodsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GoodsViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GoodsViewHolder
        throw NullPointerException()
    }

    override fun getItemCount(): Int = throw NullPointerException()
}
