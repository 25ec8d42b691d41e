/*
 * Holds the player's playback state, which starts as Stopped, in an observable that data binding
 * watches.
 */
package com.lanmetra.thechurchapp.media;

import android.databinding.BaseObservable;
import com.lanmetra.util.PlaybackState;

/**
 * The player's state, observed by the media controls' bindings.
 */
public class MediaState extends BaseObservable {
    private PlaybackState playbackState = PlaybackState.Stopped;

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
        // notifyChange reports that every property changed, so all bound views re-read, even when
        // the state was set to its current value.
        notifyChange();
    }
}
