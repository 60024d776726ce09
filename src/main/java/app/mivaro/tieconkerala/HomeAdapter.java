/*
 * Supplies the home grid's cells from two parallel arrays, names and icon resources, indexed by
 * adapter position. Each holder listens for its own clicks and forwards the position to the
 * hosting context. That context must therefore implement AdapterView.OnItemClickListener, or a tap
 * throws on the cast.
 */
package app.mivaro.tieconkerala;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

/* The menu grid: each cell shows its icon and name, and a tap goes to the context's onItemClick. */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Holder> {
    private final Context mContext;
    private final String[] menuNames;
    /**
     * Must have at least as many entries as menuNames, because the item count comes from menuNames
     * alone.
     */
    private final int[] imageId;

    public HomeAdapter(Context c, String[] menuNames, int[] imageId) {
        mContext = c;
        this.menuNames = menuNames;
        this.imageId = imageId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the view itself.
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.grid_single, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.textView.setText(menuNames[position]);
        holder.imageView.setImageResource(imageId[position]);
    }

    @Override
    public int getItemCount() {
        return menuNames.length;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textView;
        final ImageView imageView;

        Holder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.grid_text);
            imageView = itemView.findViewById(R.id.grid_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not when the cell was bound. It is passed
            // as both position and id, with a null AdapterView.
            int position = getAdapterPosition();
            ((AdapterView.OnItemClickListener) mContext).onItemClick(null, v, position, position);
        }
    }
}
