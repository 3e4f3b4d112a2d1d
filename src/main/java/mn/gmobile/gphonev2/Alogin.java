/*
 * Signs a phone number into a SIP account and, once registered, opens the main screen. onCreate
 * builds the form and restores the last number and password from SPSecure. The login click checks
 * the network and field lengths, adds an AbtoPhone account, calls register() and attaches a
 * listener. On success the listener saves credentials, starts IncomingCallService and Amain, and
 * sends push-token add/delete requests. On failure it shows a localized dialog chosen by status
 * code. All preference writes go through the single `edit` editor created in onCreate; permission
 * requests run only when register() throws RemoteException.
 */
package mn.gmobile.gphonev2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.util.IncomingCallService;

import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.OnRegistrationListener;

public class Alogin extends AppCompatActivity {
    /**
     * Taken from the application in onCreate and shared by the login listener and onBackPressed,
     * so it must be set before any click is handled.
     */
    public AbtoPhone abtoPhone;
    EditText txtPass, txtCode, txtNumber;
    TextView txtTimer, txtSanah;
    /**
     * One dialog reused for every message; dialogMSG(String) rewrites its text and button state on
     * each call.
     */
    Dialog dialogMSG;
    public Dialog mDialog;
    APP app;
    SPSecure pref;
    SPSecure.Editor edit;
    DBHelper db;
    Button btnLogin;
    TextView lang;

    int seconds;
    int tries;
    Timer timer;
    /**
     * Sent with requestPermissions and matched in onRequestPermissionsResult; results with any
     * other code are passed to super.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Shared between LoadContactsAsync and sortlii; sortlii inserts header rows into this same
     * list in place.
     */
    List<Mcontacts> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or they return null.
        setContentView(R.layout.a_login);
        // This cast only succeeds when the application class extends AbtoApplication.
        abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
        tries = 2;
        app = (APP) getApplicationContext();
        db = new DBHelper(getApplicationContext());
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        txtSanah = (TextView) findViewById(R.id.txtSanah);
        txtNumber = (EditText) findViewById(R.id.txtNumber);
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtCode = (EditText) findViewById(R.id.txtCode);
        // One editor is kept for the whole activity; each put is followed by commit() so the value
        // is stored before the next step reads it.
        pref = new SPSecure(getApplicationContext());
        lang = (TextView) findViewById(R.id.lang);
        edit = pref.edit();
        // Prefills the form with the number and password saved at the last successful
        // registration, or empty text on the first run.
        txtNumber.setText(pref.getString("number", ""));
        txtPass.setText(pref.getString("password", ""));
        // Full-screen translucent loading dialog that cannot be dismissed by touching outside it.
        mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.d_loading);
        mDialog.setCanceledOnTouchOutside(false);
        dialogMSG = new Dialog(this);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is set.
        dialogMSG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMSG.setContentView(R.layout.d_notification);

        // lang_mn defaults to false, so English labels are used until the user switches language.
        if (pref.getBoolean("lang_mn", false)) {
            txtNumber.setHint("Дугаар");
            txtCode.setHint("Кодоо оруулна уу");
            txtPass.setHint("Нууц үг");
            btnLogin.setText("Нэвтрэх");
            txtSanah.setText("Намайг сана");
            lang.setText("MN");
        } else {
            txtNumber.setHint("Phone Number");
            txtCode.setHint("Enter digit code");
            txtPass.setHint("Enter Password");
            btnLogin.setText("Login");
            txtSanah.setText("Remember me");
            lang.setText("EN");
        }

        // Flips the stored lang_mn flag and relabels the fields at once. Later dialogs read the
        // flag again, so they follow the new language without a restart.
        findViewById(R.id.lang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pref.getBoolean("lang_mn", false)) {
                    edit.putBoolean("lang_mn", false).commit();
                    txtNumber.setHint("Phone Number");
                    txtCode.setHint("Enter digit code");
                    txtPass.setHint("Enter Password");
                    btnLogin.setText("Login");
                    lang.setText("EN");
                } else {
                    edit.putBoolean("lang_mn", true).commit();
                    txtNumber.setHint("Дугаар");
                    txtCode.setHint("Кодоо оруулна уу");
                    txtPass.setHint("Нууц үг");
                    btnLogin.setText("Нэвтрэх");
                    lang.setText("MN");
                }
            }
        });

        // Toggles the sanah flag and swaps the checkbox image to match it.
        findViewById(R.id.sanah).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pref.getBoolean("sanah", false)) {
                    ((ImageView) findViewById(R.id.imgSanah)).setImageResource(R.drawable.uncheck);
                    edit.putBoolean("sanah", false).commit();
                } else {
                    ((ImageView) findViewById(R.id.imgSanah)).setImageResource(R.drawable.checked);
                    edit.putBoolean("sanah", true).commit();
                }
            }
        });

        // Clears the first-run flag on the first visit, so any later reader sees false.
        if (pref.getBoolean("first", true)) {
            edit.putBoolean("first", false).commit();
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before field validation, so an offline user gets the
                // network message even when the fields are empty.
                if(isOnline()) {
                    // The number must be exactly 8 characters and the password at least 4. For
                    // example, "9911223" (7 characters) falls to the fill-fields message without
                    // any network call.
                    if (txtNumber.getText().toString().length() == 8 && txtPass.getText().toString().length() > 3){
                        // The spinner stays visible until registration fails, the account
                        // unregisters, register() throws, or the activity finishes after success.
                        findViewById(R.id.loading).setVisibility(View.VISIBLE);
                        Log.d("login","app.ngnUrl: "+app.ngnUrl);
                        // When APP has no host yet, a fixed fallback is stored in app.ngnUrl, so
                        // later screens see the same value.
                        if(app.ngnUrl==null){
                            app.ngnUrl="ngn.example";
                        }

                        Log.d("ngnUrl",app.ngnUrl);
                        Log.d("txtNumber",txtNumber.getText().toString());
                        Log.d("txtNumber",txtNumber.getText().toString());

                        String number = txtNumber.getText().toString();

                        // The account is added to the phone config before register(), so
                        // registration uses the number and password typed now, with the number
                        // also passed as the display name.
                        abtoPhone.getConfig().addAccount(app.ngnUrl, "", number, txtPass.getText().toString(),
                                null, number, 30000, false);

                        // The user id comes from a local database lookup by number; it is set
                        // again in onRegistered.
                        app.setId(db.selectUser(txtNumber.getText().toString()));
                        app.setNumber(txtNumber.getText().toString());
                        // Both tokens are null when nothing has been stored under these keys.
                        app.setAccessToken(pref.getString("accessToken",null));
                        app.setRefreshToken(pref.getString("refreshToken",null));
                        // The number signed in before, read before it is overwritten below.
                        final String lastNumber = pref.getString("number","");
                        edit.putString("number",txtNumber.getText().toString());
                        try {
                            // nevtersen is committed as true before registering, whatever the
                            // outcome. This commit also writes the number put just above.
                            edit.putBoolean("nevtersen",true).commit();
                            abtoPhone.register();

                            abtoPhone.setRegistrationStateListener(new OnRegistrationListener() {
                                @Override
                                public void onRegistered(long accountId) {
                                    org.abtollc.utils.Log.d("lastNumber","lastNumber");
                                    edit.putString("lastNumber",txtNumber.getText().toString()).commit();
                                    Intent i = new Intent(Alogin.this, Amain.class);
                                    app.setId(db.selectUser(txtNumber.getText().toString()));
                                    app.setNumber(txtNumber.getText().toString());
                                    startService(new Intent(Alogin.this, IncomingCallService.class));
                                    app.setLogged(true);
                                    edit.putString("number",txtNumber.getText().toString()).commit();
                                    edit.putString("password",txtPass.getText().toString()).commit();
                                    edit.putInt("tuluv",1).commit();
                                    edit.putBoolean("entered", false).commit();
                                    startActivity(i);
                                    Log.d("uziidaa","start: Alogin 253");
                                    // Detaching the listener stops a later re-registration event
                                    // from opening another Amain or sending the token requests
                                    // again.
                                    abtoPhone.setRegistrationStateListener(null);

                                    // Another number signed in before: its token is taken back, and
                                    // this number's is added.
                                    if(lastNumber.length() >= 8
                                            && !lastNumber.equals(txtNumber.getText().toString())){
                                        sendTokenToServer("delete", lastNumber);
                                        Log.d("uziidaa","sdelete");
                                        // mailmaa is reset only when a different number signs in.
                                        edit.putString("mailmaa", "").commit();
                                    }
                                    Log.d("uziidaa","sadd");
                                    sendTokenToServer("add", txtNumber.getText().toString());

                                    // Finishing removes the login screen from the back stack, so
                                    // Back from Amain does not return here.
                                    finish();
                                }

                                @Override
                                public void onUnRegistered(long accountId) {
                                    // The spinner is hidden so the user can retry. Preferences
                                    // written before register() are kept.
                                    findViewById(R.id.loading).setVisibility(View.GONE);
                                    Toast.makeText(Alogin.this, "Холболт саллаа.", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onRegistrationFailed(long accountId, int statusCode, String statusText) {
                                    findViewById(R.id.loading).setVisibility(View.GONE);
                                    // Maps SIP status codes to messages: 401 for a wrong number or
                                    // password, 403 for a previous connection still active, 408
                                    // for a timeout, 500 for a server error, and a generic message
                                    // for any other code.
                                    switch (statusCode) {
                                        case 401:
                                            if(pref.getBoolean("lang_mn",false))
                                                dialogMSG("Дугаар эсвэл нууц үг буруу байна. Та дугаар нууц үгээ шалгана уу.");
                                            else
                                                dialogMSG("Please check your phone number or password.");
                                            break;
                                        case 403:
                                            if(pref.getBoolean("lang_mn",false))
                                                dialogMSG("Өмнөх холболт салтал түр хүлээнэ үү.");
                                            else
                                                dialogMSG("Please wait until previous connection disconnected.");
                                            break;
                                        case 408:
                                            if(pref.getBoolean("lang_mn",false))
                                                dialogMSG("Сервертэй холбогдож чадсангүй. Түр хүлээгээд дахин оролдоно уу.");
                                            else
                                                dialogMSG("Couldn't connect to server. Try again later.");
                                            break;
                                        case 500:
                                            if(pref.getBoolean("lang_mn",false))
                                                dialogMSG("Серверт алдаа гарлаа. Түр хүлээгээд дахин оролдоно уу.");
                                            else
                                                dialogMSG("Error on server. Please try again later.");
                                            break;
                                        default:
                                            if(pref.getBoolean("lang_mn",false))
                                                dialogMSG("Aлдаа гарлаа. Түр хүлээгээд дахин оролдоно уу.");
                                            else
                                                dialogMSG("An error occured. Please try again later.");
                                    }
                                }
                            });
                        } catch (RemoteException e) {
                            // When register() throws RemoteException, the spinner is hidden. On
                            // Android 6.0 and later runtime permissions are then requested; the
                            // user has to press Login again afterwards.
                            e.printStackTrace();
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                askPermissions();
                        }
                    }else {
                        if(pref.getBoolean("lang_mn",false))
                            dialogMSG("Та мэдээллүүдээ гүйцэд бөглөнө үү.");
                        else
                            dialogMSG("Please fill fields correctly.");
                    }
                }else {
                    if(pref.getBoolean("lang_mn",false))
                        dialogMSG("Интернет холболт шаардлагатай.");
                    else
                        dialogMSG("Internet connection required.");
                }
                // Runs on every branch, including validation and offline failures.
                hideKeyboard();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // contactss stays false until sortlii stores a non-empty list, so the load is started on
        // each onStart until then.
        if(!pref.getBoolean("contactss",false)){
            contactAvii();
        }
    }

    /**
     * Shows a single-button message: the cancel button and separator are hidden, and OK only
     * dismisses. The click listener is set again on each call.
     */
    public void dialogMSG(String msg){
        ((TextView) dialogMSG.findViewById(R.id.txt)).setText(msg);
        ((Button) dialogMSG.findViewById(R.id.btnCancel)).setVisibility(View.GONE);
        dialogMSG.findViewById(R.id.sep).setVisibility(View.GONE);
        ((Button) dialogMSG.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMSG.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can throw a bad-token error, which is why this
        // can happen after finish() in onRegistered.
        if (!isFinishing()) {
            dialogMSG.show();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Before leaving, the listener is cleared, the call service is stopped and the phone is
        // destroyed if active, so no registration callback reaches this closed screen.
        try {
            abtoPhone.setRegistrationStateListener(null);
            stopService(new Intent(Alogin.this, IncomingCallService.class));
            if(abtoPhone.isActive())
                abtoPhone.destroy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
    protected void hideKeyboard() {
        // When no view has focus there is no window token, and the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no default network. A connection that is
        // still being set up counts as online.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public String date() {
        // Returns the current local time with hyphens in both the date and time parts, so the
        // result has no colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Date resultdate = new Date();
        return sdf.format(resultdate);
    }

    /**
     * Starts the task on the default AsyncTask executor. An exception thrown by execute(), such as
     * running a task twice, is caught and only logged.
     */
    public void contactAvii(){
        try{
            new LoadContactsAsync().execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

     /**
      * Hands the shared contacts field back from the background thread as it is; onPostExecute
      * passes the result straight to super.
      */
     public class LoadContactsAsync extends AsyncTask<Void, Void, List<Mcontacts>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Mcontacts> doInBackground(Void... voids) {
            return contacts;}
        @Override
        protected void onPostExecute(List<Mcontacts> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Builds one header row per initial letter, adds the headers, sorts the list and saves it. A
     * header is added only when an initial differs from the last one added, so the list must
     * already be ordered by initial. For "Anna", "Bob", "Ben" this gives ["A","B"]; for "Anna",
     * "Bob", "Al" it gives ["A","B","A"].
     */
    private void sortlii(){
        List<String> charr = new ArrayList<>();
        if(contacts!=null && contacts.size()>0){

            // Each name must be non-null and non-empty, or getName().charAt(0) throws.
            charr.add(contacts.get(0).getName().toUpperCase().charAt(0)+"");
            int ntt=0;
            for(int y = 0; y<contacts.size(); y++){
                String initial = contacts.get(y).getName().toUpperCase().charAt(0)+"";
                if(!charr.get(ntt).equals(initial)){
                    charr.add(initial);
                    ntt++;
                }
            }
            for(int c=0; c < charr.size(); c++){
                // Each header is a contact whose name is its letter and whose third argument is
                // true. It is inserted at index 0 and placed by the sort that follows.
                contacts.add(0,new Mcontacts(charr.get(c),null,true));
            }

            // Sorting by name places each header before its group, because "A".compareTo("Anna")
            // is negative. The order is case-sensitive, so every uppercase name sorts before every
            // lowercase one.
            Collections.sort(contacts, new CustomComparator1());
            for(int y = 0; y<contacts.size(); y++){
                Log.d("contactss",contacts.get(y).getName());
            }
            // The stored list includes the header rows, and contactss is set from the list size so
            // onStart stops reloading.
            new DBHelper(getApplicationContext()).insertContacts(contacts);
            if(contacts.size()>0)
                edit.putBoolean("contactss",true).commit();
            else edit.putBoolean("contactss",false).commit();
        }
    }

    /**
     * Orders contacts by String.compareTo on names: case-sensitive, and it throws if a name is
     * null.
     */
    public class CustomComparator implements Comparator<Mcontacts> {

        @Override
        public int compare(Mcontacts o1, Mcontacts o2) {
            return o1.getName().compareTo(o2.getName());

        }
    }
    /**
     * Same name order as CustomComparator; sortlii uses this one.
     */
    public class CustomComparator1 implements Comparator<Mcontacts> {
        @Override
        public int compare(Mcontacts o1, Mcontacts o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Collects each of the six permissions not yet granted. Both branches send the same request,
     * so the rationale list has no effect on it. Returns true only when all six are already
     * granted.
     */
    private boolean askPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO)) {
            permissionsNeeded.add("Record audio");
        }

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write logs to sd card");
        }

        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
            permissionsNeeded.add("Camera");
        }
        if (!addPermission(permissionsList, Manifest.permission.USE_SIP)) {
            permissionsNeeded.add("Use SIP protocol");
        }
        if (!addPermission(permissionsList, Manifest.permission.VIBRATE)) {
            permissionsNeeded.add("vibrate");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
            permissionsNeeded.add("read contacts");
        }

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            }
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            return false;
        }

        return true;
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * ungranted and Android gives no reason to show a rationale, for example on first asking or
     * after "don't ask again".
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * Judges only the result of the multi-permission request; any other request code goes to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every checked permission starts as granted, so one missing from the returned
                // arrays counts as granted. A cancelled request, which returns empty arrays,
                // therefore reaches the all-granted branch.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.USE_SIP, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Only audio, storage, camera and SIP decide the outcome; VIBRATE and
                // READ_CONTACTS results are ignored here.
                if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.USE_SIP) == PackageManager.PERMISSION_GRANTED) {

                    // All Permissions Granted

                } else {
                    // This warning is shown in Mongolian whatever the lang_mn setting.
                    Toast.makeText(Alogin.this, "Та апп-ын зарим функцийг ашиглаж чадахгүй болно.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing when no push token has been stored. Sends the token for the given number.
     */
    private void sendTokenToServer(final String action, final String number) {
        // The push token is read from preferences; with no token, neither add nor delete is sent.
        final String token = pref.getString("token", "");
        if (token == null || token.isEmpty())
            return;
        // Volley sends the map from getParams as a form-encoded POST body. The request runs
        // asynchronously, so it still completes after finish() in onRegistered.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://users.example/appservice.php/final/client/gphone/register/token.json",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is only logged; success or failure does not change any stored
                // state.
                try {
                    Log.d("uziidaa token", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d("mobile_number",number);
                Log.d("action_type",action);
                Map<String, String> params = new HashMap<>();
                params.put("mobile_number", number);
                params.put("token", token);
                params.put("action_type", action);
                return params;
            }
        };

        // Subscribes to the gmall topic on every token send, before the request is queued and
        // whatever its result.
        FirebaseMessaging.getInstance().subscribeToTopic("gmall");
        // Queued on the application-wide Volley queue held by APP, so the request does not depend
        // on this activity staying alive.
        APP.getInstance().addToRequestQueue(strReq);

    }
}
