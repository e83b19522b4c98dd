/*
 * Shows a fixed six-row contact list. Position 0 is a logo header, positions 1 to 4 are info rows
 * for phone, email, website and YouTube, and position 5 is a footer. getItemViewType maps each
 * position to a type, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends
 * the row to prepareHeader, prepareInfoItem or prepareFooter. Each info row gets a click listener
 * that reads the current MetaData and asks AppLauncher to dial, write a mail or open a web page.
 * Those handlers cast the stored context to Activity, so the adapter must be built with an
 * Activity.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.utils.AppLauncher;
import com.sydador.tourism.views.FontTextView;

public class InfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_COUNT = 4;

    private static final int VIEW_TYPE_LOGO_HEADER = 0;
    private static final int VIEW_TYPE_INFO_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    /**
     * Total row count, including the header and the footer. getItemViewType treats index
     * NUM_LIST_ITEMS - 1 as the footer, so changing this value also moves the footer.
     */
    private static final int NUM_LIST_ITEMS = 6;

    /**
     * These index constants are adapter positions. They are matched both when binding and in the
     * click switch, so they must fall between 1 and NUM_LIST_ITEMS - 2 to land on info rows.
     */
    public static final int PHONE_ITEM_INDEX = 1;
    public static final int EMAIL_ITEM_INDEX = 2;
    public static final int WEBSITE_ITEM_INDEX = 3;
    public static final int YOUTUBE_ITEM_INDEX = 4;

    /**
     * The phone number, email, website and YouTube name are read from here at click time, not at
     * bind time.
     */
    private MetaData metaData;

    /**
     * It must be an Activity, because the click handlers and sendEmail cast it to Activity.
     */
    private Context context;
    private LayoutInflater mInflater;

    public InfoListAdapter(Context context, MetaData metaData) {
        super();

        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.metaData = metaData;
    }

    @Override
    public long getItemId(int position) {
        // The row set never changes, so the position serves as a stable id.
        return position;
    }

    @Override
    public int getItemCount() {
        return NUM_LIST_ITEMS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
        View infoItemView;
        // viewHolder stays null for an unknown type id, but getItemViewType only returns the three
        // handled ids.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewTypeId == VIEW_TYPE_LOGO_HEADER) {
            infoItemView = mInflater.inflate(R.layout.listview_logoitem, parent, false);
            viewHolder = new LogoViewHolder(infoItemView);
        } else if (viewTypeId == VIEW_TYPE_INFO_ITEM) {
            infoItemView = mInflater.inflate(R.layout.listview_infoitem, parent, false);
            viewHolder = new InfoItemViewHolder(infoItemView);
        } else if (viewTypeId == VIEW_TYPE_FOOTER) {
            // The footer reuses the logo layout and holder class, and prepareFooter restyles it.
            infoItemView = mInflater.inflate(R.layout.listview_logoitem, parent, false);
            viewHolder = new LogoViewHolder(infoItemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived from the position, not from the holder class, because the header and
        // the footer both use LogoViewHolder.
        int itemType = getItemViewType(position);
        if (itemType == VIEW_TYPE_INFO_ITEM) {
            prepareInfoItem(holder.itemView, position);
        }
        else if (itemType == VIEW_TYPE_LOGO_HEADER) {
            prepareHeader(holder.itemView);
        }
        else if (itemType == VIEW_TYPE_FOOTER) {
            prepareFooter(holder.itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test runs first. With six items, position 5 is the footer, 0 is the header,
        // and 1 to 4 are info rows.
        if (position == (NUM_LIST_ITEMS - 1)) {
            return VIEW_TYPE_FOOTER;
        } else if (position == 0) {
            return VIEW_TYPE_LOGO_HEADER;
        } else {
            return VIEW_TYPE_INFO_ITEM;
        }
    }

    private void prepareHeader(View v) {
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.app_icon);
		
        TextView title = v.findViewById(R.id.title);
        title.setText(R.string.app_name);

		TextView subtitle = v.findViewById(R.id.subtitle);
        subtitle.setVisibility(View.GONE);
    }

    private void prepareFooter(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);


        title.setTextColor(ContextCompat.getColor(context, R.color.sidekick_orange));
        imageView.setImageResource(R.drawable.sidekick_logo_res);

        // Converts 56 dp to pixels for the screen density; at a density of 2.0 that gives 112 px.
        // Only the bottom gets padding, and the other three sides are set to zero.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());

        view.setPadding(0, 0, 0, padding);
    }

    private void prepareInfoItem(View view, final int position) {

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);

        // Positions outside 1 to 4 would keep the icon and title as inflated; in practice only
        // positions 1 to 4 reach this method.
        if (position == PHONE_ITEM_INDEX) {
            icon.setImageResource(R.drawable.ic_phone_black_24dp);
            title.setText(R.string.call_us);
        }
        else if (position == EMAIL_ITEM_INDEX) {
            icon.setImageResource(R.drawable.ic_email_black_24dp);
            title.setText(R.string.write_us);
        }
        else if (position == WEBSITE_ITEM_INDEX) {
            icon.setImageResource(R.drawable.ic_explore_black_24dp);
            title.setText(R.string.website);
        }
        else if(position == YOUTUBE_ITEM_INDEX) {
            icon.setImageResource(R.drawable.info_youtube);
            title.setText(R.string.follow_youtube);
        }


        // The listener captures the position it was bound with, and each bind replaces the
        // previous listener on the view.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (position) {
                    case PHONE_ITEM_INDEX:
                        AppLauncher.launchPhone((Activity) context, metaData.getClientPhoneNumber());
                        break;
                    case EMAIL_ITEM_INDEX:
                        sendEmail();
                        break;
                    case WEBSITE_ITEM_INDEX:
                        Uri website = Uri.parse(metaData.getWebsiteURL());
                        AppLauncher.launchWebPage((Activity) context, website);
                        break;
                    case YOUTUBE_ITEM_INDEX:
                        // The channel address is the base URL string resource with the client's
                        // YouTube name appended directly after it.
                        String url = context.getString(R.string.youtube_channel_url) + metaData.getClientYoutubeName();
                        Uri youtube = Uri.parse(url);
                        AppLauncher.launchWebPage((Activity) context, youtube);
                        break;
                }
            }
        });
    }

    private void sendEmail() {
        String appName = context.getResources().getString(R.string.app_name);
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read its versionName for the mail subject.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        // The subject string resource is formatted with the app name and the version as its two
        // arguments, and the body is left empty.
        String subject = context.getResources().getString(R.string.client_email_subject, appName, version);
        String body = "";
        String to = metaData.getClientEmail();

        AppLauncher.launchMail((Activity) context, to, subject, body);
    }

    /**
     * Holds the logo layout's image, title and subtitle; binding still finds those views again
     * through itemView.
     */
    public class LogoViewHolder extends RecyclerView.ViewHolder {
        public FontTextView title;
        public FontTextView subtitle;
        public ImageView imageView;

        public LogoViewHolder(View v){
            super(v);

            this.imageView = v.findViewById(R.id.image);
            this.title = v.findViewById(R.id.title);
            this.subtitle = v.findViewById(R.id.subtitle);
        }
    }

    /**
     * Holds an info row's icon and title; binding looks them up again through itemView.
     */
    public class InfoItemViewHolder extends RecyclerView.ViewHolder {
        public FontTextView title;
        public ImageView icon;

        public InfoItemViewHolder(View v){
            super(v);

            this.icon = v.findViewById(R.id.icon);
            this.title = v.findViewById(R.id.title);
        }
    }
}
