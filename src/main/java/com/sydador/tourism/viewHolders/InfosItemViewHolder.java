/*
 * Adds the card header to the stop info card: an info icon and the information title, set after
 * the base constructor has bound its fields and requested the map.
 */
package com.sydador.tourism.viewHolders;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;

public class InfosItemViewHolder extends InfosViewHolder {

    public static final String TAG = "InfosItemViewHolder";

    public TextView title;
    public ImageView icon;

    public InfosItemViewHolder(View view, Stop stop, Bundle savedInstaceState) {
        super(view, stop, savedInstaceState);

        title = (TextView) view.findViewById(R.id.title);
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_info_black_24dp);
        title.setText(R.string.information);
    }
}
