/*
 * Robolectric tests for the stop screen. Each test first loads data with TestHost.syncAll, builds
 * the screen from the intent that a stop card or the navigation helper starts, then reads the
 * screen's tabs, menu intents and media rows. The static helpers are also used by the scratch
 * test. openStopFromItsCard drives the card click and waits until media rows exist, page and
 * mediaList reach the pager's fragments, and section scrolls the media list until a row of a given
 * holder type is bound. The audio tests make the shadow players enforce Android's state rules and
 * observe playback through local broadcasts. Other tests cover the large-screen grid, parcelling a
 * stop without a media date, the empty-media row, and the header order the media adapter builds
 * from media counts.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest;
import com.sydador.tourism.adapters.StopDetailsPagerAdapter;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.data.model.StopMediaSyncTracker;
import com.sydador.tourism.fragments.StopDescriptionFragment;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.viewHolders.HeaderViewHolder;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.viewHolders.StopViewHolder;
import com.sydador.tourism.views.CustomizedMediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * A stop's card opens StopActivity with its Description and Media tabs (a grid on a
 * large screen), its menu shares and gives directions, and an audio row plays in place. The
 * stand-in backend must be running (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopActivityTest {

    /** Every text shown under the view, in tree order. */
    static List<String> texts(View view) {
        // Walks the tree recursively. A shown TextView adds its own text, and a hidden one adds
        // nothing. A ViewGroup concatenates its children's lists in child order. Any other view
        // contributes an empty list.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Syncs, taps the stop's card as the circuit's Points tab shows it, and opens the screen it starts. */
    static StopActivity openStopFromItsCard(String stopId) throws Exception {
        // Syncing first makes the stop's data available locally before the card is bound to it.
        TestHost.syncAll();
        // A bare AppCompatActivity hosts the inflated card, so the holder has a real activity to
        // start the stop screen from.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View card = LayoutInflater.from(host).inflate(R.layout.card_stop, null, false);
        host.setContentView(card);
        StopViewHolder holder = new StopViewHolder(host, card);
        holder.setData(StopMediaDownloaderTest.stop(host, stopId));
        holder.imageView.performClick();
        // Advancing the looper a second lets posted or delayed work from the click run, so the
        // start intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(host).getNextStartedActivity();
        final StopActivity activity = Robolectric.buildActivity(StopActivity.class, intent).setup().get();
        // On a large screen the stop is a single grid in R.id.list; otherwise the Media tab's list
        // must exist and have rows. Either way, the returned screen is ready for row lookups.
        CircuitActivityTest.waitFor(() -> DeviceUtils.isScreenLarge(activity.getResources())
                ? ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() > 0
                : mediaList(activity) != null && mediaList(activity).getChildCount() > 0);
        return activity;
    }

    /** The host's part: the system carries a started intent to the new screen as a Parcel. */
    static Intent parcelled(Intent intent) {
        // The intent is written into a Parcel, then the read position is rewound to 0; without the
        // rewind, createFromParcel would start reading past the written data. The parcel is
        // recycled only after the copy is made.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    static View page(StopActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Until the pager has an adapter, no page can be reached; returning null lets polling
        // callers try again.
        if (pager.getAdapter() == null) {
            return null;
        }
        return ((StopDetailsPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static RecyclerView mediaList(StopActivity activity) {
        View page = page(activity, StopDetailsPagerAdapter.MEDIAS);
        // Returns null while the Media page or its view does not exist yet.
        return page == null ? null : (RecyclerView) page.findViewById(R.id.list_view);
    }

    /** The nested list of the media row whose holder is of that type, scrolled into view. */
    static RecyclerView section(StopActivity activity, Class<?> holderType) {
        RecyclerView media = mediaList(activity);
        // RecyclerView binds only rows near the visible area, so the helper scrolls to each
        // position and runs the looper for layout before scanning the children. Each row's holder
        // is found through its view's tag.
        for (int position = 0; position < media.getAdapter().getItemCount(); position++) {
            media.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < media.getChildCount(); i++) {
                if (holderType.isInstance(media.getChildAt(i).getTag())) {
                    // Returns the row's nested list, which holds that section's items; for
                    // stop-1's photos, for example, it has two children.
                    return media.getChildAt(i).findViewById(R.id.list);
                }
            }
        }
        // Returns null when no row has a holder of that type.
        return null;
    }

    @Test
    public void stopCardOpensTheStopWithItsDescriptionAndMedia() throws Exception {
        StopActivity activity = openStopFromItsCard("stop-1");

        assertEquals("Ruelle des Lilas", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Information", "4520 Rue de la Roche", "https://example.org/alleys/stop-1",
                "Description", "Ruelle des Lilas: a back lane with gardens kept by its neighbours."),
                texts(page(activity, StopDetailsPagerAdapter.DESCRIPTION)));
        // Only texts that are shown are collected, so this lists the headers and row texts the
        // Media tab actually displays.
        assertEquals(Arrays.asList("Audio guide", "A resident tells the story", "Photos"), texts(mediaList(activity)));
        assertEquals(2, section(activity, StopMediasAdapter.PhotoViewHolder.class).getChildCount());

        shadowOf(activity).clickMenuItem(R.id.action_shareStop);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share menu item starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(activity).clickMenuItem(R.id.action_directions);
        Uri directions = shadowOf(activity).getNextStartedActivity().getData();
        // The directions intent's URI carries the stop's position in its destination query
        // parameter.
        assertEquals("45.539,-73.586", directions.getQueryParameter("destination"));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheStopIsOneGridWhoseVideoAndPhotosOpenTheirScreens() throws Exception {
        StopActivity activity = openStopFromItsCard("stop-2");
        // Under the large qualifier there is no pager; every section is a card in one grid.
        RecyclerView grid = activity.findViewById(R.id.list);
        // CircuitActivityTest.texts is compared here as a set, so the order and any repeats of
        // titles do not matter.
        assertEquals(new TreeSet<>(Arrays.asList("Description", "Information", "Photos", "Videos")),
                CircuitActivityTest.texts(grid, R.id.title));
        assertTrue(CircuitActivityTest.texts(grid, R.id.textView)
                .contains("Ruelle du Jardin Fleuri: a back lane with gardens kept by its neighbours."));
        assertEquals(new TreeSet<>(Arrays.asList("4700 Rue Fabre")), CircuitActivityTest.texts(grid, R.id.address_text));

        View videos = null;
        View photos = null;
        // Finds the Videos and Photos cards by their titles; if either card is missing, the click
        // below throws a NullPointerException.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals("Videos")) {
                videos = grid.getChildAt(i);
            } else if (title.getText().toString().equals("Photos")) {
                photos = grid.getChildAt(i);
            }
        }
        ((RecyclerView) videos.findViewById(R.id.list)).getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video intent carries a serialized StopVideo under a key taken from a string
        // resource.
        assertEquals("stop-2-video-1", ((StopVideo) video.getSerializableExtra(activity.getString(R.string.stop_video))).getUniqueId());

        ((RecyclerView) photos.findViewById(R.id.list)).getChildAt(0).performClick();
        // The photo tap's start goes through posted work, so the looper advances before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent photo = shadowOf(activity).getNextStartedActivity();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, photo).setup().get();
        assertEquals("Flower beds", gallery.getSupportActionBar().getTitle());
    }

    @Test
    // Robolectric's native graphics never end the circular reveal that starts the playback.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void audioRowPlaysClosesAndPlaysAgain() throws Exception {
        // The host's players refuse calls in a wrong state, as Android's do.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        StopActivity activity = openStopFromItsCard("stop-1");
        View row = section(activity, StopMediasAdapter.AudioViewHolder.class).getChildAt(0);
        CustomizedMediaController controller = row.findViewById(R.id.media_controller);
        // Registers a 60-second duration with no preparation delay for the row's audio URL, so the
        // shadow player can load that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(controller.getStopAudio().getMediaURL()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A single-element array lets the anonymous receiver increment a counter captured from the
        // enclosing method.
        int[] started = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                started[0]++;
            }
        }, new IntentFilter(activity.getString(R.string.audio_started)));

        // The second tap plays on the row whose player the first close released.
        for (int tap = 1; tap <= 2; tap++) {
            // Each pass waits until the start count equals the tap number, so the second pass must
            // see a new start, not the first one again.
            row.findViewById(R.id.play_button).performClick();
            final int taps = tap;
            CircuitActivityTest.waitFor(() -> started[0] == taps);
            assertEquals(View.VISIBLE, controller.getVisibility());

            controller.getCloseButton().performClick();
            // The close gets a second of looper time before the test checks that the controller
            // hid and the play button came back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.INVISIBLE, controller.getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.play_button).getVisibility());
        }
    }

    @Test
    public void aStopWithoutAMediaDateOpensThroughTheSystemsParcel() throws Exception {
        TestHost.syncAll();
        // The media date is cleared directly in the database, after the sync, so the sync cannot
        // restore it.
        TourismApplication.dbHelper.getWritableDatabase().execSQL("UPDATE stop SET mediaupdatedat = NULL WHERE id = ?",
                new Object[]{"stop-4"});
        // Its media was downloaded once, so the offline icon weighs the missing date against that.
        TourismApplication.dbHelper.upsertMediaSyncTracker(new StopMediaSyncTracker("stop-4", 0L));
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityNavigation.navigateToStopDetailsActivity(host, StopMediaDownloaderTest.stop(host, "stop-4"), null);

        // The intent goes through a Parcel round trip before the stop opens, so a stop with a null
        // media date must survive parcelling.
        StopActivity activity = StopMediaDownloaderTest.openStop(parcelled(shadowOf(host).getNextStartedActivity()));
        assertEquals("Ruelle Soleil", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aStopWithoutMediaShowsTheEmptyRow() throws Exception {
        StopActivity activity = openStopFromItsCard("stop-4");
        // A stop with no media gets exactly one row, held by the empty holder.
        assertEquals(1, mediaList(activity).getAdapter().getItemCount());
        assertTrue(mediaList(activity).getChildAt(0).getTag() instanceof StopMediasAdapter.EmptyViewHolder);
    }

    @Test
    public void withoutNetworkAnAudioRowAsksForTheConnectionInsteadOfPlaying() throws Exception {
        StopActivity activity = openStopFromItsCard("stop-1");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View row = section(activity, StopMediasAdapter.AudioViewHolder.class).getChildAt(0);
        row.findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The tap opens a dialog instead, and the controller stays invisible.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.media_controller).getVisibility());
    }

    @Test
    public void aDescriptionPageGivenNoStopShowsNothingAndCloses() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The page is created with no stop and added synchronously with commitNow, so its view
        // exists at once and its list has no adapter.
        StopDescriptionFragment page = StopDescriptionFragment.newInstance(null);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNull(((RecyclerView) page.getView().findViewById(R.id.list_view)).getAdapter());
        // Takes the host through pause, state saving, stop and destroy; the test passes only if
        // this teardown of a stop-less page does not throw.
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
    }

    @Test
    public void anAudioResumesAnotherAudioReplacesItAndAFailedOneStartsNothing() throws Exception {
        // Records every created player in creation order, so players.get(0) is the first player
        // the controller made.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomizedMediaController controller = new CustomizedMediaController(host, null);
        List<String> actions = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        // One receiver is registered for all three actions and collects them in arrival order.
        for (int action : new int[]{R.string.audio_started, R.string.audio_stopped, R.string.audio_failed}) {
            LocalBroadcastManager.getInstance(host).registerReceiver(receiver, new IntentFilter(host.getString(action)));
        }
        String[] urls = {"http://localhost:8089/media/first.mp3", "http://localhost:8089/media/second.mp3",
                "http://localhost:8089/media/unreachable.mp3"};
        StopAudio[] audios = new StopAudio[urls.length];
        for (int i = 0; i < urls.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
            audios[i] = new StopAudio();
            audios[i].setMediaURL(urls[i]);
        }
        // The third URL has media info but also an IOException registered, so loading it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(urls[2]), new IOException("unreachable"));

        // play, pause, play again: the resume is announced as a start
        controller.setStopAudio(audios[0]);
        // Play toggles: the first call starts, the second pauses (broadcast as stopped), and the
        // third resumes, which is broadcast as a start again.
        controller.play();
        controller.play();
        controller.play();
        // LocalBroadcastManager delivers through the main looper, so the looper runs before the
        // actions are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(host.getString(R.string.audio_started), host.getString(R.string.audio_stopped),
                host.getString(R.string.audio_started)), actions);

        // the next audio set on the same row plays, not the first one
        controller.pause();
        controller.setStopAudio(audios[1]);
        controller.play();
        // Only one player exists at this point: the controller reused players.get(0) for the new
        // URL instead of creating another.
        assertEquals(DataSource.toDataSource(urls[1]), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // the row scrolls away and back, and plays again
        controller.pause();
        // Detaching and reattaching the controller imitates a row scrolled away and back. The
        // newest player is checked afterwards, because the reattach may have created a new one.
        host.setContentView(controller);
        host.setContentView(new FrameLayout(host));
        host.setContentView(controller);
        controller.setStopAudio(audios[1]);
        controller.play();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // an audio that cannot be loaded is reported, nothing starts and the play icon stays
        controller.pause();
        controller.setStopAudio(audios[2]);
        // Idling before the clear keeps any broadcast caused by switching the audio out of the
        // checked list.
        shadowOf(Looper.getMainLooper()).idle();
        actions.clear();
        controller.play();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a failure is broadcast: no start follows it.
        assertEquals(Arrays.asList(host.getString(R.string.audio_failed)), actions);
        // The player from the previous step is left in IDLE, not STARTED.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        ImageButton play = controller.findViewById(R.id.customized_mediacontroller_play);
        // Drawables are compared by constant state, since each getDrawable call may return a new
        // instance that shares it.
        assertEquals(ContextCompat.getDrawable(host, R.drawable.ic_play_circle_outline_white_24dp).getConstantState(),
                play.getDrawable().getConstantState());
    }

    /** The rows of a stop's media list with that many of each media: header titles and row holders. */
    static List<String> mediaRows(Activity host, int audios, int images, int videos, int scratches) {
        // nCopies shares one object per media type, which is enough because only the counts shape
        // the rows; the ArrayList wrapper makes each list mutable.
        StopMediasAdapter adapter = new StopMediasAdapter(host, null,
                new ArrayList<>(Collections.nCopies(audios, new StopAudio())),
                new ArrayList<>(Collections.nCopies(images, new StopImage())),
                new ArrayList<>(Collections.nCopies(videos, new StopVideo())),
                new ArrayList<>(Collections.nCopies(scratches, new StopScratch())), 0, null);
        FrameLayout parent = new FrameLayout(host);
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Creates each row's holder from its view type without a RecyclerView. Only header
            // holders are bound, to read their titles; every other row reports its holder's class
            // name.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            if (holder instanceof HeaderViewHolder) {
                adapter.onBindViewHolder(holder, position);
                rows.add(((HeaderViewHolder) holder).title.getText().toString());
            } else {
                rows.add(holder.getClass().getSimpleName());
            }
        }
        return rows;
    }

    @Test
    public void videosAndScratchesFollowTheirOwnHeadersWithoutAudioOrPhotos() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each media type present gets its header followed by its row, in the order audio, photos,
        // videos, before/after; a type with a count of zero gets neither.
        assertEquals(Arrays.asList("Audio guide", "AudioViewHolder", "Videos", "VideoViewHolder",
                "Before / after", "ScratchViewHolder"), mediaRows(host, 1, 0, 1, 1));
        assertEquals(Arrays.asList("Photos", "PhotoViewHolder", "Videos", "VideoViewHolder",
                "Before / after", "ScratchViewHolder"), mediaRows(host, 0, 2, 1, 1));
        assertEquals(Arrays.asList("Videos", "VideoViewHolder", "Before / after", "ScratchViewHolder"),
                mediaRows(host, 0, 0, 1, 1));
    }
}
