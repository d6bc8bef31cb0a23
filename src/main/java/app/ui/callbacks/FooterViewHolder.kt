/*
 * A holder that only wraps the given view; it adds no fields or binding.
 */
package app.ui.callbacks

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
