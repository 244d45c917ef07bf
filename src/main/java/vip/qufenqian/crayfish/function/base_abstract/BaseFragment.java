/*
 * Base fragment that stores the inflater, container and root view of its current view, and lets a
 * subclass build that view in initView. Hide, pause, resume and user-visible-hint changes are all
 * passed into the single onVisibilityChanged hook. It also turns on its options menu and acts as a
 * swipe-to-refresh listener whose refresh handler does nothing.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class BaseFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public LayoutInflater inflater;

    public View rootView;

    public ViewGroup container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container are stored before initView so a subclass can inflate rootView
        // there. If rootView is still null afterwards, Fragment's default view is returned
        // instead.
        this.inflater = inflater;
        this.container = container;

        initView(savedInstanceState);
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return rootView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view is destroyed, so initView must set rootView again on the next
        // onCreateView.
        this.rootView = null;
        this.container = null;
        this.inflater = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports visible only when the fragment is not hidden and isVisible() also holds.
        onVisibilityChanged(!isHidden() && isVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause always reports invisible. Resume then reports isVisible() again.
        onVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(isVisible());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A true hint counts only while the fragment is also visible on screen.
        onVisibilityChanged(isVisibleToUser && isVisible());
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

}
