/*
 * Lists ListInfo entries in the same row layout as the bank list, showing each entry's name and
 * its image from the shop service host, and passes a tapped entry to itemClick. This adapter does
 * not set the description's text size, so its rows keep the size given in the layout.
 */
package mn.gmobile.gphonev2.fragment.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import mn.gmobile.gphonev2.R
import mn.gmobile.gphonev2.model.ListInfo

class MerchantAdapter (private val items:List<ListInfo>, private val itemClick: (ListInfo) -> Unit): RecyclerView.Adapter<MerchantAdapter.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bank_list, parent, false)) {
        fun bind(item:ListInfo) {
            var requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
            // item.image is appended to the host exactly as it is, so it must supply its own
            // leading slash; Glide caches the image on disk but not in memory.
            Glide.with(itemView.context).load("https://api.shop-service.example"+item.image).apply(requestOptions).into(itemView.findViewById<ShapeableImageView>(R.id.myImage))
            itemView.findViewById<TextView>(R.id.myDescription).text=item.name
            // Rebinding replaces the listener, so a recycled row reports its new item.
            itemView.setOnClickListener { itemClick(item) }
        }
    }

}
