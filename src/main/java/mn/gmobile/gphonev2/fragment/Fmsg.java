/*
 * Conversation list screen. `onResume` loads conversations for `app.getId()` from the database,
 * fills names from `main.contacts` and shows either the list or an empty-state text. A main-thread
 * timer calls `getMsg` every 30 seconds. `getMsg` sends an encrypted request, decrypts the JSON
 * reply, stores each message, rebuilds the list and passes the received unique ids to
 * `main.checkMsg`. A `MsgEvent` posted on the `EventBus` while the fragment is started triggers
 * the same reload. Tapping a row stops the timer and opens `Amsg`, and a long press asks before
 * deleting.
 */
package mn.gmobile.gphonev2.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Amsg;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.adapter.AdapterMainChat;
import mn.gmobile.gphonev2.events.MsgEvent;
import mn.gmobile.gphonev2.model.MmainChat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fmsg extends Fmodel {
    EditText txtNumber , txtPass;
    FloatingActionButton btn;
    ListView list;
    AdapterMainChat adapter;
    /**
     * Backs the adapter. Reloads replace this reference with a fresh `db.msgList` result, so the
     * adapter is rebuilt or given the new list each time.
     */
    List<MmainChat> chats=new ArrayList<>();
    /**
     * Ids are only appended and never removed here. Each `main.checkMsg` call therefore receives
     * every id collected since the fragment was created.
     */
    List<String> arraymaa=new ArrayList<>();
    SwipeRefreshLayout refresh;
    EventBus bus= EventBus.getDefault();
    /**
     * Bound to the main looper, so the timer's polls and any view updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timerRunnable;
    private int elapsedTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.f_main_chat,null);
        txtNumber=view.findViewById(R.id.txtNumber);
        txtPass=view.findViewById(R.id.txtPass);
        list=view.findViewById(R.id.list);
        refresh=view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh starts a poll. The spinner is stopped in the response, error and
        // exception paths of `getMsg`.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMsg();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("medej", "baina");
        // start timerRunnable
        if(timerRunnable == null) {
            startTimer();
        }
        int user=db.selectUser(pref.getString("lastNumber", ""));
        db.msgLog(user);
        chats = db.msgList(app.getId());
        // Each chat is compared with every contact whose numbers contain its number. When several
        // contacts match, the last one in `main.contacts` sets the name.
        for(int x=0; x<chats.size(); x++){
            for(int y=0; y<main.contacts.size(); y++)
                if(main.contacts.get(y).getNumbers().contains(chats.get(x).getNumber())){
                    Log.d("setName", main.contacts.get(y).getName());
                    chats.get(x).setName(main.contacts.get(y).getName());
                }
        }
        // With no chats, only the empty text changes and any previous adapter stays attached to
        // the list.
        if(chats!=null&&chats.size()>0) {
            adapter = new AdapterMainChat(getActivity(), chats);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            view.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
            setRowListeners();
        }else{
            view.findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
            if(pref.getBoolean("lang_mn",false)){
                ((TextView)view.findViewById(R.id.txtEmpty)).setText("Мессеж байхгүй байна.");
            }else{
                ((TextView)view.findViewById(R.id.txtEmpty)).setText("No message.");
            }

        }
        main.page=2;
    }

    /** A tap opens the row's conversation; a long press asks before deleting it. */
    private void setRowListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                Log.d("dance", "bababa");
                // Polling stops before `Amsg` opens. Because `timerRunnable` is null, the next
                // `onResume` starts it again.
                handler.removeCallbacks(timerRunnable);
                timerRunnable=null;
                // `commit` writes synchronously, so "msgNumber" is stored before the next activity
                // starts.
                edit.putString("msgNumber", chats.get(pos).getNumber()).commit();
                db.setMessage(app.getId(), chats.get(pos).getNumber());
                startActivity(new Intent(getActivity(), Amsg.class));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // `getActivity()` is null while detached, and no dialog can be built then.
                if(getActivity()!=null){
                    try{
                        dialogDelete(chats.get(position).getNumber(), position);
                    }catch (Exception e){
                        main.dialogMSG("Алдаа гарлаа. Дахин оролдоно уу.");
                    }
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove callbacks
        handler.removeCallbacks(timerRunnable);
        timerRunnable=null;
    }

    private void getMsg() {
        try {
            // The payload is a JSON object such as {"number": "99112233", "google_key":
            // "<regID>"}, encrypted with `app.getKey()` and sent as the `req` query parameter.
            String url = getString(R.string.msg) + "index.php/service/receive.json?req="
                    + encryption.Encrypt(app.getKey(), "{ \"number\": \"" + app.getNumber() + "\", \"google_key\": \"" + pref.getString("regID", "hahaha") + "\"}");
            StringRequest sr = new StringRequest(Request.Method.GET,url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            refresh.setRefreshing(false);
                            try{
                                // The body is decrypted with the same key and must be a JSON
                                // array. Decryption or parse failures land in the catch below,
                                // leaving the list unchanged.
                                JSONArray json = new JSONArray(encryption.Decrypt(app.getKey(),response));

                                Log.d("msgss", json.toString());
                                // An empty array changes nothing, so the current list and adapter
                                // stay as they are.
                                if (json != null && json.length() > 0 && !json.toString().equals("[]")) {

                                    Log.d("msga", "json: " + json.toString());
                                    for (int i = 0; i < json.length(); i++) {
                                        JSONObject jo = json.getJSONObject(i);
                                        arraymaa.add(jo.getString("unique_id"));
                                        // Each received message is stored with type 2, the
                                        // sender's number and the current `app.date()`, not a
                                        // server time.
                                        db.insertMsg(app.getId(), 2, jo.getString("text"), jo.getString("number"), app.date(), 0,0);
                                    }
                                    // The list is rebuilt from the database so it includes the
                                    // rows just inserted.
                                    chats = db.msgList(app.getId());
                                        adapter = new AdapterMainChat(getActivity(), chats);
                                        list.setAdapter(adapter);
                                        for (int i = 0; i < chats.size(); i++) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        adapter.updateData(chats);
                                        adapter.notifyDataSetChanged();
                                        view.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
                                        setRowListeners();
                                        main.checkMsg(arraymaa);
                                    }

                            }catch (Exception e) {
                                e.printStackTrace();
                                Log.e("msga", "error: " + e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only stops the spinner. The timer's next run retries.
                    refresh.setRefreshing(false);
                }
            });
            // Requests go on the app-wide Volley queue, whose callbacks are delivered on the main
            // thread.
            APP.getInstance().addToRequestQueue(sr);
        }catch (Exception e){
            refresh.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, and only between `onStart` and `onStop` while this fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(final MsgEvent event) {
        Log.d("fmsgmaa", "msg: "+event.msg);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empties the list object the current adapter was built on, then replaces `chats`
                // with a fresh query.
                chats.clear();
                    chats = db.msgList(app.getId());
                List<String> l=new ArrayList<>();
                l.add(event.msg);
                if(l.size() > 0) {
                    // The event's text is passed to `checkMsg` as a one-element list.
                    main.checkMsg(l);
                }
                // `getMsg` is asynchronous, so its results arrive after `onResume` has reloaded
                // from the database. `onResume` also restarts the timer if it was stopped.
                getMsg();
                onResume();
                // onResume makes no adapter while the list is empty.
                if (adapter != null)
                    adapter.updateData(chats);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in `onStop`, so events are only received
        // while the fragment is started.
        bus.register(this);
    }
    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    private void startTimer() {
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // `LocalDateTime` requires API level 26 (O), so the timestamp log is skipped on
                // older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("suudaldaa butsaj bn", "hamaa mani:"+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                }
                getMsg();// shineer msg awah
                // Reschedule the timerRunnable to be executed after 30 seconds
                handler.postDelayed(this, 30000);
            }
        };

        // Start the timerRunnable
        handler.post(timerRunnable);
    }

    /**
     * Confirmation before deleting. OK removes every message with that number for the current user
     * from the database, and that number's row from the shown list, which a poll may have rebuilt
     * since row pos was pressed.
     */
    public void dialogDelete(final String number, final int pos) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_notification);
        ((TextView) dialog.findViewById(R.id.txt)).setText("Та '" + number + "' дугаартай мессежийг устгах уу?");
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteMsg(app.getId(), number);
                // Iterating backwards keeps unvisited indices stable during removal. For numbers
                // [A, B, A], deleting A removes index 2 and then index 0.
                for (int i = chats.size() - 1; i >= 0; i--)
                    if (number.equals(chats.get(i).getNumber())) chats.remove(i);
                // The adapter is notified so the list redraws without the removed rows.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        // No dialog is shown while the activity is finishing.
        if (!getActivity().isFinishing())
            dialog.show();
    }
}
