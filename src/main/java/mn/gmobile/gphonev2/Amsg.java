/*
 * Runs a chat screen for the one number saved under "msgNumber": its messages are loaded from the
 * local database into a ListView, typed messages are stored with status 0 and sent to the server,
 * and the server's reply marks them 1 or 2. A main-thread Handler polls the receive service every
 * 30 seconds. It stores each incoming message, rebuilds the list, and then reports each received
 * unique_id back through checkMsg. Every server call sends a JSON body encrypted with the app key
 * in the query string and decrypts the reply with that same key. The EventBus subscription exists
 * only between onStart and onStop, and its event handler reloads the list from the database.
 */
package mn.gmobile.gphonev2;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.adapter.AdapterMsg;
import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.events.MsgEvent;
import mn.gmobile.gphonev2.model.Mmsg;
import mn.gmobile.gphonev2.util.Encryption;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class Amsg extends AppCompatActivity {
    ListView list;
    DBHelper db;
    TextView txtNumber;
    EditText txtMsg;
    SPSecure pref;
    SPSecure.Editor edit;
    APP app;
    ImageView imgBack;
    ImageView imgSend;
    AdapterMsg adapter;
    Encryption encryption;
    /**
     * Rows of the open conversation. Most refresh paths replace this list with a new query result
     * and then build a new adapter over it. The send click instead refills the same list object in
     * place and only notifies the adapter.
     */
    List<Mmsg> msg = new ArrayList<>();
    /**
     * The default bus, registered in onStart and unregistered in onStop, so onMsgEvent receives
     * events only while the screen is visible.
     */
    EventBus bus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_chat);

        db = new DBHelper(getApplicationContext());
        pref = new SPSecure(getApplicationContext());
        edit = pref.edit();
        app = (APP) getApplicationContext();
        encryption = new Encryption();

        list = findViewById(R.id.list);
        imgBack = findViewById(R.id.imgBack);
        imgSend = findViewById(R.id.btnSend);
        txtMsg = findViewById(R.id.txtMsg);

        txtNumber = findViewById(R.id.txtNumber);
        // An empty string is the fallback when no number is saved. The same key is read again on
        // every reload below, so changing it switches which rows are queried.
        txtNumber.setText(pref.getString("msgNumber", ""));
        msg = db.selectMsg(app.getId(), pref.getString("msgNumber", ""));
        for (int i = 0; i < msg.size(); i++) {
                Log.d("logmaa", msg.get(i).getId() + " - " + msg.get(i).getMsg() + " - " + msg.get(i).getNumber());
        }
        // The lang_mn flag, false by default, picks Mongolian text. The toast in the send click
        // uses the same choice.
        adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
        list.setAdapter(adapter);

        scrollMyListViewToBottom();
        adapter.notifyDataSetChanged();

        // The timer's first tick only sets a flag, so the first server poll happens about 30
        // seconds after the screen opens, not at once.
        startTimer();
        imgBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           finish();
                                       }
                                   }
        );

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a toast and writes nothing to the database.
                if(txtMsg.getText().length() > 0) {
                    // The row is stored as type 1 with status 0, meaning not yet confirmed. The
                    // returned row id goes to sendMsg so that the server reply can update exactly
                    // this row.
                    int idmaa = db.insertMsg(app.getId(), 1 ,txtMsg.getText().toString(), pref.getString("msgNumber", ""), app.date(), 0, 0);
                    msg.clear();
                    msg.addAll(db.selectMsg(app.getId(), pref.getString("msgNumber", "")));
                    adapter.notifyDataSetChanged();

                    scrollMyListViewToBottom();
                    // sendMsg reads the text from txtMsg itself and clears the field only after it
                    // has built the request, so the field must still hold the text at this point.
                    sendMsg(txtNumber.getText().toString(), idmaa);
                } else {
                    if (pref.getBoolean("lang_mn", false))
                        Toast.makeText(getApplicationContext(), "Хоосон байна", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), "Field is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * ThreadMode.MAIN already delivers the event on the main thread, so the runOnUiThread block
     * below runs immediately rather than being queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        Log.d("fmsgmaa", "msg: " + event.msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msg.clear();
                // The field now points to a new list. This is why a new adapter is built and
                // attached at 129, instead of only notifying the old one.
                msg = db.selectMsg(app.getId(), pref.getString("msgNumber", ""));
                for (int i = 0; i < msg.size(); i++) {
                    Log.d("uziidaa", msg.get(i).getMsg() + " - " + msg.get(i).getStatus());
                    adapter.notifyDataSetChanged();
                }

                adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
                list.setAdapter(adapter);
                scrollMyListViewToBottom();
            }
        });

    }

    /**
     * false until the first timer tick. That first tick only flips the flag and skips the poll.
     */
    private boolean hasRunCode = false; // to keep track of the first run
    private Runnable timerRunnable;

    private void startTimer() {
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: startTimer posts at 0 s, and this run only sets the flag. Polls then
                // happen at 30 s, 60 s and so on, because each run reschedules itself 30000 ms
                // later whichever branch it took.
                if (!hasRunCode) {
                    // This block will not run the first time
                    hasRunCode = true; // flag to indicate the first run
                } else {
                    // This block will run only from the second time onwards
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.d("suudaldaa butsaj bn", "hamaa manis:"+LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    }
                    getMsg();
                }

                // Rerun the timer
                handler.postDelayed(this, 30000); // 30 seconds
            }
        };

        // post rather than postDelayed, so the flag-setting first tick runs as soon as the main
        // looper is free.
        handler.post(timerRunnable); // Start the timer immediately
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the self-rescheduling runnable would keep polling on the main
        // looper after the activity is gone.
        handler.removeCallbacks(timerRunnable); // Stop the runnable when the activity is destroyed
    }
    /**
     * Gathers every unique_id that getMsg receives. The whole list is passed to checkMsg after
     * each poll that returns messages.
     */
    List<String> arraymaa = new ArrayList<>();
    /**
     * Created when the object is constructed, so it already exists when onCreate calls startTimer.
     * It is bound to the main looper, so the timer runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int elapsedTime = 0;
    private void getMsg() {
        // If building the request throws, for example in Encrypt, this poll is dropped quietly.
        // The timer still reschedules, because postDelayed runs after getMsg returns.
        try {
            String url = getString(R.string.msg) + "index.php/service/receive.json?req=";
            // Identifies this device by its own number and the stored "regID". The conversation
            // number is not part of this request.
            String enc = "{ \"number\": \"" + app.getNumber() + "\", \"google_key\": \"" + pref.getString("regID", "hahaha")+"\"}";
            String requests = encryption.Encrypt(app.getKey(), enc);

            StringRequest request = new StringRequest(Request.Method.GET, url + requests, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply must decrypt to a JSON array. A decryption or parse failure
                        // lands in the catch below, which only logs, and the list is not
                        // refreshed.
                        JSONArray array = new JSONArray(encryption.Decrypt(app.getKey(), response));
                        Log.d("msgss", array.toString());
                        if (array.length() > 0 && !array.toString().equals("[]")) {
                            Log.d("msga", "json: " + array.toString());
                            for (int i = 0; i < array.length(); i++) {
                                // Get current json object
                                JSONObject post = array.getJSONObject(i);
                                arraymaa.add(post.getString("unique_id"));
                                Log.d("oooo", "sheees");
                                // Incoming rows are stored as type 2, against the 1 used for
                                // messages typed here, with status 0 and the sender number taken
                                // from the server item.
                                db.insertMsg(app.getId(), 2, post.getString("text"), post.getString("number"), app.date(), 0, 0);
                            }

                            msg = db.selectMsg(app.getId(), pref.getString("msgNumber", ""));
                            for (int i = 0; i < msg.size(); i++){
                                Log.d("logmaa", msg.get(i).getId() + " - " + msg.get(i).getMsg() + " - " + msg.get(i).getNumber()+" - "+ msg.get(i).getStatus());
                            }
                            adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
                            list.setAdapter(adapter);
                            scrollMyListViewToBottom();
                            adapter.notifyDataSetChanged();
                            // Called only when at least one message arrived, after all of them
                            // have been inserted and shown.
                            checkMsg(arraymaa);

                        } else {
                            // An empty reply still reloads and rebuilds the list, so rows written
                            // by other paths appear on each poll.
                            msg = db.selectMsg(app.getId(), pref.getString("msgNumber", ""));
                            for (int i = 0; i < msg.size(); i++){
                                Log.d("logmaa", msg.get(i).getId() + " - " + msg.get(i).getMsg() + " - " + msg.get(i).getNumber());

                            }
                            adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
                            list.setAdapter(adapter);
                            scrollMyListViewToBottom();
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("msga", "error: " + e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            APP.getInstance().addToRequestQueue(request);
        } catch (Exception ignored) {
        }
    }

    /**
     * The parameter name hides the msg field, so inside this method msg means the list of unique
     * ids. Each id gets its own status request.
     */
    public void checkMsg(final List<String> msg){
        for (int i = 0; i < msg.size(); i++){
            try{
                Log.d("amainmsg", msg.get(i));
                String url = getString(R.string.msg_url) + "status.json?req=";
                String enc = "{\"unique_id\": \""+msg.get(i)+"\"}";
                String requests = encryption.Encrypt(app.getKey(), enc);

                // The anonymous listener can capture only effectively final locals, so the loop
                // index is copied here to pick the id later.
                final int finalI = i;
                StringRequest request = new StringRequest(Request.Method.GET, url + requests, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The delete runs on any successful HTTP response and comes before
                            // decryption, so the reply's content does not decide whether the row
                            // is removed.
                            db.deleteReceived(msg.get(finalI));

                            Log.d("amainmsg", encryption.Decrypt(app.getKey(), response));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                APP.getInstance().addToRequestQueue(request);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * The id is the database row created by the send click. Each branch of the reply writes that
     * row's status and patches the matching row in memory.
     */
    private void sendMsg(final String number, final int id) {
        try {
            String url = getString(R.string.msg_url) + "send.json?req=";

            // Only the message text is escaped through JSONObject.quote. The src and dest numbers
            // are inserted into the JSON as they are.
            String enc = "{ \"src\": \"" + app.getNumber() + "\", \"dest\": \"" + number + "\", \"content\": " + JSONObject.quote(txtMsg.getText().toString()) + " }";
            String requests = encryption.Encrypt(app.getKey(), enc);
            Log.d("chatmaa", url + requests + "  " + id);
            // Cleared only after the text has been copied into enc. Clearing it earlier would send
            // empty content.
            txtMsg.setText("");


            StringRequest request = new StringRequest(Request.Method.GET, url + requests,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String input;
                                JSONObject json;
                                input = encryption.Decrypt(app.getKey(), response);
                                json = new JSONObject(input);
                                // A status of "error" gives row status 2, and any other value
                                // gives 1. A missing "status" key or an undecryptable reply throws
                                // into the catch, which leaves the row at 0.
                                if (json.getString("status").equals("error")) {
                                    msg = db.selectMsg(app.getId(), pref.getString("msgNumber", ""));
                                    for (int i = 0; i < msg.size(); i++) {
                                        Log.d("test_msg", msg.get(i).getMsg() + " - " + msg.get(i).getStatus() + " - " + msg.get(i).getId() + ":" + id);
                                    }


                                    // The database is updated first and then reloaded, so the new
                                    // list already carries status 2. The loop below sets it again
                                    // on the matching row.
                                    db.setMessageStatus(id, 2);
                                    msg = db.selectMsg(app.getId(), pref.getString("msgNumber", ""));
                                    for (int i = 0; i < msg.size(); i++) {
                                        Log.d("test_msg", msg.get(i).getMsg() + " - " + msg.get(i).getStatus() + " - " + msg.get(i).getId() + ":" + id);
                                    }
                                    for (int i = 0; i < msg.size(); i++) {
                                        if (msg.get(i).getId() == id) {
                                            msg.get(i).setStatus(2);
                                        }
                                        Log.d("uziidaa_msg_unsuccess", msg.get(i).getMsg() + " - " + msg.get(i).getStatus() + " - " + msg.get(i).getId() + ":" + id);
                                        adapter.notifyDataSetChanged();
                                        // A new adapter is built and attached on every pass of the
                                        // loop. Only the one from the last pass stays attached.
                                        adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
                                        list.setAdapter(adapter);
                                    }
                                    scrollMyListViewToBottom();
                                }else {
                                    Log.d("qweqweqwe", "status:1");
                                    // Unlike the error branch, the list is not reloaded here. Only
                                    // the in-memory row whose id matches is set to 1 before the
                                    // adapter is rebuilt.
                                    db.setMessageStatus(id, 1);

                                    for (int i = 0; i < msg.size(); i++) {
                                        if (msg.get(i).getId() == id) {
                                            msg.get(i).setStatus(1);
                                        }

                                        Log.d("uziidaa_msg_success", msg.get(i).getMsg() + " - " + msg.get(i).getStatus() + " - " + msg.get(i).getId() + ":" + id);
                                        adapter.notifyDataSetChanged();
                                        adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
                                        list.setAdapter(adapter);
                                    }
                                    scrollMyListViewToBottom();
                                }

                                Log.d("chatmaa", input);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("chatmaa", error.toString());
                    // A network or HTTP failure marks the row 2, the same as an "error" status
                    // reply.
                    db.setMessageStatus(id, 2);
                    for (int i = 0; i < msg.size(); i++) {
                        if (msg.get(i).getId() == id) {
                            msg.get(i).setStatus(2);
                        }
                        Log.d("uziidaa_msg_fail", msg.get(i).getMsg() + " - " + msg.get(i).getStatus() + " - " + msg.get(i).getId() + ":" + id);
                        adapter.notifyDataSetChanged();
                        adapter = new AdapterMsg(getApplicationContext(), msg, pref.getBoolean("lang_mn", false));
                        list.setAdapter(adapter);
                    }
                    scrollMyListViewToBottom();
                }
            });
            APP.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posted to the list, so it runs after the newly set or notified adapter has been laid out. It
     * selects the last index, adapter count minus one.
     */
    private void scrollMyListViewToBottom() {
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(adapter.getCount() - 1);
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. Registering twice without unregistering makes
        // EventBus throw.
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }
}
