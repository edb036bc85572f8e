/*
 * Helpers for the player and DRM code. getDrmUuid maps a DRM name or UUID string to a UUID, and
 * configureTracks wraps each format of an ExoPlayer TrackGroupArray in a DigiTrack.
 * inferContentType and inferContentTypeNew choose an ExoPlayer content type from a "format" code
 * or the URL's file extension. The size helpers turn bitrate and duration into whole megabytes and
 * megabytes into bytes. The URL helpers split a path into its file name and the folder part before
 * it. All members are static and hold no state, except the instance method
 * getAvailableStreamsBySourceType.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

import android.net.Uri;

import com.ixrezo.mobil.downloader.DigiAvailableTracks;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Utils {
    
    /**
     * These keys are lowercase because getDrmUuid lowercases its input before matching against
     * them.
     */
    public static final String MEDIA_TYPE_WIDEWINE = "widevine";
    public static final String MEDIA_TYPE_HLS = "hls";
    public static final String MEDIA_TYPE_PLAYREADY = "playready";
    public static final byte error = -1;
    public static final byte paused = -2;
    public static final byte completed = -3;
    public static final byte warn = -4;
    public static final byte blockComplete = 4;
    public static final byte retry = 5;
    
    public static final String OK = "OK";
    public static final String ERROR = "ERROR";
    
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;
    
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    
    /**
     * Walks every group x and every format y inside it, so groups of 3 and 1 formats give 4
     * DigiTracks, each tagged with the renderer, the group index x, the format index y and a
     * random int id.
     */
    public static void configureTracks(TrackGroupArray groupTracks, int rendererIndex ) {
        
        List<DigiTrack> mAllStreams = new ArrayList<>();
        
        for (int x = 0; x < groupTracks.length; x++) {
            for (int y = 0; y < groupTracks.get(x).length; y++) {
                DigiTrack mModel = new DigiTrack();
                mModel.setRendererIndex(rendererIndex);
                mModel.setGroupIndex(x);
                mModel.setTrackGroup(groupTracks.get(x));
                mModel.setFormat(groupTracks.get(x).getFormat(y));
                mModel.setUniqueId(new Random().nextInt());
                mModel.setIndex(y);
                mAllStreams.add(mModel);
            }
        }
        
    }
    
    public static String getTypeofStream(String url) {
        return MEDIA_TYPE_WIDEWINE;
    }
    
    public static UUID getDrmUuid(String typeString) throws ParserException {
        UUID drmTypeUUID;
        // Lowercasing lets "Widevine" or "PLAYREADY" match. A null typeString throws
        // NullPointerException here, before the try block is reached.
        switch (typeString.toLowerCase()) {
            case MEDIA_TYPE_WIDEWINE:
                drmTypeUUID = C.WIDEVINE_UUID;
                break;
            case MEDIA_TYPE_PLAYREADY:
                drmTypeUUID = C.PLAYREADY_UUID;
                break;
            default:
                try {
                    // Any other value must be a UUID string in standard form. UUID.fromString
                    // throws IllegalArgumentException on a malformed value, which is rethrown as
                    // ParserException naming the input.
                    drmTypeUUID = UUID.fromString(typeString);
                } catch (RuntimeException e) {
                    throw new ParserException("Unsupported drm type: " + typeString);
                }
    }
        return drmTypeUUID;
    }
    
    /**
     * Keeps, in their original order, the entries whose getMediaType equals trackType. A null list
     * or no matches gives an empty list, never null.
     */
    public List<DigiAvailableTracks> getAvailableStreamsBySourceType(int trackType, List<DigiAvailableTracks> allStreams){
        
        List<DigiAvailableTracks> mList = new ArrayList<>();

        if (allStreams != null) {
            for (int i = 0; i < allStreams.size(); i++) {

                if (trackType == allStreams.get(i).getMediaType() ) {
                    mList.add(allStreams.get(i));
                }
            }
        }
        
        return mList;
        
    }
    
    public static long calculateSizeAsMB(long bitrate, long duration) {
        long fileSize = 0;
        
        try {
            // Duration is divided by 1000 to get seconds, multiplied by bits per second, and
            // divided by 8,000,000 bits per MB. For example, 600,000 and 4,000,000 give 600 ×
            // 4,000,000 / 8,000,000 = 300. Integer division truncates, so a duration under 1000
            // gives 0.
            fileSize = ((duration / 1000) * bitrate) / ((1000 * 1000) * 8);
        } catch(Exception exc) {
            fileSize = 0;
        }
        
        return fileSize;
    }
    
    public static long calculateSizeAsByte(int fileSize) {
        long fileSizeByte = 0;
        
        int conv = 1000 * 1000;
        
        // The cast to long comes before the multiplication, so 3000 × 1,000,000 = 3e9 does not
        // overflow int.
        fileSizeByte = (long) conv * fileSize;
        
        return fileSizeByte;
        
    }
    
    public static String getFileNameFromUrl(String path) {
        String name = "";
        
        try {
            Uri uri = Uri.parse(path);
            name = uri.getLastPathSegment();
            
        }catch(Exception exc){
            name = "";
        }
        
        return name;
        
    }

    public static String getRootPath(String path) {
        
        String url = "";
        
        try {
            
            // Takes the text after the last '/'. If there is no '/', lastIndexOf gives -1, so the
            // whole path is taken and the result becomes "".
            String filename = path.substring(path.lastIndexOf('/') + 1, path.length());
            
            url = path.replace(filename, "");
           
        } catch(Exception exc){
            url = "";
        }
        
        return url;

    }
    
    /**
     * Only the codes "2" and "11" select HLS. Every other value, including null and "9", selects
     * DASH.
     */
    public  static int inferContentTypeNew(String fileFormat) {
        return fileFormat != null && !fileFormat.equals("9")
                && (fileFormat.equals("2") || fileFormat.equals("11"))
                ? C.TYPE_HLS
                : C.TYPE_DASH;
    }

    /**
     * Checks in order: a format query of "9" gives DASH; "2" or "11" gives HLS; otherwise the last
     * path segment decides. Containing "m3u8" gives HLS, containing ".mpd" gives DASH, and
     * anything else gives OTHER. getBooleanQueryParameter is false when "format" is missing or is
     * "false"/"0", so those cases fall through to the extension check.
     */
    public static int inferContentType(Uri uri) {
        return uri.getBooleanQueryParameter("format", false) && uri.getQueryParameter("format").equals("9")
                    ? C.TYPE_DASH
                    : uri.getBooleanQueryParameter("format", false)
                      && (uri.getQueryParameter("format").equals("2") || uri.getQueryParameter("format").equals("11"))
                      ? C.TYPE_HLS
                      : uri.getLastPathSegment().contains("m3u8")
                        ? C.TYPE_HLS
                        : !uri.getLastPathSegment().contains(".mpd") ? C.TYPE_OTHER : C.TYPE_DASH;

    }
           
             
}
