/*
 * Adapts a list of Mbagts entries into rows of the m_bagts layout for a list widget, one row per
 * entry. getView inflates a row only when no recycled view is passed, then fills txtNer from
 * getNer() and txtUne from getUne(). The row position doubles as the item id.
 */
package mn.gmobile.gphonev2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.Mbagts;

public class AdapterBagts extends BaseAdapter {
    Context context;
    List<Mbagts> items;

    public AdapterBagts(Context context, List<Mbagts> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        // The list is read directly, so it must be non-null whenever the widget asks for a count.
        return this.items.size();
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
            itemView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.m_bagts, null);
        } else {
            itemView = view;
        }
        ((TextView) itemView.findViewById(R.id.txtNer)).setText(this.items.get(i).getNer());
        ((TextView) itemView.findViewById(R.id.txtUne)).setText(this.items.get(i).getUne());
        return itemView;
    }
}
