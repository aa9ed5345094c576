package com.Renrivo.android.slitte.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.web.ChaynsWebView;

/**
 * The page of a tapp: a ChaynsWebView inside a pull-to-refresh layout.
 */
public class NewURLFragment extends Fragment {

    private SwipeRefreshLayout m_refreshLayout;
    private ChaynsWebView m_webView;

    /**
     * The web view is created once, with the activity, so its NewChaynsRequestHandler runs page calls there;
     * it outlives the fragment's view (the page stays while another tapp is shown) until the fragment is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        Tab tab = getArguments() != null ? (Tab) getArguments().getParcelable("TAB_ARGS_PARCEL") : null;
        if (m_webView == null) {
            m_webView = new ChaynsWebView(getActivity());
            if (getActivity() instanceof BaseListFragment.OnTappScroll) {
                m_webView.setOnTappScroll((BaseListFragment.OnTappScroll) getActivity());
            }
            if (tab != null) {
                // a new web view has loaded nothing yet
                tab.setUrlLoaded(false);
            }
            m_webView.setTab(tab);
        } else if (m_webView.getParent() != null) {
            ((ViewGroup) m_webView.getParent()).removeView(m_webView);
        }
        m_refreshLayout = new SwipeRefreshLayout(getActivity());
        m_refreshLayout.addView(m_webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_refreshLayout.setOnRefreshListener(() -> m_webView.reload(true));
        m_refreshLayout.setEnabled(tab == null || tab.getUrl() == null || !tab.getUrl().contains("##norefresh##"));
        m_webView.reload(false);
        return m_refreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_refreshLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_webView != null) {
            m_webView.removeCallbacks();
            m_webView.destroy();
            m_webView = null;
        }
    }

    public ChaynsWebView getWebView() {
        return m_webView;
    }

    public View getRefreshableView() {
        return m_refreshLayout;
    }

    public void onVisible() {
        if (m_webView != null) {
            m_webView.reload(false);
        }
    }

    /** Fits the page to a changed header height. */
    public void recalculateView() {
        if (m_webView != null) {
            m_webView.injectHeader();
        }
    }
}
