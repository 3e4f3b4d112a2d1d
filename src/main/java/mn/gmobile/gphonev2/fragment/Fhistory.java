/*
 * Runs a call-history screen. Each onResume reloads db.selectLogs(app.getId()) into calls, shows
 * them through AdapterMainCalls or an empty-state text, and rebinds the tap and long-press
 * handlers. A tap redials the entry. A long press opens the shared dialogMSG confirmation, whose
 * OK deletes the row from db, removes it from calls and refreshes the adapter. dialogMSG is built
 * in onActivityCreated, so dialogMSG(int) relies on that having run.
 */
package mn.gmobile.gphonev2.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.R;
import mn.gmobile.gphonev2.adapter.AdapterMainCalls;
import mn.gmobile.gphonev2.model.McallMain;

public class Fhistory extends Fmodel {

    ListView list;
    AdapterMainCalls adapter;

    List<McallMain> calls = new ArrayList<McallMain>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_history, null);
        list = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once; its text and button handlers are rebound on every call to dialogMSG(int).
        dialogMSG = new Dialog(getContext());
        dialogMSG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMSG.setContentView(R.layout.d_notification);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCallLogs();
    }

    Dialog dialogMSG;

    public void dialogMSG(final int position) {
        // The entry is captured when the dialog opens, so OK deletes exactly that row even if the
        // handler runs later.
        final McallMain data = calls.get(position);

        TextView txt = (TextView) dialogMSG.findViewById(R.id.txt);
        if (pref.getBoolean("lang_mn", false))
            txt.setText(data.getNumber() + "-г устгах уу?");
        else
            txt.setText("Are you sure delete " + data.getNumber() + " ?");

        Button btnCancel = (Button) dialogMSG.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMSG.dismiss();
            }
        });
        // The separator view is hidden in this dialog.
        dialogMSG.findViewById(R.id.sep).setVisibility(View.GONE);

        Button btnOK = (Button) dialogMSG.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted in the database by id, then removed from the in-memory list
                // by position, then the adapter is refreshed. Deleting position 2 of 5 rows leaves
                // 4.
                dialogMSG.dismiss();
                db.deleteCall(data.getId());
                calls.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

        // The dialog is not shown while the activity is finishing.
        if (!getActivity().isFinishing()) {
            dialogMSG.show();
        }
    }

    private void loadCallLogs() {
        // Replaces the whole list on every resume; a null or empty result falls through to the
        // empty-state branch.
        calls = db.selectLogs(app.getId());
        if (calls != null && calls.size() > 0) {
            // A fresh adapter is bound each time around the newly loaded list.
            adapter = new AdapterMainCalls(getActivity(), calls);
            list.setAdapter(adapter);
            for (int i = 0; i < calls.size(); i++) {
                adapter.notifyDataSetChanged();
                view.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
            }
            view.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            // The empty-state text is shown and localized with the same lang_mn preference used
            // elsewhere.
            view.findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
            if (pref.getBoolean("lang_mn", false))
                ((TextView) view.findViewById(R.id.txtEmpty)).setText("Дуудлага байхгүй байна.");
            else
                ((TextView) view.findViewById(R.id.txtEmpty)).setText("No call logs.");
        }
        // The listeners read the `calls` field at click time, so they see the latest reload. A tap
        // dials getName() without any '@' part, giving "sip:" + name + "@" + app.ngnUrl.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                main.startAV(false, "sip:" + calls.get(position).getName().split("@")[0] + "@" + app.ngnUrl);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the tap handler above does not also
                // dial.
                dialogMSG(position);
                return true;
            }
        });
    }
}
