/*
 * Runs a new-message screen. The send button requires a number of at least 8 characters, then
 * sendMsg builds a JSON body with the own number, the destination and the text. The body is
 * encrypted with app.getKey() and sent as the req query value of a Volley GET to the msg_url
 * endpoint. The reply is decrypted with the same key; unless its status is "error", the message is
 * stored in db and main switches to Fchat at index 4. main.mDialog is shown before the request and
 * dismissed in both the success and the error listener.
 */
package mn.gmobile.gphonev2.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.adapter.AdapterMsg;
import mn.gmobile.gphonev2.model.Mmsg;

import org.json.JSONObject;

public class Fchat_new extends Fmodel {

    ImageView imgSend, imgBack;
    EditText edtNumber, txtMsg;
    ListView list;

    AdapterMsg adapter;
    List<Mmsg> msg = new ArrayList<Mmsg>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_chat_new, null);
        list = view.findViewById(R.id.list);
        imgBack = view.findViewById(R.id.imgBack);
        imgSend = view.findViewById(R.id.btnSend);
        txtMsg = view.findViewById(R.id.txtMsg);
        edtNumber = view.findViewById(R.id.edtNumber);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.onBackPressed();
            }
        });

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is counted on the raw text, so spaces or dashes count toward the
                // 8-character minimum.
                if (edtNumber.getText().length() >= 8) {
                    sendMsg(edtNumber.getText().toString());
                } else {
                    // A short number shows main's dialog with a fixed message and sends nothing.
                    main.dialogMSG("Дугаараа оруулна уу");
                }
            }
        });

        main.page = 1;

        return view;
    }

    private void sendMsg(String number) {
        main.mDialog.show();
        try {
            String url = getString(R.string.msg_url) + "send.json?req=";
            // JSONObject.quote adds quotes and escapes special characters in the number and the
            // text, while the own number is inserted unquoted-escaped inside literal quotes. For
            // dest 12345678 and text hi the body is {"src": "<own>", "dest": "12345678",
            // "content": "hi"}.
            String data = "{ \"src\": \"" + app.getNumber() + "\", \"dest\": " + JSONObject.quote(number) + ", \"content\": " + JSONObject.quote(txtMsg.getText().toString()) + " }";
            // The encrypted body is appended straight after "req=" to form the request URL.
            StringRequest request = new StringRequest(Request.Method.GET, url + encryption.Encrypt(app.getKey(), data),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The progress dialog is dismissed first, so it closes even when
                            // decryption or parsing below throws.
                            main.mDialog.dismiss();
                            try {
                                String de = encryption.Decrypt(app.getKey(), response);
                                JSONObject ob = new JSONObject(de);
                                // Only the status "error" counts as failure; any other status is
                                // treated as sent. A reply without a status throws, and the
                                // exception is only printed.
                                if (ob.getString("status").equals("error")) {
                                    main.dialogMSG(ob.getString("message"));
                                } else {
                                    // The stored text is read from txtMsg when the response
                                    // arrives, before it is cleared below. The peer number is the
                                    // one the message was sent to.
                                    db.insertMsg(
                                            app.getId(),
                                            1,
                                            txtMsg.getText().toString(),
                                            number,
                                            app.date(),
                                            1,
                                            1);
                                    // Switches to Fchat before the input is cleared; clearing
                                    // afterwards leaves the stored row unaffected.
                                    main.setFragment(new Fchat(), 4);
                                    txtMsg.setText("");
                                }
                            } catch (Exception e) {
                                // On a decrypt or parse failure the text stays in txtMsg and
                                // nothing is stored.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are only logged; the typed text is kept, so the user
                            // can tap send again.
                            main.mDialog.dismiss();
                            Log.e("chatmaa", error.toString());
                        }
                    });
            APP.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            // Failures while building or encrypting the request are only printed.
            e.printStackTrace();
        }
    }

    private void scrollMyListViewToBottom() {
        // Posting defers the selection until queued layout work has run; the last row is at index
        // getCount() - 1.
        list.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                list.setSelection(adapter.getCount() - 1);

            }
        });
    }
}
