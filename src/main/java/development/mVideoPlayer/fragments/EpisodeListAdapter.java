/*
 * Supplies the rows of the episode list as one flat list in which addSection puts a
 * SeasonHeaderItem before each season's episodes, so two view types share one ListView. getView
 * picks a header or episode layout for each row and fills it in one of two styles, depending on
 * the fragment's isMobileLayout. Headers are disabled, so only episode rows react to clicks. The
 * checked-position helpers read the fragment's ListView and subtract its header view count, so
 * positions from the multi-choice callback map onto this adapter's list.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.EpisodeItem;
import afzkl.development.mVideoPlayer.drawables.GradientArcDrawable;
import afzkl.development.mVideoPlayer.drawables.GradientColors;
import afzkl.development.mVideoPlayer.drawables.SolidColorDrawable;
import afzkl.development.mVideoPlayer.util.DateUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class EpisodeListAdapter extends BaseAdapter {

    final TvEpisodeListFragment fragment;
    /**
     * Holds SeasonHeaderItem and EpisodeItem objects in display order; indexes here exclude the
     * ListView's own header views.
     */
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater;

    /**
     * Initialize arguments
     */
    public EpisodeListAdapter(final TvEpisodeListFragment fragment,
            final Context context) {
        super();
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns a list of Imdb id's for all checked items.
     * 
     * @param aCheckedList the list with all the checked positions of the
     *            adapter items.
     * @return the list if imdb id's. EG: {tt02344, tt12123,...}
     */
    public ArrayList getCheckedImdbIds(final SparseBooleanArray aCheckedList) {
        // Walks every ListView position, including header views, and maps each checked one to an
        // adapter index by subtracting the header count. Only EpisodeItem rows contribute, so
        // season headers never enter the result; for example, items [header, A, B] with no
        // ListView headers and checks at 0 and 2 give [B.path].
        final ArrayList items = new ArrayList();
        for (int i = 0; i < fragment.getListView().getAdapter().getCount(); i++) {
            if (aCheckedList.get(i)) {
                final Object obj = getItem(i
                        - fragment.getListView().getHeaderViewsCount());
                if (obj instanceof EpisodeItem) {
                    items.add(((EpisodeItem) obj).path);
                }
            }
        }
        return items;
    }

    /**
     * Clear all data from adapter.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Adds a season header for given parameters, followed by its episodes.
     * 
     * @param aTitle season header title.
     * @param aPlaylist2 the episodes of this season.
     */
    public void addSection(final String aTitle, final ArrayList aPlaylist2) {
        // A null title or list adds nothing; otherwise the header records the list's size, so a
        // season of 3 episodes adds 4 rows.
        if (aTitle != null && aPlaylist2 != null) {
            items.add(new SeasonHeaderItem(this, aTitle, aPlaylist2.size()));
            items.addAll(aPlaylist2);
        }
    }

    /**
     * Together with isEnabled, returning false lets the ListView treat season header rows as not
     * clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Gets the first checked position index.
     * 
     * @param aCheckedList
     * @return the item index in the adapter array, minus the list view's
     *         header count; -1 if nothing is checked.
     */
    public int getFirstCheckedPosition(final SparseBooleanArray aCheckedList) {
        // Returns the first checked ListView position converted to an adapter index; for example,
        // with one ListView header and position 3 checked it returns 2. Callers treat -1 as no
        // selection.
        for (int i = 0; i < fragment.getListView().getAdapter().getCount(); i++) {
            if (aCheckedList.get(i)) {
                return i - fragment.getListView().getHeaderViewsCount();
            }
        }
        return -1;
    }

    /**
     * Get number of items.
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Get item for position.
     */
    @Override
    public Object getItem(final int aPosition) {
        return items != null ? items.get(aPosition) : null;
    }

    /**
     * Get item id.
     */
    @Override
    public long getItemId(final int aPosition) {
        // Every row reports id 0, so rows can't be told apart by id; the callbacks in this package
        // work with positions instead.
        return 0;
    }

    /**
     * Get the item type for position. Header = 0, EpisodeItem = 1
     */
    @Override
    public int getItemViewType(final int position) {
        final Object obj = getItem(position);
        // Season headers are type 0 and everything else is type 1; these values must stay within
        // the two types declared by getViewTypeCount.
        return obj != null && obj instanceof SeasonHeaderItem ? 0 : 1;
    }

    /**
     * Get a view for the item position.
     * 
     * @param position item index.
     * @param convertView view to be modified if needed.
     * @param parent parent viewgroup.
     */
    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {

        // Inflate a new view if needed
        if (convertView == null) {
            // A recycled convertView is reused without inflating, which relies on the ListView
            // handing back only views of the same type.
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(
                            R.layout.item_tv_episodes_header, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_tv_episodes,
                            parent, false);
                    break;
            }
        }

        // Populate convert view
        if (getItemViewType(position) == 0) {

            final SeasonHeaderItem item = (SeasonHeaderItem) getItem(position);
            // The mobile header layout is a single TextView showing the title followed by the
            // count and the plural episode word in parentheses; the other layout splits the title
            // and the count into two TextViews.
            if (fragment.isMobileLayout()) {
                final TextView titleView = (TextView) convertView;
                titleView.setText(item.getTitle() + " (" + item.getCount()
                        + " "
                        + fragment.getResources().getQuantityString(
                                R.plurals.tv_episode_list_episodes,
                                item.getCount()) + ")");
            }
            else {
                final TextView title = (TextView) convertView
                        .findViewById(android.R.id.title);
                final TextView subTitle = (TextView) convertView
                        .findViewById(android.R.id.text1);
                title.setText(item.getTitle());
                subTitle.setText("(" + item.getCount() + " "
                        + fragment.getResources().getQuantityString(
                                R.plurals.tv_episode_list_episodes,
                                item.getCount()) + ")");
            }

        }
        else {
            final EpisodeItem item = (EpisodeItem) getItem(position);

            if (fragment.isMobileLayout()) {
                final ImageView poster = (ImageView) convertView
                        .findViewById(android.R.id.icon);
                final View indicator = convertView
                        .findViewById(R.id.indicator);
                final TextView title = (TextView) convertView
                        .findViewById(android.R.id.title);
                final TextView duration = (TextView) convertView
                        .findViewById(R.id.duration);
                final TextView recent = (TextView) convertView
                        .findViewById(R.id.recent);
                final TextView year = (TextView) convertView
                        .findViewById(R.id.year);
                final TextView rating = (TextView) convertView
                        .findViewById(R.id.rating);
                final TextView resume = (TextView) convertView
                        .findViewById(R.id.resume);

                // The poster is requested from the fragment's shared image loader, keyed on the
                // episode's path.
                fragment.imageLoader.loadImage(item.path, poster);
                final String name = item.title;
                // Episodes without a title fall back to the file name taken from their path.
                title.setText(name == null ? MediaUtils.getFileName(item.path,
                        false) : name);

                duration.setText(MediaUtils.formatShortDuration(item.duration));

                // A row is tagged as recent only when it has never been played and was added less
                // than 432000000 ms (five days) ago; a positive playCount hides the tag whatever
                // the age.
                final boolean isRecent = item.playCount <= 0
                        && System.currentTimeMillis() - item.dateAdded < 432000000L;
                recent.setVisibility(isRecent ? View.VISIBLE : View.GONE);

                // The season and episode numbers are bolded through Html.fromHtml, with their
                // labels taken from string resources.
                year.setText(Html.fromHtml(fragment.getString(R.string.info_sidepanel_season)
                        + " <b>"
                        + item.season
                        + "</b> "
                        + fragment.getString(R.string.info_sidepanel_episode)
                        + " <b>" + item.episode + "</b>"));
                // The rating and resume views are always hidden in this layout.
                rating.setVisibility(View.GONE);

                resume.setVisibility(View.GONE);

                // The indicator color follows a fixed priority: watched wins over a resume
                // position, and only a row that is neither gets the third color.
                if (item.watched) {
                    indicator.setBackgroundDrawable(new SolidColorDrawable(
                            0xFF0099CC));
                }
                else if (item.resumePosition > 0) {
                    indicator
                            .setBackgroundDrawable(new SolidColorDrawable(0xFFDB9B11));
                }
                else {
                    indicator.setBackgroundDrawable(new SolidColorDrawable(
                            0xFF85B02C));
                }
            }
            else {
                // Put the item data in convert view
                final ImageView poster = (ImageView) convertView
                        .findViewById(android.R.id.icon);
                final TextView title = (TextView) convertView
                        .findViewById(android.R.id.title);
                final TextView subTitle = (TextView) convertView
                        .findViewById(android.R.id.text1);
                final ImageView progressIndicator = (ImageView) convertView
                        .findViewById(R.id.indicator);

                fragment.imageLoader.loadImage(item.path, poster);
                final String name = item.title;

                final String fileName = name == null ? MediaUtils.getFileName(
                        item.path, false) : name;
                final int episode = item.episode;
                // Builds the title from the season, "x", the episode number padded by
                // DateUtils.padNumber to width 2, then " - " and the name.
                title.setText(item.season + "x"
                        + DateUtils.padNumber(episode, 2) + " - " + fileName);
                subTitle.setText(MediaUtils.formatShortDuration(item.duration));
                if (item.watched) {
                    progressIndicator.setImageDrawable(new GradientArcDrawable(
                            fragment.getResources(),
                            GradientColors.paletteThree));
                }
                else if (item.resumePosition > 0) {
                    // The arc's sweep is resumePosition divided by duration as a float; for
                    // example, 300 of 1200 gives 0.25. Watched and untouched episodes get arcs in
                    // other palettes with no sweep set.
                    progressIndicator.setImageDrawable(new GradientArcDrawable(
                            fragment.getResources(), GradientColors.paletteTwo)
                            .setSweep((float) item.resumePosition
                                    / item.duration));
                }
                else {
                    progressIndicator.setImageDrawable(new GradientArcDrawable(
                            fragment.getResources(), GradientColors.paletteOne));
                }
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView keeps a separate
        // recycle pool for each type.
        return 2;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only episode rows are enabled, so clicks on season headers are ignored.
        return getItemViewType(position) == 1;
    }
}
