/*
 * Video view that starts muted once its media is prepared, hides an optional loading spinner at
 * that point, and lets callers toggle sound. The MediaPlayer is captured in onPrepared, so volume
 * changes made before preparation only update the mute flag.
 */
package com.valsatro.blogonapp.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class PlayerLista extends VideoView implements MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private boolean mute;
    private ProgressBar loadingVideo;

    public PlayerLista(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnPreparedListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        if(loadingVideo != null){
            loadingVideo.setVisibility(View.INVISIBLE);
        }
        this.mediaPlayer = mediaPlayer;
        this.mute();
    }

    public void mute(){
        mute = true;
        setVolume(0);
    }

    public void unmute(){
        mute = false;
        setVolume(100);
    }

    public void changeMute(){
        // Toggling also resumes a prepared but stopped video before flipping the sound.
        if(this.mediaPlayer != null && !this.mediaPlayer.isPlaying()){
            this.start();
        }
        if (mute) {
            unmute();
        } else {
            mute();
        }
    }

    // Logarithmic scale: progress 0 is silent, progress 100 is full volume
    private void setVolume(int progress) {
        if (mediaPlayer == null) {
            return;
        } else {
            // Only 0 and 100 are passed here: 0 gives 1 - log(100)/log(100) = 0, and 100 takes the
            // zero branch, giving 1.
            final float volume = (float) (1 - ((100 - progress > 0 ? Math.log(100 - progress) : 0.0) / Math.log(100)));
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setLoadingVideo(ProgressBar loadingVideo) {
        this.loadingVideo = loadingVideo;
    }

    public boolean isMute() {
        return mute;
    }
}
