/*
 * Binds a list of DrawerOption entries to RecyclerView rows. onCreateViewHolder inflates the row
 * layout and wraps it in a view holder, which looks up the text and icon views once and adds a
 * ripple effect. onBindViewHolder then fills those views from the entry at the given position. The
 * list passed to the constructor is kept as given, and its size is the item count.
 */
package com.renrivik.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.beta.R;
import com.renrivik.model.DrawerOption;
import com.renrivik.util.DrawableUtils;

import java.util.Collections;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerListItemViewHolder>{
    /**
     * The constructor always overwrites this empty default, so the caller must pass a non-null
     * list or getItemCount will throw.
     */
    List<DrawerOption> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public DrawerAdapter(Context context, List<DrawerOption> data){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public DrawerListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.drawer_custom_row, parent, false);
        DrawerListItemViewHolder holder = new DrawerListItemViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(DrawerListItemViewHolder holder, int position) {
        DrawerOption current = data.get(position);
        holder.title.setText(current.title);
        holder.icon.setImageResource(current.iconId);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static inner class, so each holder can reach the adapter's context when it adds the
     * ripple to its row view.
     */
    class DrawerListItemViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView icon;
        public DrawerListItemViewHolder(View itemView) {
            super(itemView);

            DrawableUtils.addRipplesToView(context, itemView);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.listIcon);
        }
    }
}
