/*
 * Expands and collapses groups of an ExpandableListView with a height animation. While a group
 * animates, its adapter reports one child: a vertical LinearLayout holding newly built copies of
 * all the real children. A ValueAnimator moves the height of that row between 0 and the children's
 * summed measured height. The adapter keeps the animating groups and their rows in two sparse
 * arrays: startAnimation must run before the list lays the group out, and the end listener clears
 * both entries and refreshes the list so that the real children return. A collapse keeps the group
 * expanded while the row shrinks and closes the group only when the animation ends.
 */
package com.Renrivo.android.slitte.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView whose groups can open and close with a height animation of their children.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Length of each animation in milliseconds, as passed to ValueAnimator.setDuration.
     */
    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter m_adapter;

    public AnimatedExpandableListView(Context _context) {
        super(_context);
    }

    public AnimatedExpandableListView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter _adapter) {
        super.setAdapter(_adapter);
        // With any other adapter, m_adapter is null and both animated methods fall back to the
        // plain expand and collapse.
        m_adapter = _adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) _adapter : null;
    }

    public boolean expandGroupWithAnimation(int _groupPosition) {
        // An already expanded group is not animated, so it goes straight to expandGroup.
        if (m_adapter != null && !isGroupExpanded(_groupPosition)) {
            // Marked before expandGroup, so the first layout of the opened group already gets the
            // animation row at height 0.
            m_adapter.startAnimation(_groupPosition, true);
        }
        return expandGroup(_groupPosition);
    }

    public boolean collapseGroupWithAnimation(int _groupPosition) {
        // Without an animated adapter, or for a group that is already closed, the plain
        // collapseGroup runs.
        if (m_adapter == null || !isGroupExpanded(_groupPosition)) {
            return collapseGroup(_groupPosition);
        }
        // The group stays expanded while its row shrinks. collapseGroup only runs in
        // onAnimationEnd, so true is returned at once.
        m_adapter.startAnimation(_groupPosition, false);
        // Makes the list ask again for the children count, now 1, so the animation row replaces
        // the real children.
        m_adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Adapter rendering its real children through getRealChildrenCount/getRealChildView; while a
     * group animates, its children are shown as one row whose height grows or shrinks.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Key is the group position, value is true for expand and false for collapse. Having a key
         * at all means the group is animating.
         */
        private final SparseBooleanArray m_animating = new SparseBooleanArray();
        /**
         * Caches each animating group's row, so the repeated getChildView calls during layout get
         * the same view instead of starting a new animator each time.
         */
        private final SparseArray<View> m_animationViews = new SparseArray<>();

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        void startAnimation(int _groupPosition, boolean _expand) {
            m_animating.put(_groupPosition, _expand);
            // Drops any earlier row, for example from an expansion still running, so the new
            // direction builds a fresh row and animator.
            m_animationViews.remove(_groupPosition);
        }

        @Override
        public int getChildrenCount(int _groupPosition) {
            // One row stands in for all children while the group animates.
            return m_animating.indexOfKey(_groupPosition) >= 0 ? 1 : getRealChildrenCount(_groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            // Type 1 is the animation row and type 0 is a real child. Keeping them apart stops the
            // list from handing a recycled container to getRealChildView as convertView.
            return 2;
        }

        @Override
        public int getChildType(int _groupPosition, int _childPosition) {
            return m_animating.indexOfKey(_groupPosition) >= 0 ? 1 : 0;
        }

        @Override
        public View getChildView(final int _groupPosition, int _childPosition, boolean _isLastChild, View _convertView, final ViewGroup _parent) {
            if (m_animating.indexOfKey(_groupPosition) < 0) {
                return getRealChildView(_groupPosition, _childPosition, _isLastChild, _convertView, _parent);
            }
            View animationView = m_animationViews.get(_groupPosition);
            if (animationView == null) {
                // Built once per animation, and the animator starts as the row is created.
                animationView = createAnimationView(_groupPosition, m_animating.get(_groupPosition), _parent);
                m_animationViews.put(_groupPosition, animationView);
            }
            return animationView;
        }

        private View createAnimationView(final int _groupPosition, final boolean _expand, final ViewGroup _parent) {
            final LinearLayout container = new LinearLayout(_parent.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            // The children are measured at the parent's exact width once it has been laid out.
            // Before that, the width is left unspecified.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(_parent.getWidth(), _parent.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            for (int i = 0, count = getRealChildrenCount(_groupPosition); i < count; i++) {
                // convertView is null, so every child is a new view. Only the last one gets
                // isLastChild true.
                View child = getRealChildView(_groupPosition, i, i == count - 1, null, _parent);
                // An unspecified height gives each child its natural height. For example, children
                // of 40, 40 and 60 px sum to 140.
                child.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += child.getMeasuredHeight();
                container.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, child.getMeasuredHeight()));
            }
            // The row is a list item, so it uses AbsListView.LayoutParams. Taking the example
            // above, an expansion starts at 0 and a collapse starts at 140.
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _expand ? 0 : totalHeight);
            container.setLayoutParams(params);
            // Runs from the start height to the other end. With the example above, that is 0 to
            // 140 px for an expansion, or 140 to 0 for a collapse, in 300 ms.
            ValueAnimator animator = ValueAnimator.ofInt(params.height, _expand ? totalHeight : 0).setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(_animation -> {
                // Each frame writes the new height into the shared params and asks for a layout so
                // the list shows it.
                params.height = (Integer) _animation.getAnimatedValue();
                container.requestLayout();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator _animation) {
                    // Ending the animation removes both entries, so getChildrenCount and
                    // getChildView go back to the real children.
                    m_animating.delete(_groupPosition);
                    m_animationViews.remove(_groupPosition);
                    // A collapse closes the group only now, and only when the parent passed in is
                    // an ExpandableListView.
                    if (!_expand && _parent instanceof ExpandableListView) {
                        ((ExpandableListView) _parent).collapseGroup(_groupPosition);
                    }
                    // Redraws the list with the real children, or with none after a collapse.
                    notifyDataSetChanged();
                }
            });
            animator.start();
            return container;
        }
    }
}
