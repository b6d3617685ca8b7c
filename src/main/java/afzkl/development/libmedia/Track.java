/*
 * Wraps one MediaPlayer track together with its player index; ordering and equality use only that
 * index, ignoring the VideoSurface and TrackInfo.
 */
package afzkl.development.libmedia;

import android.media.MediaPlayer;

/*
 * Simple class to represent a video/audio/text track
 */

public class Track implements Comparable {
	final VideoSurface videoSurface;
	
    private int index;
    private MediaPlayer.TrackInfo trackInfo;
    
    public Track(VideoSurface videoSurface, int index, MediaPlayer.TrackInfo trackInfo) {
        this.videoSurface = videoSurface;
    	this.index = index;
        this.trackInfo = trackInfo;
    }
 
    public int getIndex() {
        return index;
    }
 
    public int compareIndex(Track compareTrack) {
        // Sorts by ascending index: index 2 against index 5 gives -3, so 2 sorts first.
        return this.index - compareTrack.index;
    }
    
    public String getLanguage() {
        return trackInfo.getLanguage();
    }
    
    @Override
    public int compareTo(Object compareTrack) {
        // A non-Track argument makes the cast throw ClassCastException.
        return this.compareIndex((Track) compareTrack);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Track)) {
            return false;
        }
        Track otherTrack = (Track)obj;
        return (otherTrack.index == this.index);
    }
}
