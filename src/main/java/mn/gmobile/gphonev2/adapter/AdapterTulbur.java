/*
 * Renders ModelTulbur entries as ListView rows from m_tulbur, showing unit, days, package and
 * amount. The mongolian flag, fixed at construction, picks Mongolian or English labels, and the
 * model values are shown as their getters return them. No holder is kept, so each getView looks up
 * the four TextViews again.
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
import mn.gmobile.gphonev2.model.ModelTulbur;

public class AdapterTulbur extends BaseAdapter {
    Context context;
    List<ModelTulbur> items;
    /**
     * True gives Mongolian labels and the "төг" suffix, and false gives English labels and "tug".
     * The flag is read on every getView but never changed after construction.
     */
    boolean mongolian;

    public AdapterTulbur(Context context, List<ModelTulbur> items, boolean mongolian) {
        this.context = context;
        this.items = items;
        this.mongolian = mongolian;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's own layout_ attributes are not
            // resolved against the ListView.
            view = layoutInflater.inflate(R.layout.m_tulbur, null);
        }

        // The lookups are repeated on every call, since no holder is stored in the view's tag.
        TextView txtNegj = view.findViewById(R.id.txtNegj);
        TextView txtHonog = view.findViewById(R.id.txtHonog);
        TextView txtBagts = view.findViewById(R.id.txtBagts);
        TextView txtTugrug = view.findViewById(R.id.txtTugrug);

        // Each branch sets all four texts, so a recycled row keeps no stale values. For example,
        // in English a unit of 100 and an amount of 5000 show as "Unit: 100" and "5000 tug".
        if (mongolian) {
            txtNegj.setText("Нэгж: " + items.get(position).getNegj());
            txtHonog.setText("Хоног: " + items.get(position).getHonog());
            txtBagts.setText("Багц: " + items.get(position).getBagts());
            txtTugrug.setText(items.get(position).getDun()+ " төг");
        } else {
            txtNegj.setText("Unit: " + items.get(position).getNegj());
            txtHonog.setText("Bonus day: " + items.get(position).getHonog());
            txtBagts.setText("Package: " + items.get(position).getBagts());
            txtTugrug.setText(items.get(position).getDun() + " tug");
        }

        return view;
    }
}
