package com.sydador.tourism.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;

/**
 * Section header row (listview_sectionheader): a title with an icon before it. The adapters set
 * both on bind.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView icon;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }
}
