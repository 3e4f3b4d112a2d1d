/*
 * Renders the chat overview in Amain from MmainChat entries, one m_chat row each. A row shows the
 * name, the last message, a day label, a rounded avatar and bold text for unread chats. When the
 * entry's name equals a number stored on one of Amain's contacts, the row shows that contact's
 * name and an initials avatar instead of the "#" placeholder. formatToYesterdayOrToday labels
 * timestamps as today or yesterday in Mongolian or English, following the "lang_mn" flag in
 * SPSecure, and labels older ones by their date part. updateData swaps in a new list and redraws.
 */
package mn.gmobile.gphonev2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import mn.gmobile.gphonev2.Amain;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.db.SPSecure;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.model.MmainChat;

public class AdapterMainChat  extends BaseAdapter {

    Context context;
    List<MmainChat> items;
    Amain main;

    SPSecure pref;
    public AdapterMainChat(Context context, List<MmainChat> items) {
        this.context= context;
        this.items=items;
        // The cast requires an Amain context, whose contacts list is read during each getView.
        this.main=(Amain) context;
        pref=new SPSecure(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * The reference is stored as given, and notifyDataSetChanged makes the widget call getView
     * again for the new entries.
     */
    public void updateData(List<MmainChat> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.m_chat, null);
        }
        TextView txtName = (TextView) convertView
                .findViewById(R.id.txtName);
        txtName.setText(items.get(position).getName());
        TextView txtLastText = (TextView) convertView
                .findViewById(R.id.txtLastTxt);
        txtLastText.setText(items.get(position).getLastText());
        Log.d("getName",items.get(position).getName());
        Log.d("getLastText",items.get(position).getLastText());
        String formattedDate=formatToYesterdayOrToday(items.get(position).getDate());
        TextView txtDate = (TextView) convertView
                .findViewById(R.id.txtDate);
        txtDate.setText(formattedDate);


        // The placeholder is set on every row first, so a recycled row never keeps a previous
        // contact's initials. A matching contact overwrites it below.
        TextDrawable drawable = TextDrawable.builder()
                .buildRoundRect("#", Color.parseColor("#DCC6E0"), 70);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgUser);
        imageView.setImageDrawable(drawable);

        // Name and last text are both reset on each call, so an unread style does not leak into a
        // recycled row that is now read.
        if (!items.get(position).isRead()){
            txtName.setTypeface(null, Typeface.BOLD);
            txtLastText.setTypeface(null, Typeface.BOLD);
        } else {
            txtName.setTypeface(null, Typeface.NORMAL);
            txtLastText.setTypeface(null, Typeface.NORMAL);
        }



        List<Mcontacts> contacts = main.contacts;

        // Each row scans all numbers of all contacts, and the loop does not stop at a match, so
        // the last matching contact's name and initials win. An empty list simply skips the loop.
        if (contacts!=null){
            for (int i =0 ;i <contacts.size();i++){
                if (contacts.get(i).getNumbers()!=null){
                    List<String> numbers=contacts.get(i).getNumbers();
                    for (int j=0; j<numbers.size(); j++){

                        if (numbers.get(j).equals(items.get(position).getName())) {
                            txtName.setText(contacts.get(i).getName());

                            // avatar text: initials of the contact name, at most two letters
                            StringTokenizer st=new StringTokenizer(contacts.get(i).getName()," ");
                            // Tokens are split on spaces only. For example, "anna maria lee" gives
                            // "aml", which is cut to "am" and upper-cased to "AM". A one-word name
                            // gives a single letter.
                            String txt="";
                            while (st.hasMoreElements()){
                                txt=txt+st.nextToken().charAt(0);
                            }
                            if (txt.length()>2){
                                txt=txt.substring(0,2);
                            }

                            TextDrawable drawable1 = TextDrawable.builder()
                                    .buildRoundRect(txt.toUpperCase(), Color.parseColor("#DCC6E0"), 70);
                            imageView.setImageDrawable(drawable1);

                        }

                    }
                }

            }
        }
        return convertView;
    }

    /**
     * Uses the same day test as AdapterChatList: year and day-of-year in the default zone, with
     * yesterday found by stepping back one date. Only the wording depends on lang_mn, and an unset
     * flag gives English.
     */
    public String formatToYesterdayOrToday(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = simpleDateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            Calendar now = Calendar.getInstance();
            final Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);

            if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                if(pref.getBoolean("lang_mn", false)==true){
                    return "Өнөөдөр";
                }else{
                    return "Today";
                }

            } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                if(pref.getBoolean("lang_mn", false)==true){
                    return "Өчигдөр";
                }else{
                    return "Yesterday";
                }
            } else {
                // Older timestamps show their first ten characters, which is the yyyy-MM-dd part.
                return date.substring(0,10);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // An unparseable timestamp produces an empty label rather than an exception.
        return "";
    }
}
