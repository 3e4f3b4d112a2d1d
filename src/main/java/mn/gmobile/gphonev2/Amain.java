/*
 * Runs the app's main tabbed screen and keeps the AbtoPhone account registered, turning its
 * callbacks into the network icon, the status text, a short-lived status banner and the stored
 * "tuluv" value. The network icon's click handler switches on that value to pick its next action.
 * In onCreate, the native keys are copied into the APP object and the MyViewModel observers are
 * chained: a refreshed or web token is stored, then pushToken sends the Firebase token. Volley
 * requests log in to the message service, confirm stored received messages and, after a delay,
 * decide whether to show an ad. Most shared state lives in the APP instance (keys, number, id,
 * tokens, logged flag) and in SPSecure preferences (number, password, tuluv, fcall, lang_mn,
 * adtimer).
 */
package mn.gmobile.gphonev2;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import devlight.io.library.ntb.NavigationTabBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mn.gmobile.gphonev2.adapter.MainAdapter;
import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.fragment.Fcalls;
import mn.gmobile.gphonev2.fragment.Fmore2;
import mn.gmobile.gphonev2.model.Mad;
import mn.gmobile.gphonev2.model.MchatContacts;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.model.MmainChat;
import mn.gmobile.gphonev2.util.ConnectionReceiver;
import mn.gmobile.gphonev2.util.Encryption;
import mn.gmobile.gphonev2.util.IncomingCallService;
import mn.gmobile.gphonev2.util.NotificationUtils;
import mn.gmobile.gphonev2.viewmodels.MyViewModel;

import okhttp3.OkHttpClient;

import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.OnRegistrationListener;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRegistrationListener because nevtreh and the icon handler pass this activity to
 * setRegistrationStateListener, so register, unregister and failure results come back to
 * onRegistered, onUnRegistered and onRegistrationFailed. Implements ConnectionReceiverListener
 * because onResume hands it to APP, and onNetworkConnectionChanged then re-registers or shows the
 * no-network icon.
 */
public class Amain extends AppCompatActivity implements OnRegistrationListener, ConnectionReceiver.ConnectionReceiverListener {

    ImageView imgSearch;
    FragmentManager fm;
    public APP app;
    public SPSecure pref;
    public SPSecure.Editor edit;
    DBHelper db;
    Encryption encryption;
    BroadcastReceiver receiver;
    int seconds;
    public NavigationTabBar navigationTabBar;
    ImageView imgNetwork;
    /**
     * Filled in onCreate from db.msgList for the user id that selectUser resolved from the current
     * number.
     */
    public List<MmainChat> msg = new ArrayList<>();

    public int page = 0;
    List<MchatContacts> chatList = new ArrayList<>();
    public int screen = 0;
    public ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

    public Dialog dialogMSG;


    /**
     * One retry budget for loginMsg, shared by both failure kinds: a non-success status and a
     * Volley error each spend one. Nothing in this class resets it, so at most three resends
     * follow the first request while the activity lives. For example, three errors in a row bring
     * it to 0, and a fourth failure ends the chain.
     */
    int retriesLeft = 3;
    public Dialog mDialog;
    /**
     * True after onRegistered, false after onUnRegistered or onRegistrationFailed.
     */
    public boolean connected = true;
    public List<Mcontacts> contacts = new ArrayList<>();
    public TextView txtName, txtStatus;

    EventBus bus = EventBus.getDefault();
    private ViewPager mViewPager;

    public MainAdapter adapter;
    public Dialog dialogStatus;
    private MyViewModel viewModel;

    Dialog adDialog;

    /**
     * Bodies come from the native libraries loaded in the static block; onCreate passes the result
     * to app.setSecondKey.
     */
    public native String code();

    /**
     * Native as well; onCreate hands the result to app.setKey, and that is the key loginMsg and
     * checkMsg use through app.getKey() to encrypt and decrypt.
     */
    public native String key();

    public String code = "";
    public String key = "";
    /**
     * Set in displayFirebaseRegId from the "token" preference; it stays null when nothing is
     * stored there.
     */
    public String regId="";
    /**
     * Stays "" until the Firebase getToken task completes with a token, and pushToken is sent with
     * whatever value it holds at that moment.
     */
    private String firebaseToken = "";


    /**
     * The single engine instance held by APP; onCreate copies the reference, so registration state
     * is shared with the rest of the app.
     */
    public AbtoPhone abtoPhone;

    /**
     * Started in onRegistered and stopped in onUnRegistered, so the incoming-call service runs
     * only while the account is registered.
     */
    public Intent callService;

    /**
     * One dialog reused for every "MyData" broadcast, so a new push replaces the title and text of
     * the one on screen.
     */
    public Dialog dialogPush;

    static {
        // Loaded in the class initializer, before any instance exists; calling code() or key()
        // without a loaded implementation throws UnsatisfiedLinkError.
        System.loadLibrary("main");
        System.loadLibrary("code");
    }


    /**
     * The order of steps in onCreate matters. The keys must reach app before any encrypted
     * request, pref and edit must exist before the click handlers and nevtreh read them, and
     * initUI needs adapter built first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        // AndroidViewModelFactory gives MyViewModel the Application. The instance is scoped to
        // this activity, and the observers below are tied to its lifecycle.
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(Amain.this.getApplication())).get(MyViewModel.class);

        app = (APP) getApplicationContext();
        encryption = new Encryption();
        // Both native values are stored on app right away, because loginMsg, reached from
        // displayFirebaseRegId later in onCreate, encrypts with app.getKey().
        code = code();
        key = key();
        app.setKey(key);
        app.setSecondKey(code);
        db = new DBHelper(getApplicationContext());
        callService = new Intent(this, IncomingCallService.class);

        // Uses the number already held by APP, not the preference read further down. The resulting
        // id selects which messages msgList loads.
        app.setId(db.selectUser(app.getNumber()));

        Log.d("userID", app.getId() + "");

        pref = new SPSecure(getApplicationContext());
        // This one editor is reused for every write in the class, and most writes call commit()
        // right after the put.
        edit = pref.edit();
        this.abtoPhone = ((APP) getApplicationContext()).getAbtoPhone();
        imgSearch = findViewById(R.id.imgSearch);
        txtName = findViewById(R.id.txtName);
        txtStatus = findViewById(R.id.txtStatus);
        navigationTabBar = findViewById(R.id.ntb_horizontal);
        imgNetwork = findViewById(R.id.imgNetwork);

        dialogMSG = new Dialog(this);
        dialogMSG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Built once and reused by dialogMSG(String), which swaps in new text and an OK handler on
        // each call.
        dialogMSG.setContentView(R.layout.d_notification);

        //Dialog
        dialogStatus = new Dialog(this);
        dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogStatus.setContentView(R.layout.d_status);

        // Places the status banner at the top at full width, and clearing FLAG_DIM_BEHIND keeps
        // the screen behind it undimmed. The registration callbacks show it and then dismiss it
        // 2000 ms later.
        Window window = dialogStatus.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


        dialogPush = new Dialog(this);
        dialogPush.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPush.setContentView(R.layout.d_push);
        Window window2 = dialogPush.getWindow();
        WindowManager.LayoutParams wlp2 = window2.getAttributes();

        // Same window setup as the status banner, but anchored to the bottom for push messages.
        wlp2.gravity = Gravity.BOTTOM;
        wlp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp2.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window2.setAttributes(wlp2);


        // Full-screen translucent loading overlay that touches outside it cannot cancel;
        // onUnRegistered dismisses it when it exists.
        mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.d_loading);
        mDialog.setCanceledOnTouchOutside(false);

        contacts = db.selectContacts();
        mViewPager = findViewById(R.id.container);

        // Starts as if the Call tab were showing, so a registration callback that arrives before
        // any tab change still tries to recolor the Fcalls call button.
        edit.putBoolean("fcall", true);


        // Only logs the pushToken result; nothing in this class acts on it.
        viewModel.getPushtoken().observe(this, pushTokenInfo -> {
            Log.d("getPushToken data",pushTokenInfo.toString());
        });

        // Receives the result of viewModel.getWebToken(), which the Firebase callback and the
        // new-token observer both request. Any status other than "successful" only logs and shows
        // a toast; nothing here retries.
        viewModel.getWebtoken().observe(this, webTokenInfo -> {
            Log.d("myStatus",webTokenInfo.getStatus());

            if(webTokenInfo.getStatus().equals("successful")){

                Log.d("getWebtoken data",webTokenInfo.toString());

                // Both tokens are kept in preferences and in app's fields, then pushToken
                // registers firebaseToken with the new access token. firebaseToken is still empty
                // when the Firebase task gave no token.
                edit.putString("refreshToken", webTokenInfo.getInfo().getToken().getRefreshToken()).commit();
                edit.putString("accessToken", webTokenInfo.getInfo().getToken().getAccessToken()).commit();

                app.refreshToken = webTokenInfo.getInfo().getToken().getRefreshToken();
                app.accessToken = webTokenInfo.getInfo().getToken().getAccessToken();

                viewModel.pushToken(app.accessToken,app.number,firebaseToken);

            }else{
                Log.d("erguu lalar we",webTokenInfo.toString());
                Toast.makeText(getApplicationContext(),"Холболтын алдаа гарлаа",Toast.LENGTH_SHORT ).show();
            }
        });

        // A null value, or any status other than "successful", falls back to a full getWebToken,
        // and that observer then calls pushToken. A successful refresh stores the tokens and calls
        // pushToken directly.
        viewModel.getNewtoken().observe(this, newTokenInfo -> {

            if(newTokenInfo == null){
                viewModel.getWebToken();

            }else{
                if("successful".equals(newTokenInfo.getStatus())){

                    Log.d("getWebtoken data",newTokenInfo.toString());

                    // Takes the tokens straight from getInfo(), whereas the web-token path goes
                    // through getInfo().getToken(); both write the same preference keys and APP
                    // fields.
                    edit.putString("refreshToken", newTokenInfo.getInfo().getRefreshToken()).commit();
                    edit.putString("accessToken", newTokenInfo.getInfo().getAccessToken()).commit();

                    app.refreshToken = newTokenInfo.getInfo().getRefreshToken();
                    app.accessToken = newTokenInfo.getInfo().getAccessToken();

                    viewModel.pushToken(app.accessToken,app.number,firebaseToken);

                }else{

                    viewModel.getWebToken();
                }

            }

        });



        // The listener runs asynchronously after onCreate returns, so any pushToken the observers
        // send before it runs carries an empty firebaseToken.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {

                        Log.d("app.accessToken", String.valueOf(app.accessToken));

                        // The token is kept when the task has one. With no access token yet,
                        // getWebToken runs first, and its observer then sends firebaseToken.
                        if (task.isSuccessful())
                            firebaseToken = task.getResult().toString();
                        if(app.accessToken == null || app.accessToken.isEmpty()){

                            viewModel.getWebToken();


                        }else{

                            viewModel.pushToken(app.accessToken,app.number,firebaseToken);
                        }
                    }
                });


        // Asks for POST_NOTIFICATIONS once the screen is set up; see getNotificationPermission.
        getNotificationPermission();


        msg = db.msgList(app.getId());
        if (app.getNumber() != null)
            txtName.setText(app.getNumber());

        // The adapter gets the first two characters of the stored number. With no stored number
        // the default "7811" gives "78", a prefix that also earns the Msg tab in initUI.
        adapter = new MainAdapter(getSupportFragmentManager(), pref.getString("number", "7811").substring(0, 2));

        // Picks the action from "tuluv": 0 adds the account and registers, 1 unregisters, 2 goes
        // through nevtreh, and 3 only reports that a connection is in progress. nevtreh writes 3
        // before it registers; the callbacks later write 1 on success and 0 on loss or failure.
        imgNetwork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Register abtophone
                // Unregister abtophone
                // nevtreh

                int tuluv = pref.getInt("tuluv", 0);
                Log.d("abasdasdtolog", " alnaaaaaa");
                switch (tuluv) {
                    case 0:
                        Log.d("abasdasdtolog", " case 0");
                        try {
                            Log.d("ngnUrl", app.ngnUrl);
                            Log.d("txtNumber", pref.getString("number", ""));
                            Log.d("txtNumber", pref.getString("number", ""));

                            // Registers directly rather than through nevtreh, so this path neither
                            // writes tuluv 3 nor gives a null ngnUrl its fallback host. The stored
                            // number serves as both the user and the display name.
                            abtoPhone.getConfig().addAccount(app.ngnUrl, "", pref.getString("number", ""), pref.getString("password", ""), null, pref.getString("number", ""), 300, false);

                            abtoPhone.register();
                            // The listener is attached after register(), and the result arrives
                            // later through onRegistered or onRegistrationFailed.
                            abtoPhone.setRegistrationStateListener(Amain.this);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.d("abtolog", e.toString() + " bn");
                            if (pref.getBoolean("lang_mn", false)) {
                                txtStatus.setText("Холболт тасарсан");
                                ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Холболт амжилтгүй.");
                            } else {
                                txtStatus.setText("Connection lost");
                                ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Connection failed.");
                            }
                            if (!isFinishing()) {
                                dialogStatus.show();
                            }
                        }
                        break;
                    case 1:
                        Log.d("abasdasdtolog", " case 1");
                        // Whether unregister() succeeds or throws, the finally block writes tuluv
                        // 0 and shows the red icon at once. A later onUnRegistered then swaps in
                        // the earthnew icon.
                        try {
                            abtoPhone.unregister();
                            abtoPhone.setRegistrationStateListener(Amain.this);
                        } catch (RemoteException e) {
                            Log.d("abtolog", e.toString() + " bn");
                            if (pref.getBoolean("lang_mn", false)) {
                                ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Амжилтгүй. " + "Дахин оролдно уу.");
                                txtStatus.setText("Холболт тасарсан");
                            } else {
                                ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Failed. Please try again.");
                                txtStatus.setText("Connection lost");
                            }
                            if (!isFinishing()) {
                                dialogStatus.show();
                            }
                        } finally {
                            edit.putInt("tuluv", 0).commit();
                            imgNetwork.setImageResource(R.drawable.earthrednew);
                        }
                        break;
                    case 2:
                        Log.d("abasdasdtolog", " case 3");
                        try {
                            nevtreh();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (pref.getBoolean("lang_mn", false)) {
                                txtStatus.setText("Холболт тасарсан");
                                ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Холболт амжилтгүй.");
                            } else {
                                ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Connection failed.");
                                txtStatus.setText("Connection lost");
                            }
                            if (!isFinishing()) {
                                dialogStatus.show();
                            }
                        }
                        break;
                    // Changes nothing in the engine; it only shows the "connecting" text while an
                    // earlier register() is still pending.
                    case 3:
                        Log.d("abasdasdtolog", " case 4");
                        if (pref.getBoolean("lang_mn", false)) {
                            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Холбогдож байна. Түр хүлээнэ үү.");
                            txtStatus.setText("Холбогдож байна");
                        } else {
                            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Connecting. Please wait.");
                            txtStatus.setText("Connecting");
                        }
                        if (!isFinishing()) {
                            dialogStatus.show();
                        }
                        break;
                }

            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(), Asearch.class));
            }
        });
        // Opens a full-screen dialog to edit the stored number and password, prefilled from
        // preferences and labelled in the language chosen by lang_mn.
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Amain.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.d_user_pass);
                dialog.setCancelable(true);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                final EditText edtNumber = dialog.findViewById(R.id.txtNumber);
                final EditText edtPass = dialog.findViewById(R.id.txtPass);
                if (pref.getBoolean("lang_mn", false)) {
                    edtNumber.setHint("Дугаар");
                    edtPass.setHint("Нууц үг");
                    ((TextView) dialog.findViewById(R.id.ttt)).setText("Хэрэглэгчийн мэдээлэл хадгалах");
                } else {
                    edtNumber.setHint("Phone number");
                    edtPass.setHint("Password");
                    ((TextView) dialog.findViewById(R.id.ttt)).setText("Save user information");
                }

                edtNumber.setText(pref.getString("number", ""));
                edtPass.setText(pref.getString("password", ""));
                dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepts a number of at least 3 characters and a password of at least 5.
                        // For example, "99" with any password is rejected with a toast, and
                        // nothing is saved.
                        if (edtNumber.getText().toString().length() >= 3 && edtPass.getText().toString().length() >= 5) {

                            // The old number is read before it is overwritten. Only a changed
                            // number leads to nevtreh and a header update; a new password with the
                            // same number is saved without registering again.
                            String oldNumber = pref.getString("number", "");
                            edit.putString("number", edtNumber.getText().toString()).commit();
                            edit.putString("password", edtPass.getText().toString()).commit();

                            app.setNumber(pref.getString("number", ""));

                            dialog.dismiss();

                            if (oldNumber.equals(pref.getString("number", ""))) {
                                Log.d("uziidaa", "dugaar adil");
                            } else {

                                // Registers with the new credentials; nevtreh reads the number and
                                // password just committed.
                                nevtreh();


                                txtName.setText(pref.getString("number", ""));

                                try {

                                    // The cast throws ClassCastException, caught below, when the
                                    // current page is not an Fmore2.
                                    Fmore2 fmore = (Fmore2) adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());



                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Та мэдээллүүдээ үнэн зөв бөглөнө үү", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (!isFinishing())
                    dialog.show();
            }
        });

        findViewById(R.id.compose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Amain.this, Amsg_new.class));
            }
        });

        // initUI fills models and calls changeLang, which indexes models by position, so it must
        // run after adapter is created and before anything reads the tab titles.
        initUI();

        // If "entered" is set, registration starts immediately. Otherwise the icon turns green and
        // tuluv is set to 1, so a first tap on it goes to the unregister case.
        if (pref.getBoolean("entered", false)) {
            Log.d("entered", "entered");
            nevtreh();
        } else {
            imgNetwork.setImageResource(R.drawable.earthgreennew);
            edit.putInt("tuluv", 1).commit();
        }


        // Sends the stored received-message ids to the server before the pager shows anything.
        dbReceived();
        mViewPager.setAdapter(adapter);
        // Registered in onResume for "registrationComplete" and "pushNotification" only, so
        // getAction() here is one of those two.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");
                }
            }
        };

        // Also runs at startup, so an already stored "token" logs in to the message service
        // without waiting for a broadcast.
        displayFirebaseRegId();

        // The Handler uses the main looper of this thread, and checkTimer runs 2000 ms after
        // onCreate to decide on the ad.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTimer();
            }
        }, 2000);



        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {

                models.get(position).getTitle();
            }

        });
    }

    /**
     * mMessageReceiver is registered for "MyData" on every API level and removed in onStop, so
     * push dialogs appear only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    mMessageReceiver, new IntentFilter("MyData")
            );
        }else {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    mMessageReceiver, new IntentFilter("MyData")
            );
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Turns a local "MyData" broadcast into the bottom push dialog, using its "title" and "txt"
     * extras.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d("logmaa","dotoodoor irlee");
            dialogPush(intent.getStringExtra("title"),intent.getStringExtra("txt"));


        }
    };

    /**
     * Builds a client that does not retry failed connections, with a 12 s read timeout and a 60 s
     * connect timeout; any builder exception is rethrown as an unchecked RuntimeException.
     */
    public static OkHttpClient getOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(false);
            builder.readTimeout(12, TimeUnit.SECONDS);
            builder.connectTimeout(60, TimeUnit.SECONDS);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the push token stored as "token" and copies it, even when null, to "regID" in
     * pref. loginMsg runs only for a non-null id.
     */
    private void displayFirebaseRegId() {
        regId = pref.getString("token", null);
        edit.putString("regID", regId).commit();

        if (regId != null) {
            // app.getNumber() goes into the JSON by string concatenation, so a null number is sent
            // as the text null.
            loginMsg(regId, app.getNumber());
        }

    }

    /**
     * The same receiver is registered under two filters, and the single unregisterReceiver in
     * onPause removes both. Notifications are cleared each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
        // Set again on every resume so that network changes are routed to
        // onNetworkConnectionChanged.
        APP.getInstance().setConnectionListener(this);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Builds a new confirmation dialog on each call. OK clears "incomingCall" and finishes the
     * activity; Cancel only closes the dialog.
     */
    public void dialogmaa(String msga) {
        final Dialog dialog = new Dialog(Amain.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_notification);
        ((TextView) dialog.findViewById(R.id.txt)).setText(msga);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putBoolean("incomingCall", false).commit();
                dialog.dismiss();
                finish();
            }
        });
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Replaces the content of R.id.main and tags the fragment "frag", which is the tag the
     * registration callbacks search for an Fcalls. Animation codes: 1 slides left, 2 slides right,
     * 4 slides down, and 0, 3 or any other value slides up.
     */
    public void setFragment(Fragment fragment, int anim) {
        Log.d("ooo shiba", "lalar ymaa");
        // A null fragment or a finishing activity skips the transaction entirely.
        if (fragment != null && !isFinishing()) {
            fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.main, fragment, "frag");

            switch (anim) {
                case 0:
                    transaction.setCustomAnimations(R.anim.slide_up_enter, R.anim.slide_up_exit);
                    break;
                case 1:
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                    break;
                case 2:
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                    break;
                case 3:
                    transaction.setCustomAnimations(R.anim.slide_up_enter, R.anim.slide_up_exit);
                    break;
                case 4:
                    transaction.setCustomAnimations(R.anim.slide_down_enter, R.anim.slide_down_exit);
                    break;

                default:
                    transaction.setCustomAnimations(R.anim.slide_up_enter, R.anim.slide_up_exit);
                    break;

            }
            transaction.commit();
        }
    }

    /**
     * Does nothing when no view has focus; otherwise it hides the soft keyboard using that view's
     * window token.
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends a GET to the message service login with a JSON body of number and google_key,
     * encrypted with app.getKey() and placed in the req parameter. The reply is decrypted with the
     * same key, and a status other than "success" calls this method again while retriesLeft lasts.
     */
    public void loginMsg(String token, String number) {
        try {
            String url = getString(R.string.msg_url) + "login.json?req=" + encryption.Encrypt(app.getKey(), "{ \"number\": \"" + number + "\", \"google_key\": \"" + token + "\"}");

            Log.d("msgmaa", url);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("msgmaa", encryption.Decrypt(app.getKey(), response));
                        JSONObject jObj = new JSONObject(encryption.Decrypt(app.getKey(), response));
                        // Only a non-success status triggers a retry. A reply that fails to
                        // decrypt or parse is printed in the catch below, and no retry follows.
                        if (!jObj.getString("status").equals("success")) {
                            if (retriesLeft > 0) {
                                retriesLeft--;
                                loginMsg(token, number);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("msgmaa", error.toString());
                    if (retriesLeft > 0) {
                        retriesLeft--;
                        loginMsg(token, number);
                    }
                }
            });
            APP.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            Log.d("tanai hun", "chin");
            e.printStackTrace();
        }

    }

    /**
     * Sends one status GET for each unique id, each encrypted with app.getKey(). The parameter
     * hides the msg field. A failed request deletes nothing, so that id is sent again the next
     * time dbReceived runs.
     */
    public void checkMsg(final List<String> msg) {
        for (int i = 0; i < msg.size(); i++) {
            try {
                Log.d("amainmsg", msg.get(i));
                String url = getString(R.string.msg_url) + "status.json?req=" + encryption.Encrypt(app.getKey(), "{\"unique_id\": \"" + msg.get(i) + "\"}");
                // A final copy of the loop index, because the callback cannot capture i, which
                // changes on each pass.
                final int index = i;
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The row is deleted on any successful HTTP reply, before decryption,
                            // so a reply that later fails to decrypt still removes the id.
                            db.deleteReceived(msg.get(index));


                            Log.d("amainmsg", encryption.Decrypt(app.getKey(), response));


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                APP.getInstance().addToRequestQueue(strReq);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reuses the single dialogMSG and hides its Cancel button and separator, leaving OK alone;
     * each call replaces the text and the OK handler.
     */
    public void dialogMSG(String str) {
        try {
            dialogMSG.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            dialogMSG.findViewById(R.id.sep).setVisibility(View.GONE);
            ((TextView) dialogMSG.findViewById(R.id.txt)).setText(str);
            dialogMSG.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing())
                        dialogMSG.dismiss();
                }
            });

            if (!isFinishing())
                dialogMSG.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a successful register(): it updates the status text and banner, refreshes the APP
     * number and id from preferences, and starts the call service. It then writes tuluv 1 with the
     * green icon and closes the banner after 2000 ms.
     */
    @Override
    public void onRegistered(long account) {
        org.abtollc.utils.Log.d("uziidaa","start: Amain 590");
        if (pref.getBoolean("lang_mn", false)) {
            txtStatus.setText("Холбогдсон");
            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Нэвтрэлт амжилттай");
        } else {
            txtStatus.setText("Connected");
            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Succesfully connected");
        }
        connected = true;

        if (!isFinishing())
            dialogStatus.show();

            // Reloads the id and number from the stored "number", which the edit dialog may have
            // changed just before nevtreh.
            app.setId(db.selectUser(pref.getString("number", "")));
            app.setNumber(pref.getString("number", ""));
            startService(callService);


        app.setLogged(true);
        edit.putInt("tuluv", 1).commit();
        imgNetwork.setImageResource(R.drawable.earthgreennew);

        txtName.setText(pref.getString("number", ""));

        // The recolor happens only while fcall is set. The "frag" fragment is cast to Fcalls, and
        // a ClassCastException from another fragment type is caught below.
        if (pref.getBoolean("fcall", false)) {
            try {
                Log.d("abtolog", "fcall dr bn");
                Fcalls f = (Fcalls) getSupportFragmentManager().findFragmentByTag("frag");
                if (f != null) {
                    f.btnCall.setBackgroundColor(Color.parseColor("#4fd963"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        dialogStatus.dismiss();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the account as disconnected: tuluv 0, logged false, call service stopped and the
     * earthnew icon. Any loading overlay is closed, and the banner is dismissed after 2000 ms.
     */
    @Override
    public void onUnRegistered(long account) {
        Log.d("uziidaa","start: Amain 637");
        connected = false;
        if (pref.getBoolean("lang_mn", false)) {
            txtStatus.setText("Холболт тасарсан");
            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Холболт саллаа");
        } else {
            txtStatus.setText("Connection lost");
            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Network disconnected");
        }

        if (!isFinishing())
            dialogStatus.show();

        if (mDialog != null)
            mDialog.dismiss();

            app.setLogged(false);
            edit.putInt("tuluv", 0).commit();

            stopService(callService);

        imgNetwork.setImageResource(R.drawable.earthnew);

        if (pref.getBoolean("fcall", false)) {
            try {
                Log.d("abtolog", "fcall dr bn");
                // A missing "frag" fragment makes the next line throw; that exception, like a
                // wrong fragment type, is caught and printed.
                Fcalls f = (Fcalls) getSupportFragmentManager().findFragmentByTag("frag");

                f.btnCall.setBackgroundColor(Color.parseColor("#bfbfbf"));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogStatus.dismiss();
            }
        }, 2000);

    }

    /**
     * Sets tuluv 0, logged false and the red icon, so a later tap on the icon takes the register
     * case.
     */
    @Override
    public void onRegistrationFailed(long account, int statusCode, String statusText) {
        Log.d("uziidaa","start: Amain 677");
        connected = false;
            app.setLogged(false);
            edit.putInt("tuluv", 0).commit();

            imgNetwork.setImageResource(R.drawable.earthrednew);

        if (pref.getBoolean("lang_mn", false)) {
            txtStatus.setText("Холболт тасарсан");

        ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText(statusCode + "\nХолболт амжилтгүй.");
        } else {
            txtStatus.setText("Connection lost");
            ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText(statusCode + "\nConnection failed.");
        }

        if (!isFinishing())
            dialogStatus.show();

        if (pref.getBoolean("fcall", false)) {
            Log.d("abtolog", "fcall dr bn");
            try {
                Fcalls f = (Fcalls) getSupportFragmentManager().findFragmentByTag("frag");

                f.btnCall.setBackgroundColor(Color.parseColor("#bfbfbf"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    dialogStatus.dismiss();
            }
        }, 2000);

    }

    /**
     * If the engine is not active, nevtreh is called first, but its registration completes
     * asynchronously and Acall starts without waiting for it. The call direction and remote
     * contact go only through committed preferences, since the intent carries no extras.
     */
    public synchronized void startAV(boolean isIncoming, String remoteContact) {
        if (!abtoPhone.isActive()) {
            nevtreh();
        }

        Log.d("startAV", "TEST");

        Intent acall = new Intent(getApplicationContext(), Acall.class);


        edit.putBoolean("incomingCall", isIncoming).commit();
        edit.putString("remoteContact", remoteContact).commit();

        startActivity(acall);

    }

    /**
     * Does nothing when the received table is empty; otherwise checkMsg handles every stored id.
     */
    private void dbReceived() {
        if (db.getReceived().size() > 0) {
            checkMsg(db.getReceived());
        }
    }

    /**
     * Back never closes the screen directly; it opens the exit dialog, and only its OK button
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (pref.getBoolean("lang_mn", false)) {
            dialogmaa("Та АПП-аас гарах уу?");
        } else {
            dialogmaa("Do you want to exit?");
        }
    }

    /**
     * Adds the account with the stored number and password and registers it, falling back to a
     * default host when ngnUrl is null. tuluv is written as 3 before register(), so a tap during
     * registration only shows "connecting" until a callback replaces the value.
     */
    public void nevtreh() {
        try {

            if(app.ngnUrl == null){
                app.ngnUrl = "ngn.example";

            }
            Log.d("app.ngnUrl", app.ngnUrl);

            Log.d("ngnUrl", app.ngnUrl);
            Log.d("txtNumber", pref.getString("number", ""));
            Log.d("txtNumber", pref.getString("number", ""));

            abtoPhone.getConfig().addAccount(app.ngnUrl, "", pref.getString("number", ""), pref.getString("password", ""), null, pref.getString("number", ""), 300, false);

            edit.putInt("tuluv", 3).commit();
            abtoPhone.register();
            abtoPhone.setRegistrationStateListener(this);
        } catch (RemoteException e) {
            Log.d("abtolog", e.toString() + " bn");
            // A RemoteException whose text contains "status_code=200" sets tuluv 1 and the green
            // icon. Any other RemoteException sets tuluv 0, shows the red icon and shows the
            // failure banner.
            if (e.toString().contains("status_code=200")) {
                edit.putInt("tuluv", 1).commit();
                imgNetwork.setImageResource(R.drawable.earthgreennew);
                if (pref.getBoolean("lang_mn", false)) {
                    txtStatus.setText("Холболт амжилтгүй");
                } else {
                    txtStatus.setText("Connection failed");
                }
            } else {
                if (pref.getBoolean("lang_mn", false)) {
                    txtStatus.setText("Холболт тасарсан");
                } else {
                    txtStatus.setText("Connection lost");
                }

                edit.putInt("tuluv", 0).commit();
                imgNetwork.setImageResource(R.drawable.earthrednew);
                if (pref.getBoolean("lang_mn", false)) {
                    ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Холболт амжилтгүй");
                } else {
                    ((TextView) dialogStatus.findViewById(R.id.txtStatus)).setText("Connection failed");
                }
                if (!isFinishing())
                    dialogStatus.show();
            }
        }
        catch (SecurityException e) {

            // A SecurityException asks for USE_SIP under request code 125, and
            // onRequestPermissionsResult calls nevtreh again once it is granted.
            if (ContextCompat.checkSelfPermission(Amain.this, Manifest.permission.USE_SIP) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Amain.this, new String[]{Manifest.permission.USE_SIP}, 125);
            }
        }

    }

    /**
     * Sets the tab titles for the lang_mn choice. Their positions must match the models initUI
     * built: five tabs for a number starting 78, 93 or 98, four otherwise. For example, a number
     * starting 99 titles indexes 0 to 3 as Log, Call, Contacts and More. Any exception is printed,
     * and the titles not yet set keep their old values.
     */
    public void changeLang() {
        try {
            Log.d("ene ajillaws", app.getNumber());
            if (pref.getBoolean("lang_mn", false)) {
                Log.d("lang_mn", app.getNumber());
                txtName.setText(app.getNumber());
                if (txtName.getText().equals("Connected"))
                    txtName.setText("Холбогдсон");
                if (txtName.getText().equals("Connection lost"))
                    txtName.setText("Холболт тасарсан");

                if (app != null && (app.getNumber().substring(0, 2).equals("78") || app.getNumber().substring(0, 2).equals("93") || app.getNumber().substring(0, 2).equals("98"))) {
                    models.get(0).setTitle("Мсж");
                    models.get(1).setTitle("Түүх");
                    models.get(2).setTitle("Дуудлага");
                    models.get(3).setTitle("Жагсаалт");
                    models.get(4).setTitle("Илүү");
                } else {
                    models.get(0).setTitle("Түүх");
                    models.get(1).setTitle("Дуудлага");
                    models.get(2).setTitle("Жагсаалт");
                    models.get(3).setTitle("Илүү");

                }


            } else {
                Log.d("lang_en", app.getNumber());
                txtName.setText(app.getNumber());
                if (txtName.getText().equals("Холболт тасарсан"))
                    txtName.setText("Connection lost");
                if (txtName.getText().equals("Холбогдсон"))
                    txtName.setText("Connected");
                if (app != null && (app.getNumber().substring(0, 2).equals("78") || app.getNumber().substring(0, 2).equals("93") || app.getNumber().substring(0, 2).equals("98"))) {
                    models.get(0).setTitle("Msg");
                    models.get(1).setTitle("Log");
                    models.get(2).setTitle("Call");
                    models.get(3).setTitle("Contacts");
                    models.get(4).setTitle("More");
                } else {
                    models.get(0).setTitle("Log");
                    models.get(1).setTitle("Call");
                    models.get(2).setTitle("Contacts");
                    models.get(3).setTitle("More");
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the tab models, links the tab bar to the pager, and sets the tab-change handler that
     * toggles header views and the fcall flag.
     */
    private void initUI() {
        final ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        // A null app or number gets the Msg tab too, as in MainAdapter and the delayed tab choice.
        if (app == null || app.getNumber() == null || app.getNumber().substring(0, 2).equals("78") || app.getNumber().substring(0, 2).equals("98") || app.getNumber().substring(0, 2).equals("93")) {

            models.add(
                    new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.chat), Color.parseColor("#ffb300"))
                            .selectedIcon(getResources().getDrawable(R.drawable.chat_yellow))
                            .title("Мсж")
                            .build()
            );
        }
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.log), Color.parseColor("#ffb300"))
                        .selectedIcon(getResources().getDrawable(R.drawable.log_yellow))
                        .title("Түүх")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.phone), Color.parseColor("#ffb300"))
                        .selectedIcon(getResources().getDrawable(R.drawable.phone_yellow))
                        .title("Дуудлага")
                        .build());
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.avatar), Color.parseColor("#ffb300"))
                        .selectedIcon(getResources().getDrawable(R.drawable.avatar_yellow))
                        .title("Жагсаалт")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_more), Color.parseColor("#ffb300"))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_more_yellow))
                        .title("Илүү")
                        .build()
        );
        try {

            // The tab choice is made 1000 ms later. Call is index 2 in the five-tab layout (Msg,
            // Log, Call, Contacts, More) and index 1 in the four-tab one (Log, Call, Contacts,
            // More).
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (app == null || app.getNumber() == null || app.getNumber().substring(0, 2).equals("78") || app.getNumber().substring(0, 2).equals("93") || app.getNumber().substring(0, 2).equals("98"))
                        viewPager.setCurrentItem(2, true);
                    else
                        viewPager.setCurrentItem(1, true);
                }
            }, 1000);
        } catch (Exception e) {

        }
        // Must run after every model has been added and before setModels, because it overwrites
        // the titles by index.
        changeLang();
        navigationTabBar.setModels(models);
        // Starts on index 2, which is Call in the five-tab layout but Contacts in the four-tab one
        // until the delayed selection moves to index 1.
        navigationTabBar.setViewPager(viewPager, 2);
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Hides the badge of the tab just chosen; tabHide then clears the header, and each
                // case shows again only the views that tab uses.
                navigationTabBar.getModels().get(i).hideBadge();
                tabHide();
                // The same two-character prefix test as the tabs themselves: a number not starting
                // 78, 98 or 93 has the four-tab layout, where only index 1, the Call tab, sets
                // fcall to true.
                if (app != null && app.getNumber() != null && !app.getNumber().startsWith("78") && !app.getNumber().startsWith("98") && !app.getNumber().startsWith("93")) {
                    switch (i) {
                        case 0:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            edit.putBoolean("fcall", true).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    // A null number also lands here, matching initUI, which gives a null number
                    // five tabs. In this branch every index writes fcall false. Index 0 shows the
                    // compose button with a Message title, and index 4 shows the edit button.
                    switch (i) {
                        case 0:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.compose).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            if (pref.getBoolean("lang_mn", false)) {
                                txtName.setText("Месседж");
                            } else {
                                txtName.setText("Message");

                            }
                            break;
                        case 1:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            edit.putBoolean("fcall", false).commit();
                            findViewById(R.id.edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.imgNetwork).setVisibility(View.VISIBLE);
                            findViewById(R.id.txtName).setVisibility(View.VISIBLE);
                            txtName.setText(app.getNumber());
                            findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Shows each badge in turn. After 500 ms, tab i gets its badge i*100 ms later, so with
        // five tabs they appear at 0, 100, 200, 300 and 400 ms.
        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            model.showBadge();

                        }
                    }, i * 100);

                }
            }
        }, 500);



    }

    /**
     * Hides every header view. onPageSelected then shows only the views for the chosen tab, and
     * txtCancel is not among them.
     */
    private void tabHide() {
        findViewById(R.id.logo).setVisibility(View.GONE);
        findViewById(R.id.edit).setVisibility(View.GONE);
        findViewById(R.id.txtName).setVisibility(View.GONE);
        findViewById(R.id.txtStatus).setVisibility(View.GONE);
        findViewById(R.id.imgNetwork).setVisibility(View.GONE);
        findViewById(R.id.compose).setVisibility(View.GONE);
        findViewById(R.id.txtCancel).setVisibility(View.GONE);
    }

    /**
     * The current local time in the same pattern checkTimer parses, written to "adtimer" when an
     * ad is fetched.
     */
    public String date() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return format.format(date);
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), hence SDK_INT > S_V2. Failures
     * are ignored.
     */
    public void getNotificationPermission(){
        try {

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
                // onRequestPermissionsResult acts only on request code 125, so the answer to this
                // request triggers nothing further in this class.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 69);
           }

        }catch (Exception e){

        }
    }

    /**
     * Posts the signed-in number, token and action_type as form parameters. Every call also
     * subscribes to the "gmall" topic, and errors show the Volley message in a long toast.
     */
    public void sendTokenToServer(String token,String action_type) {
        // The number is captured once when this is called. getParams reads this copy later, so a
        // number changed in between is not sent.
        final String number = app.getNumber();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://users.example/appservice.php/final/client/gphone/register/token.json",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("uziidaa", "login: Amain 1072: " + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("oooooo", "lalar weeee");

                Toast.makeText(Amain.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("mobile_number", number);
                params.put("token", token);
                params.put("action_type", action_type);


                Log.d("uziidaa", "dugaar Amain 1093 " + number);
                return params;
            }
        };
        // The topic subscription runs on every call, before the request is queued and regardless
        // of its result.
        FirebaseMessaging.getInstance().subscribeToTopic("gmall");
        // Adding request to request queue
        APP.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Reuses the bottom push dialog. A tap on its background reveals the body when the layout has
     * it hidden; a tap with the body already visible dismisses the dialog.
     */
    public void dialogPush(String headTxt,String bodyTxt){
        try{

            LinearLayout back = dialogPush.findViewById(R.id.lin);
            TextView txtHead = dialogPush.findViewById(R.id.txtTitle);
            TextView txtBody = dialogPush.findViewById(R.id.txt);

            txtHead.setText(headTxt);
            txtBody.setText(bodyTxt);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(txtBody.getVisibility() == View.GONE){
                        txtBody.setVisibility(View.VISIBLE);
                    }else{
                        dialogPush.dismiss();
                    }

                }
            });
            if(!isFinishing())
                dialogPush.show();
        }
        catch (Exception e){
            Log.e("uziidaa","Amain 1098: "+e.toString());
        }

    }

    /**
   Showing Ad
     */

    public void checkTimer() {

        // Fetches the ad timing config. When popups are disabled, or no "adtimer" longer than 6
        // characters is stored, showAd runs at once. A network error, or JSON or date-parse
        // failure, shows nothing.
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://users.example/appservice.php/app_service/android/appbanner/timeconfig/gphone/result.json",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.getString("popup_time_enabled").equals("yes")) {

                                if (pref.getString("adtimer", "") != null&&pref.getString("adtimer", "").length()>6) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date myDate = format.parse(pref.getString("adtimer", ""));
                                    Date date = format.parse(date());
                                    // diff is the stored time minus now, in whole hours. For
                                    // example, stored 10:00, now 15:30 and popup_time 4 give -5,
                                    // and -5 < -4 shows the ad; at 14:30 it is -4, and no ad. A
                                    // stored time in the future takes the other branch and needs
                                    // more than popup_time hours ahead.
                                    if (diff(myDate, date) < 0) {
                                        if (diff(myDate, date) < jObj.getInt("popup_time") * -1)

                                            showAd();
                                    } else {
                                        if (diff(myDate, date) > jObj.getInt("popup_time"))
                                            showAd();
                                    }

                                } else
                                    showAd();
                            } else
                                showAd();




                    } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to request queue
        APP.getInstance().addToRequestQueue(strReq);

    }

    // Difference in whole hours
    private int diff(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();
        // Dividing a long truncates toward zero, so -5.5 hours gives -5 and +0.9 hours gives 0.
        return (int) (diff / (60 * 60 * 1000));
    }


    /**
     * Only code 125, the USE_SIP request from nevtreh, is handled: if the first result is granted,
     * registration is tried again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 125) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                nevtreh();
            }

        }
    }


    /**
     * Builds a new full-screen ad dialog on each call and asks for a random banner. The dialog
     * appears only once a video is prepared or an image is chosen, so a banner with neither is
     * never shown.
     */
    public void showAd() {

        //Dialog
        adDialog = new Dialog(Amain.this);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.d_ad);
        adDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = adDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        adDialog.getWindow().setAttributes(lp);
        adDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        final ImageView img = adDialog.findViewById(R.id.img);
        final ImageView imgX = adDialog.findViewById(R.id.imgX);
        final CardView back = adDialog.findViewById(R.id.back);
        final TextView txt = adDialog.findViewById(R.id.txt);
        final VideoView video = adDialog.findViewById(R.id.video);
        img.setVisibility(View.GONE);
        video.start();


        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://users.example/appservice.php/final/client/gphone/randone/banner.json"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    JSONObject jobj = new JSONObject(response);
                    Log.d("admaa", response);

                    if (jobj.getString("status").equals("success")) {


                        // The timer is reset on every successful reply, before the media is
                        // checked, so the next checkTimer measures from now even if no ad is
                        // shown.
                        edit.putString("adtimer", date()).commit();
                        JSONObject data = jobj.getJSONObject("app_banner");
                        final Mad ad = new Mad();
                        ad.setId(data.getInt("id"));
                        ad.setImg(data.getString("image_file"));
                        ad.setVideo(data.getString("video_url"));
                        ad.setCreated(data.getString("created_at"));
                        JSONArray kvpair = data.getJSONArray("key_attributes");
                        final ArrayList<String> key = new ArrayList<>();
                        final ArrayList<String> value = new ArrayList<>();

                        // key and value are parallel lists: the pair at index i comes from the
                        // same key_attributes entry.
                        for (int i = 0; i < kvpair.length(); i++) {
                            JSONObject kv = kvpair.getJSONObject(i);
                            key.add(kv.getString("key_name"));
                            value.add(kv.getString("attribute_value"));
                        }
                        try {
                            txt.setText(ad.getTitle());

                            // A video URL longer than 4 characters wins over an image. The first
                            // close button hides the video dialog and, when an image exists,
                            // reopens it in image mode with a close button that only dismisses.
                            if (ad.getVideo() != null && ad.getVideo().length() > 4) {
                                img.setVisibility(View.GONE);
                                back.setBackgroundColor(Color.parseColor("#000000"));
                                imgX.setImageResource(R.drawable.ic_x_white);
                                video.setVideoURI(Uri.parse(ad.getVideo()));

                                // The dialog is shown from this callback, so it appears only once
                                // the video has been prepared, not when the reply arrives.
                                video.setOnPreparedListener(new OnPreparedListener() {
                                    @Override
                                    public void onPrepared() {
                                        video.start();
                                        video.setVisibility(View.VISIBLE);

                                        adDialog.show();
                                    }
                                });
                                imgX.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        adDialog.dismiss();
                                        if (ad.getImg() != null && ad.getImg().length() > 4) {
                                            video.setVisibility(View.GONE);
                                            img.setVisibility(View.VISIBLE);
                                            back.setBackgroundColor(Color.parseColor("#ffffff"));
                                            imgX.setImageResource(R.drawable.ic_x);
                                            // The image field is a path appended to the banner
                                            // host before Picasso loads it, with a grey default
                                            // used both as placeholder and on error.
                                            Picasso.with(getApplicationContext())
                                                    .load("https://users.example" + ad.getImg())
                                                    .error(R.drawable.ic_default_medee_grey)
                                                    .placeholder(R.drawable.ic_default_medee_grey)
                                                    .into(img);
                                            imgX.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    adDialog.dismiss();
                                                }
                                            });
                                            adDialog.show();
                                        }
                                    }
                                });
                            } else if (ad.getImg() != null && ad.getImg().length() > 4) {
                                video.setVisibility(View.GONE);
                                img.setVisibility(View.VISIBLE);
                                back.setBackgroundColor(Color.parseColor("#ffffff"));
                                imgX.setImageResource(R.drawable.ic_x);
                                Picasso.with(getApplicationContext())
                                        .load("https://users.example" + ad.getImg())
                                        .error(R.drawable.ic_default_medee_grey)
                                        .placeholder(R.drawable.ic_default_medee_grey)
                                        .into(img);
                                imgX.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        adDialog.dismiss();
                                    }
                                });
                                adDialog.show();
                            }

                            // Tapping the ad opens every attribute value whose key contains
                            // "play_store_url" as an ACTION_VIEW intent; two matching keys start
                            // two activities.
                            adDialog.findViewById(R.id.touch).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (int i = 0; i < key.size(); i++) {
                                        if (key.get(i).contains("play_store_url")) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setData(Uri.parse(value.get(i)));

                                            startActivity(intent);
                                        }
                                    }


                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("yuuuvee", error.toString());
            }
        });

// Adding request to request queue
        APP.getInstance().addToRequestQueue(strReq);
    }





    /**
     * Every reconnect calls nevtreh again, which re-adds the account and registers. A disconnect
     * only swaps in the no-network icon and leaves tuluv unchanged.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if(isConnected){
                nevtreh();

        }else{
            imgNetwork.setImageResource(R.drawable.nonet);
        }

    }


}
