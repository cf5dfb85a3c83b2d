/*
 * Lazily created, process-wide holder for one SoundManager. getSoundManager returns null until
 * createSoundManager runs, and a second call replaces the manager.
 */
package ua.garsarex.memory;

import android.content.Context;

public class SoundApp {

    private static SoundApp app = null;

    private SoundManager soundManager = null;


    public static SoundApp getAppInstance() {
        if (app == null)
            app = new SoundApp();

        return app;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void createSoundManager(Context context) {
        soundManager = new SoundManager(context);
    }
}
