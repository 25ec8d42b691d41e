/*
 * Playback states of media that MediaState holds; the bindings test switches between Paused and
 * Playing.
 */
package com.lanmetra.util;

public enum PlaybackState {
    Stopped, Playing, Paused
}
