/*
 * Shows a stop's media as a list of sections: for each non-empty list among audio, images, videos
 * and before/after scratches, always in that order, an even position holds a section header and
 * the next odd position holds a card wrapping a nested RecyclerView. The constructor stores the
 * lists, builds one child adapter per media kind and counts the non-empty sections. getItemCount,
 * getItemViewType, getHeaderByPosition and getDrawableByPosition each work out from the list sizes
 * alone which kind sits at a given position. When every list is empty, a single placeholder row is
 * shown instead. The same click listener is handed to all four child adapters.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.views.CustomizedMediaController;

import java.util.ArrayList;

public class StopMediasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private AudioListAdapter audioListAdapter;
    private PhotoListAdapter photoListAdapter;
    private VideoListAdapter videoListAdapter;
    private ScratchListAdapter scratchListAdapter;
    /**
     * Not called here; passed unchanged to every child adapter so that item taps from any section
     * reach one receiver.
     */
    private StopMediaItemClickListener listener;
    private ArrayList<StopAudio> audios;
    private ArrayList<StopImage> images;
    private ArrayList<StopVideo> videos;
    private ArrayList<StopScratch> scratches;
    /**
     * Used only by the audio child adapter.
     */
    private int pageColor;
    /**
     * Given to the photo, video and scratch child adapters but not to the audio one.
     */
    private String circuitId;

    /**
     * Header rows share one view type; TYPE_ITEM_EMPTY is used only when all four lists are empty.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_AUDIO = 1;
    private static final int TYPE_ITEM_PHOTO = 2;
    private static final int TYPE_ITEM_VIDEO = 3;
    private static final int TYPE_ITEM_SCRATCH = 4;
    private static final int TYPE_ITEM_EMPTY = 5;
    /**
     * Holds one entry per non-empty media list. Within this class only its size is read, by
     * getItemCount, to add one header row per section.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<>();

    public StopMediasAdapter(Context context,
                             String circuitId,
                             ArrayList<StopAudio> audios,
                             ArrayList<StopImage> images,
                             ArrayList<StopVideo> videos,
                             ArrayList<StopScratch> scratches,
                             int pageColor,
                             StopMediaItemClickListener listener) {
        this.context = context;
        this.circuitId = circuitId;
        // The inflater comes from the system service, so every row is inflated with this adapter's
        // context.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.audios = audios;
        this.images = images;
        this.videos = videos;
        this.scratches = scratches;
        this.pageColor = pageColor;
        this.listener = listener;
        // Both init calls read the fields assigned above, so they must stay after those
        // assignments.
        initAdapters();
        initNonItems();
    }

    /**
     * Each child adapter is created once and reattached on every bind, and it works on the same
     * list objects passed to this constructor.
     */
    private void initAdapters() {
        audioListAdapter = new AudioListAdapter(context, audios, pageColor, listener);

        photoListAdapter = new PhotoListAdapter(context, images, circuitId, listener);
        videoListAdapter = new VideoListAdapter(context, videos, circuitId,  listener);
        scratchListAdapter = new ScratchListAdapter(context, scratches, circuitId, listener);
    }

    /**
     * Adds one entry per non-empty list. Each stored value is the sum of the earlier lists' sizes
     * plus one, or 0 when those are all empty; for example, with 3 audios and 2 images the entries
     * are 0 and 4. Only the number of entries affects the row count.
     */
    private void initNonItems() {
        // Clearing first stops a repeated call from counting the same sections twice.
        clearNonItemPositions();

        if (audios.size() > 0) {
            addNonItemPosition(0);
        }
        if (images.size() > 0) {
            addNonItemPosition((audios.size() > 0) ? audios.size() + 1 : 0);
        }
        if (videos.size() > 0) {
            addNonItemPosition((audios.size() + images.size() > 0) ? audios.size() + images.size() + 1 : 0);
        }
        if (scratches.size() > 0) {
            addNonItemPosition(audios.size() + images.size() + videos.size() > 0 ? audios.size() + images.size() + videos.size() + 1 : 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the switch, such as the -1 that getItemViewType can
        // return.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_HEADER:
                view = mLayoutInflater.inflate(R.layout.listview_sectionheader, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_ITEM_AUDIO:
                view = mLayoutInflater.inflate(R.layout.card_stop_audios, parent, false);
                holder = new AudioViewHolder(view);
                break;
            case TYPE_ITEM_PHOTO:
                view = mLayoutInflater.inflate(R.layout.card_stop_photos, parent, false);
                holder = new PhotoViewHolder(view);
                break;

            case TYPE_ITEM_VIDEO:
                // The video card reuses the audio card layout. VideoViewHolder needs only its
                // R.id.list view and gives that view a grid instead of a vertical list.
                view = mLayoutInflater.inflate(R.layout.card_stop_audios, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case TYPE_ITEM_SCRATCH:
                view = mLayoutInflater.inflate(R.layout.card_stop_scratches, parent, false);
                holder = new ScratchViewHolder(view);
                break;
            case TYPE_ITEM_EMPTY:
                view = mLayoutInflater.inflate(R.layout.listview_empty_item, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            default:
                break;

        }

        if (view != null) {
            // The holder is stored as the view's tag, so it can be fetched again from the view
            // alone.
            view.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers take their title and icon from the position. Cards get the matching shared child
        // adapter. An EmptyViewHolder needs no binding because its image is set when it is
        // created.
        if (holder instanceof HeaderViewHolder) {
            String title = getHeaderByPosition(position);
            ((HeaderViewHolder) holder).title.setText(title);
            ((HeaderViewHolder) holder).icon.setImageDrawable(getDrawableByPosition(position));
        } else if ( holder instanceof StopMediasAdapter.AudioViewHolder) {
            ((AudioViewHolder) holder).listView.setNestedScrollingEnabled(false);
            ((AudioViewHolder) holder).listView.setAdapter(audioListAdapter);
        } else if ( holder instanceof StopMediasAdapter.PhotoViewHolder) {
            ((PhotoViewHolder) holder).listView.setNestedScrollingEnabled(false);
            ((PhotoViewHolder) holder).listView.setAdapter(photoListAdapter);
        } else if ( holder instanceof StopMediasAdapter.VideoViewHolder) {
            ((VideoViewHolder) holder).listView.setNestedScrollingEnabled(false);
            ((VideoViewHolder) holder).listView.setAdapter(videoListAdapter);
        } else if ( holder instanceof StopMediasAdapter.ScratchViewHolder) {
            ((ScratchViewHolder) holder).listView.setNestedScrollingEnabled(false);
            ((ScratchViewHolder) holder).listView.setAdapter(scratchListAdapter);
        }
    }

    /**
     * Steps through the fixed order audio, photos, videos, scratches and skips empty lists, so the
     * header at position 2k names the (k+1)th non-empty section. Returns null at odd positions or
     * when no rule matches.
     */
    private String getHeaderByPosition(int position) {
        if (position == 0) {
            if (audios.size() > 0) {
                return context.getResources().getString(R.string.audio_guide);
            } else if (images.size() > 0) {
                return context.getResources().getString(R.string.photos);
            } else if (videos.size() > 0) {
                return context.getResources().getString(R.string.videos);
            } else if (scratches.size() > 0) {
                return context.getResources().getString(R.string.before_after);
            }
        }
        // When there is no audio, the header at 0 is photos or videos, so this header is videos
        // after photos, or scratches.
        if (position == 2) {
            // With audio present, the header at 2 names the first non-empty list among photos,
            // videos and scratches.
            if (audios.size() > 0) {
                if (images.size() > 0) {
                    return context.getResources().getString(R.string.photos);
                } else if (videos.size() > 0) {
                    return context.getResources().getString(R.string.videos);
                } else if (scratches.size() > 0) {
                    return context.getResources().getString(R.string.before_after);
                }
            } else {
                if (images.size() > 0 && videos.size() > 0) {
                    return context.getResources().getString(R.string.videos);
                } else if (scratches.size() > 0) {
                    return context.getResources().getString(R.string.before_after);
                }
            }
        }
        // Position 4 exists only when there are at least three sections. It is videos only when
        // audio, photos and videos are all present; otherwise the third section can only be
        // scratches. For example, audio, videos and scratches put scratches here.
        if (position == 4) {
            if (audios.size() > 0 && images.size() > 0 && videos.size() > 0) {
                return context.getResources().getString(R.string.videos);
            } else if (scratches.size() > 0) {
                return context.getResources().getString(R.string.before_after);
            }
        }
        // A header at 6 needs all four sections, so it is always scratches.
        if (position == 6) {
            return context.getResources().getString(R.string.before_after);
        }
        return null;
    }

    /**
     * Follows the same position rules as getHeaderByPosition. Scratch sections reuse the photo
     * library icon.
     */
    private Drawable getDrawableByPosition(int position) {
        if (position == 0) {
            if (audios.size() > 0) {
                return ContextCompat.getDrawable(context, R.drawable.ic_library_music_black_24dp);
            } else if (images.size() > 0) {
                return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
            } else if (videos.size() > 0) {
                return ContextCompat.getDrawable(context, R.drawable.ic_video_library_black_24dp);
            } else if (scratches.size() > 0) {
                return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
            }
        }
        if (position == 2) {
            if (audios.size() > 0) {
                if (images.size() > 0) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
                } else if (videos.size() > 0) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_video_library_black_24dp);
                } else if (scratches.size() > 0) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
                }
            } else {
                if (images.size() > 0 && videos.size() > 0) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_video_library_black_24dp);
                } else if (scratches.size() > 0) {
                    return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
                }
            }
        }
        if (position == 4) {
            if (audios.size() > 0 && images.size() > 0 && videos.size() > 0) {
                return ContextCompat.getDrawable(context, R.drawable.ic_video_library_black_24dp);
            } else if (scratches.size() > 0) {
                return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
            }
        }
        if (position == 6) {
            return ContextCompat.getDrawable(context, R.drawable.ic_photo_library_black_24dp);
        }
        return null;
    }

    /**
     * Each non-empty list adds one card row, and each nonItemPositions entry adds one header row.
     * For example, 3 audios, 2 videos and nothing else gives 2 + 2 = 4 rows: header, audio card,
     * header, video card. If all lists are empty, the count is 1.
     */
    @Override
    public int getItemCount() {
        int audioSize = audios.size() > 0 ? 1 : 0;
        int photoSize = images.size() > 0 ? 1 : 0;
        int videoSize = videos.size() > 0 ? 1 : 0;
        int scratchSize = scratches.size() > 0 ? 1 : 0;
        // empty is 1 only when no list has items, and then the count below drops to the single
        // placeholder row.
        int empty = audioSize + photoSize + videoSize + scratchSize == 0 ? 1 : 0;
        int extraItem = nonItemPositions.size();
        return (empty == 0 ? audioSize + photoSize + videoSize + scratchSize + extraItem : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Sections add rows in pairs, so a count of exactly 1 can only mean the empty placeholder.
        if (getItemCount() == 1) {
            return TYPE_ITEM_EMPTY;
        }
        // Even positions are headers, and the card for each header sits at the next odd position.
        if (position % 2 == 0) {
            return TYPE_HEADER;
        } else {
            // The card at position 1 belongs to the first non-empty list in the fixed order.
            if (position == 1) {
                if (audios.size() > 0) {
                    return TYPE_ITEM_AUDIO;
                } else if (images.size() > 0) {
                    return TYPE_ITEM_PHOTO;
                } else if (videos.size() > 0) {
                    return TYPE_ITEM_VIDEO;
                } else if (scratches.size() > 0) {
                    return TYPE_ITEM_SCRATCH;
                }
            }
            // Uses the same choice as the header at position 2, so each header and its card name
            // the same kind.
            if (position == 3) {
                if (audios.size() > 0) {
                    if (images.size() > 0) {
                        return TYPE_ITEM_PHOTO;
                    } else if (videos.size() > 0) {
                        return TYPE_ITEM_VIDEO;
                    } else if (scratches.size() > 0) {
                        return TYPE_ITEM_SCRATCH;
                    }
                } else {
                    if (images.size() > 0 && videos.size() > 0) {
                        return TYPE_ITEM_VIDEO;
                    } else if (scratches.size() > 0) {
                        return TYPE_ITEM_SCRATCH;
                    }
                }
            }
            if (position == 5) {
                if (audios.size() > 0 && images.size() > 0 && videos.size() > 0) {
                    return TYPE_ITEM_VIDEO;
                } else if (scratches.size() > 0) {
                    return TYPE_ITEM_SCRATCH;
                }
            }
            if (position == 7) {
                return TYPE_ITEM_SCRATCH;
            }
        }
        // Returned when no rule matches the position; onCreateViewHolder then returns a null
        // holder for it.
        return -1;
    }

    /**
     * Lays out the audio items as a vertical list inside the card.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView listView;

        public AudioViewHolder(View view) {
            super(view);
            listView = (RecyclerView) view.findViewById(R.id.list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            // Tells the RecyclerView that changes in adapter content do not change its own size.
            listView.setHasFixedSize(true);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView listView;

        public PhotoViewHolder(View view) {
            super(view);
            listView = (RecyclerView) view.findViewById(R.id.list);

            // Uses 4 grid columns on a large screen and 2 otherwise.
            int column = DeviceUtils.isScreenLarge(view.getContext().getResources()) ? 4 : 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), column);
            listView.setLayoutManager(gridLayoutManager);
            listView.setHasFixedSize(true);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView listView;

        public VideoViewHolder(View view) {
            super(view);
            listView = (RecyclerView) view.findViewById(R.id.list);

            int column = DeviceUtils.isScreenLarge(view.getContext().getResources()) ? 4 : 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), column);
            listView.setLayoutManager(gridLayoutManager);
            listView.setHasFixedSize(true);
        }
    }

    /**
     * Lays out scratch items as a vertical list, like the audio card.
     */
    public static class ScratchViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView listView;

        public ScratchViewHolder(View view) {
            super(view);
            listView = (RecyclerView) view.findViewById(R.id.list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            listView.setHasFixedSize(true);
        }
    }

    /**
     * The placeholder image is set once when the holder is created, so binding never changes it.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public EmptyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            image.setImageDrawable(ContextCompat.getDrawable(image.getContext(),R.drawable.no_media));
        }
    }


    protected void addNonItemPosition(int position) {
        nonItemPositions.add(position);
    }

    protected void clearNonItemPositions() {
        nonItemPositions.clear();
    }

    /**
     * Returns the same list object that this adapter and the photo child adapter read from.
     */
    public ArrayList<StopImage> getImages() { return images; }
    /**
     * Returns -1 when the image or the list is null. Otherwise indexOf compares with equals and
     * gives the first match, or -1 if the image is not in the list.
     */
    public int getImageIndex(StopImage image) {
        return image!= null && images != null ? images.indexOf(image) : -1;
    }

    /**
     * Callbacks, one set per media kind, that the child adapters call when items are tapped.
     */
    public interface StopMediaItemClickListener {
        void onClickImageItem(View view,StopImage item);
        void onClickCloseAudioItem();
        /**
         * The audio callback receives a media controller instead of a data item.
         */
        void onClickAudioItem(View view, CustomizedMediaController controller);
        void onClickVideoItem(View view, StopVideo item);
        void onClickScratchItem(View view, StopScratch item);
    }
}
