/*
 * Renders one conversation's messages as m_msg rows. Each row holds two alternative layouts, l1
 * and l2, and exactly one of them is made visible. Type 2 entries use l2 with text and date only.
 * Every other type uses l1 and also shows a delivery status, labelled in Mongolian or English
 * according to the mongolian flag passed at construction. Status codes 0, 1 and 2 map to sending,
 * sent and failed.
 */
package mn.gmobile.gphonev2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.Mmsg;

public class AdapterMsg extends BaseAdapter {

    Context context;
    List<Mmsg> items;
    /**
     * Set once at construction, so a language change only takes effect in a newly created adapter.
     */
    boolean mongolian;

    public AdapterMsg(Context context, List<Mmsg> items, boolean mongolian) {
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

        // A row is inflated only when no recycled view is passed. Because the parent is null, the
        // layout's root layout parameters are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.m_msg, null);
        }

        Mmsg item = items.get(position);
        // Both layouts' visibility is set on every call because a recycled row may have shown the
        // other kind of message.
        if (item.getType() == 2) {
            convertView.findViewById(R.id.l2).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.l1).setVisibility(View.GONE);
            TextView txtMsg2 = (TextView) convertView
                    .findViewById(R.id.txtMsg2);
            txtMsg2.setText(item.getMsg());
            TextView txtDate2 = (TextView) convertView
                    .findViewById(R.id.txtDate2);
            txtDate2.setText(item.getDate());
        } else {
            convertView.findViewById(R.id.l1).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.l2).setVisibility(View.GONE);
            TextView txtMsg1 = (TextView) convertView
                    .findViewById(R.id.txtMsg1);
            txtMsg1.setText(item.getMsg());
            TextView txtDate1 = (TextView) convertView
                    .findViewById(R.id.txtDate1);
            txtDate1.setText(item.getDate());

            if (mongolian){
                // Status values outside 0 to 2 leave txtStatus untouched, so a recycled row keeps
                // whatever status text it last showed.
                switch (item.getStatus()){
                    case 0:
                        TextView txtStatus = (TextView) convertView
                                .findViewById(R.id.txtStatus);
                        txtStatus.setText("Илгээж байна");
                        break;
                    case 1:
                        TextView txtStatus1 = (TextView) convertView
                                .findViewById(R.id.txtStatus);
                        txtStatus1.setText("Илгээсэн");
                        break;
                    case 2:
                        TextView txtStatus2 = (TextView) convertView
                                .findViewById(R.id.txtStatus);
                        txtStatus2.setText("Амжилтгүй");
                        break;
                }
            }else {
                // Uses the same status mapping as the Mongolian branch, with English labels.
                switch (item.getStatus()){
                    case 0:
                        TextView txtStatus = (TextView) convertView
                                .findViewById(R.id.txtStatus);
                        txtStatus.setText("Sending");
                        break;
                    case 1:
                        TextView txtStatus1 = (TextView) convertView
                                .findViewById(R.id.txtStatus);
                        txtStatus1.setText("Sent");
                        break;
                    case 2:
                        TextView txtStatus2 = (TextView) convertView
                                .findViewById(R.id.txtStatus);
                        txtStatus2.setText("Failed");
                        break;
                }
            }




        }

        return convertView;
    }
}
