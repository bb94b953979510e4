// Stand-in for the Fragmentation library's SupportFragment (me.yokeyword.fragmentation), which no
// registry serves. A plain support-library Fragment with the members the app calls: the back hook,
// the previous fragment and pop.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class SupportFragment extends Fragment {

    /**
     * Called by the host on a back press. Returns true when the press was consumed here; by default
     * it is not, and the host handles it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The fragment added to the same fragment manager before this one, or null when this is the
     * first (as for a fragment hosted alone in its activity).
     */
    public SupportFragment getPreFragment() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return null;
        }
        List<Fragment> fragments = manager.getFragments();
        SupportFragment previous = null;
        for (Fragment fragment : fragments) {
            if (fragment == this) {
                return previous;
            }
            if (fragment instanceof SupportFragment && fragment.isAdded()) {
                previous = (SupportFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Goes back from this fragment: pops the fragment manager's back stack, or, when there is
     * nothing to pop (the fragment is alone in its activity), finishes the host activity.
     */
    public void pop() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
