/*
 * Builds chat-list rows from Mchat entries for a list widget hosted by Amain. Each row shows the
 * name, the last text, a day label taken from the entry's timestamp, a bold name for unread
 * entries and a fixed rounded "#" avatar. updateData swaps in a new list and asks the widget to
 * redraw. The static formatToYesterdayOrToday turns a "yyyy-MM-dd HH:mm:ss" string into a
 * Mongolian label for today or yesterday, or into the leading date part.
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

import mn.gmobile.gphonev2.Amain;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.Mchat;

public class AdapterChatList extends BaseAdapter {

    Context context;
    List<Mchat> items;
    Amain main;
    public AdapterChatList(Context context, List<Mchat> items) {
        this.context = context;
        this.items = items;
        // The context must be an Amain; any other context makes this cast throw ClassCastException
        // at construction.
        main=(Amain) context;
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
     * The reference is stored as given, so later changes to newItems show up on the next redraw.
     */
    public void updateData(List<Mchat> newItems) {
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
        txtLastText.setText(items.get(position).getText());



        Log.d("hahahah",items.get(position).getDate());
        String formattedDate=formatToYesterdayOrToday(items.get(position).getDate());

        TextView txtDate = (TextView) convertView
                .findViewById(R.id.txtDate);
        txtDate.setText(formattedDate);
        // Both typefaces are set explicitly because a recycled row may still be bold from an
        // earlier unread entry.
        if (!items.get(position).isRead()){
            txtName.setTypeface(null, Typeface.BOLD);
        }else{
            txtName.setTypeface(null, Typeface.NORMAL);
        }


        // Every row gets the same placeholder avatar, and 70 is the corner radius passed to the
        // builder.
        TextDrawable drawable = TextDrawable.builder()
                .buildRoundRect("#", Color.parseColor("#DCC6E0"), 70);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgUser);
        imageView.setImageDrawable(drawable);





        return convertView;
    }
    /**
     * Compares calendar year and day-of-year in the device's default time zone, so the check
     * follows local midnight rather than a 24-hour window. Yesterday is found by stepping a
     * calendar back one date, which also crosses year boundaries correctly.
     */
    public static String formatToYesterdayOrToday(String date) {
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
               return "Өнөөдөр";
            } else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                return "Өчигдөр";
            } else {
                // Older entries show the first ten characters of the input, which is the
                // yyyy-MM-dd part.
                return date.substring(0,10);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // Reached only when parsing fails, so an unparseable timestamp gives an empty label
        // instead of an exception.
        return "";
    }
}
