/*
 * Plays a short beep on the system stream for navigation keys. It uses one lazily created
 * ToneGenerator held by a process-wide singleton, so every key press reuses the same generator.
 */
package net.wellenia.tools;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.KeyEvent;

/**
 * Plays the short click of the remote's keys.
 */
public class SoundPoolManager {
    private static final int CLICK_MS = 40;
    private static SoundPoolManager instance;

    private ToneGenerator toneGenerator;

    private SoundPoolManager() {
    }

    /**
     * Synchronized, so two threads asking at the same moment still share one instance.
     */
    public static synchronized SoundPoolManager getInstance() {
        if (instance == null) {
            instance = new SoundPoolManager();
        }
        return instance;
    }

    /**
     * Clicks on the press of a direction or enter key; a held key clicks on its repeats too
     * unless maxRepeat is 0 or more, which limits the repeats that click.
     */
    public void playKeySound(int keyCode, KeyEvent event, int maxRepeat) {
        // Only key-down events click. With maxRepeat 0 only the first press clicks, with 2 the
        // press and two repeats click, and a negative maxRepeat lets every repeat click.
        if (event.getAction() != KeyEvent.ACTION_DOWN || (maxRepeat >= 0 && event.getRepeatCount() > maxRepeat)) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (toneGenerator == null) {
                    // Created on the first click and kept for the life of the singleton, at half
                    // the maximum volume of the system stream.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, CLICK_MS);
                break;
            default:
                break;
        }
    }
}
