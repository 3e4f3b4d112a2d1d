/*
 * Lets the user compose a new message: the number field suggests matching contacts from the local
 * database, and the send button posts the encrypted message to the messaging service. On success
 * the number is stored under the "msgNumber" preference, the message is saved locally and the Amsg
 * screen replaces this one. When the service answers with code 2201, the screen fetches the SMS
 * package list into the d_call_msg dialog instead, and a row tap there leads through buyDialog to
 * buyBagts. Each request shows the shared loading dialog mDialog, which the request's callbacks
 * dismiss. All requests go through the app-wide queue on APP.
 */
package mn.gmobile.gphonev2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.adapter.AdapterBagts;
import mn.gmobile.gphonev2.adapter.AdapterSearch;
import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.model.Mbagts;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.model.Mmsg;
import mn.gmobile.gphonev2.util.Encryption;
import mn.gmobile.gphonev2.util.RecyclerItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class Amsg_new extends AppCompatActivity {
    EditText edtNumber;
    SPSecure pref;
    SPSecure.Editor edit;
    APP app;
    Encryption encryption;
    public Dialog mDialog;
    Dialog dialog, dialogMSG;
    RecyclerView listmaa;
    ImageView imgBack, imgSend;
    EditText txtMsg;
    List<Mmsg> msg = new ArrayList<>();
    DBHelper db;
    /**
     * Loaded once in onCreate, so contacts added to the database while this screen is open are not
     * suggested.
     */
    List<Mcontacts> contacts = new ArrayList<>();
    /**
     * temp is the very list bound to adaptermaa, so suggestions change by clearing and refilling
     * temp in place and then calling notifyDataSetChanged, never by replacing the list object.
     */
    List<Mcontacts> temp = new ArrayList<>();
    AdapterSearch adaptermaa;
    /**
     * Rebuilt on each accepted package-list response; the row click handler indexes into it by
     * position.
     */
    List<Mbagts> bagtsList = new ArrayList<>();
    AdapterBagts adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_chat_new);
        db = new DBHelper(getApplicationContext());
        pref = new SPSecure(getApplicationContext());
        edit = pref.edit();
        app = (APP) getApplicationContext();
        encryption = new Encryption();

        contacts = db.selectContacts();
        // Full-screen translucent loading overlay. Touches outside it are ignored so it stays up
        // until a callback dismisses it.
        mDialog = new Dialog(Amsg_new.this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.d_loading);
        mDialog.setCanceledOnTouchOutside(false);

        // One-button notice dialog, set up per use by dialogMSG.
        dialogMSG = new Dialog(Amsg_new.this);
        dialogMSG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMSG.setContentView(R.layout.d_notification);

        // Reused for every package list; getList replaces its ListView adapter on each fetch.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_call_msg);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        adaptermaa = new AdapterSearch(Amsg_new.this, temp);

        listmaa = (RecyclerView) findViewById(R.id.listmaa);
        listmaa.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap fills in the contact's first number only; contacts without numbers are
                // ignored. setText fires onTextChanged again, which rebuilds temp from the new
                // text, so a number longer than seven characters hides the list. Clearing temp
                // here empties the list immediately.
                if (temp.get(position).getNumbers() != null) {
                    edtNumber.setText(temp.get(position).getNumbers().get(0));
                    temp.clear();
                    adaptermaa.notifyDataSetChanged();
                }
            }
        }));
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgSend = (ImageView) findViewById(R.id.btnSend);
        txtMsg = (EditText) findViewById(R.id.txtMsg);
        edtNumber = (EditText) findViewById(R.id.edtNumber);
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared first so each keystroke starts from an empty match set.
                temp.clear();
                // Suggestions appear only for 1 to 7 characters. Typing "99", for example, lists
                // contacts whose lower-cased name contains "99" or whose first number contains
                // "99". An eighth character or an emptied field hides the list.
                if (s.length() > 0 && s.length() <= 7) {
                    listmaa.setVisibility(View.VISIBLE);
                    if (contacts != null && contacts.size() > 0) {
                        for (int i = 0; i < contacts.size(); i++) {
                            // Name matching ignores case because both sides are lower-cased.
                            // Number matching is a plain substring test against the first stored
                            // number only.
                            if (contacts.get(i).getName().toLowerCase().contains(s.toString().toLowerCase()) || (contacts.get(i).getNumbers() != null && contacts.get(i).getNumbers().get(0).contains(s.toString()))) {
                                temp.add(contacts.get(i));
                                Log.d("uziidaa", s + " - " + contacts.get(i).getNumbers().get(0) + " - " + contacts.get(i).getName());
                                listmaa.setHasFixedSize(true);
                                listmaa.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                listmaa.setAdapter(adaptermaa);
                                adaptermaa.notifyDataSetChanged();
                            }
                        }
                        // Runs after the loop even when nothing matched, so a search with no hits
                        // refreshes the list to empty.
                        listmaa.setHasFixedSize(true);
                        listmaa.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        listmaa.setAdapter(adaptermaa);
                        adaptermaa.notifyDataSetChanged();
                    }
                } else {
                    Log.d("uziidaa", "alga bol");
                    // INVISIBLE hides the list but keeps its layout space; temp is already empty,
                    // so the refresh clears its rows.
                    listmaa.setVisibility(View.INVISIBLE);
                    adaptermaa.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the message text is tested for emptiness; the number is passed on as typed.
                // The lang_mn preference picks the Mongolian toast, otherwise the English one is
                // shown.
                if (txtMsg.getText().length() > 0) {
                    sendMsg(edtNumber.getText().toString());
                } else {
                    if (pref.getBoolean("lang_mn", false))
                        Toast.makeText(getApplicationContext(), "Хоосон байна", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "Field is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void sendMsg(final String number) {
        mDialog.show();
        try {
            // dest and content go through JSONObject.quote, which adds the surrounding quotes and
            // escapes quotes and backslashes inside the text; src is inserted between literal
            // quotes without escaping. The whole JSON is encrypted with app.getKey() and appended
            // to msg_url + "send.json?req=" for a GET.
            String req = getString(R.string.msg_url) + "send.json?req=" + encryption.Encrypt(app.getKey(),"{ \"src\": \"" + app.getNumber() + "\", \"dest\": " + JSONObject.quote(number) + ", \"content\": " + JSONObject.quote(txtMsg.getText().toString()) + " }" );
            Log.d("URL", req);
            Log.d("chatmaa", "{ \"src\": \"" + app.getNumber()+ "\", \"dest\": \"" +pref.getString("msgNumber","") + "\", \"content\": \"" +txtMsg.getText().toString()+ "\" }" );
            StringRequest st = new StringRequest(Request.Method.GET, req, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed before parsing, so the loader also goes away when decryption or
                    // JSON parsing throws below.
                    mDialog.dismiss();
                    try {
                        String s = encryption.Decrypt(app.getKey(),response);
                        JSONObject j = new JSONObject(s);
                        Log.d("uziidaa", j.toString());
                        // The reply is decrypted with the same key. Code 2201 shows a toast asking
                        // for a package and then loads the package list for channel_id "4"; any
                        // other error shows the server's "message" field.
                        if(j.getString("status").equals("error")){
                            if(j.getInt("code") == 2201){
                                if (pref.getBoolean("lang_mn",false)) Toast.makeText(getApplicationContext(), "Мессеж багц авч мессеж бичнэ үү.", Toast.LENGTH_SHORT).show();
                                else Toast.makeText(getApplicationContext(), "Please get package to send message.", Toast.LENGTH_SHORT).show();
                                getList("{ \"type\": \"NGN_SMS_PACKAGE_LIST\", \"channel_id\": \"4\" }");
                            } else {
                                Log.d("oooooo","laajgai weeee");
                                Toast.makeText(getApplicationContext(), j.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Every status other than "error" counts as sent. The number is
                            // committed before the next two lines read "msgNumber" back, so the
                            // in-memory message and the stored row carry the number just typed.
                            edit.putString("msgNumber", edtNumber.getText().toString()).commit();
                            msg.add(new Mmsg(1,1,txtMsg.getText().toString(),pref.getString("msgNumber",""),app.date(),1));
                            // Stored as an outgoing row with the user id and timestamp from APP.
                            db.insertMsg(app.getId(),1,txtMsg.getText().toString(),pref.getString("msgNumber",""),app.date(),1,1);
                            // Opens Amsg and finishes this screen, so Back does not return to the
                            // compose form.
                            startActivity(new Intent(getApplicationContext(),Amsg.class));
                            finish();
                        }
                    Log.d("chatmaa", s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    mDialog.dismiss();
                    Log.e("chatmaa", err.toString());
                }
            });
            // Queued on the app-wide Volley queue; Volley delivers the listeners on the main
            // thread, so they can touch views and dialogs directly.
            APP.getInstance().addToRequestQueue(st);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns the shared notification dialog into a one-button alert: the cancel button and
     * separator are hidden, the text is set, and OK dismisses it. buyBagts reports purchase
     * outcomes through it.
     */
    public void dialogMSG(String s) {
        dialogMSG.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        dialogMSG.findViewById(R.id.sep).setVisibility(View.GONE);
        ((TextView) dialogMSG.findViewById(R.id.txt)).setText(s);
        dialogMSG.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMSG.dismiss();
            }
        });
        dialogMSG.show();
    }
    private void search() {
    }
    /**
     * Fetches packages for the request JSON in req and shows them in dialog. Tapping a row asks
     * to confirm buying it.
     */
    private void getList(String req) {
        mDialog.show();
        try {
            // The request JSON is replaced by its encrypted form before it is put in the URL.
            req = encryption.Encrypt(app.getKey(), req);
        } catch (Exception e) {
            mDialog.dismiss();
            e.printStackTrace();
        }
        // GET to the R.string.msg base with "index.php/service/action.json?req=" and the encrypted
        // request.
        StringRequest str = new StringRequest(Request.Method.GET, getString(R.string.msg) + "index.php/service/action.json?req=" + req, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mDialog.dismiss();
                    Log.d("huselt", encryption.Decrypt(app.getKey(), response));
                    // Decrypted text of 4 characters or fewer is taken as no list. Nothing is
                    // shown and the previous list is kept.
                    if (encryption.Decrypt(app.getKey(), response).length() > 4) {
                        // Cleared only after the length check passes. A valid but empty array
                        // therefore clears the list and shows no dialog.
                        bagtsList.clear();
                        JSONArray j = new JSONArray(encryption.Decrypt(app.getKey(), response));
                        if (j.length() > 0) {
                            for (int i = 0; i < j.length(); i++) {
                                JSONObject obj=j.getJSONObject(i);
                                // The price label is the server's price string with the unit
                                // suffix appended.
                                bagtsList.add(new Mbagts(obj.getString("package_name"), obj.getString("price") + " НЭГЖ", obj.getString("package_code")));
                            }
                            // A fresh adapter and click listener are attached on each fetch,
                            // replacing the previous list in the reused dialog.
                            adapter = new AdapterBagts(getApplicationContext(), bagtsList);
                            ListView list = (ListView) dialog.findViewById(R.id.list);
                            list.setAdapter(adapter);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    dialog.dismiss();
                                    // The list dialog closes first; the confirmation then receives
                                    // the tapped row's two values.
                                    buyDialog(bagtsList.get(i).getBagts(),bagtsList.get(i).getNer());
                                }
                            });
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    mDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                err.printStackTrace();
                mDialog.dismiss();
            }
        });
        APP.getInstance().addToRequestQueue(str);
    }
    /**
     * Builds a new confirmation dialog on each call from the notification layout. The prompt shows
     * the bagts value, with text and cancel label in Mongolian or English per lang_mn. Back or
     * cancel closes it without buying; OK closes it and calls buyBagts.
     */
    private void buyDialog(final String bagts, final String ner) {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.d_notification);
        d.setCancelable(true);
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (pref.getBoolean("lang_mn", false)) {
            ((TextView) d.findViewById(R.id.txt)).setText("Та " + bagts + " багцыг идэвхжүүлэх үү?");
            ((Button) d.findViewById(R.id.btnCancel)).setText("Цуцлах");
        } else {
            ((TextView) d.findViewById(R.id.txt)).setText("Are you sure you want to activate " + bagts + "?");
            ((Button) d.findViewById(R.id.btnCancel)).setText("Cancel");
        }
        d.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        d.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                buyBagts(bagts,ner);
            }
        });
        d.show();
    }
    private void buyBagts(String bagts, final String ner){
        mDialog.show();
        try {
            // Purchase request of type ADD_NGN_SMS_PACKAGE_FROM_BALANCE for the user's own number
            // on channel_id "1". The package value is inserted between literal quotes without
            // escaping. The JSON is then encrypted like the other requests.
            String req = encryption.Encrypt(app.getKey(), "{ \"type\": \"ADD_NGN_SMS_PACKAGE_FROM_BALANCE\", \"package\":\"" + bagts + "\", \"number\": \"" + app.getNumber() + "\", \"channel_id\": \"1\" }");
            StringRequest str = new StringRequest(Request.Method.GET, getString(R.string.msg) + "index.php/service/action.json?req=" + req, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mDialog.dismiss();
                    try {
                        JSONObject j = new JSONObject(encryption.Decrypt(app.getKey(), response));
                        // Only status "success" is reported as a purchase of the package named
                        // ner. Any other status shows a failure notice followed by the server's
                        // message.
                        if (j.getString("status").equals("success")) {
                            dialogMSG("Та \"" + ner + "\"" + " багцыг амжилттай авлаа.");
                        } else
                            dialogMSG("Багц худалдан авалт амжилтгүй боллоо. \n" + j.getString("message"));
                        Log.d("huselt", encryption.Decrypt(app.getKey(), response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    err.printStackTrace();
                    mDialog.dismiss();
                }
            });
            APP.getInstance().addToRequestQueue(str);
        } catch (Exception e) {
            // When encryption throws, nothing is queued and the loader is closed here.
            e.printStackTrace();
            mDialog.dismiss();
        }
    }
}
