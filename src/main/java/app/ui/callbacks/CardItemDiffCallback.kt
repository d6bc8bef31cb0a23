/*
 * Tells the list diff that cards match by id, and that a matched card needs rebinding only when it
 * is no longer equal.
 */
package app.ui.callbacks

import androidx.recyclerview.widget.DiffUtil

import cn.ralreza.app.ui.cardwallet.CardItem

class CardItemDiffCallback : DiffUtil.ItemCallback<CardItem>() {
    override fun areItemsTheSame(oldItem: CardItem, newItem: CardItem): Boolean = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: CardItem, newItem: CardItem): Boolean = oldItem == newItem
}
