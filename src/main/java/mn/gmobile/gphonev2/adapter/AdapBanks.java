/*
 * Supplies bank rows to a list or grid widget from a list of ModelBank entries, and reuses a
 * recycled row when one is passed in. Each row shows the bank name and a logo that Picasso loads
 * asynchronously. The entry flagged isQPay gets a bundled drawable, and every other entry gets an
 * image fetched from a fixed server path plus its getImg() value. A grey default image is shown
 * while loading and when loading fails.
 */
package mn.gmobile.gphonev2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.ModelBank;

public class AdapBanks extends BaseAdapter {
    Context context;
    List<ModelBank> items;

    public AdapBanks(Context context, List<ModelBank> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A null list is reported as zero rows, so the widget draws nothing instead of throwing.
     */
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        if (view == null) {
            itemView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.m_bank, null);
        } else {
            itemView = view;
        }
        // Both views are looked up on every call because a recycled row may have been bound to a
        // different position.
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
        TextView textView = (TextView) itemView.findViewById(R.id.txt);
        ModelBank modelBank = this.items.get(i);
        // Picasso's into() binds the request to this ImageView, so a recycled row shows the logo
        // for its new entry and not a late result from the old one.
        if (modelBank.isQPay) {
            Picasso.with(this.context).load(R.drawable.qpay).error(R.drawable.ic_default_medee_grey).placeholder(R.drawable.ic_default_medee_grey).into(imageView);
        } else {
            Picasso.with(this.context).load("http://app4.operator.example/" + modelBank.getImg()).error(R.drawable.ic_default_medee_grey).placeholder(R.drawable.ic_default_medee_grey).into(imageView);
        }
        textView.setText(this.items.get(i).getName());
        return itemView;
    }
}
