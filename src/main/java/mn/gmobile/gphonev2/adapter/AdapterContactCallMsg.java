/*
 * Lists the phone numbers of one contact inside an Amain activity, each row with a call button and
 * a message button. The call button logs in through Amain and starts a SIP call to the number at
 * the app's ngnUrl host, but only while abtoPhone reports active. The message button stores the
 * number under "msgNumber" through Amain's preferences editor and then opens Amsg.
 */
package mn.gmobile.gphonev2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Amsg;
import mn.gmobile.gphonev2.Amain;
import mn.gmobile.gphonev2.R;

public class AdapterContactCallMsg extends BaseAdapter {

    Context context;
    List<String> numbers;
    Amain main;
    APP app;
    public AdapterContactCallMsg(Context context, List<String> numbers) {
        this.context = context;
        this.numbers = numbers;
        // These two casts set the runtime contract: the context must be an Amain whose application
        // object is an APP.
        this.main = (Amain) context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.m_call_msg, null);
        }
        TextView txtName = (TextView) convertView
                .findViewById(R.id.textView2);
        txtName.setText(numbers.get(position));

        // Listeners are set on every getView, replacing those of a recycled row. The captured
        // position makes each button act on its own row's number.
        convertView.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When abtoPhone is not active the tap does nothing and gives no feedback.
                if (main.abtoPhone.isActive()) {
                    main.nevtreh();
                    // For example, the number 1234 produces "sip:1234@" followed by app.ngnUrl.
                    main.startAV(false, "sip:" + numbers.get(position) + "@" + app.ngnUrl);
                }
            }
        });
        convertView.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the conversation as the inbox does: msgNumber first, then Amsg.
                main.edit.putString("msgNumber", numbers.get(position)).commit();
                main.startActivity(new Intent(main, Amsg.class));
            }
        });



        return convertView;
    }
}
