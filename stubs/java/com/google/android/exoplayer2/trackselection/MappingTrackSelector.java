package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ExoPlayer r2.2.0's MappingTrackSelector. It keeps the overrides and disabled
 * renderers it is given; the stand-in player plays no track, so they change nothing it reports.
 */
public abstract class MappingTrackSelector {
    private final Map<Integer, SelectionOverride> mOverrides = new HashMap<>();
    private final Set<Integer> mDisabledRenderers = new HashSet<>();
    private MappedTrackInfo mMappedTrackInfo;

    /**
     * The stand-in's own: the stand-in player hands over each renderer's groups once prepared.
     */
    public void selectTracks(TrackGroupArray[] rendererTrackGroups) {
        mMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
    }

    /**
     * Null until the player is prepared.
     */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return mMappedTrackInfo;
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled) {
            mDisabledRenderers.add(rendererIndex);
        } else {
            mDisabledRenderers.remove(rendererIndex);
        }
    }

    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        mOverrides.put(rendererIndex, override);
    }

    public void clearSelectionOverrides(int rendererIndex) {
        mOverrides.remove(rendererIndex);
    }

    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] mTrackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            mTrackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return mTrackGroups[rendererIndex];
        }
    }

    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
