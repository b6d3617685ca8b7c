package afzkl.development.mVideoPlayer.imageloader;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class RetainFragment extends Fragment {

    /**
     * Holds one object of any type; callers cast it, as ImageCache.getInstance does.
     */
    private Object retained;

    public static RetainFragment getRetainFragment(FragmentManager fm) {
        // One fragment per FragmentManager under this fixed tag. commit is asynchronous, so
        // findFragmentByTag may miss a fragment added moments earlier.
        RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag("RetainFragment");
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            fm.beginTransaction().add(mRetainFragment, "RetainFragment").commit();
        }
        return mRetainFragment;
    }

    /**
     * Get the stored data.
     *
     * @return The stored data.
     */
    public Object getRetained() {
        return this.retained;
    }

    /**
     * Store data in this fragment. It is kept across configuration changes and can be
     * read again from the fragment returned by {@link #getRetainFragment(FragmentManager)}.
     *
     * @param retained The data to be stored.
     */
    public void setRetained(Object retained) {
        this.retained = retained;
    }

    /**
     * Default constructor.
     */
    public RetainFragment() {
    }

    /**
     * Called when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

    }
}
