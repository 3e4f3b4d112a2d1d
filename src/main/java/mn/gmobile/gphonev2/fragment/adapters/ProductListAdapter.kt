/*
 * Shows a section's metdata items as images and, when one is tapped, passes that item together
 * with the section slug to the shared callback. Images are loaded with Glide from the shop service
 * host, using request options built once for each adapter.
 */
package mn.gmobile.gphonev2.fragment.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import mn.gmobile.gphonev2.R
import mn.gmobile.gphonev2.model.metdata

/**
 * slug is the parent section's slug and is returned with every click from this list.
 */
class ProductListAdapter (private val items:List<metdata>,private val keyword:String, private val itemClick: (metdata,String) -> Unit,private val slug:String): RecyclerView.Adapter<ProductListAdapter.ViewHolder>() {
    override fun getItemCount(): Int = items.size
    /**
     * The options are shared by every holder of this adapter: Glide caches images on disk and
     * skips the memory cache.
     */
    val requestOptions =  RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .skipMemoryCache(true)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter passes its own itemClick, so clicks reach the callback that
        // ProductInfoAdapter supplied.
        holder.bind(items[position],itemClick)
    }
    inner class ViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.data_item, parent, false)) {
        fun bind(item:metdata,itemClick:(metdata,String) -> Unit) {
            // item.image is appended to the host without a separator, so the path must begin with
            // one.
            Glide.with(itemView.context).load("https://api.shop-service.example"+item.image).apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.imageeee))
            itemView.setOnClickListener { itemClick(item,slug) }
        }
    }

}
