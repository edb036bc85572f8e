/*
 * Keeps only the audio and text language choices; unlike ExoPlayer, it ignores the video selection
 * factory and selects no tracks.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.2.0's DefaultTrackSelector: holds the preferred languages.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters mParameters = new Parameters(null, null);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return mParameters;
    }

    public void setParameters(Parameters parameters) {
        mParameters = parameters;
    }

    public static final class Parameters {
        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;

        private Parameters(String preferredAudioLanguage, String preferredTextLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
        }

        public Parameters withPreferredAudioLanguage(String language) {
            return new Parameters(language, preferredTextLanguage);
        }

        public Parameters withPreferredTextLanguage(String language) {
            return new Parameters(preferredAudioLanguage, language);
        }
    }
}
