/*
 * Holds one bookmark, a label plus a position in milliseconds. The display timecode is derived
 * from the position by MediaUtils.formatTime.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.util.MediaUtils;

class Bookmark {
  public Bookmark(String label, int milliseconds) {
    setLabel(label);
    setTimeMillis(milliseconds);
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  /**
   * The timecode is rebuilt on every change, so getTimecode matches the stored milliseconds.
   */
  public void setTimeMillis(int timeMillis) {
    this.timeMillis = timeMillis;
    timecode = MediaUtils.formatTime(this.timeMillis);
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getTimeMillis() {
    return timeMillis;
  }

  public String getTimecode() {
    return timecode;
  }

  private String label = "";
  private String timecode = "";
  private int timeMillis = 0;
}
