/*
 * Binds a list of Mcontacts to RecyclerView rows, each inflated from m_contacts and held in an
 * Hcontacts. A row flagged as a section shows only a one-letter header, and any other row shows
 * the full name.
 */
package mn.gmobile.gphonev2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.model.Hcontacts;
import mn.gmobile.gphonev2.model.Mcontacts;

public class AdapterSearch extends RecyclerView.Adapter<Hcontacts> {
    List<Mcontacts> items;
    Context context;

    public AdapterSearch(Context context, List<Mcontacts> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Hcontacts onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Hcontacts(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.m_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(Hcontacts holder, int position) {
        Mcontacts contacts = items.get(position);
        // Both branches set both visibilities because holders are reused across positions. A
        // section named "Bat" shows the header "B", and an empty name throws at charAt(0).
        if (contacts.isSect()) {
            holder.title.setVisibility(View.VISIBLE);
            holder.dood.setVisibility(View.GONE);
            holder.title.setText(contacts.getName().charAt(0)+"");
        } else {
            holder.title.setVisibility(View.GONE);
            holder.dood.setVisibility(View.VISIBLE);
            holder.name.setText(contacts.getName());
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the RecyclerView shows nothing instead of throwing.
        return items != null ? items.size() : 0;
    }

}
