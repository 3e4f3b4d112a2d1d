/*
 * Lists phone-number strings in a ListView, each row built from m_call_msg with the number and two
 * buttons. The first button has the hosting Asearch activity start a call (startAV with false) to
 * a SIP URI built from the number and the application's ngnUrl. The second stores the number under
 * msgNumber in SPSecure and then opens Amsg. The constructor casts the context to Asearch and its
 * application to APP, so the adapter only works when created from an Asearch activity in an app
 * whose Application is APP.
 */
package mn.gmobile.gphonev2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Amsg;
import mn.gmobile.gphonev2.Asearch;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.db.SPSecure;

public class AdapterSearchCallMsg extends BaseAdapter {
    Context context;
    List<String> numbers;
    Asearch main;
    APP app;

    public AdapterSearchCallMsg(Context context, List<String> numbers) {
        this.context = context;
        this.numbers = numbers;
        // Throws ClassCastException at construction if the context is not an Asearch activity.
        main = (Asearch) context;
        app = (APP) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when the ListView has no recycled view to hand back.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.m_call_msg, null);
        }

        TextView number = view.findViewById(R.id.textView2);
        number.setText(numbers.get(position));
        // Listeners are set again on every call, so a recycled row's buttons act on this
        // position's number and not on the row's earlier one.
        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With number "1234" and ngnUrl "host" the URI is "sip:1234@host". A
                    // RemoteException is rethrown unchecked, so it ends the click with a crash.
                    main.startAV(false, "sip:" + numbers.get(position)+"@"+app.ngnUrl);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the conversation as the inbox does: msgNumber first, then Amsg.
                new SPSecure(context).edit().putString("msgNumber", numbers.get(position)).commit();
                context.startActivity(new Intent(context, Amsg.class));
            }
        });

        return view;
    }
}
