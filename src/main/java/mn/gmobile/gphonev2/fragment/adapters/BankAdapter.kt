/*
 * Lists QPayDeeplink entries as rows showing a logo and a description, and reports a tapped row's
 * entry through itemClick. Each row's text size depends on how many words the description has, and
 * the logo is loaded with Glide using the disk cache only.
 */
package mn.gmobile.gphonev2.fragment.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import mn.gmobile.gphonev2.R
import mn.gmobile.gphonev2.model.QPayDeeplink

class BankAdapter(private val items:List<QPayDeeplink>, private val itemClick: (QPayDeeplink) -> Unit): RecyclerView.Adapter<BankAdapter.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bank_list, parent, false)) {
        fun bind(item:QPayDeeplink) {
            // Words are counted after trimming and splitting on runs of whitespace; "A B C" gives
            // 3 and the smaller size, while an empty description splits into one empty part and
            // keeps 14.
            if(item.description.trim().split("\\s+".toRegex()).size>2){
                // DIP units keep this size from following the system font scale, unlike the SP
                // size in the other branch.
                itemView.findViewById<TextView>(R.id.myDescription).setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f)
            } else {
                // A recycled row gets back the layout's size.
                itemView.findViewById<TextView>(R.id.myDescription).setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
            }
            var requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
            Glide.with(itemView.context).load(item.logo).apply(requestOptions).into(itemView.findViewById<ShapeableImageView>(R.id.myImage))
            itemView.findViewById<TextView>(R.id.myDescription).text=item.description
                // Each bind replaces the listener, so a recycled row reports only its current
                // item.
                itemView.setOnClickListener { itemClick(item) }
        }
    }

}
