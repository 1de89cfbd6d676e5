/*
 * Lists account-information rows from a list fixed at construction. Each bind writes the title and
 * subtitle into a setting-menu row and wires the row's tap to that item's onClick. The icon is not
 * used here.
 */
package app.feature.core.user.account.information.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.core.user.account.information.model.AccountInfoItemModel
import com.ixrozo.android.R

class AccountInfoAdapter(private val items: List<AccountInfoItemModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * The holder is anonymous because binding looks up the views by id each time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_menu, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tv_setting_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tv_setting_description).text = item.subtitle
        holder.itemView.setOnClickListener { item.onClick() }
    }
}
