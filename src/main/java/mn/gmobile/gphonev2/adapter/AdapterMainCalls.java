/*
 * Renders the call history in Amain. Each McallMain row shows a display name, a call-type label
 * and icon, the stored date and a call-back button. The shown name is the stored name cut at its
 * first '@', replaced by a contact's name when one of Amain's contact numbers equals the stored
 * name exactly. Type codes 1, 2 and 3 map to dialed, received and missed, and any other code is
 * shown as missed. Labels are Mongolian when the "lang_mn" flag in SPSecure is true and English
 * otherwise.
 */
package mn.gmobile.gphonev2.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Amain;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.model.McallMain;
import mn.gmobile.gphonev2.model.Mcontacts;

public class AdapterMainCalls extends BaseAdapter {
    APP app;
    Context context;
    List<McallMain> items;
    Amain main;
    SPSecure pref;
    /**
     * The context must be an Amain with an APP application. SPSecure is created once here and read
     * for each row to get the language flag.
     */
    public AdapterMainCalls(Context context, List<McallMain> items) {
        this.context = context;
        this.items = items;
        this.main = (Amain) context;
        pref=new SPSecure(context);
        app=(APP) context.getApplicationContext();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.m_calls, null);
        }

        // For example, a stored name "1234@host" shows as "1234", while a name without '@' is
        // shown whole.
        if (items.get(position).getName().contains("@")) {
            TextView txtName = (TextView) convertView
                    .findViewById(R.id.txtName);
            txtName.setText(items.get(position).getName().substring(0, items.get(position).getName().indexOf("@")));


        } else {
            TextView txtName = (TextView) convertView
                    .findViewById(R.id.txtName);
            txtName.setText(items.get(position).getName());
        }
        // For every drawn row this scans every number of every contact, comparing the whole stored
        // name, including any '@' part. The loop does not stop at a match, so when several
        // contacts match, the last one's name is shown.
        List<Mcontacts> contacts = main.contacts;
        if (contacts!=null&&(contacts.size()>0)){

            for (int i =0 ;i <contacts.size();i++){
                if (contacts.get(i).getNumbers()!=null){
                    List<String> numbers=contacts.get(i).getNumbers();
                    for (int j=0; j<numbers.size(); j++){

                        if (numbers.get(j).equals(items.get(position).getName())) {
                            TextView txtName = (TextView) convertView
                                    .findViewById(R.id.txtName);
                            txtName.setText(contacts.get(i).getName());
                        }
                    }
                }

            }
        }

        // Every case sets both the text and the icon, so a recycled row never keeps the previous
        // entry's type.
        switch (items.get(position).getType()){
            case 1:
                if (pref.getBoolean("lang_mn", false)) {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Залгасан дуудлага");
                } else {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Dialed call");
                }

                ImageView imgType = (ImageView) convertView
                        .findViewById(R.id.imgType);
                imgType.setImageResource(R.drawable.dialed_icon);
                break;
            case 2:
                if (pref.getBoolean("lang_mn", false)) {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Ирсэн дуудлага");
                } else {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Received call");
                }

                ImageView imgType1 = (ImageView) convertView
                        .findViewById(R.id.imgType);
                imgType1.setImageResource(R.drawable.received_icon);
                break;
            case 3:
                if (pref.getBoolean("lang_mn", false)) {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Алдсан дуудлага");
                } else {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Missed call");
                }

                ImageView imgType2 = (ImageView) convertView
                        .findViewById(R.id.imgType);
                imgType2.setImageResource(R.drawable.missed_icon);
                break;
            // Unknown type codes, such as 0, fall back to the missed-call label and icon.
            default:
                if (pref.getBoolean("lang_mn", false)) {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Алдсан дуудлага");
                } else {
                    TextView txtType = (TextView) convertView
                            .findViewById(R.id.txtType);
                    txtType.setText("Missed call");
                }

                ImageView imgType3 = (ImageView) convertView
                        .findViewById(R.id.imgType);
                imgType3.setImageResource(R.drawable.missed_icon);
        }

        TextView txtDate = (TextView) convertView
                .findViewById(R.id.txtDate);
        // The date string is shown exactly as stored, without the today/yesterday wording used by
        // the chat lists.
        txtDate.setText(items.get(position).getDate());

        // The listener is replaced on every getView so a recycled row dials its current entry. The
        // stored name goes into the SIP address without any '@' part, as it is shown.
        convertView.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // split("@")[0] keeps the text before the first '@', so "1234@host" dials
                // "sip:1234@" followed by app.ngnUrl.
                main.startAV(false, "sip:" + items.get(position).getName().split("@")[0] + "@" + app.ngnUrl);

                Log.d("nameharii", "sip:" + items.get(position).getName().split("@")[0] + "@" + app.ngnUrl);
            }
        });


        return convertView;
    }
}
