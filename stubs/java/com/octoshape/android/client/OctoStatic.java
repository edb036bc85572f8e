package com.octoshape.android.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import octoshape.osa2.android.OctoshapeSystem;
import octoshape.osa2.listeners.ProblemListener;

/**
 * Stand-in for the Octoshape SDK's OctoStatic (not served): creates a system and terminates.
 */
public class OctoStatic {

    public static OctoshapeSystem create(Context context, ProblemListener problemListener, OctoshapePortListener portListener) {
        return new OctoshapeSystem();
    }

    /** Nothing runs in the background here, so termination is done at once: done runs on the main Looper. */
    public static void terminate(Runnable done) {
        new Handler(Looper.getMainLooper()).post(done);
    }
}
