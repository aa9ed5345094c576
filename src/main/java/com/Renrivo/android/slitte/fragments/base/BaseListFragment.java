package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.manager.ActionBarManager;

/**
 * List tapp base: reloads its data when shown and reports list scrolling to its activity.
 */
public class BaseListFragment extends ListFragment {

    private int m_lastScrollY;

    /**
     * Implemented by activities that move their header with the tapp's scrolling.
     */
    public interface OnTappScroll {
        void onTappScroll(int scrollY, boolean up);

        void showActionBar();

        float getScrollY();
    }

    @Override
    public void onViewCreated(View _view, Bundle _savedInstanceState) {
        super.onViewCreated(_view, _savedInstanceState);
        if (getActivity() instanceof SlitteActivity) {
            // the list starts under the header that overlays it
            getListView().setClipToPadding(false);
            getListView().setPadding(0, ActionBarManager.getActionBarHeight(), 0, 0);
        }
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView _view, int _scrollState) {
            }

            @Override
            public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) {
                View first = _view.getChildAt(0);
                int scrollY = first == null ? 0 : _firstVisibleItem * first.getHeight() - first.getTop();
                int dy = m_lastScrollY - scrollY;
                m_lastScrollY = scrollY;
                if (dy != 0 && getActivity() instanceof OnTappScroll) {
                    ((OnTappScroll) getActivity()).onTappScroll(dy, dy > 0);
                }
            }
        });
        initFragment();
    }

    /**
     * Called when the tapp becomes the selected one.
     */
    public void onVisible() {
        initFragment();
    }

    /**
     * Loads the list's data; does nothing until the fragment is attached.
     */
    public void initFragment() {
    }
}
