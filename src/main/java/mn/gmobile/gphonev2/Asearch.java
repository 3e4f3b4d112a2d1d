/*
 * Lists the locally stored contacts and filters them by name as the user types; tapping a contact
 * row opens a dialog listing that contact's numbers through AdapterSearchCallMsg. The field shown
 * always refers to the same list object the current adapter was built from, so tap positions
 * resolve against the rows on screen. startAV stores the call direction and remote contact in
 * preferences and then opens Acall.
 */
package mn.gmobile.gphonev2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.adapter.AdapterSearch;
import mn.gmobile.gphonev2.adapter.AdapterSearchCallMsg;
import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.util.RecyclerItemClickListener;

import org.abtollc.sdk.AbtoPhone;

public class Asearch extends AppCompatActivity {
    EditText txtSearch;
    RecyclerView list;
    AdapterSearch adapter;
    AbtoPhone abtoPhone;
    List<Mcontacts> contacts = new ArrayList<>();
    // items currently shown in the list
    List<Mcontacts> shown = new ArrayList<>();
    SPSecure pref;
    Dialog dialog;
    DBHelper db;
    APP app;
    SPSecure.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search);
        abtoPhone = ((APP) getApplicationContext()).getAbtoPhone();
        pref = new SPSecure(getApplicationContext());
        edit = pref.edit();
        // Reused for every tapped contact; its number list and close button are set again on each
        // tap.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_call_msg);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        // Tints the search field's background white.
        txtSearch.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        db = new DBHelper(getApplicationContext());
        app = (APP) getApplicationContext();
        // Loaded once, so the screen reflects the database as it was at creation.
        contacts = db.selectContacts();
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Non-empty text builds a new list of contacts whose lower-cased name contains the
                // lower-cased text; numbers are not searched. For example, "an" matches
                // "Bat-Anar".
                if (s.length() > 0) {
                    List<Mcontacts> temp = new ArrayList<>();
                    // With no contacts loaded, a non-empty query leaves the current list and
                    // adapter unchanged.
                    if (contacts != null) {
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(contacts.get(i));
                            }
                        }
                        // shown and the new adapter are set together so the click handler indexes
                        // the filtered list.
                        shown = temp;
                        adapter = new AdapterSearch(Asearch.this, temp);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Clearing the field restores the full contact list.
                    shown = contacts;
                    adapter = new AdapterSearch(Asearch.this, contacts);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        list = (RecyclerView) findViewById(R.id.list);
        // Initial state: the full list, with shown matching the adapter's data.
        shown = contacts;
        adapter = new AdapterSearch(this, contacts);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows whose isSect() is true ignore taps; other rows open the dialog with all of
                // the contact's numbers.
                if (!shown.get(position).isSect()) {
                    final List<String> numbers = shown.get(position).getNumbers();
                    ListView list = (ListView) dialog.findViewById(R.id.list);
                    dialog.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    list.setAdapter(new AdapterSearchCallMsg(Asearch.this, numbers));
                    dialog.show();
                }
            }
        }));
    }
    /**
     * Opens Acall, which places the outgoing call. Synchronized on this activity, so two calls
     * cannot interleave their writes to pref.
     */
    public synchronized void startAV(boolean isIncoming, String remoteContact) throws RemoteException {
        // The intent carries no extras; the call details reach Acall only through the incomingCall
        // and remoteContact preference keys written below.
        Intent intent = new Intent(getApplicationContext(), Acall.class);
            Log.d("startAV", "TEST Asearch");
            // Each value is committed before startActivity, so both are stored by the time
            // Acall starts.
            edit.putBoolean("incomingCall", isIncoming).commit();
            edit.putString("remoteContact", remoteContact).commit();
            startActivity(intent);
    }
}
