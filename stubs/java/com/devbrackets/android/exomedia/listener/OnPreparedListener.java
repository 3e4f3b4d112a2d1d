/*
 * Stand-in for exomedia 4.x, which no registry serves: told when the video is ready to play
 * (Amain's ad popup).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
