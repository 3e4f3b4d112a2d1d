/*
 * Acts as the launch screen that prepares the SIP phone engine and then hands off to the main or
 * login screen. onCreate decrypts the license user id and key from string resources. On Android S
 * and later the app first needs exact-alarm access, which it asks for through the notification
 * dialog; onStart resumes the flow once that access exists. checkPermissions gates init, which
 * configures and starts the engine with this activity as listener. onInitializeState then routes
 * on SUCCESS using the preferences that init opened, so pref and edit are shared by those two
 * steps and stay null before init runs.
 */
package mn.gmobile.gphonev2;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.util.NewEncrypter;
import mn.gmobile.gphonev2.util.PermissionUtils;

import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.abtollc.sdk.OnInitializeListener;
import org.abtollc.utils.Log;
import org.abtollc.utils.codec.Codec;

public class Asplash extends AppCompatActivity implements OnInitializeListener {

    /**
     * Engine instance taken from the APP application object. It stays null on the S-and-later path
     * until onStart fetches it, which is why onDestroy guards its use.
     */
    AbtoPhone abtoPhone;
    APP app;
    ImageView img;
    AlarmManager alarmManager;

    /**
     * Request code passed by askPermissions and matched in onRequestPermissionsResult; results
     * under any other code go to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public Dialog dialogMSG;

    /**
     * Opened only in init. onStart treats a null pref as the sign that init has not run yet, and
     * the SUCCESS branch of onInitializeState reads from it.
     */
    SPSecure pref;
    SPSecure.Editor edit;
    /**
     * Stay null when decryption throws, and are then handed to the engine's license settings as
     * null in init.
     */
    String decryptedUserid = null;
    String decryptedLkey = null;
    private ActivityResultLauncher<String[]> mPermissionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);
        app = (APP) getApplicationContext();
        img = (ImageView) findViewById(R.id.imgmaa);
        // A title-less dialog built once from d_notification and reused by dialogMSG.
        dialogMSG = new Dialog(this);
        dialogMSG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMSG.setContentView(R.layout.d_notification);
        try {
            decryptedUserid = NewEncrypter.decrypt(getString(R.string.useridd));
            decryptedLkey = NewEncrypter.decrypt(getString(R.string.licensekey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Results are handed to PermissionUtils.onPermissionsResult; checkPermissions launches its
        // requests through this launcher.
        mPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), PermissionUtils::onPermissionsResult);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Without exact-alarm access the engine is not started here. The user is sent to
                // settings, and onStart picks the flow up on return.
                if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                    dialogMSG("Та Alert and Reminders цэсэнд очиж gphone апп-ийг зөвшөөрнө үү");
                } else {
                    // onStart, which follows, runs the permission flow once.
                    abtoPhone = ((APP) getApplication()).getAbtoPhone();
                }
            } else {
                // Before Android S no exact-alarm access is needed, so the permission flow starts
                // right away.
                abtoPhone = ((APP) getApplication()).getAbtoPhone();
                mPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), PermissionUtils::onPermissionsResult);
                checkPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg in the notification dialog as a single-button notice. The cancel button and its
     * separator are hidden, and OK dismisses the dialog and opens the system screen for granting
     * exact-alarm scheduling.
     */
    public void dialogMSG(String msg) {
        try {
            dialogMSG.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            dialogMSG.findViewById(R.id.sep).setVisibility(View.GONE);
            TextView t1 = (TextView) dialogMSG.findViewById(R.id.txt);
            t1.setText(msg);
            dialogMSG.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing()) {
                        dialogMSG.dismiss();
                        Intent intent = new Intent();
                        // The settings screen is started from the application context, which is
                        // not an activity, so Android requires the new-task flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        getApplicationContext().startActivity(intent);
                    }
                }
            });
            // A dialog for an activity that is finishing cannot attach a window, so showing it is
            // skipped.
            if (!isFinishing()) {
                dialogMSG.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gates init on the LOGIN permission set. When something is missing, it stores static
     * callbacks in PermissionUtils, launches the request and returns. The granted callback
     * re-enters this method, so a later grant falls through to init. If the check throws, the
     * exception is printed and init still runs.
     */
    public void checkPermissions() {
        try {
            boolean granted = PermissionUtils.checkPermission(app.getApplicationContext(), PermissionUtils.LOGIN);
            if (!granted) {
                PermissionUtils.grantedCallback = this::checkPermissions;
                PermissionUtils.deniedCallback = () -> {
                    // When the system will no longer show the prompt, the user is pointed to app
                    // settings; otherwise a plain explanation is shown.
                    if (!PermissionUtils.isAppCanRequestPermissions(this, PermissionUtils.LOGIN)) {
                        PermissionUtils.alertForPhoneStateOpenSettings(this);
                    } else {
                        PermissionUtils.alert(this, "If you want to sign in, you must have permission for access to status of your phone.");
                    }
                };
                PermissionUtils.permissionLauncher(mPermissionResult, PermissionUtils.LOGIN);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Configures the engine and starts it, with this activity as listener; the outcome arrives in
     * onInitializeState. Any exception ends the method without a log.
     */
    public void init() {
        try {
            abtoPhone = ((APP) getApplication()).getAbtoPhone();
            AbtoPhoneCfg cfg = abtoPhone.getConfig();
            // Priorities run PCMU 250, PCMA 249, G729 248, GSM 247 in that order, then G723 at 200
            // and speex_16000 at 0, the lowest value given.
            cfg.setCodecPriority(Codec.PCMU, (short) 250);
            cfg.setCodecPriority(Codec.PCMA, (short) 249);
            cfg.setCodecPriority(Codec.G729, (short) 248);
            cfg.setCodecPriority(Codec.GSM, (short) 247);
            cfg.setCodecPriority(Codec.speex_16000, (short) 0);
            cfg.setCodecPriority(Codec.G723, (short) 200);
            // STUN and ICE both stay off, so the STUN server name below is only stored while STUN
            // itself is disabled.
            cfg.setSTUNEnabled(false);
            cfg.setSipPort(0);
            cfg.setSTUNServer("stun.counterpath.com");
            cfg.setPortInFromToHeadersEnabled(true);
            cfg.enableRingbacktone(true);
            cfg.setUserAgent("ABTOLLC");
            cfg.setICEEnabled(false);
            // Signalling runs over UDP, with a keep-alive every 30 seconds on that same transport.
            cfg.setSignallingTransport(AbtoPhoneCfg.SignalingTransportType.UDP);
            cfg.setKeepAliveInterval(AbtoPhoneCfg.SignalingTransportType.UDP, 30); // every 30 sec
            cfg.setRegisterTimeout(55000);
            cfg.setHangupTimeout(6000);
            // License values come from the decrypted resources read in onCreate.
            cfg.setLicenseUserId(decryptedUserid);
            cfg.setLicenseKey(decryptedLkey);
            Log.setLogLevel(7);
            Log.setUseFile(true);
            // The listener is registered before initialize so that state callbacks reach
            // onInitializeState.
            abtoPhone.setInitializeListener(this);
            abtoPhone.initialize(true);
            // pref and edit are created after initialize is called; the SUCCESS branch of
            // onInitializeState reads and writes through them.
            pref = new SPSecure(getApplicationContext());
            edit = pref.edit();
        } catch (Exception e) {
        }
    }

    /**
     * Collects every listed permission that is not granted into _needPermissionsId. If there are
     * any, it requests them under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS and returns false; it
     * returns true when all are granted. listPermissionsNeeded only records readable names for
     * permissions with no rationale due, and both branches issue the same request.
     */
    private boolean askPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> _needPermissionsId = new ArrayList<>();
        if (!addPermission(_needPermissionsId, android.Manifest.permission.RECORD_AUDIO))
            listPermissionsNeeded.add("Record audio");
        if (!addPermission(_needPermissionsId, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            listPermissionsNeeded.add("Write logs to sd card");
        if (!addPermission(_needPermissionsId, android.Manifest.permission.USE_SIP))
            listPermissionsNeeded.add("Use SIP protocol");
        if (!addPermission(_needPermissionsId, android.Manifest.permission.VIBRATE))
            listPermissionsNeeded.add("vibrate");
        if (!addPermission(_needPermissionsId, android.Manifest.permission.READ_CONTACTS))
            listPermissionsNeeded.add("read contacts");
        if (_needPermissionsId.size() > 0) {
            if (listPermissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, _needPermissionsId.toArray(new String[_needPermissionsId.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            } else {
                ActivityCompat.requestPermissions(this, _needPermissionsId.toArray(new String[_needPermissionsId.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

                return false;
            }
        }
        return true;
    }

    /**
     * Adds permission to permissionsList when it is not granted. It returns false only when the
     * permission is missing and the system says no rationale should be shown. A granted
     * permission, or a missing one with a rationale due, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:

                Log.d("sheeessss", "sheeessss");

                // Every tracked permission starts as granted, and the real results then overwrite
                // it, so a permission absent from this request counts as granted. Example: a
                // request holding only RECORD_AUDIO that is denied leaves RECORD_AUDIO at
                // PERMISSION_DENIED, and the toast is shown.
                HashMap<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.USE_SIP, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);
                Log.d("sheeess", "sheeess");
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Only RECORD_AUDIO, WRITE_EXTERNAL_STORAGE and USE_SIP decide the outcome;
                // VIBRATE is filled in but not tested.
                if (perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.USE_SIP) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("sheeesss", "sheeesss");
                    // All Permissions Granted
                    init();
                } else {
                    // Permission Denied
                    Toast.makeText(Asplash.this, "Та апп-ын зарим функцийг ашиглаж чадахгүй болно.", Toast.LENGTH_SHORT).show();
                }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onInitializeState(OnInitializeListener.InitializeState state, String message) {
        // START, INFO and WARNING are only logged. FAIL shows the engine's message in an alert.
        // SUCCESS picks the next screen.
        switch (state) {
            case START:
                Log.d("loginmaa", message + " - " + state);
                break;
            case INFO:
                Log.d("loginmaa", message + " - " + state);
                break;
            case WARNING:
                Log.d("loginmaa", message + " - " + state);
                break;
            case FAIL:
                Log.d("loginmaa", message + " - " + state);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Error").setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                break;
            case SUCCESS:
                Log.d("uziidaa", pref.getBoolean("nevtersen", false) + " uur?");
                // Without autologin, the login screen follows. With it, tuluv selects the path: 0
                // opens Amain or Alogin according to nevtersen, then commits entered=false. 1
                // opens Amain with entered=true and the app marked as logged in. 3 does the same
                // as 1 and also resets tuluv to 0. Any other tuluv value matches no case, and
                // nothing is started.
                if (pref.getBoolean("autologin", false)) {
                    switch (pref.getInt("tuluv", 0)) {
                        case 0:
                            // Each handled tuluv case first requires a connection. Offline, a
                            // toast is shown and the splash finishes without opening another
                            // screen.
                            if (isOnline()) {
                                app.setNumber(pref.getString("number", ""));
                                if (pref.getBoolean("nevtersen", false)) {
                                    startActivity(new Intent(this, Amain.class));
                                    Log.d("uziidaa", "start: Asplash 207");
                                    finish();
                                } else {
                                    startActivity(new Intent(this, Alogin.class));
                                    finish();
                                }
                                // startActivity and finish do not end this method, so this flag is
                                // still committed after either screen is launched.
                                edit.putBoolean("entered", false).commit();
                            } else {
                                Toast.makeText(this, "Интернет холболт шаардлагатай", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            break;
                        case 1:
                            if (isOnline()) {
                                if (pref.getBoolean("nevtersen", false)) {
                                    Intent i = new Intent(Asplash.this, Amain.class);
                                    edit.putBoolean("entered", true).commit();
                                    app.setLogged(true);
                                    app.setNumber(pref.getString("number", ""));
                                    startActivity(i);
                                    Log.d("uziidaa", "start: Asplash 230");
                                    finish();
                                } else {
                                    startActivity(new Intent(Asplash.this, Alogin.class));
                                    finish();
                                }

                            } else {
                                Toast.makeText(this, "Интернет холболт шаардлагатай", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            break;
                        case 3:
                            if (isOnline()) {
                                if (pref.getBoolean("nevtersen", false)) {
                                    Intent i = new Intent(Asplash.this, Amain.class);
                                    edit.putBoolean("entered", true).commit();
                                    // With tuluv reset to 0, the next launch takes case 0 instead
                                    // of this one.
                                    edit.putInt("tuluv", 0).commit();
                                    app.setNumber(pref.getString("number", ""));
                                    app.setLogged(true);
                                    startActivity(i);
                                    Log.d("uziidaa", "start: Asplash 251");
                                    finish();
                                } else {
                                    startActivity(new Intent(Asplash.this, Alogin.class));
                                    finish();
                                }

                            } else {
                                Toast.makeText(this, "Интернет холболт шаардлагатай", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            break;
                    }
                } else {
                    startActivity(new Intent(this, Alogin.class));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the exact-alarm settings screen passes through here. Once access exists,
        // the permission flow runs, until init has set pref; later returns leave the engine be.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms() && pref == null) {
            abtoPhone = ((APP) getApplication()).getAbtoPhone();
            mPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), PermissionUtils::onPermissionsResult);
            checkPermissions();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Detaches this activity from the engine's callbacks. abtoPhone can still be null when
            // exact-alarm access was never granted, and the catch absorbs that.
            abtoPhone.setInitializeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Reports whether the active network is connected or connecting; when there is no active
     * network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return !(netInfo == null || !netInfo.isConnectedOrConnecting());
    }
}
