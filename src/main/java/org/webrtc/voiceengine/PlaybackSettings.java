/*
 * Snapshots the AudioManager's ringer mode, audio mode, speakerphone flag and wired-headset flag,
 * and writes them back later. Save records a snapshot only when none is held, so repeated calls
 * keep the earliest state until Restore consumes it. A second Restore overload applies any given
 * config and leaves the saved one alone. GetCurrentConfig reads the four values and returns null
 * for a null manager.
 */
package org.webrtc.voiceengine;

import android.media.AudioManager;

public class PlaybackSettings {

    private static final String LOG_TAG = "ad@play_back";
    private PlaybackConfig _config = new PlaybackConfig();

    private boolean _saved = false;

    /**
     * Plain value holder. Copy makes an independent copy field by field, since every field is
     * primitive.
     */
    public static class PlaybackConfig
    {
        public int mInitialRingerMode;
        public int mInitialAmMode;
        public boolean mInitialSpeakerPhoneOn;
        public boolean mInitialWiredHeadsetOn;

        public PlaybackConfig Copy()
        {
            PlaybackConfig copy = new PlaybackConfig();
            copy.mInitialRingerMode = mInitialRingerMode;
            copy.mInitialAmMode = mInitialAmMode;
            copy.mInitialSpeakerPhoneOn = mInitialSpeakerPhoneOn;
            copy.mInitialWiredHeadsetOn = mInitialWiredHeadsetOn;

            return copy;
        }
    }

    public void Save(AudioManager audioManager)
    {
        // Only the first Save since construction or the last Restore records anything. Later calls
        // are ignored, so the state from before any changes is kept.
        if (!_saved && audioManager != null) {
            _saved = true;
            _config = GetCurrentConfig(audioManager);
        }
    }

    public void Restore(AudioManager audioManager)
    {
        if (_saved && audioManager != null) {
            // Cleared before applying, so the next Save records a fresh snapshot.
            _saved = false;

            // A failing ringer change is caught, so the mode, speakerphone and headset settings
            // are still restored.
            try {
                audioManager.setRingerMode(_config.mInitialRingerMode);
            } catch (Throwable e) {
                new StringBuilder("setRingerMode err=").append(e);
            }
            audioManager.setMode(_config.mInitialAmMode);
            audioManager.setSpeakerphoneOn(_config.mInitialSpeakerPhoneOn);
            audioManager.setWiredHeadsetOn(_config.mInitialWiredHeadsetOn);
        }
    }

    public void Restore(AudioManager audioManager, PlaybackConfig config)
    {
        // Unlike the one-argument form, this leaves _saved and the stored snapshot untouched.
        if (audioManager != null && config != null) {

            try {
                audioManager.setRingerMode(config.mInitialRingerMode);
            } catch (Throwable e) {
                new StringBuilder("setRingerMode err=").append(e);
            }
            audioManager.setMode(config.mInitialAmMode);
            audioManager.setSpeakerphoneOn(config.mInitialSpeakerPhoneOn);
            audioManager.setWiredHeadsetOn(config.mInitialWiredHeadsetOn);
        }
    }

    /**
     * Returns null for a null manager; passing that result to Restore with a config has no effect.
     */
    public static PlaybackConfig GetCurrentConfig(AudioManager audioManager)
    {
        PlaybackConfig config = null;

        if (audioManager != null) {
            config = new PlaybackConfig();
            config.mInitialRingerMode = audioManager.getRingerMode();
            config.mInitialAmMode = audioManager.getMode();
            config.mInitialSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
            config.mInitialWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        }

        return config;
    }
}
