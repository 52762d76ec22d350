/*
 * Keeps three parallel lists, infos, players and prepared, that share one index per clip, plus
 * current, the clip whose player holds the surface. Callers run setDataSource, then prepare, and
 * wait for onVideoPrepare before start, pause or isPlaying do anything, since ready checks the
 * current clip's prepared flag. seekTo and onCompletion both switch clips through show, which
 * moves the surface from the old player to the new one; positions across the list are built by
 * offset from the summed lengths of earlier clips.
 */
package utils.video.media;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of clips one after another as one video: one MediaPlayer per clip, all prepared
 * ahead, the shown clip's player drawing on the surface. Positions are milliseconds of the whole
 * list (each clip's length is its VideoInfo.duration, or its player's once prepared). The
 * callbacks come from the players' callbacks: onVideoPrepare once every clip is prepared,
 * onVideoChanged when playback moves on to the next clip, onCompletion after the last one.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerWrapper";

    public interface IMediaCallback {
        void onVideoPrepare();

        void onVideoStart();

        void onVideoSizeChange(int width, int height);

        void onVideoPause();

        void onVideoChanged(VideoInfo info);

        void onCompletion(MediaPlayer mp);
    }

    /**
     * These three lists are filled and cleared together, so an index is valid in all of them or in
     * none.
     */
    private final List<VideoInfo> infos = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<Boolean> prepared = new ArrayList<>();
    /**
     * Index of the clip on screen; 0 whenever the lists are empty or newly filled.
     */
    private int current;
    /**
     * Kept so a player switched to later by show or setDataSource can receive it.
     */
    private Surface surface;
    /**
     * Applied to each new player, so a volume set before setDataSource still holds.
     */
    private float volume = 1f;
    private IMediaCallback callback;

    public void setCallback(IMediaCallback callback) {
        this.callback = callback;
    }

    /** Drops the old clips and opens the new ones (not yet prepared). */
    public void setDataSource(List<VideoInfo> clips) throws IOException {
        // Clearing first means callbacks from the old players find no index and return early.
        release();
        for (VideoInfo info : clips) {
            MediaPlayer mp = new MediaPlayer();
            mp.setOnPreparedListener(this);
            mp.setOnCompletionListener(this);
            mp.setOnVideoSizeChangedListener(this);
            mp.setOnErrorListener(this);
            infos.add(info);
            players.add(mp);
            prepared.add(false);
            mp.setDataSource(info.path);
            mp.setVolume(volume, volume);
        }
        current = 0;
        // Only the first clip gets the surface now; the others receive it when show reaches them.
        if (surface != null && !players.isEmpty()) {
            players.get(0).setSurface(surface);
        }
    }

    /** Prepares every clip in the background; onVideoPrepare follows. */
    public void prepare() {
        for (MediaPlayer mp : players) {
            // All clips prepare at once, so a later clip switch needs no wait; onPrepared counts
            // them in.
            mp.prepareAsync();
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (!players.isEmpty()) {
            players.get(current).setSurface(surface);
        }
    }

    public void start() {
        if (ready()) {
            players.get(current).start();
            if (callback != null) {
                callback.onVideoStart();
            }
        }
    }

    public void pause() {
        // isPlaying is only asked of a prepared player; onVideoPause fires even when nothing was
        // paused.
        if (ready() && players.get(current).isPlaying()) {
            players.get(current).pause();
        }
        if (callback != null) {
            callback.onVideoPause();
        }
    }

    public boolean isPlaying() {
        return ready() && players.get(current).isPlaying();
    }

    /** ms of the whole list; moves to the clip that holds it. */
    public void seekTo(int ms) {
        if (players.isEmpty()) {
            return;
        }
        int index = 0;
        int offset = 0;
        // Walks clips until ms falls inside one: with lengths 3000 and 5000, ms 4000 passes clip 0
        // (4000 >= 3000) and stops at index 1 with offset 3000, so clip 1 seeks to 1000. The last
        // clip takes any ms past the end.
        while (index < players.size() - 1 && ms >= offset + length(index)) {
            offset += length(index);
            index++;
        }
        if (index != current) {
            // Playing state is read before show pauses the old clip, so the new clip resumes only
            // if the old one was playing.
            boolean playing = isPlaying();
            show(index);
            if (playing) {
                players.get(current).start();
            }
        }
        // An unprepared clip is not seeked; a negative ms stays on clip 0 and Math.max turns it
        // into 0.
        if (prepared.get(index)) {
            players.get(index).seekTo(Math.max(0, ms - offset));
        }
    }

    public int getCurrentPosition() {
        if (!ready()) {
            return 0;
        }
        // The current clip's position plus the lengths of all clips before it.
        return offset(current) + players.get(current).getCurrentPosition();
    }

    public int getDuration() {
        // Sums the lengths of every clip; a clip with no set duration that is not yet prepared
        // adds 0.
        return offset(players.size());
    }

    public void setVolume(float volume) {
        this.volume = volume;
        for (MediaPlayer mp : players) {
            mp.setVolume(volume, volume);
        }
    }

    public void release() {
        for (MediaPlayer mp : players) {
            mp.release();
        }
        players.clear();
        prepared.clear();
        infos.clear();
        current = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int index = players.indexOf(mp);
        if (index < 0) {
            return;
        }
        prepared.set(index, true);
        // onVideoPrepare fires only once no false flag remains, whatever order the clips finish
        // in.
        if (!prepared.contains(false) && callback != null) {
            callback.onVideoPrepare();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int index = players.indexOf(mp);
        if (index < 0) {
            return;
        }
        // Each clip but the last hands over to the next, restarted from 0; only the last reports
        // onCompletion.
        if (index < players.size() - 1) {
            show(index + 1);
            players.get(current).seekTo(0);
            players.get(current).start();
            if (callback != null) {
                callback.onVideoChanged(infos.get(current));
            }
        } else if (callback != null) {
            callback.onCompletion(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Size changes from clips not on screen are ignored.
        if (callback != null && players.indexOf(mp) == current) {
            callback.onVideoSizeChange(width, height);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "clip " + players.indexOf(mp) + " error " + what + "/" + extra);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    private boolean ready() {
        // current indexes the lists whenever they are non-empty, because every change to them
        // resets it to 0.
        return !players.isEmpty() && prepared.get(current);
    }

    /** Moves the surface to clip index; the old clip stops where it is. */
    private void show(int index) {
        MediaPlayer old = players.get(current);
        // The old player is paused only when prepared and playing, and loses the surface before
        // the new player gets it.
        if (prepared.get(current) && old.isPlaying()) {
            old.pause();
        }
        old.setSurface(null);
        current = index;
        players.get(current).setSurface(surface);
    }

    private int length(int index) {
        int duration = infos.get(index).duration;
        // The VideoInfo duration wins; a zero or negative one falls back to the prepared player's
        // own, else counts as 0. E.g. duration 0 on a prepared 4200 ms clip gives 4200.
        if (duration <= 0 && prepared.get(index)) {
            duration = players.get(index).getDuration();
        }
        return Math.max(0, duration);
    }

    /**
     * Sum of the lengths of clips before index; offset(players.size()) is the whole list's
     * duration.
     */
    private int offset(int index) {
        int sum = 0;
        for (int i = 0; i < index; i++) {
            sum += length(i);
        }
        return sum;
    }
}
