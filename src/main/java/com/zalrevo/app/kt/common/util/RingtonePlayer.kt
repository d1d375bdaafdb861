/*
 * Plays a looping ringtone from the app's raw resource named "ring" through one MediaPlayer held
 * by this object and shared by all callers. startPlayRing releases any earlier player before
 * building a new one, stopPlayRing only halts playback, and ondestory releases the player and
 * clears the reference. Each method catches exceptions and prints their stack trace, so callers
 * never see a failure.
 */
package com.zalrevo.app.kt.common.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.zalrevo.app.ZalreVoApplication

object RingtonePlayer {
    private var mediaPlayer: MediaPlayer? = null

    fun startPlayRing() {
        try {
            // Releasing first means a repeated start never leaves an older player looping
            // alongside the new one.
            ondestory()
            val resId = ZalreVoApplication.getGlobalContext().resources.getIdentifier(
                "ring", "raw", ZalreVoApplication.getGlobalContext(

                ).packageName
            )
            mediaPlayer = MediaPlayer.create(
                ZalreVoApplication.getGlobalContext(), resId,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
                (ZalreVoApplication.getGlobalContext()
                    .getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId()
            )
            // MediaPlayer.create returns null when it cannot prepare the resource, so these safe
            // calls then skip playback silently.
            mediaPlayer?.isLooping = true
            mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopPlayRing() {
        try {
            // A stopped player is kept, not released; only ondestory frees it.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ondestory() {
        try {
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
};
