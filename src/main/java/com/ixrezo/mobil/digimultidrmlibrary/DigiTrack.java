package com.ixrezo.mobil.digimultidrmlibrary;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * One track of the player, as listed for audio, subtitle and quality switching: the renderer that
 * plays it, its type (C.TRACK_TYPE_*), its group and its index in that group.
 */
public class DigiTrack {
    int rendererIndex;
    private int trackType;
    private int groupIndex;
    private TrackGroup trackGroup;
    private Format format;
    private int uniqueId;
    private int index;

    public int getRendererIndex() {
        return rendererIndex;
    }

    public void setRendererIndex(int rendererIndex) {
        this.rendererIndex = rendererIndex;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setTrackGroup(TrackGroup trackGroup) {
        this.trackGroup = trackGroup;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
