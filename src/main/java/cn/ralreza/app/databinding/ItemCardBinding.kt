/*
 * Binds one card row's text and icon views from a view inflated elsewhere; bind only wraps the
 * view it is given.
 */
package cn.ralreza.app.databinding

import android.view.View
import android.widget.TextView
import cn.ralreza.app.R

class ItemCardBinding(val root: View) {
    /**
     * rootView is the same object as root, offered under a second name.
     */
    val rootView = root
    val categoryText: TextView = root.findViewById(R.id.category_text)
    val titleText: TextView = root.findViewById(R.id.title_text)
    val amountText: TextView = root.findViewById(R.id.amount_text)
    val unitText: TextView = root.findViewById(R.id.unit_text)
    val currencySymbolText: TextView = root.findViewById(R.id.currency_symbol_text)
    val periodsText: TextView = root.findViewById(R.id.periods_text)
    val cardSecretText: TextView = root.findViewById(R.id.card_secret_text)
    val validDateText: TextView = root.findViewById(R.id.valid_date_text)
    /**
     * The two icons are plain Views, so any view type works for them in the layout.
     */
    val hintIcon: View = root.findViewById(R.id.hint_icon)
    val usedIcon: View = root.findViewById(R.id.used_icon)

    companion object {
        fun bind(view: View) = ItemCardBinding(view)
    }
}
