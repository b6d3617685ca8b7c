package development.mVideoPlayer.fragments;

/**
 * Represents a Header item in Episode list (eg Season 1, with episode count).
 */
class SeasonHeaderItem {

    final EpisodeListAdapter adapter;
    private String title;
    /**
     * The episode count given at creation; it does not follow later list changes.
     */
    private int count;

    public SeasonHeaderItem(final EpisodeListAdapter adapter, final String aTitle,
            final int aCount) {
        this.adapter = adapter;
        title = aTitle;
        count = aCount;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

}
