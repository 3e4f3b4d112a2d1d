/*
 * Runs a contact list screen. All rows from db.selectContacts() go into a RecyclerView through
 * AdapterContacts, and rows flagged isSect act as section headers. A single dialog built in
 * onCreateView is reused for every tap: tapping a contact fills the dialog's ListView with that
 * contact's numbers through AdapterContactCallMsg and shows it.
 */
package mn.gmobile.gphonev2.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.adapter.AdapterContactCallMsg;
import mn.gmobile.gphonev2.adapter.AdapterContacts;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.util.RecyclerItemClickListener;

public class Fcontacts extends Fmodel {

    RecyclerView list;
    AdapterContacts adapter;

    List<Mcontacts> items = new ArrayList<Mcontacts>();
    List<Mcontacts> contacts = new ArrayList<>();

    Dialog dialog;
    TextView txtChat, txtAll;

    int trymaa = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_main_contacts, null);
        // The dialog is created once per view creation and reused for every tapped contact.
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_call_msg);

        // The slide style is set on the window attributes before the width is stretched to match
        // the parent.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        txtAll = view.findViewById(R.id.txtAll);

        list = view.findViewById(R.id.list);
        // The adapter and the tap handler share this same list, so a tap position indexes the row
        // that was drawn.
        contacts = db.selectContacts();
        adapter = new AdapterContacts(getActivity(), contacts);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Section rows do not react; a contact's tap refills the dialog with its numbers.
                if (!contacts.get(position).isSect()) {
                    // The close handler is reattached on each tap before the dialog is shown.
                    dialog.findViewById(R.id.x).setOnClickListener(x -> dialog.dismiss());
                    ((ListView) dialog.findViewById(R.id.list)).setAdapter(new AdapterContactCallMsg(getActivity(), contacts.get(position).getNumbers()));
                    dialog.show();
                }
            }
        }));

        return view;
    }
}
