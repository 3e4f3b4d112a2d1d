/*
 * Renders MmodelTulburBonus entries as ListView rows from m_tulbur_bonus, showing unit, package
 * and price. For bonus rows it also shows a new unit or new price beside the old value, which is
 * struck through and faded. MyHolder caches the five TextViews in the row's tag, so recycled rows
 * skip the lookups. getView writes the language-dependent texts first, then resets all bonus
 * styling, then hides a package text shorter than two characters, and last applies bonus styling
 * for each new value that is not empty. The mongolian flag is set once in the constructor.
 */
package mn.gmobile.gphonev2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.MmodelTulburBonus;

public class AdapterTulburBonus extends BaseAdapter {
    Context context;
    List<MmodelTulburBonus> items;
    boolean mongolian;

    public AdapterTulburBonus(Context context, List<MmodelTulburBonus> items, boolean mongolian) {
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
        MyHolder holder;
        View view = convertView;
        // A holder is created only with a freshly inflated view and stored as its tag. A recycled
        // view gets its holder back through getTag, which relies on every row of this list having
        // been inflated here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.m_tulbur_bonus, parent, false);
            holder = new MyHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyHolder) view.getTag();
        }

        // mongolian true gives Mongolian labels and the "төг" suffix; false gives English and "MNT".
        if (mongolian) {
            holder.txtNegj.setText("Нэгж: " + items.get(position).getNegj());
            holder.txtTugrug.setText(items.get(position).getDun() + " төг");
        } else {
            holder.txtNegj.setText("Unit: " + items.get(position).getNegj());
            holder.txtTugrug.setText(items.get(position).getDun() + " MNT");
        }

        holder.txtBagts.setText("" + items.get(position).getBagts());
        // Colors, strike-through and bonus visibility are reset before the bonus check because a
        // recycled view may still carry a bonus row's look.
        holder.txtNegj.setTextColor(Color.parseColor("#000000"));
        holder.txtBonusBagts.setVisibility(View.GONE);
        holder.txtNegj.setPaintFlags(holder.txtNegj.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        holder.txtTugrug.setTextColor(Color.parseColor("#000000"));
        holder.txtBonusUne.setVisibility(View.GONE);
        holder.txtTugrug.setPaintFlags(holder.txtTugrug.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        // A package of "" or "5" is hidden, while "10" is shown. Visibility is set in both cases
        // because the row may have been hidden while showing another position.
        if (items.get(position).getBagts().length()<2){
            holder.txtBagts.setVisibility(View.GONE);
        } else {
            holder.txtBagts.setVisibility(View.VISIBLE);
        }

        if (items.get(position).isBonus()) {
            // Logs the position and amount of each bonus row at debug level.
            Log.d("haha", position+": "+items.get(position).getDun());
            // An empty new value means that part has no bonus; otherwise the old value is struck
            // through, greyed at half opacity and the new one shown beside it. The bonus texts use
            // Mongolian wording whatever the language.
            if (!"".equals(items.get(position).getNewBagts())) {
                // OR-ing the flag turns on strike-through while keeping the other paint flags,
                // undoing the AND-NOT clear done by the reset above.
                holder.txtNegj.setPaintFlags(holder.txtNegj.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtNegj.setTextColor(Color.parseColor("#80000000"));
                holder.txtBonusBagts.setVisibility(View.VISIBLE);
                holder.txtBonusBagts.setText("Нэгж: " + items.get(position).getNewBagts());
            }

            // "".equals is called on the literal, so a null new price does not throw here. A new
            // price of "3000" shows "3000 төг" beside the struck-through old amount.
            if (!"".equals(items.get(position).getNewUne())) {
                holder.txtTugrug.setPaintFlags(holder.txtTugrug.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtTugrug.setTextColor(Color.parseColor("#80000000"));
                holder.txtBonusUne.setVisibility(View.VISIBLE);
                holder.txtBonusUne.setText(items.get(position).getNewUne() + " төг");
            }
        } else {
            // A non-bonus row ends in the same plain state the reset above already gave it: black
            // text, no strike-through, and both bonus views gone.
            holder.txtNegj.setTextColor(Color.parseColor("#000000"));
            holder.txtBonusBagts.setVisibility(View.GONE);
            holder.txtNegj.setPaintFlags(holder.txtNegj.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            holder.txtTugrug.setTextColor(Color.parseColor("#000000"));
            holder.txtBonusUne.setVisibility(View.GONE);
            holder.txtTugrug.setPaintFlags(holder.txtTugrug.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }


        return view;
    }

    /**
     * Holds the views found once at inflation. As a non-static inner class, each instance also
     * keeps a reference to the adapter.
     */
    public class MyHolder {
        TextView txtNegj;
        TextView txtBagts;
        TextView txtTugrug;
        TextView txtBonusBagts;
        TextView txtBonusUne;

        public MyHolder(View view) {
            txtNegj = view.findViewById(R.id.txtNegj);
            txtBagts = view.findViewById(R.id.txtBagts);
            txtTugrug = view.findViewById(R.id.txtTugrug);
            txtBonusUne = view.findViewById(R.id.txtBonusUne);
            txtBonusBagts = view.findViewById(R.id.txtBonusBagts);
        }
    }
}
