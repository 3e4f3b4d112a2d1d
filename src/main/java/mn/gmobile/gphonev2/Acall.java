/*
 * An Android call screen that drives one SIP call through the AbtoPhone SDK held by the
 * application object. onCreate reads the call id, the direction flag and the remote contact from
 * SPSecure preferences, starts a call when the flag says outgoing, and wires the answer/decline
 * glow pad, hang-up, speaker, mute and dialpad controls to the SDK. The SDK's listener callbacks
 * update callStat, the visible panel and the call-log type, and start a Handler-driven timer that
 * adds up mTotalTime. onCallDisconnected writes the call-log row and finishes. onResume and
 * onPause acquire and release a screen wake lock, and onDestroy detaches the listeners and ends
 * the call.
 */
package mn.gmobile.gphonev2;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

import mn.gmobile.gphonev2.db.DBHelper;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.util.GlowPadView;

import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.abtollc.sdk.OnCallConnectedListener;
import org.abtollc.sdk.OnCallDisconnectedListener;
import org.abtollc.sdk.OnCallHeldListener;
import org.abtollc.sdk.OnRemoteAlertingListener;
import org.abtollc.sdk.OnToneReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the connected, alerting, disconnected, held and tone listener on the shared
 * AbtoPhone instance, so its callbacks drive this screen's state.
 */
public class Acall extends AppCompatActivity implements OnCallConnectedListener, OnRemoteAlertingListener, OnCallDisconnectedListener, OnCallHeldListener, OnToneReceivedListener {
    protected static final String THIS_FILE = "Callmaa";
    /**
     * Call state as the callbacks set it: 0 after disconnect, 1 on alerting or connect, 2 on any
     * hold event; onBackPressed branches on it.
     */
    int callStat = 0;

    private AbtoPhone abtoPhone;
    boolean speaker = false;
    boolean mute = false;
    boolean pause = false;
    private boolean bIsIncoming;
    ImageView imgMute, imgDialpad, imgSpeaker, imgEndCall;
    /**
     * Filled from the stored "callID" preference in onCreate; stays -1 if nothing is stored or the
     * read throws.
     */
    public int activeCallId = -1;
    private String remoteContact;
    GlowPadView glowPadView;
    SPSecure pref;
    String number = "";
    APP app;
    DBHelper db;
    AudioManager mAudioManager;
    SoundPool mSoundPool;
    HashMap mSoundPoolMap;
    /**
     * Direction code written to the call log: 1 outgoing and 2 incoming or answered, both set from
     * the direction flag; 3 is the initial value and is set again on decline.
     */
    int type = 3;
    int time = 0;
    TextView txtNumber, txtName, txtTimer;
    // id of the outgoing call started here; -10 while none was started
    int outgoingCallId = -10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags are added before super.onCreate so the call screen can appear over the
        // keyguard and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        db = new DBHelper(getApplicationContext());
        app = ((APP) getApplicationContext());
        pref = new SPSecure(getApplicationContext());

        abtoPhone = ((APP) getApplication()).getAbtoPhone();
        setContentView(R.layout.f_dial);

        bIsIncoming = pref.getBoolean("incomingCall", false);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // The wake lock is not reference counted, so the one release in onPause undoes any number
        // of acquire calls from repeated onResume.
        if (inCallWakeLock == null) {
            inCallWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "org.abtollc.videoCall");
            inCallWakeLock.setReferenceCounted(false);
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Any exception from the preference read is swallowed, leaving activeCallId at -1.
        try {
            Log.d("preffered", String.valueOf(pref.getInt("callID", -1)));
            activeCallId = pref.getInt("callID", -1);
        } catch (Exception e) {
        }

        imgMute = ((ImageView) findViewById(R.id.imgMute));
        imgDialpad = ((ImageView) findViewById(R.id.imgDialpad));
        imgSpeaker = ((ImageView) findViewById(R.id.imgLoud));
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        txtName = (TextView) findViewById(R.id.txtName1);
        // Strips the contact to its user part: "sip:1234@host" becomes "1234@host" after the first
        // ':' and then "1234". With no ':' the whole string is kept, since indexOf gives -1 and +1
        // makes 0. With no '@', substring(0, -1) throws, so the stored contact must contain '@'.
        number = pref.getString("remoteContact", "");
        number = pref.getString("remoteContact", "");
        number = number.substring(number.indexOf(":") + 1);
        number = number.substring(0, number.indexOf("@"));
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        imgEndCall = (ImageView) findViewById(R.id.imgEndCall);
        // An outgoing call is ended by the id that startCall returned, if it returned one;
        // otherwise the stored id is used. An incoming call is rejected instead. The call log gets
        // its direction as stored (bIsIncoming is cleared once a call connects): 1 outgoing, 2
        // incoming.
        imgEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("myCallId", String.valueOf(activeCallId));
                // Direction is read from the stored flag, not from bIsIncoming, because
                // onCallConnected clears bIsIncoming.
                type = !pref.getBoolean("incomingCall", false) ? 1 : 2;
                try {
                    // The timer is stopped first so the shown duration freezes while the SDK ends
                    // the call.
                    mHandler.removeCallbacks(mUpdateTimeTask);

                    if (!bIsIncoming) {
                        Log.d("hangUp", String.valueOf(activeCallId));
                        if (outgoingCallId!=-10){
                            Log.d("notIncome", String.valueOf(outgoingCallId));
                            abtoPhone.hangUp(outgoingCallId);
                        }else{
                            Log.d("hangUp", String.valueOf(activeCallId));
                            abtoPhone.hangUp(activeCallId);

                        }
                    } else {
                        Log.d("rejectCall", String.valueOf(activeCallId));
                        abtoPhone.rejectCall(activeCallId);
                    }
                } catch (RemoteException e) {
                    Log.e(THIS_FILE, e.toString());
                    finish();
                }

            }
        });


        glowPadView = (GlowPadView) findViewById(R.id.glowPad);
        glowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
            @Override
            public void onGrabbed(View v, int handle) {
            }

            @Override
            public void onReleased(View v, int handle) {

            }

            @Override
            public void onTrigger(View v, int target) {
                Log.d("myCallId", String.valueOf(activeCallId));
                Toast.makeText(Acall.this, "Target triggered! ID=" + target, Toast.LENGTH_SHORT).show();
                // Answering swaps the calling panel for the in-call panel at once instead of
                // waiting for onCallConnected.
                if (target == GlowPadView.TARGET_ANSWER) {
                    type = 2;
                    try {
                        abtoPhone.answerCall(activeCallId, 200, false);
                        findViewById(R.id.answered).setVisibility(View.VISIBLE);
                        findViewById(R.id.calling).setVisibility(View.GONE);
                    } catch (RemoteException e) {
                        Log.e(THIS_FILE, e.toString());
                    }
                } else if (target == GlowPadView.TARGET_DECLINE) {
                    type = 3;
                    try {
                        abtoPhone.rejectCall(activeCallId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Resets the glow pad after every trigger so it can be dragged again, whether or
                // not an answer or decline ran.
                glowPadView.reset(true);
            }

            @Override
            public void onGrabbedStateChange(View v, int handle) {

            }

            @Override
            public void onFinishFinalAnimation() {

            }
        });

        // A call is started only when the stored flag marks this as outgoing. If startCall throws,
        // outgoingCallId stays -10, and hang-up and tones fall back to activeCallId.
        if (!pref.getBoolean("incomingCall", false)) {
            try {
                Log.d("alnaaaa", "pyaaasda0");
                // The id returned by startCall becomes outgoingCallId; "99000000" is dialled if no
                // contact is stored.
                outgoingCallId=abtoPhone.startCall(pref.getString("remoteContact", "99000000"), abtoPhone.getCurrentAccountId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        pref.getString("remoteContact", "remote_contact");
        imgSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon toggle even if the SDK call throws, so the icon reflects the
                // requested state, not a confirmed one.
                speaker = !speaker;
                try {
                    abtoPhone.setSpeakerphoneOn(speaker);
                } catch (RemoteException e) {
                    Log.e("fcallingmaa", e.toString());
                }
                if (speaker)
                    imgSpeaker.setImageResource(R.drawable.ic_loud1);
                else imgSpeaker.setImageResource(R.drawable.ic_loud);
            }
        });
        imgMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as the speaker: the local flag flips first and the icon
                // follows it regardless of the SDK result.
                mute = !mute;
                try {
                    abtoPhone.setMicrophoneMute(mute);
                } catch (RemoteException e) {
                    Log.e("fcallingmaa", e.toString());
                }
                if (mute)
                    imgMute.setImageResource(R.drawable.ic_mute1);
                else imgMute.setImageResource(R.drawable.ic_mute);
            }
        });

        imgDialpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialpad panel's current visibility decides the toggle, and the button icon
                // is switched to match.
                if (findViewById(R.id.dialpad).getVisibility() == View.VISIBLE) {
                    imgDialpad.setImageResource(R.drawable.ic_dialpad);
                    findViewById(R.id.dialpad).setVisibility(View.GONE);
                } else {
                    imgDialpad.setImageResource(R.drawable.ic_dialpad_yellow);
                    findViewById(R.id.dialpad).setVisibility(View.VISIBLE);
                }
            }
        });
        // A nonzero TOTAL_TIME extra means the screen was reopened mid-call; the timer restarts
        // from the passed total and point time instead of from zero.
        mTotalTime = getIntent().getLongExtra(TOTAL_TIME, 0);
        mPointTime = getIntent().getLongExtra(POINT_TIME, 0);

        if (mTotalTime != 0) {
            // If opened in a process of call, continues counting of a call
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }


        txtName.setText((number));
        txtNumber.setText(number);

        // These listeners are cleared to null again in onDestroy.
        abtoPhone.setCallConnectedListener(this);
        abtoPhone.setCallDisconnectedListener(this);
        abtoPhone.setOnCallHeldListener(this);
        abtoPhone.setRemoteAlertingListener(this);
        abtoPhone.setToneReceivedListener(this);

        bindDialpad();
    }

    public static final String CALL_ID = "call_id";
    public static final String TOTAL_TIME = "totalTime";
    public static final String POINT_TIME = "pointTime";
    public static final String SEND_VIDEO = "send_video";
    public static final long MILLISECONDS_IN_SECONDS = 1000;
    private long mTotalTime = 0;
    private long mPointTime = 0;

    private PowerManager powerManager;
    private PowerManager.WakeLock inCallWakeLock;
    public static final String CALL_TERMINATED = "Call terminated";

    private Handler mHandler = new Handler();

    /**
     * Each tick adds the wall-clock time since mPointTime to mTotalTime, so late ticks do not lose
     * time. For example, mTotalTime 65400 ms gives 65 s, shown as "1:05"; seconds under 10 get a
     * leading zero. The task reposts itself every second until removeCallbacks runs.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long curTime = System.currentTimeMillis();

            mTotalTime += curTime - mPointTime;
            mPointTime = curTime;
            int time = (int) (mTotalTime / MILLISECONDS_IN_SECONDS);
            int minutes = time / 60;
            int seconds = time % 60;
            if (seconds < 10) {
                txtTimer.setText("" + minutes + ":" + "0" + seconds);
            } else {
                txtTimer.setText("" + minutes + ":" + seconds);
            }

            mHandler.postDelayed(this, MILLISECONDS_IN_SECONDS);
        }
    };

    private void sendRegister() {
        try {
            StringRequest strReq = new StringRequest(Request.Method.GET, "http://203.0.113.10:8081/index.php/numberconfirm", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            // Adding request to request queue
            APP.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing bIsIncoming makes onResume show the in-call panel and makes later alerting count as
     * outgoing. The timer starts only when mTotalTime is 0, so a total carried in from the intent
     * is not restarted.
     */
    @Override
    public void onCallConnected(int callId, String remoteContact) {
        findViewById(R.id.calling).setVisibility(View.GONE);
        findViewById(R.id.answered).setVisibility(View.VISIBLE);
        bIsIncoming = false;
        callStat = 1;
        if (mTotalTime == 0) {
            mPointTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
    }

    @Override
    public void onCallDisconnected(int callId, String remoteContact, int statusCode, String statusText) {
        callStat = 0;
            Log.d("oo shees", "gyalbaad baina ireedui mineee");
        Log.d("odor", "honoguud");
        Log.d("callId", String.valueOf(callId));
        Log.d("activeCallId", String.valueOf(activeCallId));
        Log.d("remoteContact", remoteContact);
        Log.d("statusCode", String.valueOf(statusCode));
        Log.d("statusMsg", statusText);
        Log.d("statusMsg", String.valueOf(type));
        // The duration stored is mTotalTime in milliseconds cast to int, not seconds; type holds
        // whatever direction code was last set.
        db.insertCalls(app.getId(), number, type, (int) mTotalTime, app.date());
        Log.d("callLog", "onCallDisconnected()\n" + (int) mTotalTime + ": " + type + "\n" + number + " - " + mTotalTime);
        finish();
        // mTotalTime is reset after finish() so a timer start check on this instance sees 0 again.
        mTotalTime = 0;
    }

    @Override
    public void onCallHeld(int callId, HoldState state) {

        callStat = 2;



        if (state == HoldState.LOCAL_HOLD) {

            Log.d("callLog", "local hold");
        } else if (state == HoldState.REMOTE_HOLD) {

            Log.d("callLog", "Remote Hold");
        } else if (state == HoldState.ACTIVE) {
            Log.d("callLog", "Active");

        }
    }

    @Override
    public void onRemoteAlerting(int callId, int status, long connectStart) {
        callStat = 1;
        Log.d("onRemoteAlerting", "onRemoteAlerting");

        String statusMessage = "";
        // Maps SIP provisional codes 100, 180 and 183 to log text; only 180 (ringing) also fixes
        // the call-log type from bIsIncoming.
        switch (status) {
            case 100:
                statusMessage = "Trying";
                break;
            case 180:
                statusMessage = !bIsIncoming ? "Calling" : "Ringing";
                type=!bIsIncoming ? 1 : 2;
                break;
            case 183:
                statusMessage = "Session in progress";
                break;
            default:
                break;
        }
        Log.d("callLog", statusMessage);
    }

    @Override
    public void onToneReceived(int callId, char code) {
        // Incoming DTMF digits are only shown as a toast.
        Toast.makeText(this, "DTMF received: " + code, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onPause() {
        if (inCallWakeLock != null && inCallWakeLock.isHeld()) {
            inCallWakeLock.release();
        }
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // bIsIncoming picks the panel: the answer/decline panel for an unanswered incoming call,
        // the in-call panel otherwise.
        findViewById(R.id.calling).setVisibility((bIsIncoming) ? View.VISIBLE : View.GONE);
        findViewById(R.id.answered).setVisibility((bIsIncoming) ? View.GONE : View.VISIBLE);
        if (mTotalTime != 0) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
        if (inCallWakeLock != null) {
            inCallWakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mUpdateTimeTask);
        abtoPhone.setCallConnectedListener(null);
        abtoPhone.setCallDisconnectedListener(null);
        abtoPhone.setOnCallHeldListener(null);
        abtoPhone.setRemoteAlertingListener(null);
        abtoPhone.setToneReceivedListener(null);
        try {
            mHandler.removeCallbacks(mUpdateTimeTask);

            if (outgoingCallId != -10) {
                abtoPhone.hangUp(outgoingCallId);
            } else {
                abtoPhone.rejectCall(activeCallId);
            }

        } catch (RemoteException e) {
            Log.e(THIS_FILE, e.getMessage());
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            try {
                abtoPhone.hangUp(activeCallId);
            } catch (RemoteException e) {
                Log.e(THIS_FILE, e.getMessage());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the call id the same way as hang-up: outgoingCallId once startCall has returned, else
     * the stored activeCallId.
     */
    private void sendTone(char character) {
        try {
            if (outgoingCallId!=-10){
                abtoPhone.sendTone(outgoingCallId, character);
            }else{
                abtoPhone.sendTone(activeCallId, character);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets DTMF mode to AUTO on the SDK config before binding the keys. Button 1 repeats
     * sendTone's id choice inline, and the other eleven keys call sendTone.
     */
    private void bindDialpad() {
        abtoPhone.getConfig().setDTMFmode(AbtoPhoneCfg.DTMF_MODE.AUTO);

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (outgoingCallId!=-10){
                        abtoPhone.sendTone(outgoingCallId, '1');
                    }else {
                        abtoPhone.sendTone(activeCallId, '1');
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        });

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('2');
            }
        });
        findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('0');
            }
        });

        findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('3');
            }
        });
        findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('4');
            }
        });
        findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('5');
            }
        });
        findViewById(R.id.btn6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('6');
            }
        });
        findViewById(R.id.btn7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('7');
            }
        });
        findViewById(R.id.btn8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('8');
            }
        });
        findViewById(R.id.btn9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('9');
            }
        });
        findViewById(R.id.btnStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('*');
            }
        });
        findViewById(R.id.btnSharp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTone('#');
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("zolig ymdaa", String.valueOf(activeCallId));
        if (callStat != 1) {
            if (callStat == 0) {
                Log.d("zolig ymdaa", "activeCallId" + activeCallId);
                try {
                    mHandler.removeCallbacks(mUpdateTimeTask);

                    if (outgoingCallId != -10) {
                        abtoPhone.hangUp(outgoingCallId);
                    } else {
                        abtoPhone.rejectCall(activeCallId);
                    }

                } catch (RemoteException e) {
                    Log.e(THIS_FILE, e.getMessage());
                }
            } else {
                Log.d("zolig ymdaa", String.valueOf(activeCallId));
                try {
                    mHandler.removeCallbacks(mUpdateTimeTask);

                    if (outgoingCallId != -10) {
                        abtoPhone.hangUp(outgoingCallId);
                    } else {
                        abtoPhone.rejectCall(activeCallId);
                    }

                } catch (RemoteException e) {
                    Log.e(THIS_FILE, e.getMessage());
                }
            }
        }
    }


}
