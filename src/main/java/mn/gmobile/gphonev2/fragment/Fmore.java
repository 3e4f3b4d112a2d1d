/*
 * Builds the account screen. It shows the number's unit balance, price plan and expiry from a
 * MY_PROFILE request, and the message-package balance and days left from CHECK_NGN_SMS_BAL. It
 * also lets the user toggle auto login and language, log out, buy a message package or buy units.
 * Each server call is a Volley GET: its JSON payload is encrypted into the req query parameter and
 * the reply is decrypted with the same key, main.key for the R.string.msg host and main.code for
 * the pre host. Package buying runs getList, buyDialog and buyBagts, then refreshes both balances.
 * Unit buying runs getNegj, dialogMail and dialogBanks, committing the chosen price, product, card
 * type, mail and bank URL to preferences before opening Abanks. The host's progress dialog
 * main.mDialog is shown before most requests and dismissed in their callbacks.
 */
package mn.gmobile.gphonev2.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mn.gmobile.gphonev2.APP;
import mn.gmobile.gphonev2.Abanks;
import mn.gmobile.gphonev2.Alogin;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.adapter.AdapBanks;
import mn.gmobile.gphonev2.adapter.AdapterBagts;
import mn.gmobile.gphonev2.adapter.AdapterTulburBonus;
import mn.gmobile.gphonev2.model.Mbagts;
import mn.gmobile.gphonev2.model.MmodelTulburBonus;
import mn.gmobile.gphonev2.model.ModelBank;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the views bound in onCreateView and the lists behind the two purchase
 * dialogs; pref, edit, main, app, view and encryption used throughout are not declared here and
 * come from Fmodel.
 */
public class Fmore extends Fmodel {
    private static final String TODO ="";
    TextView txtBagts,txtLang,txtChange,txtAuto,txtBagtsAvah,txtNegjAvah,txtName,txtNegj,txtPack;


    AdapterBagts adapter;

    /**
     * Full-screen list dialog built once per view; getList and getNegj each put their own adapter
     * and click handler on its R.id.list, so it shows whichever list was loaded last.
     */
    Dialog dialog;
    /**
     * Filled by getList from the package-list reply and cleared before each refill, so positions
     * in the dialog's click handler match the rows shown.
     */
    List<Mbagts> bagtsList =new ArrayList<>();
    LinearLayout btnBagts,lang;
    ImageView imgAuto;
    boolean connected =false;
    boolean viewed=false;
    Button btnExit;

    /**
     * Adapter over negj, rebuilt when the language changes so its rows follow the current lang_mn
     * flag; getNegj attaches it to the list dialog.
     */
    AdapterTulburBonus adapterTulbur;

    /**
     * Unit cards parsed from the CARD_LIST reply; the item click reads price, id and card type
     * from it by row position.
     */
    List<MmodelTulburBonus> negj = new ArrayList<>();


    /**
     * Base URL for the profile, card-list and bank-list endpoints, whose payloads are encrypted
     * with main.code rather than main.key.
     */
    String pre = "https://app4.telco.example/";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent into the inherited view field, which every findViewById below
        // uses and which is returned at the end.
        view = inflater.inflate(R.layout.f_more,null);

        txtName =view.findViewById(R.id.txtName);
        txtNegj =view.findViewById(R.id.txtNegj);
        txtBagts =view.findViewById(R.id.txtBagts);
        txtPack =view.findViewById(R.id.txtPack);
        txtBagtsAvah =view.findViewById(R.id.txtBagtsAvah);
        txtAuto =view.findViewById(R.id.txtAutoLogin);
        txtNegjAvah =view.findViewById(R.id.txtNegjAvah);
        txtLang =view.findViewById(R.id.txtLang);
        txtChange =view.findViewById(R.id.txtLangChange);
        lang =view.findViewById(R.id.llLang);

        imgAuto =view.findViewById(R.id.imgAuto);
        btnBagts =view.findViewById(R.id.btnBuyBagts);
        btnExit = view.findViewById(R.id.btnExit);
        // The list dialog is built before any request is sent, so the list callbacks always find
        // it; tapping R.id.x closes it.
        dialog =new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_call_msg);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // First units adapter, using the language stored at creation time; the language row click
        // replaces it.
        adapterTulbur =new AdapterTulburBonus(getActivity(),negj,pref.getBoolean("lang_mn",false));
        // Each of the four info tiles only shows a short toast explaining that tile, in Mongolian
        // when lang_mn is true and in English otherwise.
        view.findViewById(R.id.negj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getBoolean("lang_mn",false)){
                    Toast.makeText(getActivity(), "Таны дансны үлдэгдэл", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Current units", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.bagts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getBoolean("lang_mn",false)){
                    Toast.makeText(getActivity(), "Таны дугаарын үйлчилгээний хугацаа", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Service period", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getBoolean("lang_mn",false)){
                    Toast.makeText(getActivity(), "Мессеж багцын үлдэгдэл", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Message package(s)", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getBoolean("lang_mn",false)){
                    Toast.makeText(getActivity(), "Ярианы багцын төрөл", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Current package", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The switch icon mirrors the stored autologin flag; the row click flips the flag, commits
        // it synchronously and swaps the icon, so the two always agree.
        if(pref.getBoolean("autologin",false)){
            imgAuto.setImageResource(R.drawable.ic_on);
        }else{
            imgAuto.setImageResource(R.drawable.ic_off);
        }
        view.findViewById(R.id.llAutoLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getBoolean("autologin",false)){
                    edit.putBoolean("autologin",false).commit();
                    imgAuto.setImageResource(R.drawable.ic_off);
                }else{

                    edit.putBoolean("autologin",true).commit();
                    imgAuto.setImageResource(R.drawable.ic_on);
                }
            }
        });
        
        // Loads the profile figures into txtNegj, txtPack and txtName as soon as the views are
        // bound.
        newService();

        // Static labels are set once from the stored language; the language row click below
        // rewrites the same labels whenever the flag changes.
        if(pref.getBoolean("lang_mn",false)){
            txtLang.setText("Монгол");
            txtChange.setText("Хэл");
            txtBagtsAvah.setText("Багц авах");
            btnExit.setText("Гарах");
            txtAuto.setText("Автоматаар нэвтрэх");
            txtNegjAvah.setText("Нэгж худалдаж авах");

        }else{
            txtLang.setText("English");
            txtChange.setText("Language");
            txtBagtsAvah.setText("Buy Package");
            btnExit.setText("Exit");
            txtAuto.setText("Auto login");
            txtNegjAvah.setText("Buy units");

        }

        // Flips lang_mn, rewrites every static label, and swaps the unit word in txtBagts between
        // "өдөр" and "days" so the package line follows the new language without a new request;
        // for example "500 ₮ / 12 өдөр" becomes "500 ₮ / 12 days".
        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pref.getBoolean("lang_mn",false)){
                    edit.putBoolean("lang_mn",false).commit();
                    txtLang.setText("English");
                    txtAuto.setText("Auto login");
                    txtChange.setText("Language");
                    txtBagtsAvah.setText("Buy Package");
                    btnExit.setText("Exit");
                    txtNegjAvah.setText("Buy units");
                    if(txtBagts.getText().toString().contains("өдөр")){
                        txtBagts.setText(txtBagts.getText().toString().replace("өдөр","days"));
                    }
                    if(txtBagts.getText().toString().contains("₮")){
                        txtBagts.setText(txtBagts.getText().toString().replace("₮","₮"));
                    }
                }else{
                    edit.putBoolean("lang_mn",true).commit();
                    txtAuto.setText("Автоматаар нэвтрэх");
                    txtLang.setText("Монгол");
                    txtChange.setText("Хэл");
                    txtBagtsAvah.setText("Багц авах");
                    btnExit.setText("Гарах");
                    txtNegjAvah.setText("Нэгж худалдаж авах");
                    if(txtBagts.getText().toString().contains("days")){
                        txtBagts.setText(txtBagts.getText().toString().replace("days","өдөр"));
                    }
                    if(txtBagts.getText().toString().contains("₮")){
                        txtBagts.setText(txtBagts.getText().toString().replace("₮","₮"));
                    }
                }
                // Rebuilt so the next units list uses the new language; changeLang on the host
                // activity is called only after the new flag has been committed.
                adapterTulbur =new AdapterTulburBonus(getActivity(),negj,pref.getBoolean("lang_mn",false));
                main.changeLang();
            }
        });
        
        // package purchase is only offered for these number prefixes
        try{
            // The empty branch keeps the button for these prefixes, and any other first two digits
            // hide it. If getNumber throws, returns null or returns fewer than two characters, the
            // catch only logs and the button stays visible.
            if(app.getNumber().substring(0,2).equals("78") || app.getNumber().substring(0,2).equals("98") || app.getNumber().substring(0,2).equals("93") ){
            }else{
                view.findViewById(R.id.btnBuyBagts).setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Starts the package flow with a fixed list request on channel 4; getList encrypts the
        // payload itself.
        view.findViewById(R.id.btnBuyBagts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getList("{ \"type\": \"NGN_SMS_PACKAGE_LIST\", \"channel_id\": \"4\" }");
            }
        });

        // Logout clears the logged-in flag and, unless sanah is true, also blanks the saved number
        // and password, all with commit so they are written before Alogin starts. It then calls
        // loginMsg, sends the push token with "delete", opens Alogin and finishes the host
        // activity.
        view.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putBoolean("nevtersen",false).commit();
                if(!pref.getBoolean("sanah",false)) {
                    edit.putString("number", "").commit();
                    edit.putString("password", "").commit();
                }
                main.loginMsg("empty",app.getNumber());
                main.sendTokenToServer(main.regId,"delete");
                main.startActivity(new Intent(getActivity(),Alogin.class));
                main.finish();
            }
        });
        // Starts the unit-purchase flow: list builds the CARD_LIST payload, which is encrypted
        // with main.code and appended to the pre URL; if encryption throws, the error is only
        // logged and no request is sent.
        view.findViewById(R.id.btnBuyNegj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getNegj(pre+"service.php/modmdata/package/data.json?req="+encryption.Encrypt(main.code,list("CARD_LIST")));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Resets the host's page index to 1, then loads the package line and refreshes the profile
        // figures.
        main.page=1;
        getBagts();
        newService();


        return view;
    }
    /**
     * Fetches the purchasable message packages and, when any arrive, fills the shared list dialog
     * with AdapterBagts rows whose price gets a " Нэгж" suffix, so "3000" shows as "3000 Нэгж". An
     * empty array leaves the dialog hidden after the progress dialog closes. Picking a row closes
     * the list and hands that row's two Mbagts values to buyDialog for confirmation.
     */
    private void getList(String req){
        main.mDialog.show();
        try {
            // Replaces the plain JSON with its main.key ciphertext before it is appended to the
            // URL.
            req = encryption.Encrypt(main.key,req);
        } catch (Exception e) {
            main.mDialog.dismiss();
            e.printStackTrace();
        }
        // Package endpoints live on the host held in R.string.msg and reply with main.key
        // ciphertext.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,getString(R.string.msg)+"index.php/service/action.json?req="+req,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            main.mDialog.dismiss();
                            Log.d("huselt",encryption.Decrypt(main.key,response));
                            // The decrypted text must be longer than four characters before it is
                            // parsed: "[]" has length 2 and is skipped, leaving the previous list
                            // and dialog untouched.
                            if(encryption.Decrypt(main.key,response).length()>4){
                                // Cleared only once a usable reply has arrived, so a failed
                                // request keeps the previous list.
                                bagtsList.clear();
                                JSONArray array = new JSONArray(encryption.Decrypt(main.key,response));
                                if(array.length()>0){
                                    for (int i=0;i<array.length();i++){
                                        JSONObject obj = array.getJSONObject(i);
                                        bagtsList.add(new Mbagts(obj.getString("package_name"),obj.getString("price")+" Нэгж",obj.getString("package_code")));
                                    }
                                    // A new adapter is created on each load and attached to the
                                    // dialog's list, together with a click handler that reads
                                    // bagtsList by position.
                                    adapter =new AdapterBagts(getActivity(),bagtsList);
                                    ListView li =dialog.findViewById(R.id.list);
                                    li.setAdapter(adapter);


                                    li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            dialog.dismiss();
                                            buyDialog(bagtsList.get(i).getBagts(),bagtsList.get(i).getNer());
                                        }
                                    });

                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                            main.mDialog.dismiss();
                            e.printStackTrace();
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                main.mDialog.dismiss();
            }
        });
        APP.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Asks for confirmation in the current language, naming the package by its first argument;
     * only OK calls buyBagts, while Cancel or back just closes. The local dialog shadows the
     * shared list dialog field.
     */
    private void buyDialog(final String bagts,final String ner){
        final Dialog dialog =new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_notification);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if(pref.getBoolean("lang_mn",false)){
            ((TextView)dialog.findViewById(R.id.txt)).setText("Та "+bagts+" багцыг идэвхжүүлэх үү?");
            ((Button)dialog.findViewById(R.id.btnCancel)).setText("Цуцлах");
        }else{
            ((TextView)dialog.findViewById(R.id.txt)).setText("Are you sure you want to activate "+bagts+"?");
            ((Button)dialog.findViewById(R.id.btnCancel)).setText("Cancel");
        }
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                buyBagts(bagts,ner);
            }
        });
        dialog.show();
    }
    /**
     * Activates the chosen package from the account balance by sending
     * ADD_NGN_SMS_PACKAGE_FROM_BALANCE with the first argument as package, the user's number and
     * channel 1, encrypted with main.key. A status of "success" shows a message naming the package
     * and reloads the package line and the profile. Any other status shows the server's message.
     * Parse failures are only logged, and network errors only close the progress dialog.
     */
    private void buyBagts(final String bagts,final String ner){
        main.mDialog.show();
        try{
            final String req = encryption.Encrypt(main.key,"{ \"type\": \"ADD_NGN_SMS_PACKAGE_FROM_BALANCE\", \"package\":\""+bagts+"\", \"number\": \""+ app.getNumber()+"\", \"channel_id\": \"1\" }");
            StringRequest stringRequest = new StringRequest(Request.Method.GET,getString(R.string.msg)+"index.php/service/action.json?req="+req,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            main.mDialog.dismiss();
                            try {
                                JSONObject object =new JSONObject(encryption.Decrypt(main.key,response));
                                if(object.getString("status").equals("success")){
                                    main.dialogMSG("Та \""+ner+"\" багцыг амжилттай авлаа.");
                                    getBagts();
                                    newService();
                                }else{
                                    main.dialogMSG("Багц худалдан авалт амжилтгүй боллоо. \n"+object.getString("message"));
                                }
                                Log.d("huselt",encryption.Decrypt(main.key,response));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    main.mDialog.dismiss();
                }

            });
            APP.getInstance().addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
            main.mDialog.dismiss();
        }
    }
    /**
     * Loads the message-package line into txtBagts. The view is hidden while the request runs and
     * becomes visible once any reply arrives; after a network error it stays hidden.
     */
    private void getBagts(){
        try{
            txtBagts.setVisibility(View.GONE);
            final String req = encryption.Encrypt(main.key,"{ \"type\": \"CHECK_NGN_SMS_BAL\", \"number\": \""+ app.getNumber()+"\", \"channel_id\": \"4\" }");
            StringRequest stringRequest = new StringRequest(Request.Method.GET,getString(R.string.msg)+"index.php/service/action.json?req="+req,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                txtBagts.setVisibility(View.VISIBLE);
                                JSONObject object = new JSONObject(encryption.Decrypt(main.key,response));
                                Log.d("uzii sda min",encryption.Decrypt(main.key,response));
                                // Provisional text from bal; it is replaced below once the expiry
                                // has been compared, and remains only if the inner day check
                                // throws.
                                txtBagts.setText(object.getString("bal"));

                                // The current date from app.date() and exp_date are both parsed
                                // with yyyy-MM-dd, so both are midnight values and differ by whole
                                // days. A parse failure falls to the outer catch, which shows "-".
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date curDate= dateFormat.parse(app.date());
                                Date date= dateFormat.parse(object.getString("exp_date"));
                                String days = printDifference(curDate,date);
                                try{
                                    // Only a positive day count shows the balance: an expiry 12
                                    // days ahead gives "12" and shows the balance followed by " ₮
                                    // / 12 days" (or "өдөр"). The expiry day itself and any past
                                    // date give zero or less and show "-".
                                    if(Integer.parseInt(days)>0){
                                        if(pref.getBoolean("lang_mn",false)){
                                            txtBagts.setText(object.getString("balance")+" ₮ / "+ days +" өдөр");
                                        }else{
                                            txtBagts.setText(object.getString("balance")+" ₮ / "+ days +" days");
                                        }
                                    }else{
                                        txtBagts.setText("-");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                txtBagts.setText("-");
                            }

                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("uzii",error.toString());
                }
            });
            APP.getInstance().addToRequestQueue(stringRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private String huselt(String number,String type){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String date = sdf.format(new Date());
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return  "{  \"request_id\": \"android_mobile_"+telephonyManager.getDeviceId()+"\",  \"type\": \""+type+"\",  \"number\": \""+number+"\",  \"date\": \""+app.date()+"\"}";
    }

    /**
     * Requests the unit-card list from the given URL, decrypts it with main.code and rebuilds negj
     * with one MmodelTulburBonus per item. Items whose sale_on equals "1" are marked as bonus and
     * carry sale_price as their new price; the others keep only price. The shared list dialog then
     * shows these rows through adapterTulbur.
     */
    private void getNegj(String url){
        main.mDialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null reply or one of a single character is ignored and no list is
                        // built.
                        if(response!=null && response.length()>1){
                            try {
                                negj.clear();
                                main.mDialog.dismiss();
                                Log.d("haha",encryption.Decrypt(main.code,response));
                                JSONArray array = new JSONArray(encryption.Decrypt(main.code,response));
                                for (int i=0;i<array.length();i++){
                                    // Honog and NewBagts are set to empty strings, and only sale
                                    // items get a NewUne.
                                    MmodelTulburBonus obj = new MmodelTulburBonus();
                                    JSONObject item = array.getJSONObject(i);
                                    obj.setId(item.getString("product_id"));
                                    obj.setNegj(item.getString("charge_unit"));
                                    obj.setBagts(item.getString("name"));
                                    obj.setHonog("");
                                    obj.setDun(item.getString("price"));
                                    obj.setType(item.getString("card_type"));
                                    obj.setNewBagts("");
                                    if(item.getString("sale_on").equals("1")){
                                        obj.setBonus(true);
                                        obj.setNewUne(item.getString("sale_price"));
                                    }else {
                                        obj.setBonus(false);
                                    }
                                    negj.add(obj);

                                    adapterTulbur.notifyDataSetChanged();
                                }

                                ListView list =dialog.findViewById(R.id.list);
                                list.setAdapter(adapterTulbur);
                                // On a pick, the number, the price to charge, the product id and
                                // the card type are committed before the mail dialog opens. The
                                // price is sale_price for bonus rows and price otherwise, so a row
                                // priced 5000 and on sale at 4000 stores avahUne as 4000.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        dialog.dismiss();
                                        edit.putString("avahDugaar",app.getNumber()).commit();
                                        if(negj.get(i).isBonus()){
                                            edit.putString("avahUne",negj.get(i).getNewUne()).commit();
                                        }else {
                                            edit.putString("avahUne",negj.get(i).getDun()).commit();
                                        }
                                        edit.putString("avahID",negj.get(i).getId()+"").commit();
                                        edit.putString("card_type",negj.get(i).getType()).commit();

                                        dialogMail();
                                    }
                                });
                                dialog.show();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        main.mDialog.dismiss();
                        // The error toast is skipped when the host activity is already finishing.
                        if(!getActivity().isFinishing()) {
                            Toast.makeText(getActivity(), "Алдаа: " + error, Toast.LENGTH_LONG).show();
                        }

                    }
                }){
        };
        // Single attempt with a 5000 ms timeout and zero retries, so a slow server produces one
        // error callback instead of repeated requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        APP.getInstance().addToRequestQueue(stringRequest);
    }



    /**
     * Asks for the e-mail address used for VAT receipts, prefilled with the stored mailmaa. Next
     * always closes the dialog and moves on to dialogBanks, while the close icon ends the flow
     * here.
     */
    private void dialogMail(){

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.d_mail);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText txtMail = dialog.findViewById(R.id.txtMail);
        TextView txt = dialog.findViewById(R.id.txt);
        Button btn = dialog.findViewById(R.id.btn);
        ImageView imgX = dialog.findViewById(R.id.imgX);

        imgX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if(pref.getBoolean("lang_mn",false)){
            txtMail.setHint("И-мэйл хаяг");
            txt.setText("НӨАТ-ын баримт авах и-мэйл хаягаа оруулна уу.");
            btn.setText("Үргэлжлүүлэх");
        }else{
            txtMail.setHint("Enter e-mail address");
            txt.setText("Please enter your email address that you will use to receive your VAT receipts.");
            btn.setText("Next");
        }

        txtMail.setText(pref.getString("mailmaa",""));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtMail.getText().toString().contains("@") && txtMail.getText().length()>5){
                        edit.putString("mailmaa",txtMail.getText().toString()).commit();
                }else if(txtMail.getText().toString().equals("")){
                    edit.putString("mailmaa","").commit();
                }
                dialog.dismiss();
                dialogBanks();
            }
        });

        dialog.show();

    }

    /**
     * Fetches the bank list with a BANK_LIST request carrying the device's ANDROID_ID and the
     * current time, encrypted with main.code. The list shown always starts with a QPay entry,
     * followed in reply order by the server's banks whose status is "active"; inactive ones are
     * dropped. Picking a row stores its URL and QPay flag and opens Abanks.
     */
    private void dialogBanks(){
        final List<ModelBank> banks = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String date = sdf.format(new Date());
        String req= "{ \"request_id\": \"android_mobile_" +Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID)+"\",\n    \"type\": \"BANK_LIST\", \"date\": \""+date+"\" }";
        try {
            req =  encryption.Encrypt(main.code,req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        main.mDialog.show();
        // The bank list comes from the order endpoint on the pre host.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,pre+"service.php/order/process.json?req="+req,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response!=null && response.length()>1){
                            try {
                                main.mDialog.dismiss();
                                Log.d("banks",encryption.Decrypt(main.code,response));
                                JSONArray array = new JSONArray(encryption.Decrypt(main.code,response));
                                // QPay is built locally with no logo, status false and order -1,
                                // and is added without the status check; its invoice URL is set
                                // explicitly.
                                ModelBank qpay = new ModelBank("QPay",null,null,false,-1);
                                qpay.isQPay = true;
                                qpay.setUrl("https://app4.telcopay.example/service.php/api_services/android/qpay/getinvoice/response?req=");
                                banks.add(qpay);
                                for (int i=0;i<array.length();i++){
                                    JSONObject item = array.getJSONObject(i);
                                    ModelBank obj = new ModelBank(item.getString("title"),item.getString("logo_image"),item.getString("url"),item.getString("status").equals("active"),item.getInt("order_id"));
                                    Log.i("order_id", String.valueOf(item.getInt("order_id")));
                                    if(obj.isStatus()){
                                        banks.add(obj);
                                    }
                                }
                                // A fresh dialog is built for each reply, separate from the shared
                                // list dialog.
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.d_banks);
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                ListView list = dialog.findViewById(R.id.list);
                                // The adapter and the click handler share the same banks list, so
                                // position i maps straight to the bank shown in that row.
                                list.setAdapter(new AdapBanks(getContext(),banks));
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        dialog.dismiss();
                                        Log.i("goddamn", String.valueOf(i));
                                        edit.putString("banks","1001").commit();
                                        // banks is always committed as "1001". The commit on the
                                        // next line writes both the pending isQPay value and the
                                        // chosen entry's URL in bUrl.
                                        edit.putBoolean("isQPay",banks.get(i).isQPay);
                                        edit.putString("bUrl",banks.get(i).getUrl()).commit();
                                        startActivity(new Intent(getContext(), Abanks.class));
                                    }
                                });
                                dialog.show();
                            }
                            catch (Exception ex) {
                                // A parse failure closes the progress dialog and shows a retry
                                // toast only while the fragment is visible.
                                main.mDialog.dismiss();
                                Log.e("banks", ex.toString());
                                if(isVisible()) {
                                    Toast.makeText(getActivity(), "Банкны мэдээлэл авч чадсангүй. Та дахин оролдоно уу", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        main.mDialog.dismiss();
                        Log.d("tulbur", error.toString());
                        if(isVisible()) {
                            Toast.makeText(getActivity(), "Банкны мэдээлэл авч чадсангүй. Та дахин оролдоно уу", Toast.LENGTH_LONG).show();
                        }
                    }
                }){
        };
        APP.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Builds the plain JSON for a request of the given type, identified by the device's ANDROID_ID
     * and the current time in yyyy-MM-dd HH-mm-ss form; the caller encrypts it, as with
     * list("CARD_LIST") for the units flow.
     */
    private String list(String type){
        String req="";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String date = sdf.format(new Date());
        String id= Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            req = "{  \"request_id\": \"android_mobile_"+id+"\",  \"type\": \""+type+"\", \"date\": \""+date+"\"}";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req;

    }

    /**
     * Runs on every return to the fragment, so both balances are refreshed after the user comes
     * back from another screen such as Abanks.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTexts();

    }
    /**
     * Reloads the profile figures and the package line; being public, it can also be called from
     * outside the fragment as well as from onResume.
     */
    public void updateTexts(){
        Log.d("uzii","updateTexts");
        newService();
        getBagts();
    }

    /**
     * Loads the profile with MY_PROFILE for the current number and app.date(), encrypted with
     * main.code. It fills txtNegj with the balance, txtPack with the price plan name and txtName
     * with the balance expiry. The request is queued under the tag "balance".
     */
    private void newService(){
        main.mDialog.show();
        try {
            String req = "{\"type\": \"MY_PROFILE\", \"number\": \""+ app.getNumber()+"\", \"date\": \""+ app.date() +"\" }";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,pre+"service.php/service/action.json?req="+encryption.Encrypt(main.code,req),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            main.mDialog.dismiss();
                            Log.d("uzii sda min",encryption.Decrypt(main.code,response));
                            JSONObject object = new JSONObject(encryption.Decrypt(main.code,response)).getJSONObject("default_price_plan");
                            // Any balance from -99 to 99 shows "0 MNT". Otherwise it is divided by
                            // 100 with truncation and its sign flipped: 25000 gives "-250 MNT",
                            // -25000 gives "250 MNT", and 150 gives "-1 MNT".
                            if(object.getInt("balance")<100 && object.getInt("balance")>-100)
                                txtNegj.setText("0 MNT");
                            else{
                                int i = object.getInt("balance")/100;
                                txtNegj.setText(i*-1+" MNT");
                            }
                            txtPack.setText(object.getString("default_price_plan"));
                            try{
                                    // An empty balance_exp_date shows "-"; a missing key throws,
                                    // is caught here, and keeps the balance and plan already set.
                                    if(object.getString("balance_exp_date").equals("")){
                                        txtName.setText("-");
                                    }else {
                                        txtName.setText(object.getString("balance_exp_date"));
                                    }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            main.mDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                main.mDialog.dismiss();
                Log.e("uzii1",error.toString());
            }
        });
        APP.getInstance().addToRequestQueue(stringRequest,"balance");

        }catch (Exception e){
            // An encryption failure before queueing shows a generic Mongolian error toast instead
            // of sending the request.
            Toast.makeText(getActivity(), "Алдаа гарлаа. Дараа оролдоно уу.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Returns the whole number of days from startDate to endDate as a string, which getBagts
     * parses back with Integer.parseInt. The millisecond difference is divided by 86,400,000 with
     * truncation toward zero, so 36 hours gives "1" and minus 12 hours gives "0". The leftover
     * hours, minutes and seconds are only printed to standard output.
     */
    public String printDifference(Date startDate, Date endDate){
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);
        return elapsedDays+"";
    }


}
