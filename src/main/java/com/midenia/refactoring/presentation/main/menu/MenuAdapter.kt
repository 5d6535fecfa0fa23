/*
 * Binds the menu item list into drawer rows. Each row shows text and an icon, a balloon only when
 * balloonText is non-empty, and a switch only for switch items. Row clicks and switch toggles go
 * to the MenuListener with the bound item. data is a public var, so after it is replaced the
 * adapter must be notified before the list redraws.
 */
package com.midenia.refactoring.presentation.main.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.midenia.carlite.R
import com.midenia.refactoring.data.menu.model.MenuItem

class MenuAdapter(var data: List<MenuItem>, val listener: MenuListener) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MenuItem, listener: MenuListener) = with(item) {
            itemView.findViewById<TextView>(com.midenia.theorytest.R.id.text).text = text
            itemView.findViewById<ImageView>(com.midenia.theorytest.R.id.icon).setImageResource(iconRes)
            itemView.findViewById<TextView>(com.midenia.theorytest.R.id.balloon).visibility = if (balloonText.isEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(com.midenia.theorytest.R.id.balloon).text = balloonText
            itemView.findViewById<SwitchCompat>(com.midenia.theorytest.R.id.switcher).visibility = if (isSwitch) View.VISIBLE else View.GONE
            // Detaching first stops a recycled row's old listener from firing, with the previous
            // item, when isChecked is set below.
            itemView.findViewById<SwitchCompat>(com.midenia.theorytest.R.id.switcher).setOnCheckedChangeListener(null)
            itemView.findViewById<SwitchCompat>(com.midenia.theorytest.R.id.switcher).isChecked = isSwitchSelected
            // The callback passes this, the item bound now, so toggles are always reported against
            // the row's current item.
            itemView.findViewById<SwitchCompat>(com.midenia.theorytest.R.id.switcher).setOnCheckedChangeListener { switcher, isChecked ->
                listener.onItemSwitchChanged(this, isChecked)
            }
            itemView.setOnClickListener {
                listener.onItemClick(this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder =
            MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.drawer_list_item, parent, false))

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind(data[position], listener)
    }

    override fun getItemCount(): Int = data.size
}
