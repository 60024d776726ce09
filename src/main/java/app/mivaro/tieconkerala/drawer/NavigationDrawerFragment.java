/*
 * Fragment that holds the drawer's menu view and opens the drawer on request. The host activity
 * must call setUp before openDrawer, because setUp stores the drawer layout and the container view
 * that openDrawer uses.
 */
package app.mivaro.tieconkerala.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mivaro.tieconkerala.R;

/* The navigation drawer; its menu is not part of the home screen. */
public class NavigationDrawerFragment extends Fragment {
    private DrawerLayout mDrawerLayout;
    private View mContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity's view tree, so the fragment must already be attached.
        mContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle is only registered as a drawer listener, so it follows the drawer's slides
        // and its open and close events.
        mDrawerLayout.addDrawerListener(new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close));
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mContainerView);
    }
}
