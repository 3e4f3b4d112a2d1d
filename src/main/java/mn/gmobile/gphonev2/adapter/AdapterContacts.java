/*
 * Feeds a RecyclerView hosted by Amain with Mcontacts entries through Hcontacts holders over
 * m_contacts, binding rows the same way as AdapterChatContacts. A section entry shows only the
 * title with the first character of its name. A contact entry shows the dood view with the full
 * name. A null list yields zero items.
 */
package mn.gmobile.gphonev2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mn.gmobile.gphonev2.Amain;
import mn.gmobile.gphonev2.Asearch;
import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.Hcontacts;
import mn.gmobile.gphonev2.model.Mcontacts;

public class AdapterContacts extends RecyclerView.Adapter<Hcontacts>  {
    List<Mcontacts> items;
    Context context;
    Asearch asearch;
    Amain main;
    public AdapterContacts(Context context, List<Mcontacts> items) {
        this.items = items;
        this.context = context;
        // The cast requires the context to be an Amain, or construction throws.
        this.main=(Amain) context;
    }

    @Override
    public Hcontacts onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Hcontacts(LayoutInflater.from(parent.getContext()).inflate(R.layout.m_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(Hcontacts holder, int position) {
        Mcontacts item=items.get(position);
        // Both views' visibility is set on each bind so a recycled holder never keeps the other
        // kind's layout. The first-character title needs a non-empty name.
        if (item.isSect()){
            holder.title.setVisibility(View.VISIBLE);
            holder.dood.setVisibility(View.GONE);
            holder.title.setText(""+item.getName().charAt(0));
        }else{
            holder.title.setVisibility(View.GONE);
            holder.dood.setVisibility(View.VISIBLE);
            holder.name.setText(item.getName());
        }
    }

    @Override
    public int getItemCount() {
        if (items!=null){
            return items.size();

        }
        return 0;
    }
}
