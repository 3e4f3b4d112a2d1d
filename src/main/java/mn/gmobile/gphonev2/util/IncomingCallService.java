/*
 * Started service that makes itself the SIP phone's incoming-call listener and, for each call,
 * saves the call details in secure preferences and opens the call screen. onStartCommand has to
 * run first, because it fetches the phone from the application and attaches the listener.
 * START_STICKY asks the system to recreate the service after it is killed.
 */
package mn.gmobile.gphonev2.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Acall;
import mn.gmobile.gphonev2.db.SPSecure;

import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.OnIncomingCallListener;

public class IncomingCallService extends Service implements OnIncomingCallListener{
  private AbtoPhone abtoPhone;
  APP app;

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not offered; returning null means the service can only be started.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    abtoPhone = ((APP) getApplication()).getAbtoPhone();
    abtoPhone.setIncomingCallListener(IncomingCallService.this);
    Log.d("incomingmaa","started");
    return START_STICKY;
  }

  @Override
  public void OnIncomingCall(int callId, String remoteContact, long accountId) {
    Log.d("nameharii","call: "+ remoteContact);
    Intent intent = new Intent(IncomingCallService.this, Acall.class);
    // The call details are written before launching, so the call screen can read incomingCall,
    // callID and remoteContact when it opens.
    SPSecure.Editor editor = new SPSecure(getApplicationContext()).edit();

    editor.putBoolean("incomingCall",true).commit();
    editor.putBoolean("incomingCall",true).commit();
    editor.putInt("callID",callId).commit();
    editor.putString("remoteContact",remoteContact).commit();

    // A Service has no activity task of its own, so starting an activity from here needs this
    // flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
}
