/*
 * Drives a settings and purchase screen. It shows the profile balance, the price plan and the SMS
 * package balance, toggles language and auto login, logs out, sells SMS packages, and runs a
 * multi-step unit purchase through MyViewModel. The SMS package and profile calls are encrypted
 * GET strings queued through APP. The unit purchase is a chain of LiveData observers: product
 * info, order, e-mail dialog, session register, session update, then wallets and merchants
 * together, then a bank app or merchant page. On a token error, each observer in that chain stores
 * a code in type and asks for a new token; the token observers save the tokens and replay the
 * request named by type.
 */
package mn.gmobile.gphonev2.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.text.SimpleDateFormat
import java.util.Date

import mn.gmobile.gphonev2.APP
import mn.gmobile.gphonev2.Alogin
import mn.gmobile.gphonev2.MerchantActivity
import mn.gmobile.gphonev2.R
import mn.gmobile.gphonev2.adapter.AdapterBagts
import mn.gmobile.gphonev2.adapter.AdapterTulburBonus
import mn.gmobile.gphonev2.db.SPSecure
import mn.gmobile.gphonev2.fragment.adapters.BankAdapter
import mn.gmobile.gphonev2.fragment.adapters.MerchantAdapter
import mn.gmobile.gphonev2.fragment.adapters.ProductInfoAdapter
import mn.gmobile.gphonev2.model.ListInfo
import mn.gmobile.gphonev2.model.Mbagts
import mn.gmobile.gphonev2.model.MmodelTulburBonus
import mn.gmobile.gphonev2.model.QPayDeeplink
import mn.gmobile.gphonev2.model.metdata
import mn.gmobile.gphonev2.service.ApiService
import mn.gmobile.gphonev2.viewmodels.MyViewModel
import mn.gmobile.mygmobile.globals.ApiConnector

import org.json.JSONArray
import org.json.JSONObject

/**
 * Uses main, app and encryption as shared objects: main.mDialog is the progress indicator, app
 * holds tokens and purchase ids between steps, and encryption wraps every request and response
 * text.
 */
class Fmore2 : Fmodel() {

    /**
     * The inflated view is kept in rootView because onActivityCreated later hides the dis row
     * through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.f_more, container, false)
        return rootView
    }

    lateinit var rootView: View

    /**
     * All wiring happens here, after the view exists, because requireView() and viewLifecycleOwner
     * are both needed. The closing getBagts and newService calls fill the balance fields once
     * every view is ready.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("metdata:", "monigga" )

        // pref and edit must be set before any listener runs, since every toggle, logout and token
        // save reads or writes through them.
        pref = SPSecure(context)
        edit = pref.edit()
        service = connector.connect()

        // unit_layout and payment_new are inflated once and wrapped in two AlertDialogs. Later
        // observers only swap the RecyclerView adapters inside them, so reopening a dialog shows
        // the latest list.
        dialogView = LayoutInflater.from(context).inflate(R.layout.unit_layout, null)
        dialogProduct = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()

        dialogViewBank = LayoutInflater.from(context).inflate(R.layout.payment_new, null)
        dialogBank = AlertDialog.Builder(context)
            .setView(dialogViewBank)
            .create()

        // Built with the current lang_mn flag; the language toggle rebuilds it so the flag matches
        // the new choice.
        adapterTulbur = AdapterTulburBonus(
            activity,
            negjs,
            pref.getBoolean("lang_mn", false)
        )
        // This dialog holds the full-screen SMS package list from d_call_msg, configured further
        // down; getList fills its ListView and shows it.
        dialog = Dialog(requireActivity())

        // Each close button dismisses only its own dialog; no purchase field is reset, so the
        // chain can still continue from onResume.
        dialogView.findViewById<ImageView>(R.id.btnDismiss).setOnClickListener {
            dialogProduct?.dismiss()
        }

        dialogViewBank.findViewById<ImageView>(R.id.btnDismiss).setOnClickListener {
            dialogBank?.dismiss()
        }

        // Any ViewModel error ends the progress indicator and shows the error text as a toast.
        myViewModel.error.observe(viewLifecycleOwner) {
            main.mDialog.dismiss()
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }

        // Only status "successful" with info "PAID" counts as paid and clears bankType, so later
        // resumes stop checking. A successful status with other info keeps bankType, and the next
        // onResume asks again.
        myViewModel.bankcheck.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                if (it.info == "PAID") {
                    Toast.makeText(requireContext(),
                        "Таны төлбөр амжилттай төлөгдлөө",
                        Toast.LENGTH_SHORT).show()
                    bankType = ""
                }
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                // Code "8" makes the token observers replay bankCheck with the same bankId and
                // orderId.
                type = "8"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // Receives a fresh token from getWebToken, which is reached when no access token exists or
        // a refresh fails. commit writes synchronously, so the !! reads right after find the saved
        // values; only their lengths are logged.
        myViewModel.webtoken.observe(viewLifecycleOwner) {
            if (it.status == "successful") {

                edit.putString("refreshToken", it.info.token.refreshToken).commit()
                edit.putString("accessToken", it.info.token.accessToken).commit()
                val accessToken = pref.getString("accessToken", null)!!
                Log.d("accessToken", "saved, length " + accessToken.length)
                val refreshToken = pref.getString("refreshToken", null)!!
                Log.d("refreshToken", "saved, length " + refreshToken.length)

                // The app fields are set after the preferences because the replay below reads
                // app.accessToken.
                app.refreshToken = it.info.token.refreshToken
                app.accessToken = it.info.token.accessToken

                // Replays the request named by type. For example, if createwallet failed with
                // "Access token expired", type is "3" and getWallets is retried with the stored
                // orderId. A type with no branch replays nothing.
                when(type) {
                    "1" -> myViewModel.getProductInfo(app.accessToken, app.number)
                    "2" -> myViewModel.getOrder(app.accessToken,app.productId, app.amount, app.number)
                    "3" -> myViewModel.getWallets(app.accessToken, app.orderId)
                    "4" -> myViewModel.getSessionRegister(app.accessToken)
                    "5" -> myViewModel.getSessionUpdate(
                        app.accessToken,
                        app.sessionId,
                        app.productId,
                        app.number,
                        app.orderId,
                        app.amount,
                        app.email)
                    "6" -> myViewModel.getMerchant(app.accessToken, app.number)
                    "7" -> myViewModel.getBankChoose(app.accessToken, app.number, bankId, app.orderId)
                    "8" -> myViewModel.bankCheck(app.accessToken, app.number, bankId, app.orderId)
                }
            } else {
                // A failed web token ends the chain here: no retry is made and the progress
                // indicator closes.
                Toast.makeText(requireContext(), "Амжилтгүй", Toast.LENGTH_SHORT).show()
                main.mDialog.dismiss()
            }
        }

        // A successful product list is shown in the unit dialog with itemClick attached, which
        // starts the order step.
        myViewModel.productinfo.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                adapter = ProductInfoAdapter(it.info.products, "unit", itemClick)
                dialogView.findViewById<RecyclerView>(R.id.recyclerViewp).adapter = adapter
                dialogProduct!!.show()
                main.mDialog.dismiss()
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "1"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                main.mDialog.dismiss()
                Toast.makeText(requireContext(), it.message.text, Toast.LENGTH_SHORT).show()
            }
        }

        // The server's orderId and amount replace the values chosen in itemClick before the e-mail
        // dialog opens, because session update and the wallet request read them from app.
        myViewModel.ordercreate.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                main.mDialog.dismiss()
                app.orderId = it.info.orderId
                app.amount = it.info.amount
                dialogMail()
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "2"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                main.mDialog.dismiss()
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // Bank links fill recyclerViewp in the bank dialog. The product dialog is closed first, so
        // only the payment choice stays on screen.
        myViewModel.createwallet.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                adapterBank = BankAdapter(it.info.urls, itemClickBank)
                dialogViewBank.findViewById<RecyclerView>(R.id.recyclerViewp).adapter = adapterBank
                main.mDialog.dismiss()
                dialogProduct?.dismiss()
                dialogBank?.show()
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "3"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                main.mDialog.dismiss()
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // The session id returned in info is stored and used at once in getSessionUpdate, together
        // with all the purchase fields collected so far.
        myViewModel.sessionregister.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                app.sessionId = it.info
                myViewModel.getSessionUpdate(app.accessToken, app.sessionId, app.productId, app.number, app.orderId, app.amount, app.email)
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "4"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                main.mDialog.dismiss()
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // Both requests are sent back to back and answer independently through createwallet and
        // createmerchant, so the bank dialog can appear before its merchant list is filled.
        myViewModel.sessionupdate.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                myViewModel.getWallets(app.accessToken, app.orderId)
                myViewModel.getMerchant(app.accessToken, app.number)
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "5"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                main.mDialog.dismiss()
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // Merchants fill the second list, recyclerViewCard, in the same bank dialog. This observer
        // leaves the progress indicator alone in every branch.
        myViewModel.createmerchant.observe(viewLifecycleOwner) {
            if (it.status == "successful") {
                adapterMerchant = MerchantAdapter(it.info, itemClickMerchant)
                dialogViewBank.findViewById<RecyclerView>(R.id.recyclerViewCard).adapter =
                    adapterMerchant
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "6"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // The progress indicator is dismissed first, for every outcome. On success the bank dialog
        // closes and MerchantActivity opens with the returned url under the "url" extra.
        myViewModel.bankchoose.observe(viewLifecycleOwner) {
            Log.i("bankchoose", it.toString())
            main.mDialog.dismiss()
            if (it.status == "successful") {
                dialogBank?.dismiss()
                val i = Intent(context, MerchantActivity::class.java)
                i.putExtra("url", it.info.url)
                requireContext().startActivity(i)
            } else if (it.error == "Not found token" || it.error == "Invalid token" || it.error == "Access token expired") {
                type = "7"
                myViewModel.getNewToken(app.refreshToken, app.number)
            } else {
                Toast.makeText(requireContext(), it.message?.text, Toast.LENGTH_SHORT).show()
            }
        }

        // Receives the result of getNewToken. A null value or a non-successful status falls back
        // to getWebToken, whose observer then replays the same type.
        myViewModel.newtoken.observe(viewLifecycleOwner) {
            if (it == null) {
                myViewModel.getWebToken()
                return@observe
            }
            if (it.status == "successful") {

                // Persists the tokens the same way as the webtoken observer, except that here they
                // sit directly under it.info rather than it.info.token.
                edit.putString("refreshToken", it.info.refreshToken).commit()
                edit.putString("accessToken", it.info.accessToken).commit()
                val accessToken = pref.getString("accessToken", null)!!
                Log.d("accessToken", "saved, length " + accessToken.length)
                val refreshToken = pref.getString("refreshToken", null)!!
                Log.d("refreshToken", "saved, length " + refreshToken.length)

                app.refreshToken = it.info.refreshToken
                app.accessToken = it.info.accessToken

                when(type) {
                    "1" -> myViewModel.getProductInfo(app.accessToken, app.number)
                    "2" -> myViewModel.getOrder(app.accessToken,app.productId, app.amount, app.number)
                    "3" -> myViewModel.getWallets(app.accessToken, app.orderId)
                    "4" -> myViewModel.getSessionRegister(app.accessToken)
                    "5" -> myViewModel.getSessionUpdate(
                        app.accessToken,
                        app.sessionId,
                        app.productId,
                        app.number,
                        app.orderId,
                        app.amount,
                        app.email)
                    "6" -> myViewModel.getMerchant(app.accessToken, app.number)
                    "7" -> myViewModel.getBankChoose(app.accessToken, app.number, bankId, app.orderId)
                    "8" -> myViewModel.bankCheck(app.accessToken, app.number, bankId, app.orderId)
                }
            } else {
                myViewModel.getWebToken()
            }
        }

        // The package list dialog is full screen, has no title, can be cancelled, and its x view
        // closes it.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.d_call_msg)
        dialog!!.setCancelable(true)
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog!!.findViewById<View>(R.id.x).setOnClickListener { dialog!!.dismiss() }

        // Logout sets nevtersen to false and blanks number and password only when sanah is false.
        // It then calls loginMsg, asks main to delete the registration token, starts Alogin and
        // finishes the hosting activity.
        requireView().findViewById<Button>(R.id.button2).setOnClickListener {
            edit.putBoolean("nevtersen", false).commit()
            if (!pref.getBoolean("sanah", false)) {
                edit.putString("number", "").commit()
                edit.putString("password", "").commit()
            }
            main.loginMsg("empty", app.number)
            main.sendTokenToServer(main.regId, "delete")
            main.startActivity(Intent(activity, Alogin::class.java))
            main.finish()
        }
        // The four info rows only show a toast naming their field, in the language stored in
        // lang_mn.
        requireView().findViewById<LinearLayout>(R.id.negj).setOnClickListener {
            if (pref.getBoolean("lang_mn", false)) Toast.makeText(
                activity,
                "Таны дансны үлдэгдэл",
                Toast.LENGTH_SHORT
            )
                .show() else Toast.makeText(
                activity,
                "Current units",
                Toast.LENGTH_SHORT
            ).show()
        }
        requireView().findViewById<LinearLayout>(R.id.date).setOnClickListener {
            if (pref.getBoolean("lang_mn", false)) Toast.makeText(
                activity,
                "Таны дугаарын үйлчилгээний хугацаа",
                Toast.LENGTH_SHORT
            )
                .show() else Toast.makeText(activity, "Service period", Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<LinearLayout>(R.id.dis).setOnClickListener {
            if (pref.getBoolean("lang_mn", false)) Toast.makeText(
                activity,
                "Мессеж багцын үлдэгдэл",
                Toast.LENGTH_SHORT
            )
                .show() else Toast.makeText(activity, "Message package(s)", Toast.LENGTH_SHORT)
                .show()
        }
        requireView().findViewById<LinearLayout>(R.id.pack).setOnClickListener {
            if (pref.getBoolean("lang_mn", false)) Toast.makeText(
                activity,
                "Ярианы багцын төрөл",
                Toast.LENGTH_SHORT
            )
                .show() else Toast.makeText(activity, "Current package", Toast.LENGTH_SHORT).show()
        }
        // The icon reflects the saved autologin flag at creation; btnAuto below flips the flag and
        // the icon together.
        if (pref.getBoolean("autologin", false)) requireView().findViewById<ImageView>(R.id.imgAuto)
            .setImageResource(R.drawable.ic_on) else requireView().findViewById<ImageView>(R.id.imgAuto)
            .setImageResource(R.drawable.ic_off)
        // Labels are set from lang_mn at start; btnLang writes the same two label sets when
        // switching.
        if (pref.getBoolean("lang_mn", false)) {
            requireView().findViewById<TextView>(R.id.txtLang).text = "Монгол"
            requireView().findViewById<TextView>(R.id.txtChange).text = "Хэл"
            requireView().findViewById<TextView>(R.id.txtBagtsAvah).text = "Багц авах"
            requireView().findViewById<Button>(R.id.button2).text = "Гарах"
            requireView().findViewById<TextView>(R.id.txtAuto).text = "Автоматаар нэвтрэх"
            requireView().findViewById<TextView>(R.id.txtNegjAvah).text = "Нэгж худалдаж авах"
        } else {
            requireView().findViewById<TextView>(R.id.txtLang).text = "English"
            requireView().findViewById<TextView>(R.id.txtChange).text = "Language"
            requireView().findViewById<TextView>(R.id.txtBagtsAvah).text = "Buy Package"
            requireView().findViewById<Button>(R.id.button2).text = "Exit"
            requireView().findViewById<TextView>(R.id.txtAuto).text = "Auto login"
            requireView().findViewById<TextView>(R.id.txtNegjAvah).text = "Buy units"
        }
        requireView().findViewById<LinearLayout>(R.id.btnAuto).setOnClickListener {
            if (pref.getBoolean("autologin", false)) {
                edit.putBoolean("autologin", false).commit()
                requireView().findViewById<ImageView>(R.id.imgAuto).setImageResource(R.drawable.ic_off)
            } else {
                edit.putBoolean("autologin", true).commit()
                requireView().findViewById<ImageView>(R.id.imgAuto).setImageResource(R.drawable.ic_on)
            }
        }
        // Flips lang_mn and relabels the screen at once. txtBagts, filled earlier by getBagts, has
        // its day word swapped, so "5000 ₮ / 12 өдөр" becomes "5000 ₮ / 12 days" without a new
        // request.
        requireView().findViewById<LinearLayout>(R.id.btnLang).setOnClickListener {
            if (pref.getBoolean("lang_mn", false)) {
                edit.putBoolean("lang_mn", false).commit()
                requireView().findViewById<TextView>(R.id.txtLang).text = "English"
                requireView().findViewById<TextView>(R.id.txtAuto).text = "Auto login"
                requireView().findViewById<TextView>(R.id.txtChange).text = "Language"
                requireView().findViewById<TextView>(R.id.txtBagtsAvah).text = "Buy Package"
                requireView().findViewById<Button>(R.id.button2).text = "Exit"
                requireView().findViewById<TextView>(R.id.txtNegjAvah).text = "Buy units"
                if (requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                        .contains("өдөр")
                ) requireView().findViewById<TextView>(R.id.txtBagts)
                    .setText(
                        requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                            .replace("өдөр", "days")
                    )
                if (requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                        .contains("₮")
                ) requireView().findViewById<TextView>(R.id.txtBagts)
                    .setText(
                        requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                            .replace("₮", "₮")
                    )
            } else {
                edit.putBoolean("lang_mn", true).commit()
                requireView().findViewById<TextView>(R.id.txtAuto).text = "Автоматаар нэвтрэх"
                requireView().findViewById<TextView>(R.id.txtLang).text = "Монгол"
                requireView().findViewById<TextView>(R.id.txtChange).text = "Хэл"
                requireView().findViewById<TextView>(R.id.txtBagtsAvah).text = "Багц авах"
                requireView().findViewById<Button>(R.id.button2).text = "Гарах"
                requireView().findViewById<TextView>(R.id.txtNegjAvah).text = "Нэгж худалдаж авах"
                if (requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                        .contains("days")
                ) requireView().findViewById<TextView>(R.id.txtBagts)
                    .setText(
                        requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                            .replace("days", "өдөр")
                    )
                if (requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                        .contains("₮")
                ) requireView().findViewById<TextView>(R.id.txtBagts)
                    .setText(
                        requireView().findViewById<TextView>(R.id.txtBagts).text.toString()
                            .replace("₮", "₮")
                    )
            }
            // The adapter is rebuilt with the new flag, and then main.changeLang is called for the
            // rest of the app.
            adapterTulbur = AdapterTulburBonus(
                activity,
                negjs,
                pref.getBoolean("lang_mn", false)
            )
            main.changeLang()
        }
        // Requests the SMS package list with channel_id "4"; a non-empty reply opens the list
        // dialog.
        requireView().findViewById<LinearLayout>(R.id.button1).setOnClickListener{
            getList("{ \"type\": \"NGN_SMS_PACKAGE_LIST\", \"channel_id\": \"4\" }" )
        }

        // Clears the purchase fields in app, plus bankType and bankId, so a new unit purchase
        // reuses no old id and onResume does not check an old payment. Any exception is only
        // printed.
        requireView().findViewById<LinearLayout>(R.id.btnNegj).setOnClickListener{
            try {
                app.amount = ""
                app.orderId = ""
                app.productId = ""
                app.sessionId = ""
                bankType = ""
                bankId = ""
                main.mDialog.show()
                getNegjNew()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Hidden unless the number starts with 78, 98 or 93
        try {
            // A number shorter than two characters makes substring throw; the catch leaves the row
            // visible.
            if (!(app.number.substring(0, 2) == "78" || app.number.substring(
                    0,
                    2
                ) == "98" || app.number.substring(0, 2) == "93")
            ) rootView.findViewById<View>(R.id.dis)
                .visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        main.page = 1

        // These run last because their callbacks write into views found through requireView().
        getBagts()
        newService()
    }

    /**
     * Both are assigned in onActivityCreated; edit writes with commit throughout, so each value is
     * stored before the next line reads it.
     */
    lateinit var pref: SPSecure
    lateinit var edit: SPSecure.Editor

    // api
    var connector = ApiConnector()
    private lateinit var service: ApiService

    /**
     * Root views of the product and bank dialogs; observers look up the RecyclerViews inside them
     * each time they set an adapter.
     */
    lateinit var dialogView: View
    lateinit var dialogViewBank: View

    /**
     * Nullable but assigned in onActivityCreated; calls go through ?. so a dismiss before setup
     * does nothing.
     */
    var dialogProduct: Dialog? = null
    var dialogBank: Dialog? = null

    /**
     * Assigned only by their observers; reading one before its first successful response would
     * throw, because they are lateinit.
     */
    private lateinit var adapter: ProductInfoAdapter
    private lateinit var adapterBank: BankAdapter
    private lateinit var adapterMerchant: MerchantAdapter

    /**
     * viewModels() scopes the ViewModel to this fragment, and each observer is tied to
     * viewLifecycleOwner, so it stops receiving values when the view is destroyed.
     */
    private val myViewModel: MyViewModel by viewModels()

    /**
     * negjs is the list given to AdapterTulburBonus. bagtsList is filled by getList and read by
     * position in the list click handler, so its order must match what the ListView shows.
     */
    var negjs: List<MmodelTulburBonus> = ArrayList()
    var bagtsList: MutableList<Mbagts> = ArrayList()

    var adapterBagts: AdapterBagts? = null
    var dialog: Dialog? = null
    var pre = "http://api.operator.example/"

    var adapterTulbur: AdapterTulburBonus? = null


    /**
     * With no access token, getWebToken runs and the webtoken observer replays type. type starts
     * at "1", so a first purchase then fetches product info; if an earlier token error set another
     * code, that request is replayed instead.
     */
    private fun getNegjNew() {
         if (app.accessToken == null) {
             Log.i("accessToken check", "null")
             myViewModel.getWebToken()
         } else {
             Log.i("accessToken check", "notnull")
             myViewModel.getProductInfo(app.accessToken, app.number)
         }
    }

    // Which request to repeat once the token has been refreshed
    private var type: String = "1"

    /**
     * Builds the package list request. The JSON text is encrypted with main.key, and the reply is
     * decrypted with the same key.
     */
    private fun getList(txt: String) {
        var str = txt
        main.mDialog.show()
        try {
            str = encryption.Encrypt(main.key, str)
        } catch (e: java.lang.Exception) {
            main.mDialog.dismiss()
            e.printStackTrace()
        }
        val stringRequest = StringRequest(
            Request.Method.GET, resources.getString(R.string.msg) +
                    "index.php/service/action.json?req=" + str, { huselt ->
                try {
                    main.mDialog.dismiss()
                    Log.d(
                        "huselt",
                        encryption.Decrypt(main.key, huselt)
                    )
                    // A decrypted reply of four characters or fewer counts as no list. bagtsList
                    // is cleared only inside this branch, so a short reply leaves the previous
                    // entries in place.
                    if (encryption.Decrypt(main.key, huselt).length > 4) {
                        bagtsList.clear()
                        val array = JSONArray(encryption.Decrypt(main.key, huselt))
                        if (array.length() > 0) {
                            for (i in 0 until array.length()) {
                                val obj = array.getJSONObject(i)
                                // The price gets the " Нэгж" suffix for display; package_code is
                                // kept as the value sent on purchase.
                                bagtsList.add(
                                    Mbagts(
                                        obj.getString("package_name"),
                                        obj.getString("price") + " Нэгж",
                                        obj.getString("package_code")
                                    )
                                )
                            }
                            adapterBagts = AdapterBagts(
                                activity,
                                bagtsList
                            )
                            // The ListView belongs to the d_call_msg layout set on dialog in
                            // onActivityCreated, so that setup must run before any reply arrives.
                            val list: ListView = dialog!!.findViewById(R.id.list)
                            list.adapter = adapterBagts

                            // A click closes the list and passes the item's bagts as the package
                            // code and its ner as the display name to the confirmation dialog.
                            list.onItemClickListener =
                                AdapterView.OnItemClickListener { parent, view, position, id ->
                                    dialog!!.dismiss()
                                    val bagts: String = bagtsList.get(position).bagts
                                    val ner: String = bagtsList.get(position).ner
                                    buyDialog(bagts, ner)
                                }
                            dialog!!.show()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    main.mDialog.dismiss()
                    e.printStackTrace()
                }
            }
        ) { error ->
            error.printStackTrace()
            main.mDialog.dismiss()
        }
        // Volley delivers both callbacks on the main thread, so they touch views directly.
        APP.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * A new confirmation dialog is built on each call. OK dismisses it and buys through buyBagts;
     * Cancel only dismisses it.
     */
    private fun buyDialog(bagts: String, ner: String) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.d_notification)
        dialog.setCancelable(true)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        if (pref.getBoolean("lang_mn", false)) {
            (dialog.findViewById<View>(R.id.txt) as TextView).text =
                "Та $ner багцыг идэвхжүүлэх үү?"
            (dialog.findViewById<View>(R.id.btnCancel) as Button).text = "Цуцлах"
        } else {
            (dialog.findViewById<View>(R.id.txt) as TextView).text =
                "Are you sure you want to activate $ner?"
            (dialog.findViewById<View>(R.id.btnCancel) as Button).text = "Cancel"
        }
        dialog.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btnOK).setOnClickListener {
            dialog.dismiss()
            buyBagts(bagts, ner)
        }
        dialog.show()
    }

    /**
     * Buys with channel_id "1", while the list and balance requests use "4". The package code and
     * number are joined into the JSON text verbatim, with no escaping.
     */
    private fun buyBagts(bagts: String, ner: String) {
        main.mDialog.show()
        try {
            val str = encryption.Encrypt(
                main.key, "{ \"type\": \"ADD_NGN_SMS_PACKAGE_FROM_BALANCE\", \"package\":\"" + bagts
                        + "\", \"number\": \"" + app.number + "\", \"channel_id\": \"1\" }"
            )
            val stringRequest = StringRequest(
                Request.Method.GET, resources.getString(R.string.msg) +
                        "index.php/service/action.json?req=" + str,
                Response.Listener { huselt ->
                    main.mDialog.dismiss()
                    try {
                        val jsonObject = JSONObject(encryption.Decrypt(main.key, huselt))
                        // Only status "success" counts. On success, both balance views are
                        // refreshed by repeating getBagts and newService.
                        if (jsonObject.getString("status") == "success") {
                            main.dialogMSG("Та \"" + ner + "\" багцыг амжилттай авлаа.")
                            getBagts()
                            newService()
                        } else {
                            // trimIndent drops the leading and trailing blank lines and the shared
                            // indent. For example, a server message "no balance" gives two lines:
                            // the failure sentence, then "no balance".
                            main.dialogMSG(
                                ("\n                                  Багц худалдан авалт амжилтгүй боллоо. \n                                  " + jsonObject.getString(
                                    "message"
                                ) + "\n" +
                                        "                                  ").trimIndent()
                            )
                        }
                        Log.d(
                            "huselt",
                            encryption.Decrypt(main.key, huselt)
                        )
                    } catch (e: java.lang.Exception) {
                        // The progress indicator was already dismissed above, so a parse error
                        // here shows nothing to the user.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    error.printStackTrace()
                    main.mDialog.dismiss()
                })
            APP.getInstance().addToRequestQueue(stringRequest)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            main.mDialog.dismiss()
        }
    }

    /**
     * txtBagts stays hidden until a reply arrives; the error listener only logs, so on a network
     * error the field stays hidden.
     */
    private fun getBagts() {
        try {
            requireView().findViewById<TextView>(R.id.txtBagts).visibility = View.GONE
            val str = encryption.Encrypt(
                main.key, "{ \"type\": \"CHECK_NGN_SMS_BAL\", \"number\": \"" + app.number
                        + "\", \"channel_id\": \"4\" }"
            )
            val stringRequest =
                StringRequest(Request.Method.GET,
                    resources.getString(R.string.msg) +
                            "index.php/service/action.json?req=" + str, { huselt ->
                        try {
                            requireView().findViewById<TextView>(R.id.txtBagts)
                                .setVisibility(View.VISIBLE)
                            // Two keys are used: "bal" is shown first, then replaced by "balance"
                            // with the day count when the expiry is in the future.
                            val jsonObject = JSONObject(encryption.Decrypt(main.key, huselt))
                            Log.d("uzii sda min", encryption.Decrypt(main.key, huselt))
                            requireView().findViewById<TextView>(R.id.txtBagts).text =
                                jsonObject.getString("bal")
                            // Both dates are parsed with the day-only pattern, so both fall at
                            // midnight. An expiry twelve days after app.date() gives day "12" and
                            // the text "5000 ₮ / 12 days"; an expiry today or in the past gives
                            // "-".
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            val nowDate = sdf.parse(app.date())
                            val exp = sdf.parse(jsonObject.getString("exp_date"))
                            val day = printDifference(nowDate, exp)
                            try {
                                if (day.toInt() > 0) {
                                    if (pref.getBoolean("lang_mn", false)) requireView().findViewById<TextView>(
                                        R.id.txtBagts
                                    ).text = jsonObject.getString("balance") + " ₮ / " + day + " өдөр" else requireView().findViewById<TextView>(
                                        R.id.txtBagts
                                    ).text = jsonObject.getString("balance") + " ₮ / " + day + " days"
                                } else {
                                    requireView().findViewById<TextView>(R.id.txtBagts).text = "-"
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            // Any failure to parse the reply or the dates replaces the text with
                            // "-".
                            requireView().findViewById<TextView>(R.id.txtBagts).text = "-"
                        }
                    }, Response.ErrorListener { error ->
                        Log.e("uzii", error.toString())
                    })
            APP.getInstance().addToRequestQueue(stringRequest)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a product pick. saledPrice is used only when it is non-null and non-empty: price
     * "10000" with saledPrice "8000" gives amount "8000", while saledPrice "" gives "10000". A
     * token error on getOrder comes back through ordercreate as type "2".
     */
    private val itemClick : ((metdata, String) -> Unit) = { metdata, s ->
        Log.i("metdata:", metdata.toString())
        Log.i("s:", s)

        app.productId = metdata.id
        if (metdata.saledPrice != ""  && metdata.saledPrice != null) {
            app.amount = metdata.saledPrice
        } else {
            app.amount = metdata.price
        }
        main.mDialog.show()
        myViewModel.getOrder(
            app.accessToken,
            app.productId,
            app.amount,
            app.number
        )
    }

    /**
     * bankType and bankId are set before the request, so both the type "7" replay and the later
     * onResume check use the same merchant id.
     */
    private val itemClickMerchant : ((ListInfo) -> Unit) = {
        try {
            bankType = "merchant"
            bankId = it.id
            Log.i("itemClickMerchant", it.id)
            myViewModel.getBankChoose(app.accessToken, app.number, it.id, app.orderId)
            main.mDialog.show()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Тухайн app байхгүй байна", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Payment method id for getBankChoose and bankCheck. It is reset to "" by btnNegj and set only
     * by merchant clicks.
     */
    private var bankId:String = ""

    /**
     * Sets bankType to "app" but leaves bankId as it was, so the later bankCheck sends the last
     * reset or merchant value. If no app handles the link, startActivity throws and the toast is
     * shown instead.
     */
    private val itemClickBank: ((QPayDeeplink) -> Unit) = {
        try {
            bankType = "app"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(it.link)
            app.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Тухайн app байхгүй байна", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks for the e-mail address for the receipt, prefilled from mailmaa. Next moves the chain on
     * to session register; the X button closes the dialog and the chain stops there.
     */
    private fun dialogMail() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.d_mail)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val txtMail = dialog.findViewById<View>(R.id.txtMail) as EditText
        val txt = dialog.findViewById<View>(R.id.txt) as TextView
        val btnHerj = dialog.findViewById<View>(R.id.btn) as Button
        val btnX = dialog.findViewById<View>(R.id.imgX) as ImageView
        btnX.setOnClickListener { dialog.dismiss() }
        if (pref.getBoolean("lang_mn", false)) {
            txtMail.hint = "И-мэйл хаяг"
            txt.text = "НӨАТ-ын баримт авах и-мэйл хаягаа оруулна уу."
            btnHerj.text = "Үргэлжлүүлэх"
        } else {
            txtMail.hint = "Enter e-mail address"
            txt.text =
                "Please enter your email address that you will use to receive your VAT receipts."
            btnHerj.text = "Next"
        }
        txtMail.setText(pref.getString("mailmaa", ""))
        btnHerj.setOnClickListener {
            if (txtMail.text.toString().contains("@") && txtMail.text.length > 5) edit.putString(
                "mailmaa",
                txtMail.text.toString()
            ).commit() else if (txtMail.text.toString() == "") edit.putString("mailmaa", "")
                .commit()
            app.email = txtMail.text.toString()
            dialog.dismiss()
            main.mDialog.show()
            myViewModel.getSessionRegister(app.accessToken)
        }
        dialog.show()
    }

    /**
     * "" means no payment is pending; "app" or "merchant" is set by the bank clicks and cleared by
     * a PAID check or a new purchase.
     */
    private var bankType = ""

    /**
     * Refreshes the profile and package balances; it is public, and onResume calls it each time.
     */
    fun updateTexts() {
        Log.d("uzii", "updateTexts")
        newService()
        getBagts()
    }

    /**
     * Returning from a bank app or MerchantActivity with bankType set closes the bank dialog and
     * asks for the payment status; the bankcheck observer handles the answer. This runs on every
     * resume, including the first display.
     */
    override fun onResume() {
        super.onResume()
        if (bankType != "") {
            dialogBank?.dismiss()
            Log.i("za", "shaaana beez " + bankId)
            myViewModel.bankCheck(app.accessToken, app.number, bankId, app.orderId)
        } else {
            Log.i("za", "boli boli pzda " + bankId)
        }
        updateTexts()
    }

    /**
     * The profile request uses main.code both to encrypt and to decrypt, and its own base URL,
     * unlike the package requests. It is queued with the tag "balance".
     */
    private fun newService() {
        main.mDialog.show()
        var str: String?
        try {
            str =
                "{\"type\": \"MY_PROFILE\", \"number\": \"" + app.number + "\", \"date\": \"" + app.date() + "\" }"
            str = "http://api.operator.example/service.php/service/action.json?req=" + encryption.Encrypt(
                main.code, str
            )
            val stringRequest = StringRequest(Request.Method.GET, str,
                Response.Listener { huselt ->
                    try {
                        main.mDialog.dismiss()
                        Log.d("uzii sda min", encryption.Decrypt(main.code, huselt))
                        val pricePlan =
                            JSONObject(encryption.Decrypt(main.code, huselt)).getJSONObject("default_price_plan")
                        // Balances from -99 to 99 show "0 MNT". Other balances are divided by 100
                        // with truncation and then negated: -25000 gives "250 MNT", 25000 gives
                        // "-250 MNT", and -150 gives "1 MNT".
                        if (pricePlan.getInt("balance") < 100 && pricePlan.getInt("balance") > -100) requireView().findViewById<TextView>(
                            R.id.txtNegj
                        )
                            .setText("0 MNT") else requireView().findViewById<TextView>(R.id.txtNegj).text =
                            (pricePlan.getInt("balance") / 100 * -1).toString() + " MNT"
                        requireView().findViewById<TextView>(R.id.txtPack)
                            .setText(pricePlan.getString("default_price_plan"))
                        try {
                            // An empty expiry shows "-". A missing key throws, is caught here, and
                            // leaves txtName unchanged while the fields above are already set.
                            if (pricePlan.getString("balance_exp_date") == "") requireView().findViewById<TextView>(
                                R.id.txtName
                            ).setText("-") else requireView().findViewById<TextView>(
                                R.id.txtName
                            ).setText(pricePlan.getString("balance_exp_date"))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: java.lang.Exception) {
                        main.mDialog.dismiss()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
                    main.mDialog.dismiss()
                    Log.e("uzii1", error.toString())
                })
            APP.getInstance().addToRequestQueue(stringRequest, "balance")
        } catch (e: java.lang.Exception) {
            // Reached only if building or encrypting the request throws; no request is queued in
            // that case.
            Toast.makeText(
                activity,
                "Алдаа гарлаа. Дараа оролдоно уу.",
                Toast.LENGTH_LONG
            ).show()
            e.printStackTrace()
        }
    }

    // Returns the number of whole days between the two dates
    fun printDifference(startDate: Date, endDate: Date): String {

        //milliseconds
        var different = endDate.time - startDate.time

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24
        // Long division truncates toward zero. 277,200,000 ms gives 3 days with 18,000,000 ms
        // left, which is 5 hours. A negative span of one and a half days gives -1, which getBagts
        // shows as "-".
        val elapsedDays = different / daysInMilli
        different = different % daysInMilli
        val elapsedHours = different / hoursInMilli
        different = different % hoursInMilli
        val elapsedMinutes = different / minutesInMilli
        different = different % minutesInMilli
        val elapsedSeconds = different / secondsInMilli
        // The hours, minutes and seconds go only to standard output; they are not part of the
        // result.
        System.out.printf(
            "%d days, %d hours, %d minutes, %d seconds%n",
            elapsedDays,
            elapsedHours, elapsedMinutes, elapsedSeconds
        )

        // The day count is returned as a String; getBagts converts it back with toInt before
        // comparing it with zero.
        return "" + elapsedDays
    }

}
