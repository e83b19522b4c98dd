/*
 * Builds a vertical list of stop details: a description row, an info row, and then one card for
 * each kind of media that has entries, in the order audio, photos, videos, scratches. The
 * constructor stores the stop, its media lists and a shared click listener, then initItemTypes
 * turns them into an ordered list of view types. getItemCount and getItemViewType read that list,
 * and onCreateViewHolder builds each row from its type. Media cards get their nested list adapter
 * when the holder is created, while onBindViewHolder only fills the description and info rows.
 * getCountForItemsAtPosition and getImageIndex read the same lists for callers outside the
 * RecyclerView.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.viewHolders.InfosItemViewHolder;
import com.sydador.tourism.viewHolders.ListItemListViewHolder;

import java.util.ArrayList;

public class StopDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types, which are also the values stored in itemTypes. DESCRIPTION and INFOS also
     * serve as positions in onBindViewHolder, because they always sit at positions 0 and 1.
     */
    public static final int DESCRIPTION = 0;
    public static final int INFOS = 1;
    public static final int AUDIOS = 2;
    public static final int PHOTOS = 3;
    public static final int VIDEOS = 4;
    public static final int SCRATCHES = 5;

    public static final String TAG = "StopDetailsAdapter";

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Stop stop;
    private ArrayList<StopImage> images;
    private ArrayList<StopAudio> audios;
    private ArrayList<StopVideo> videos;
    private ArrayList<StopScratch> scratches;
    /**
     * Passed to the photo, video and scratch list adapters.
     */
    private String circuitId;
    /**
     * Used as the link colour of the description text and handed to the audio list adapter.
     */
    private int mutedColor;
    /**
     * Maps each adapter position to a row type, so its size is the item count; with two audios, no
     * images, one video and no scratches it is [0, 1, 2, 4].
     */
    private ArrayList<Integer> itemTypes;
    /**
     * One listener shared by all four nested media adapters.
     */
    private StopMediasAdapter.StopMediaItemClickListener listener;

    public StopDetailsAdapter(
            Context context,
            Stop stop,
            String circuitId,
            int mutedColor,
            ArrayList<StopImage> images,
            ArrayList<StopAudio> audios,
            ArrayList<StopVideo> videos,
            ArrayList<StopScratch> scratches,
            StopMediasAdapter.StopMediaItemClickListener listener) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stop = stop;
        this.images = images;
        this.audios = audios;
        this.videos = videos;
        this.scratches = scratches;
        this.circuitId = circuitId;
        this.mutedColor = mutedColor;
        this.listener = listener;
        // Must run after the media lists are assigned, since it reads them; it runs only here, so
        // later changes to those lists do not add or remove rows.
        initItemTypes();
    }

    private void initItemTypes() {
        itemTypes = new ArrayList<>();
        itemTypes.add(DESCRIPTION);
        itemTypes.add(INFOS);
        // A media row is added only for a non-null, non-empty list, which is why
        // getCountForItemsAtPosition can call size() on the matching list without a null check.
        if(audios != null && audios.size() > 0)   itemTypes.add(AUDIOS);
        if(images != null && images.size() > 0)   itemTypes.add(PHOTOS);
        if(videos != null && videos.size() > 0)   itemTypes.add(VIDEOS);
        if(scratches != null && scratches.size() > 0)    itemTypes.add(SCRATCHES);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for a view type outside the six constants.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {

            case DESCRIPTION:
                view = mLayoutInflater.inflate(R.layout.list_item_circuit_details, parent, false);
                holder = new DescriptionViewHolder(view);
                break;

            case INFOS:
                view = mLayoutInflater.inflate(R.layout.list_item_stop_infos, parent, false);
                holder = new InfosItemViewHolder(view, stop, null);
                break;

            case AUDIOS:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_library_music_black_24dp, R.string.audio_guide);
                // The nested adapter is built once per holder here, since onBindViewHolder does
                // nothing for media rows; the audio adapter gets mutedColor where the others get
                // circuitId.
                AudioListAdapter audioListAdapter = new AudioListAdapter(mContext, audios, mutedColor, listener);
                ((ListItemListViewHolder)holder).setData(audioListAdapter);
                break;

            case PHOTOS:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_photo_library_black_24dp, R.string.photos);
                PhotoListAdapter photoListAdapter = new PhotoListAdapter(mContext, images, circuitId, listener);
                ((ListItemListViewHolder)holder).setData(photoListAdapter);
                break;

            case VIDEOS:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                holder = new ListItemListViewHolder(view, R.drawable.ic_video_library_black_24dp, R.string.videos);
                VideoListAdapter videoListAdapter = new VideoListAdapter(mContext, videos, circuitId, listener);
                ((ListItemListViewHolder)holder).setData(videoListAdapter);
                break;

            case SCRATCHES:
                view = mLayoutInflater.inflate(R.layout.list_item_card_list, parent, false);
                // Scratch cards reuse the photo library icon but have their own title.
                holder = new ListItemListViewHolder(view, R.drawable.ic_photo_library_black_24dp, R.string.scratch_photo);
                ScratchListAdapter scratchListAdapter = new ScratchListAdapter(mContext, scratches, circuitId, listener);
                ((ListItemListViewHolder)holder).setData(scratchListAdapter);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on position, not view type; this matches only because DESCRIPTION and INFOS are
        // always the first two rows, and positions 2 and up fall through since media cards are
        // filled when created.
        switch (position) {
            case DESCRIPTION:
                ((DescriptionViewHolder)holder).text.setLinkTextColor(mutedColor);
                ((DescriptionViewHolder)holder).text.setText(stop.getText());
                break;

            case INFOS:
                // The website row shows the URL only when one is set and is hidden otherwise, so a
                // missing URL leaves no blank row.
                if(stop.getWebsiteURL() != null && !stop.getWebsiteURL().isEmpty()) {
                    ((InfosItemViewHolder)holder).websiteLayout.setVisibility(View.VISIBLE);
                    ((InfosItemViewHolder)holder).websiteTextView.setText(stop.getWebsiteURL());
                }else
                    ((InfosItemViewHolder)holder).websiteLayout.setVisibility(View.GONE);
                // Falls back to the stop title when the street is null or empty.
                if(stop.getStreet() != null && !stop.getStreet().isEmpty()) {
                    ((InfosItemViewHolder) holder).addressTextView.setText(stop.getStreet());
                }else
                    ((InfosItemViewHolder) holder).addressTextView.setText(stop.getTitle());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    /**
     * Holder for the description card; its icon and title are fixed at construction, so binding
     * only sets the body text.
     */
    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView text;
        public ImageView icon;

        public DescriptionViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            text = (TextView) itemView.findViewById(R.id.textView);
            icon = (ImageView) itemView.findViewById(R.id.icon);

            icon.setImageResource(R.drawable.ic_info_black_24dp);
            title.setText(R.string.description);
        }
    }

    /**
     * Returns how many entries the row at a position holds: 1 for description and info, otherwise
     * the size of the matching media list; with itemTypes [0, 1, 2, 4], three audios and two
     * videos, position 3 is VIDEOS and gives 2. A position past the end throws from itemTypes.get.
     */
    public int getCountForItemsAtPosition(int position) {
        int type = getItemViewType(position);
        int count = 0;

        switch (type) {

            case DESCRIPTION:
                count = 1;
                break;

            case INFOS:
                count = 1;
                break;

            case AUDIOS:
                count = audios.size();
                break;

            case PHOTOS:
                count = images.size();
                break;

            case VIDEOS:
                count = videos.size();
                break;

            case SCRATCHES:
                count = scratches.size();
                break;
        }

        return count;
    }

    /**
     * Returns the same list that was passed to the constructor, not a copy.
     */
    public ArrayList<StopImage> getImages() {
        return images;
    }

    /**
     * Gives -1 when the image or the list is null; ArrayList.indexOf also gives -1 when no element
     * equals the image, and otherwise gives the first matching index.
     */
    public int getImageIndex(StopImage image) {
        return image != null && images != null ? images.indexOf(image) : -1;
    }
}
