/*
 * ViewHolder for one RecyclerView row that looks up its two text views, chat icon and container
 * layout once when created, so binding code can set them directly instead of searching the view
 * tree on each bind.
 */
package mn.gmobile.gphonev2.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mn.gmobile.gphonev2.R;

public class Hcontacts extends RecyclerView.ViewHolder {
  public TextView title,name;
  public ImageView imgChat;
  public LinearLayout dood;

  public Hcontacts(View view){
    super(view);
    title = view.findViewById(R.id.txtTitle);
    name=view.findViewById(R.id.txtName);
    imgChat=view.findViewById(R.id.imgChat);
    dood=view.findViewById(R.id.dood);

  }


}
