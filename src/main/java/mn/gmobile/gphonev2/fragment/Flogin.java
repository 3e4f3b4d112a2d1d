/*
 * Login screen for the phone account. A tap on the login button checks the network and the typed
 * number and password, then adds an account on `main.abtoPhone` and starts registration while
 * `main.mDialog` is shown. The result arrives later through the registration listener set in
 * `onCreateView`. A failure code becomes a localized dialog message. Success saves the number,
 * starts `IncomingCallService`, marks the app as logged in and swaps in the calls or messages
 * fragment chosen by `main.screen`. The progress dialog opened on click is closed by whichever
 * callback or error path ends the attempt.
 */
package mn.gmobile.gphonev2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.util.IncomingCallService;

import org.abtollc.sdk.OnRegistrationListener;
import org.abtollc.utils.Log;

public class Flogin extends Fmodel {
    EditText txtNumber, txtPass;
    Button btnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view takes no layout params from the container.
        view = inflater.inflate(R.layout.a_login, null);
        view.findViewById(R.id.btnMsg).setVisibility(View.GONE);
        btnLogin = view.findViewById(R.id.btnLogin);

        txtNumber = view.findViewById(R.id.txtNumber);
        txtPass = view.findViewById(R.id.txtPass);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, no progress dialog is opened; only a message is shown.
                if (isOnline()) {
                    main.mDialog.show();
                    // The number must be exactly 8 characters and the password at least 4. For
                    // example, "99112233" with "abcd" passes, while "99112233" with "abc" shows
                    // the fill-fields message.
                    if (txtNumber.getText().toString().length() == 8 && txtPass.getText().toString().length() > 3) {
                        main.abtoPhone.getConfig().addAccount(app.ngnUrl, "", txtNumber.getText().toString(), txtPass.getText().toString(), null, "", 3000, false);
                        // The user id is looked up and stored before registration is known to
                        // succeed, so a failed attempt still leaves these values set on `app`.
                        app.setId(db.selectUser(txtNumber.getText().toString()));
                        app.setNumber(txtNumber.getText().toString());
                        try {
                            // The outcome is reported asynchronously to the listener below, which
                            // dismisses the dialog. The catch dismisses it here because this path
                            // ends the attempt at once.
                            main.abtoPhone.register();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            main.mDialog.dismiss();
                        }
                    } else {
                        main.mDialog.dismiss();
                        if (pref.getBoolean("lang_mn", false)) {
                            main.dialogMSG("Та мэдээллүүдээ гүйцэд бөглөнө үү.");
                        } else {
                            main.dialogMSG("Please fill fields correctly.");
                        }
                    }

                } else {
                    if (pref.getBoolean("lang_mn", false)) {
                        main.dialogMSG("Интернет холболт шаардлагатай.");
                    } else {
                        main.dialogMSG("Internet connection required.");
                    }
                }
                hideKeyboard();
            }
        });

        // Set when the view is created, before any click, so a registration started by the button
        // reaches this listener.
        main.abtoPhone.setRegistrationStateListener(new OnRegistrationListener() {
            @Override
            public void onRegistrationFailed(long accId, int statCode, String reason) {
                if (main.mDialog != null) {
                    main.mDialog.dismiss();
                }
                // Status codes follow SIP/HTTP meanings: 401 means bad credentials, 403 forbidden,
                // 408 timeout and 500 server error. Any other code gets the generic message.
                switch (statCode) {
                    case 401:
                        if (pref.getBoolean("lang_mn", false)) {
                            main.dialogMSG("Дугаар эсвэл нууц үг буруу байна. Та дугаар нууц үгээ шалгана уу.");
                        } else {
                            main.dialogMSG("Please check your phone number or password.");
                        }

                        break;
                    case 403:
                        if (pref.getBoolean("lang_mn", false)) {
                            main.dialogMSG("Өмнөх холболт салтал түр хүлээнэ үү.");
                        } else {
                            main.dialogMSG("Please wait until previous connection ");
                        }

                        break;
                    case 408:
                        if (pref.getBoolean("lang_mn", false)) {
                            main.dialogMSG("Сервер завгүй байна. Түр хүлээгээд дахин оролдоно уу.");
                        } else {
                            main.dialogMSG("Server is busy. Try again later.");
                        }

                        break;
                    case 500:
                        if (pref.getBoolean("lang_mn", false)) {
                            main.dialogMSG("Серверт алдаа гарлаа. Түр хүлээгээд дахин оролдоно уу.");
                        } else {
                            main.dialogMSG("Error on server. Please try again later.");
                        }

                        break;
                    default:
                        if (pref.getBoolean("lang_mn", false)) {
                            main.dialogMSG("Aлдаа гарлаа. Түр хүлээгээд дахин оролдоно уу.");
                        } else {
                            main.dialogMSG("An error occured. Please try again later.");
                        }
                        break;
                }
            }

            @Override
            public void onRegistered(long accId) {
                if (main.mDialog != null) {
                    main.mDialog.dismiss();
                }
                Log.d("lastNumber", "lastNumber");
                // The listener is cleared after success, so later registration events no longer
                // reach this fragment.
                main.abtoPhone.setRegistrationStateListener(null);
                // `commit` writes synchronously. The messages screen reads "lastNumber" from the
                // same preferences when it resumes.
                edit.putString("lastNumber", txtNumber.getText().toString()).commit();
                app.setNumber(txtNumber.getText().toString());
                getActivity().startService(new Intent(getActivity(), IncomingCallService.class));
                app.setLogged(true);
                // For `main.screen` 0 the calls list opens and for 1 the messages list. Any other
                // value leaves the login view in place.
                switch (main.screen) {
                    case 0:
                        main.setFragment(new Fcalls(), 4);
                        break;
                    case 1:
                        main.setFragment(new Fmsg(), 4);
                        break;
                }

            }

            @Override
            public void onUnRegistered(long accId) {

            }
        });
        return view;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. When nothing has focus,
     * nothing happens.
     */
    protected void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
