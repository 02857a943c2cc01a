/*
 * Caches a score row's picture, points and position views, and forwards taps anywhere on the row
 * to an ItemClickListener as the adapter position.
 */
package com.beldaria.geomaster.leaderboad;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldaria.geomaster.R;

public class ScoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView profilePic;
    public TextView pointsView;
    public TextView positionView;
    private ItemClickListener listener;

    public ScoreViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        profilePic = itemView.findViewById(R.id.score_profile_pic);
        itemView.setOnClickListener(this);
        pointsView = itemView.findViewById(R.id.score_points);
        positionView = itemView.findViewById(R.id.score_position);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition reflects the current adapter data. It returns
        // RecyclerView.NO_POSITION (-1) when the item is no longer there, so listeners can receive
        // -1.
        listener.onItemClick(getAdapterPosition());
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
