/*
 * Shows one row per StopAudio, each with a title, a play button tinted with pageColor and an
 * embedded media controller loaded with that audio. Clicks are forwarded to a
 * StopMediasAdapter.StopMediaItemClickListener. The play button marks its holder expanded and
 * hands that row's controller to the listener, and the controller's close button clears the flag
 * and notifies the listener. When each row view is laid out, its controller is stretched to the
 * row's height once.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.views.CustomizedMediaController;
import com.sydador.tourism.views.FontTextView;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioItemViewHolder>{

    private StopMediasAdapter.StopMediaItemClickListener listener;

    public class AudioItemViewHolder extends RecyclerView.ViewHolder {
        public FontTextView textView;
        public FloatingActionButton fab;
        public CustomizedMediaController mediaController;
        /**
         * Changed only by the two click handlers in onBindViewHolder. Binding never resets it, so
         * the flag stays with the holder object rather than with an item position.
         */
        private boolean isExpanded = false;

        public AudioItemViewHolder(View itemView) {
            super(itemView);

            textView = (FontTextView)itemView.findViewById(R.id.title);
            fab = (FloatingActionButton)itemView.findViewById(R.id.play_button);
            mediaController = (CustomizedMediaController)itemView.findViewById(R.id.media_controller);
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setIsExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }
    }

    private ArrayList<StopAudio> audios;
    private LayoutInflater mInflater;
    private int pageColor;

    public AudioListAdapter(Context context, ArrayList<StopAudio> audios, int pageColor, StopMediasAdapter.StopMediaItemClickListener listener) {
        this.audios = audios;
        mInflater = LayoutInflater.from(context);
        this.pageColor = pageColor;
        this.listener = listener;
    }

    @Override
    public AudioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.listview_audio_item, parent, false);
        final AudioItemViewHolder holder = new AudioItemViewHolder(view);
        view.setTag(holder);
        // Row height is unknown until layout, so the controller height is copied after the first
        // global layout. The listener removes itself on that first call, so the resize runs once
        // per created view. The SDK check uses removeOnGlobalLayoutListener from Jelly Bean on,
        // and the older method name below it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Read inside the layout callback because getHeight() is still 0 before the view
                // is laid out.
                holder.mediaController.getLayoutParams().height = view.getHeight();
                holder.mediaController.requestLayout();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final AudioItemViewHolder holder, int position) {
        // Position indexes the list directly; getItemCount returns audios.size(), which keeps
        // positions in range.
        final StopAudio audio = audios.get(position);
        holder.mediaController.setStopAudio(audio);
        holder.mediaController.setBackgroundColor(pageColor);
        holder.textView.setText(audio.getTitle());
        holder.fab.setBackgroundTintList(ColorStateList.valueOf(pageColor));
        // Both listeners are set again on every bind so they capture the holder being bound now.
        holder.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setIsExpanded(true);
                // The expanded flag is set before the listener runs, so the listener can already
                // see it on this holder.
                listener.onClickAudioItem(v, holder.mediaController);
            }
        });
        holder.mediaController.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setIsExpanded(false);
                listener.onClickCloseAudioItem();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Backed by the list passed to the constructor; the adapter never copies or changes it.
        return audios.size();
    }
}
