/*
 * Lists PlayerInfo entries, inflating item_player from the given context and caching the icon and
 * label views in each holder. Binding sets the label and icon, and installs a click handler that
 * passes the bound position and PlayerInfo to the listener given at construction.
 */
package lockscreen.ios.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lockscreen.ios.app.core.model.PlayerInfo;

import dorvorix.notification.lockscreen.R;

/**
 * The music players, one row each with icon and name; a tap reaches the item listener.
 */
public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.Holder> {
    /**
     * Held by reference and never replaced, so the caller must notify the adapter after changing
     * it.
     */
    private final List<PlayerInfo> players;
    private final Context context;
    /**
     * Must not be null, because the click lambda calls it without checking.
     */
    private final ItemListener itemListener;

    public interface ItemListener {
        void onItemClick(int position, PlayerInfo playerInfo);
    }

    public PlayerAdapter(List<PlayerInfo> players, Context context, ItemListener itemListener) {
        this.players = players;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the constructor's context rather than the parent's, so the theme comes
        // from that context. attachToRoot is false because RecyclerView attaches the row.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_player, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PlayerInfo player = players.get(position);
        holder.label.setText(player.getLabel());
        holder.icon.setImageDrawable(player.getIcon());
        // Captures position and player from this bind; a recycled row gets a new handler on its
        // next bind.
        holder.itemView.setOnClickListener(v -> itemListener.onItemClick(position, player));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            // Views are looked up once per created row rather than on every bind.
            super(itemView);
            icon = itemView.findViewById(R.id.player_icon);
            label = itemView.findViewById(R.id.player_label);
        }
    }
}
