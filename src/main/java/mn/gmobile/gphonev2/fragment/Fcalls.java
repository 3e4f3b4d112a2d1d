/*
 * Runs a dial-pad screen. Digit, star and hash buttons append to txtNumber, and the delete button
 * trims one character. The call button dials "sip:<number>@" + app.ngnUrl through main.startAV
 * when main.connected is true; otherwise it asks main.abtoPhone to register. The add button opens
 * a dialog that saves a contact to db, first inserting a one-letter section row when no section
 * matches the name's initial. The check button dials extension 311. setupClickListeners looks up
 * every control through view, so it must run after view is inflated.
 */
package mn.gmobile.gphonev2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.adapter.AdapterMainCalls;
import mn.gmobile.gphonev2.model.McallMain;
import mn.gmobile.gphonev2.model.Mcontacts;

public class Fcalls extends Fmodel {

    ListView list;
    Button btnLogin;
    TextView txtNumber;
    EditText txtPass;
    AdapterMainCalls adapter;
    FloatingActionButton btn;

    List<McallMain> calls = new ArrayList<McallMain>();

    public ImageView btnCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // container.
        view = inflater.inflate(R.layout.f_main_calls, null);
        list = (ListView) view.findViewById(R.id.list);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        txtNumber = (TextView) view.findViewById(R.id.txtNumber);
        // AutofitHelper shrinks the text size as the typed number grows, so long numbers stay on
        // one line.
        AutofitHelper.create(txtNumber);
        txtPass = (EditText) view.findViewById(R.id.txtPass);
        btnCall = view.findViewById(R.id.imgCall);

        // Listeners are wired only after view is assigned above, because every lookup inside
        // setupClickListeners goes through view.
        setupClickListeners();

        main.page = 1;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupClickListeners() {
        // A final local is needed so the anonymous listeners below can capture it; it refers to
        // the same TextView as the field.
        final TextView txtNumber = (TextView) view.findViewById(R.id.txtNumber);
        view.findViewById(R.id.imgCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("uziidaa", "" + main.connected);
                // The connection flag decides whether a tap dials or only retries registration;
                // the typed number is ignored when not connected.
                if (main.connected) {
                    // At least three characters are needed: "12" shows a warning toast, while
                    // "123" dials "sip:123@" + app.ngnUrl.
                    if (txtNumber.getText().toString().length() > 2)
                        main.startAV(false, "sip:" + txtNumber.getText().toString() + "@" + app.ngnUrl);
                    else {
                        // The language comes from the lang_mn preference and defaults to false,
                        // which gives the English text.
                        if (pref.getBoolean("lang_mn", false))
                            Toast.makeText(getActivity(), "Та дугаараа зөв оруулна уу", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), "Enter correct number please", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // A RemoteException from registration is only printed, so the tap then has
                        // no visible effect.
                        main.abtoPhone.register();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each key handler appends its own character to the current text; there is no length
        // limit, so the number can grow without bound.
        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "1");
            }
        });
        view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "2");
            }
        });
        view.findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "0");
            }
        });
        view.findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "3");
            }
        });
        view.findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "4");
            }
        });
        view.findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "5");
            }
        });
        view.findViewById(R.id.btn6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "6");
            }
        });
        view.findViewById(R.id.btn7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "7");
            }
        });
        view.findViewById(R.id.btn8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "8");
            }
        });
        view.findViewById(R.id.btn9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "9");
            }
        });
        view.findViewById(R.id.btnStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "*");
            }
        });
        view.findViewById(R.id.btnSharp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtNumber.setText(txtNumber.getText().toString() + "#");
            }
        });
        view.findViewById(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the last character, for example "123" becomes "12"; with empty text
                // the tap does nothing.
                if (txtNumber.getText().toString().length() > 0) {
                    String str = txtNumber.getText().toString();
                    if (str != null && str.length() > 0) {
                        str = str.substring(0, str.length() - 1);
                    }

                    txtNumber.setText(str);
                }
            }
        });
        view.findViewById(R.id.imgAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and new listeners are built on every tap, so no state is carried
                // over from an earlier add.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.d_add_contact);
                // The window's current attributes are copied first so that only width and height
                // change: full screen width, with height wrapping the content.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                dialog.findViewById(R.id.imgX).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final EditText txtNa = (EditText) dialog.findViewById(R.id.txtName);
                final EditText txtNu = (EditText) dialog.findViewById(R.id.txtNumber);
                // Only the hints are localized; the text the user types is used as entered.
                if (pref.getBoolean("lang_mn", false)) {
                    txtNa.setHint("Нэр оруулах");
                    txtNu.setHint("Дугаар оруулах");
                } else {
                    txtNa.setHint("Enter name");
                    txtNu.setHint("Enter number");
                }

                dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name must be non-empty and the number at least 8 characters long,
                        // counted without the spaces, brackets and dashes stripped below.
                        if (!txtNa.getText().toString().isEmpty() && txtNu.getText().toString().replaceAll("[ ()-]", "").length() >= 8) {
                            // Strips the same characters the check above ignored, for example
                            // "(976) 9911-2233" becomes "97699112233".
                            String number = txtNu.getText().toString();
                            if (number != null) {
                                number = number.replace(" ", "");
                                number = number.replace("(", "");
                                number = number.replace(")", "");
                                number = number.replace("-", "");
                            }

                            // Capitalizes the first character and keeps the rest, for example
                            // "home" becomes "Home". The empty-name check above keeps substring(0,
                            // 1) from throwing.
                            String name = txtNa.getText().toString().substring(0, 1).toUpperCase() + txtNa.getText().toString().substring(1);
                            List<String> num = new ArrayList<String>();
                            num.add(number);
                            Mcontacts data = new Mcontacts(name, num, false);
                            // Every stored row is loaded only to find out whether a section row
                            // for this initial already exists.
                            List<Mcontacts> dt = db.selectContacts();
                            Boolean sect = false;

                            // Every section row is compared by its first character; the comparison
                            // is case-sensitive against the already capitalized initial.
                            for (int i = 0; i < dt.size(); i++) {
                                if (dt.get(i).isSect()) {
                                    if (dt.get(i).getName().substring(0, 1).equals(name.substring(0, 1))) {
                                        sect = true;
                                    }
                                }
                            }

                            // The section row is inserted before the contact, with null numbers
                            // and the section flag set. Saving "Home" when no "H" row exists
                            // inserts "H" and then "Home".
                            if (!sect) {
                                Mcontacts data2 = new Mcontacts(name.substring(0, 1), null, true);
                                db.insertContact(data2);
                            }
                            db.insertContact(data);

                            if (pref.getBoolean("lang_mn", false))
                                Toast.makeText(getActivity(), "Дугаар хадгалагдлаа", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getActivity(), "Contact saved succesfully", Toast.LENGTH_LONG).show();
                            // The dialog closes only after a successful save; on the invalid-input
                            // path it stays open for correction.
                            dialog.dismiss();
                        } else {
                            if (pref.getBoolean("lang_mn", false))
                                Toast.makeText(getActivity(), "Та дугаар нэрээ оруулна уу.", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getActivity(), "Enter number and name please.", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                // The dialog is shown only while this fragment is visible; otherwise it is built
                // but never displayed.
                if (Fcalls.this.isVisible()) {
                    dialog.show();
                }
            }
        });

        view.findViewById(R.id.imgCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the fixed extension 311 through the same startAV call as a normal number,
                // but without checking main.connected first.
                main.startAV(false, "sip:311@" + app.ngnUrl);
            }
        });
    }


    /**
     * Uses the window token of whichever view currently has focus; when nothing has focus the
     * keyboard is left as it is.
     */
    protected void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Hide keyboard
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
