/*
 * Feeds a RecyclerView home list from a stops cursor, mixing cursor rows with extra slots: section
 * headers, an about card, featured stop cards, an optional invisible filler and a partners footer.
 * initNonItems reserves those slot positions through the base class whenever a cursor is set or
 * swapped, and identifyFeaturedItem collects featured rows into featuredStopItems. getItemViewType
 * then works out what each position holds from the same counts. onCreateViewHolder inflates and
 * sizes a holder per kind, and onBindViewHolder fills stop cards from a cursor row or a featured
 * stop, and headers from getHeaderByPosition. The reserved positions, the type logic and the
 * header titles must stay in step.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.viewHolders.PartnersViewHolder;
import com.sydador.tourism.viewHolders.StopViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeListRecyclerCursorAdapter extends
        CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Constants
     */
    private static final String TAG = "HomeCursorAdapter";

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; getItemType
     * maps them to names for logging.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FEATURED_ITEM = 3;
    private static final int TYPE_ABOUT_ITEM = 4;
    private static final int TYPE_FOOTER = 5;
    private static final int TYPE_EMPTY_ITEM = 6;

    /**
     * Attributes
     */
    private Boolean hasFeaturedItem = false;
    /**
     * Featured stops in cursor order; the stop at index i is shown at list position 3 + i. Each
     * identifyFeaturedItem call on a non-null cursor rebuilds it, along with hasFeaturedItem.
     */
    private ArrayList<Stop> featuredStopItems;

    /**
     * Variables
     */
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Source of the about card's cover image; when null the card is created without loading an
     * image.
     */
    private MetaData metaData;
    /**
     * Handed unchanged to each footer PartnersViewHolder.
     */
    private Cursor partners;

    /**
     * Stores the activity, metadata and partners cursor, then reserves the extra list positions
     * for the initial stops cursor.
     */
    public HomeListRecyclerCursorAdapter(Activity context, MetaData about,
            Cursor stopsCursor, Cursor partnersCursor,
            StopItemClickListener callback) {
        super(context, stopsCursor);

        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        metaData = about;
        partners = partnersCursor;

        initNonItems(stopsCursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Old reserved positions are dropped first so the previous cursor's layout does not mix
        // with the new one, and the new positions are in place before the base class takes the new
        // cursor.
        clearNonItemPositions();
        initNonItems(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * Used to tell the RecyclerView which positions are for header views, if
     * you have header positions.
     */
    protected void initNonItems(Cursor cursor) {
        if (cursor != null) {

            // An odd stop count adds an invisible filler slot after the stops, but only in the
            // layout without featured stops.
            Boolean addEmptyItem = cursor.getCount() % 2 != 0;

            // Positions 0, 1 and 2 hold the about header, the about card and the second section
            // header.
            addNonItemPosition(0);
            addNonItemPosition(1);
            addNonItemPosition(2);

            // Also reserves positions 3 to n + 2 for the n featured stops and sets
            // hasFeaturedItem.
            identifyFeaturedItem(cursor);

            if (hasFeaturedItem) { // If there are featured items
                Log.d(TAG, "Home List has " + featuredStopItems.size()
                        + " featured items");
                // With n featured stops and c rows, this reserves the header after the featured
                // cards at n + 3, the partners header at c + n + 4 and the footer at c + n + 5.
                // For example, c = 6 and n = 2 gives 5, 12 and 13, for 14 items in all.
                addNonItemPosition(featuredStopItems.size() + 3);

                addNonItemPosition(cursor.getCount() + featuredStopItems.size() + 4);
                addNonItemPosition(cursor.getCount() + featuredStopItems.size() + 5);

            } else { // If not
                Log.d(TAG, "Home List does not have featured items");

                // Without featured stops, c = 5 reserves 8 (filler), 9 (partners header) and 10
                // (footer) for 11 items, while c = 4 reserves 7 and 8 for 9 items.
                if (addEmptyItem) {
                    addNonItemPosition(cursor.getCount() + 3);
                    addNonItemPosition(cursor.getCount() + 4);
                    addNonItemPosition(cursor.getCount() + 5);
                } else {
                    addNonItemPosition(cursor.getCount() + 3);
                    addNonItemPosition(cursor.getCount() + 4);
                }
            }
        }
    }

    /**
     * Walks the rows with moveToNext from the cursor's current position, so a cursor sitting
     * before its first row is read in full. Each row whose featured column is 1 reserves the next
     * position from 3 upward and is copied into a Stop. The cursor is left on its first row
     * afterwards; a null cursor returns false and leaves the existing state untouched.
     */
    protected Boolean identifyFeaturedItem(Cursor mCursor) {
        if (mCursor == null) {
            return false;
        }

        featuredStopItems = new ArrayList<Stop>();
        hasFeaturedItem = false;

        if (mCursor.getCount() != 0) {
            int featuredColumn = mCursor.getColumnIndex("featured");

            while (mCursor.moveToNext()) {
                if (mCursor.getInt(featuredColumn) == 1) {
                    hasFeaturedItem = true;
                    // The position is reserved before the add, so the first featured stop takes 3,
                    // the second 4, and so on.
                    addNonItemPosition(featuredStopItems.size() + 3);

                    featuredStopItems.add(new Stop(mCursor));
                }
            }
        }
        mCursor.moveToFirst();
        return hasFeaturedItem;
    }

    @Override
    public int getItemCount() {
        // Reserved slots plus one per cursor row; with no cursor the list is empty.
        if (getCursor() != null)
            return (nonItemPositions.size() + getCursor().getCount());

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and a later match overwrites an earlier one; any position
        // matched by none is a plain stop card. A cursor must be set, since its count is read
        // directly.
        int viewType = TYPE_ITEM;

        Boolean addEmptyItem = getCursor().getCount() % 2 != 0;

        // In the layout without featured stops, the stop block plus any filler ends here, and the
        // partners header and footer follow at +3 and +4. For example, 5 rows give 6, so the
        // header is at 9 and the footer at 10.
        int endPartnersPosition;

        if (addEmptyItem) {
            endPartnersPosition = getCursor().getCount() + 1;
        } else {
            endPartnersPosition = getCursor().getCount();
        }

        if (position == 0 || position == 2)
            viewType = TYPE_HEADER;

        if (position == 1)
            viewType = TYPE_ABOUT_ITEM;

        if (hasFeaturedItem) {
            // Featured cards occupy 3 to n + 2, matching the indexes into featuredStopItems used
            // when binding.
            if (position >= 3 && position < (featuredStopItems.size() + 3))
                viewType = TYPE_FEATURED_ITEM;

            if (position == (featuredStopItems.size() + 3)
                    || position == getCursor().getCount() + featuredStopItems.size() + 4) {
                viewType = TYPE_HEADER;
            }

            if (position == getCursor().getCount() + featuredStopItems.size() + 5) {
                viewType = TYPE_FOOTER;
            }
        } else { // If not
            if (addEmptyItem && position == (getCursor().getCount() + 3))
                viewType = TYPE_EMPTY_ITEM;

            if (position == 2 || position == endPartnersPosition + 3)
                viewType = TYPE_HEADER;

            if (position == endPartnersPosition + 4)
                viewType = TYPE_FOOTER;

        }
        Log.d(TAG, "Position : " + position + ", type : "
                + getItemType(viewType));
        return viewType;
    }

    /**
     * Readable name of a view type for the debug log; an unknown id falls back to "item".
     */
    private String getItemType(int viewType) {
        String type = "item";

        switch (viewType) {
        case TYPE_HEADER:
            type = "Header";
            break;
        case TYPE_ITEM:
            type = "Item";
            break;
        case TYPE_FEATURED_ITEM:
            type = "Featured Item";
            break;
        case TYPE_ABOUT_ITEM:
            type = "About Item";
            break;
        case TYPE_FOOTER:
            type = "Footer";
            break;
        case TYPE_EMPTY_ITEM:
            type = "Empty Item";
            break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // Each kind gets its own holder and layout; an unknown view type leaves both null and
        // returns null.
        RecyclerView.ViewHolder vh = null;
        View view = null;

        switch (viewType) {
        case TYPE_HEADER:
            view = mLayoutInflater.inflate(R.layout.listview_sectionheader,
                    parent, false);
            vh = new HeaderViewHolder(view);

            ((HeaderViewHolder) vh).titleTextView = (TextView) view
                    .findViewById(R.id.title);

            break;

        case TYPE_ITEM:
            view = mLayoutInflater.inflate(R.layout.card_stop, parent, false);
            vh = new StopViewHolder(mContext, view);

            // When favorites are turned off in the app config, the favorite button is hidden on
            // every stop card.
            if (!TourismApplication.config.usesFavoritesFeature())
                ((StopViewHolder) vh).favoriteButton.setVisibility(View.GONE);

            // Square image sized to half the screen width after 16 px of padding; for example, a
            // 1080 px wide screen gives (1080 - 16) / 2 = 532.
            int padding = 16;
            int screenWidth = DeviceUtils.getScreenResolution(mContext).x;

            int cardWidth = (screenWidth - padding) / 2;

            ((StopViewHolder) vh).imageView.getLayoutParams().height = cardWidth;
            ((StopViewHolder) vh).imageView.getLayoutParams().width = cardWidth;

            break;

        case TYPE_FEATURED_ITEM:
            view = mLayoutInflater.inflate(R.layout.card_stop, parent, false);
            // Featured cards reuse the stop card layout and sizing; only the holder subclass lets
            // binding tell them apart.
            vh = new FeaturedItemViewHolder(mContext, view);

            if (!TourismApplication.config.usesFavoritesFeature())
                ((FeaturedItemViewHolder) vh).favoriteButton.setVisibility(View.GONE);

            int padding2 = 16;
            int screenWidth2 = DeviceUtils.getScreenResolution(mContext).x;

            int cardWidth2 = (screenWidth2 - padding2) / 2;

            ((FeaturedItemViewHolder) vh).imageView.getLayoutParams().height = cardWidth2;
            ((FeaturedItemViewHolder) vh).imageView.getLayoutParams().width = cardWidth2;
            break;

        case TYPE_ABOUT_ITEM:
            view = mLayoutInflater.inflate(R.layout.card_about, parent, false);
            vh = new AboutViewHolder(view);

            int padding1 = 16;
            int screenWidth1 = DeviceUtils.getScreenResolution(mContext).x;

            // Full width less 16 px with a 16:9 cover height; for example, 1080 px gives a width
            // of 1064 and a height of 1064 * 9 / 16 = 598 after integer division.
            int cardWidth1 = screenWidth1 - padding1;

            int cardHeight1 = cardWidth1 * 9 / 16;

            ((AboutViewHolder) vh).imageView.getLayoutParams().height = cardHeight1;

            // The cover is loaded once, when the holder is created, not on each bind.
            if (metaData != null)
                Picasso.with(mContext)
                        .load(metaData.getCoverImageURL())
                        .noFade()
                        .into(((AboutViewHolder) vh).imageView);
            break;

        case TYPE_FOOTER:
            view = mLayoutInflater.inflate(R.layout.card_partners, parent,
                    false);
            vh = new PartnersViewHolder(view, partners);
            break;

        case TYPE_EMPTY_ITEM:
            view = mLayoutInflater.inflate(R.layout.card_stop, parent, false);
            // Uses the stop card layout only to take up a card's space; binding then hides it.
            vh = new EmptyViewHolder(view);
            break;

        default:
            break;
        }

        // Stores the holder on its view so code that holds only the view can get back to it.
        if (view != null)
            view.setTag(vh);

        return vh;
    }

    /**
     * Stop and featured holders get a Stop and distance text, headers get a title from
     * getHeaderByPosition, and the filler is made invisible. The about and footer holders are left
     * as they were created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
            Cursor mCursor) {
        String title;
        String id;

        // FeaturedItemViewHolder extends StopViewHolder, so featured holders are also bound here,
        // from the featured stop of their slot rather than the cursor row.
        if (viewHolder instanceof StopViewHolder) {
            StopViewHolder holder = (StopViewHolder) viewHolder;
            // A featured card at layout position 3 + i shows featuredStopItems[i]; a plain card is
            // built from the row passed in.
            Stop stop = viewHolder instanceof FeaturedItemViewHolder
                    ? featuredStopItems.get(viewHolder.getLayoutPosition() - 3) : new Stop(mCursor);

            holder.setData(stop);
            holder.updateFavoriteButton();

            id = stop.getUniqueId();

            // A per-stop transition name built from the stop's unique id lets the cover image take
            // part in shared element transitions on Lollipop and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String transitionName = "cover_image_" + id;
                holder.imageView.setTransitionName(transitionName);
            }

            title = stop.getTitle();
            holder.titleTextView.setText(title);

            // Without a last GPS fix, the distance text is set to a single space, which also
            // replaces any value left from an earlier bind of this recycled holder.
            if (TourismApplication.apiController.getLastGPSLocation() != null) {

                String distance = CalculHandler.getDistanceToLastLocation(
                        TourismApplication.apiController.getLastGPSLocation(),
                        stop.getCoordinates());

                holder.distanceTextView.setText(distance);

            } else
                holder.distanceTextView.setText(" ");

        } else if (viewHolder instanceof FeaturedItemViewHolder) {
            title = getHeaderByPosition(viewHolder.getLayoutPosition());
            ((FeaturedItemViewHolder) viewHolder).titleTextView.setText(title);
        } else if (viewHolder instanceof HeaderViewHolder) {
            title = getHeaderByPosition(viewHolder.getLayoutPosition());
            ((HeaderViewHolder) viewHolder).titleTextView.setText(title);
        } else if (viewHolder instanceof AboutViewHolder) {
            // Do nothing
        } else if (viewHolder instanceof PartnersViewHolder) {
            Log.d(TAG, "here");

        } else if (viewHolder instanceof EmptyViewHolder) {
            // The filler is hidden but still takes up its space in the layout.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps a header position to its title using the same slot formulas as initNonItems. Later
     * checks overwrite earlier ones, and a position that matches none gives null.
     */
    private String getHeaderByPosition(int viewPosition) {
        String title = null;
        Boolean addEmptyItem = getCursor().getCount() % 2 != 0;
        int aboutHeaderPosition = 0;
        int secondHeaderPosition = 2;
        // With n featured stops the partners header is at c + n + 4; otherwise this is c + 3. For
        // an odd count c, c + 3 is the filler's slot, and the header itself is then matched by the
        // next value at c + 4; for example, c = 5 gives 8 and 9.
        int partnersHeaderPos = hasFeaturedItem
                ? getCursor().getCount() + featuredStopItems.size() + 4
                : getCursor().getCount() + 3;
        int emptyHeaderPos = addEmptyItem ? getCursor().getCount() + 4
                : getCursor().getCount() + 3;

        if (viewPosition == aboutHeaderPosition)
            title = mContext.getResources().getString(R.string.about);

        // The second header names the section that follows: featured stops, otherwise nearby stops
        // when that feature is enabled, otherwise partners.
        if (viewPosition == secondHeaderPosition) {
            if (hasFeaturedItem) {
                title = mContext.getResources().getString(
                        R.string.featured_stops);
            } else if (TourismApplication.config.usesNearbyStopsFeature()) {
                title = mContext.getResources()
                        .getString(R.string.nearby_stops);
            } else {
                title = mContext.getResources().getString(R.string.partners);
            }
        }

        if (viewPosition == partnersHeaderPos)
            title = mContext.getResources().getString(R.string.partners);

        if (viewPosition == emptyHeaderPos)
            title = mContext.getResources().getString(R.string.partners);

        return title;

    }

    /**
     * Holder for section headers; onCreateViewHolder sets titleTextView after construction.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder with no fields, used for the invisible filler slot.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marks stop cards in the featured block so onBindViewHolder takes their data from
     * featuredStopItems.
     */
    public static class FeaturedItemViewHolder extends StopViewHolder {
        public FeaturedItemViewHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }

    /**
     * An inner rather than static class, so the click handler can use the adapter's activity for
     * the transition.
     */
    public class AboutViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;

        public AboutViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleTextView = (TextView) itemView.findViewById(R.id.title);

            // On Android 5.1 and above, a click waits 350 ms and then opens the about screen with
            // a transition from this card's image and title; older versions open it directly.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityNavigation
                                        .navigateToAboutActivityWithTransition(
                                                mContext, imageView,
                                                titleTextView);
                            }
                        }, 350);
                    } else {
                        ActivityNavigation.navigateToAboutActivity(v
                                .getContext());
                    }
                }
            });
        }
    }

    /**
     * Callbacks for a stop's directions and share actions; the share callback also receives a
     * bitmap.
     */
    public interface StopItemClickListener {
        public void onClickDirections(View v, Stop stop);

        public void onClickShare(View v, Stop stop, Bitmap bm);
    }

}
