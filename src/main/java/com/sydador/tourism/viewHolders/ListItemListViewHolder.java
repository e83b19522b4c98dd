/*
 * A card with a header icon and title and a horizontal list whose adapter comes from setData. The
 * constructor sets the header from the given resource ids. Each setData call installs a new
 * horizontal layout manager and the adapter, asks the list and its parent to lay out again, and
 * then makes the list visible.
 */
package com.sydador.tourism.viewHolders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;

public class ListItemListViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView text;
    public ImageView icon;

    public RecyclerView listView;

    public ListItemListViewHolder(View view, int iconResource, int titleResource) {
        super(view);

        listView = (RecyclerView) view.findViewById(R.id.list);
        title = (TextView) view.findViewById(R.id.title);
        text = (TextView) view.findViewById(R.id.textView);
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(iconResource);
        title.setText(titleResource);
    }

    public void setData(RecyclerView.Adapter ad) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        // Auto-measure lets the list take its height from its items instead of filling the parent.
        layoutManager.setAutoMeasureEnabled(true);

        listView.setLayoutManager(layoutManager);

        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(ad);

        listView.requestLayout();
        // The parent is asked to lay out again as well, so the enclosing card resizes to the
        // list's new height.
        listView.getParent().requestLayout();

        listView.setVisibility(View.VISIBLE);
    }
}
