/*
 * Shows one row per Productdef section, each with a title and a nested horizontal list of that
 * section's items. The keyword and click callback are passed through unchanged to each nested
 * ProductListAdapter, together with the section's slug.
 */
package mn.gmobile.gphonev2.fragment.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mn.gmobile.gphonev2.R
import mn.gmobile.gphonev2.model.Productdef
import mn.gmobile.gphonev2.model.metdata

class ProductInfoAdapter (private val items:List<Productdef>,private val keyword:String, private val itemClick: (metdata,String) -> Unit): RecyclerView.Adapter<ProductInfoAdapter.ViewHolder>() {
    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
    inner class ViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.unit_list, parent, false)) {
        fun bind(item:Productdef) {
            itemView.findViewById<TextView>(R.id.titlep).text=item.title
            // A new nested adapter is attached on every bind, so a recycled row always shows the
            // current section's items.
            itemView.findViewById<RecyclerView>(R.id.recyclerViewp).adapter =
                ProductListAdapter(item.data,keyword, itemClick,item.slug)

                }
    }

}
