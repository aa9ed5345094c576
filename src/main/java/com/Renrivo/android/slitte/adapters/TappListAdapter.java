/*
 * Builds the side-menu list of tapps as two expandable groups: update sorts a flat list of Tab
 * objects into an admin group and a general group, and the list view then asks for group and child
 * rows, which are filled through holder objects kept as view tags so recycled rows can be
 * refilled. Clicking the admin header expands or collapses it with an arrow animation and switches
 * the host activity between Admin and User mode. Clicking a child posts selection events on the
 * EventBus rather than changing state here; selectTapp later marks the chosen tab and redraws. The
 * lookup helpers (by name, shown text, id or flat position) walk the same group list and skip the
 * admin group while the activity reports User mode. The hosting Activity must implement
 * IActivityInfo, which supplies the user mode, the mode switch and the admin flag used by these
 * steps.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * Adapter for Tapps
 *
 */
public class TappListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    // region Fields

    private static int selectedBackgroundColor = SlitteApp.getAppContext().getResources().getColor(R.color.Percent100);
    /**
     * These colors are resolved through the application context from SlitteApp when the class is
     * first loaded, so that context must already exist by then. Each value, including the one
     * taken from ColorManager, is read once into a static field and then shared by every adapter
     * instance and both holder types.
     */
    private static int nonSelectedIconColor = SlitteApp.getAppContext().getResources().getColor(R.color.Percent100);
    private static int nonSelectedBackgroundColor = SlitteApp.getAppContext().getResources().getColor(R.color.Percent10);
    private static int nonSelectedExpandendChildBackgroundColor = SlitteApp.getAppContext().getResources().getColor(R.color.account_white);
    private static int selectedTextColor = SlitteApp.getAppContext().getResources().getColor(R.color.account_white);
    private static int nonSelectedTextColor = SlitteApp.getAppContext().getResources().getColor(R.color.bodytext);
    private static int selectedMarkedTextColor = ColorManager.getINSTANCE().get60Percent();

    /**
     * List of {@link com.Renrivo.android.slitte.data.model.TabGroup}'s
     */
    private ArrayList<TabGroup> tapps;

    /**
     * {@link IActivityInfo} for this adapter
     */
    private IActivityInfo activityInfo;

    /**
     * {@link android.view.LayoutInflater}
     */
    private LayoutInflater inflater;
    // endregion

    //region Constructor

    /**
     * Constructor, fills Adapter with groups and children
     *
     * @param activity
     * @param tapps
     */
    public TappListAdapter(Activity activity, ArrayList<Tab> tapps) {
        super();
        // The activity is cast without a check, so passing an Activity that does not implement
        // IActivityInfo throws ClassCastException here.
        this.activityInfo = (IActivityInfo) activity;
        this.inflater = LayoutInflater.from(activity);
        // On this first call the group list is still null, so update builds the groups without
        // calling notifyDataSetChanged and no callback runs.
        update(tapps, null);
    }
    //endregion

    // region EventListeners

    // region AnimatedExpandableListAdapter

    @Override
    public int getGroupCount() {
        // After update this is 2 for a non-null input list (admin and general) and 0 when update
        // received null.
        return this.tapps.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return this.tapps.get(groupPosition).getChildren().size();
    }

    @Override
    public TabGroup getGroup(int groupPosition) {
        return this.tapps.get(groupPosition);
    }

    @Override
    public Tab getChild(int groupPosition, int childPosition) {
        return this.tapps.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The enum ordinal of the group type serves as the id; the two groups built by update have
        // different types, so their ids differ.
        return this.tapps.get(groupPosition).getType().ordinal();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Children are identified by their tapp id, so two tabs sharing an id also share a child
        // id.
        return this.tapps.get(groupPosition).getChildren().get(childPosition).getTappID();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // Three view types, one per TabGroup type handled in getGroupView; getGroupType returns
        // the type ordinal, which the list view expects to be below this count.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return this.getGroup(groupPosition).getType().ordinal();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final TabGroup tabGroup = getGroup(groupPosition);
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            // Because getGroupType separates the types, a recycled convertView always comes from a
            // group of the same type, so each layout is paired with a holder bound for it. The
            // general (OTHER) group gets an empty plain View, so it shows no header row.
            switch (getGroup(groupPosition).getType()) {
                case ADMIN:
                    convertView = inflater.inflate(R.layout.left_menu_group, parent, false);
                    break;
                case OTHER:
                    convertView = new View(parent.getContext());
                    break;
                case PLACEHOLDER:
                    convertView = inflater.inflate(R.layout.left_menu_placeholder, parent, false);
                    break;
                default:
                    break;
            }
            // bindView stores the holder as the view's tag; the else branch reads it back when the
            // row is reused.
            groupViewHolder.bindView(tabGroup, convertView);
        }
        else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.setValues(tabGroup);
        if (tabGroup.getType() == TabGroup.TYPE.ADMIN) {
            // Only the admin header has a divider: it is shown while the group is collapsed and
            // hidden while it is expanded.
            groupViewHolder.showDivider(!isExpanded);
        }

        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        getGroup(groupPosition);
        final Tab tab = getChild(groupPosition, childPosition);
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            // Every child uses the same layout, so any recycled child view can be refilled by its
            // stored holder.
            convertView = inflater.inflate(R.layout.left_menu_child, parent, false);
            childViewHolder.bindView(convertView);
        }else{
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        childViewHolder.setValues(tab);
        // The divider line appears only below the last child of a group.
        childViewHolder.showDivider(isLastChild);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps every child clickable, so onChildClick receives each tap.
        return true;
    }
    // endregion


    /**
     * Invokes if Group was clicked
     *
     * @param parent
     * @param v
     * @param groupPosition
     * @param id
     * @return
     */
    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, long id) {
        // The method always returns true, which consumes the click so the list view does not run
        // its own expand or collapse; only the admin group reacts, and clicks on the general group
        // do nothing. The parent must be an AnimatedExpandableListView because it is cast to that
        // type for the animated calls.
        TabGroup tabGroup = this.getGroup(groupPosition);
        if (tabGroup.getType() == TabGroup.TYPE.ADMIN) {
            if (parent.isGroupExpanded(groupPosition)) {
                ((AnimatedExpandableListView)parent).collapseGroupWithAnimation(groupPosition);
                // Rotates the arrow from 90 to 0 degrees about its centre over 300 ms;
                // setFillAfter keeps the final angle after the animation ends.
                RotateAnimation anim = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300);
                anim.setFillAfter(true);
                v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(anim);

                // Collapsing switches the activity to User mode, after which the lookup helpers
                // skip the admin group.
                this.activityInfo.toggleMode(Globals.eUserModes.User);
                //If a Tapp of the admin group is selected when the group closes, select the first Tapp.
                for(int i = 0; i < tabGroup.getChildren().size(); i++){
                    if (tabGroup.getChildren().get(i).isSelected()) {
                        // If any admin child was selected, a POSITION event for position 0 is
                        // posted so that another tapp gets selected; the loop stops at the first
                        // selected child, so at most one event is sent.
                        EventBus.getInstance().post(new OnSelectTapEvent(0, null, false, OnSelectTapEvent.TapEventType.POSITION));
                        return true;
                    }
                }
            } else {
                ((AnimatedExpandableListView)parent).expandGroupWithAnimation(groupPosition);
                // The reverse rotation, 0 to 90 degrees, turns the arrow to show the expanded
                // state.
                RotateAnimation anim = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300);
                anim.setFillAfter(true);
                v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(anim);

                // Expanding switches the activity to Admin mode, which lets the lookups include
                // admin tapps again.
                this.activityInfo.toggleMode(Globals.eUserModes.Admin);

            }
        }
        return true;
    }

    /**
     * Invokes if you clicked Child
     *
     * @param parent        {@link ExpandableListView} with Children
     * @param v             {@link View} that you clicked
     * @param groupPosition position in {@link ExpandableListView}
     * @param childPosition position in {@link ExpandableListView}
     * @param id
     * @return
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Selection is not changed here; the click is only announced as a TAPPID event, and
        // whoever handles the event is expected to call selectTapp.
        Tab tab = getChild(groupPosition, childPosition);
        //Post value over EventBus
        EventBus.getInstance().post(new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID));
        // When the tab has a sub tapp, a second TAPPID event follows with the sub tapp's id, so
        // listeners see the parent id first and the sub tapp id second.
        if (tab.getSubTapp() != null) {
            //Post SubTapp over EventBus
            EventBus.getInstance().post(new OnSelectTapEvent(tab.getSubTapp().getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID));
        }
        // Returning true consumes the child click.
        return true;
    }

    /**
     * Marks Tapp as selected
     *
     * @param tapp {@link com.Renrivo.android.slitte.data.model.Tab}
     */
    public void selectTapp(Tab tapp) {
        // Clearing every flag first keeps at most one tab selected across both groups;
        // notifyDataSetChanged then redraws the rows so the selected colors move to the new tab.
        unselectAll();
        tapp.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Unselects all Tapps
     */
    private void unselectAll() {
        // Only direct children are cleared; the selected flag of a sub tapp reached through
        // getSubTapp is left unchanged.
        for (int i = 0; i < this.tapps.size(); i++) {
            for (int y = 0; y < this.tapps.get(i).getChildren().size(); y++) {
                this.tapps.get(i).getChildren().get(y).setSelected(false);
            }
        }
    }
    //endregion

    //region HelperMethods
    /**
     * Returns tapp by name
     *
     * @param name
     * @return
     */
    public TappChooseResult getTappByName(String name) {
        TappChooseResult retval = null;

        // A null name returns null without searching.
        if (name != null) {
            for (int i = 0; i < this.tapps.size(); i++) {
                // Groups are searched in list order, admin first, and the admin group is skipped
                // only when the mode is User, so in Admin mode an admin tapp wins over a general
                // one with the same name.
                if (activityInfo.getUserMode() != Globals.eUserModes.User || this.tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
                    for (int y = 0; y < this.tapps.get(i).getChildren().size(); y++) {
                        Tab tapp = this.tapps.get(i).getChildren().get(y);
                        // Matching ignores case, for example "news" finds a tab named "News". Each
                        // tab is checked before its sub tapp, and the first match ends the search.
                        if (tapp.getName() != null && tapp.getName().equalsIgnoreCase(name)) {
                            retval = new TappChooseResult(tapp);
                            return retval;
                        } else if (tapp.getSubTapp() != null && tapp.getSubTapp().getName() != null && tapp.getSubTapp().getName().equalsIgnoreCase(name)) {
                            retval = new TappChooseResult(tapp.getSubTapp());
                            return retval;
                        }
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Returns tapp by text
     *
     * @param showName
     * @return
     */
    public TappChooseResult getTappByShowName(String showName) {
        TappChooseResult retval = null;

        if (showName != null) {
            for (int i = 0; i < this.tapps.size(); i++) {
                if (activityInfo.getUserMode() != Globals.eUserModes.User || this.tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {

                    for (int y = 0; y < this.tapps.get(i).getChildren().size(); y++) {
                        Tab tapp = this.tapps.get(i).getChildren().get(y);
                        // The comparison uses the raw text, so a text ending in "*" only matches
                        // when the search string also carries the star, even though the row shows
                        // the text without it.
                        if (tapp.getText() != null && tapp.getText().equalsIgnoreCase(showName)) {
                            retval = new TappChooseResult(tapp);
                            return retval;
                        } else if (tapp.getSubTapp() != null && tapp.getSubTapp().getText() != null && tapp.getSubTapp().getText().equalsIgnoreCase(showName)) {
                            retval = new TappChooseResult(tapp.getSubTapp());
                            return retval;
                        }
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Returns {@link com.Renrivo.android.slitte.adapters.TappListAdapter.TappChooseResult}
     *
     * @param tappID
     * @return
     */
    public TappChooseResult getTappByTappId(int tappID) {
        TappChooseResult retval = null;
        // Ids are compared exactly; tabs with id -2, whose rows are hidden, can still be found
        // here.
        for (int i = 0; i < this.tapps.size(); i++) {
            if (activityInfo.getUserMode() != Globals.eUserModes.User || this.tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {

                for (int y = 0; y < this.tapps.get(i).getChildren().size(); y++) {
                    Tab tapp = this.tapps.get(i).getChildren().get(y);
                    if (tapp.getTappID() == tappID) {
                        retval = new TappChooseResult(tapp);
                        return retval;
                    } else if (tapp.getSubTapp() != null && tapp.getSubTapp().getTappID() == tappID) {
                        retval = new TappChooseResult(tapp.getSubTapp());
                        return retval;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns TappChooseResult by ListPosition
     *
     * @param position
     * @return
     */
    public TappChooseResult getTappByPosition(int position) {
        TappChooseResult retval = null;
        // Positions count only the children of searched groups, and sub tapps are not counted.
        // Example with two admin children and three general ones: in User mode position 0 is the
        // first general child; in Admin mode position 0 is the first admin child and position 2 is
        // the first general child. A negative or too large position returns null.
        int listPosition = 0;
        for (int i = 0; i < this.tapps.size(); i++) {
            if (activityInfo.getUserMode() != Globals.eUserModes.User || this.tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {

                for (int y = 0; y < this.tapps.get(i).getChildren().size(); y++) {
                    Tab tapp = this.tapps.get(i).getChildren().get(y);
                    if (position == listPosition) {
                        retval = new TappChooseResult(tapp);
                        return retval;
                    }
                    // The counter advances after the comparison, so positions start at 0.
                    listPosition++;
                }
            }
        }
        return retval;
    }

    /**
     * @return Count of Tapps in all Tab Groups
     */
    public int getCount() {
        // Children of every group are counted, including the admin group in User mode, so in that
        // mode the result can be larger than the number of positions getItem and getTappByPosition
        // resolve.
        int retval = 0;
        for (int i = 0; i < this.tapps.size(); i++) {
            retval += this.tapps.get(i).getChildren().size();
        }
        return retval;
    }

    /**
     * Returns Item at passed position
     *
     * @param pos
     * @return
     */
    public Tab getItem(int pos) {
        int listPosition = 0;
        for (int i = 0; i < this.tapps.size(); i++) {
            // Uses the same position counting as getTappByPosition but returns the Tab itself, and
            // null when no position matches.
            if (activityInfo.getUserMode() != Globals.eUserModes.User || this.tapps.get(i).getType() != TabGroup.TYPE.ADMIN) {
                for (int y = 0; y < this.tapps.get(i).getChildren().size(); y++) {
                    Tab tab = this.tapps.get(i).getChildren().get(y);
                    if (pos == listPosition) {
                        return tab;
                    }
                    listPosition++;
                }

            }
        }
        return null;

    }
    //endregion

    //region Public Methods

    /**
     * Updates Tapps
     *
     * @param tapps
     * @param callback
     */
    public void update(final ArrayList<Tab> tapps, final ICallback callback) {

        boolean updateNeeded = false;
        // Only the adapter's own group list is cleared; the caller's list is read but never
        // changed. A previous list means rows are already shown, so a redraw is requested further
        // down.
        if (this.tapps != null) {
            this.tapps.clear();
            updateNeeded = true;
        }

        ArrayList<TabGroup> tabGroups = new ArrayList<TabGroup>();
        if (tapps != null) {
            // The admin group is added first and the general group second; the loop below depends
            // on that order by using indexes 0 and 1.
            TabGroup tabGroup = new TabGroup(TabGroup.TYPE.ADMIN, "Administration");
            // Header visibility is taken from isAdmin when update runs, and
            // GroupViewHolder.setValues hides the header when it is false.
            tabGroup.setVisible(this.activityInfo.isAdmin());
            tabGroups.add(tabGroup);
            tabGroups.add(new TabGroup(TabGroup.TYPE.OTHER, "Allgemein"));

            //Fill list
            for (int i = 0; i < tapps.size(); i++) {
                // Example: for the input [A (admin only), B, C] the admin group gets [A] and the
                // general group gets [B, C], in input order.
                if (tapps.get(i).isShowOnlyAdminMode()) {
                    tabGroups.get(0).addChild(tapps.get(i));
                } else {
                    tabGroups.get(1).addChild(tapps.get(i));
                }
            }
        }

        // A null input leaves an empty list, so both getGroupCount and getCount return 0.
        this.tapps = tabGroups;

        // The redraw happens before the callback, so the callback runs with the new data already
        // in the adapter.
        if (updateNeeded) {
            notifyDataSetChanged();
        }

        if (callback != null) {
            // The callback runs synchronously on the calling thread once the new groups are in
            // place.
            callback.callback();
        }
    }
    //endregion

    //region Classes

    //region ViewHolder

    /**
     * ViewHolder class
     */
    private class ChildViewHolder {

        //region Fields

        /**
         * {@link View} for Line under the item
         */
        private View vLeftMenuDivider;

        /**
         * {@link TextView} for Tapp Title
         */
        private TextView tvTappName;

        /**
         * {@link IconTextView} for Tapp Icon
         */
        private IconTextView itvTappIcon;

        /**
         * {@link ImageView} for Tapp Key Icon (if Tapp text ends with "*")
         */
        private ImageView ivTappKeyIcon;

        /**
         * {@link View} Container for other Views
         */
        private View rlLeftMenuItemContainer;
        //endregion

        //region Public Methods
        /**
         * Bind values to Views and writes this object as tag into View
         *
         * @param view Parent {@link View}
         */
        public void bindView(View view) {
            // The IDs must exist in left_menu_child, because setValues and setBackgroundColor use
            // these fields without null checks.
            this.tvTappName = (TextView) view.findViewById(R.id.tvTappName);
            this.itvTappIcon = (IconTextView) view.findViewById(R.id.itvTappIcon);
            this.ivTappKeyIcon = (ImageView) view.findViewById(R.id.ivTappKeyIcon);
            this.rlLeftMenuItemContainer = view.findViewById(R.id.rlLeftMenuItemContainer);
            this.vLeftMenuDivider = view.findViewById(R.id.vLeftMenuDivider);
            view.setTag(this);
        }

        /**
         * Hide or show Divider
         *
         * @param show
         */
        public void showDivider(boolean show) {
            vLeftMenuDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * Sets Values from {@link Tab} to Views
         *
         * @param tapp {@link Tab}
         */
        public void setValues(Tab tapp) {
            // The full text is set first; if it ends in "*" the label is replaced by the text
            // without the star further down.
            this.tvTappName.setText(tapp.getText());
            // When no icon is found, the text is cleared, so a recycled row drops the icon of the
            // tapp it showed before.
            String icon = IconManager.getINSTANCE().getFontAwesomeIcon(tapp.getIcon());
            if (icon != null) {
                this.itvTappIcon.setText(icon);
            } else {
                this.itvTappIcon.setText("");
            }
            // Only the final star is removed: "Konto*" becomes "Konto" and "A**" becomes "A*".
            // Such rows show the key icon, and every other row hides it, so a recycled row never
            // keeps a key it does not need.
            if (tapp.getText() != null && tapp.getText().endsWith("*")) {
                String text = tapp.getText().substring(0, tapp.getText().lastIndexOf("*"));
                tvTappName.setText(text);
                this.ivTappKeyIcon.setVisibility(View.VISIBLE);
                // A closed key is shown while no one is logged in, and an open key once
                // LoginManager reports a login.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    this.ivTappKeyIcon.setImageResource(R.drawable.key);
                } else {
                    this.ivTappKeyIcon.setImageResource(R.drawable.key_open);
                }

            } else {
                this.ivTappKeyIcon.setVisibility(View.GONE);
            }
            //Hide the item for Tapp ID -2
            if (tapp.getTappID() == -2) {
                // A hidden row skips the coloring step, so it keeps whatever colors its recycled
                // view had until it is shown again.
                rlLeftMenuItemContainer.setVisibility(View.GONE);
            } else {
                setBackgroundColor(tapp);
                rlLeftMenuItemContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * @param tab
         */
        private void setBackgroundColor(Tab tab) {
            //Choose Background and text color
            if (tab.isSelected()) {
                // A selected row ignores any sub tapp color strings and uses the shared selected
                // colors; only the background depends on isNotURLRoot.
                ivTappKeyIcon.setColorFilter(TappListAdapter.selectedTextColor);
                itvTappIcon.setTextColor(TappListAdapter.selectedTextColor);
                if (tab.isNotURLRoot()) {
                    this.rlLeftMenuItemContainer.setBackgroundColor(TappListAdapter.selectedMarkedTextColor);
                } else {
                    this.rlLeftMenuItemContainer.setBackgroundColor(TappListAdapter.selectedBackgroundColor);
                }
                tvTappName.setTextColor(TappListAdapter.selectedTextColor);
            } else {
                // An unselected SubTapp row takes its colors from its own color strings; any
                // missing or unparseable value falls back to the shared colors.
                if (tab instanceof SubTapp) {
                    SubTapp subTapp = (SubTapp) tab;
                    if (subTapp.getColor() != null) {
                        try {
                            // Color.parseColor throws IllegalArgumentException for strings it
                            // cannot read; the catch then applies the default background, which is
                            // chosen by whether the tab is shown only in admin mode.
                            this.rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            this.rlLeftMenuItemContainer.setBackgroundColor(tab.isShowOnlyAdminMode() ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                        }
                    } else {
                        this.rlLeftMenuItemContainer.setBackgroundColor(tab.isShowOnlyAdminMode() ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                    }
                    // All three parseColor calls read the same string, so when it is invalid the
                    // first call already throws and all three views receive the fallback colors
                    // together.
                    if (subTapp.getColorText() != null) {
                        try {
                            this.ivTappKeyIcon.setColorFilter(Color.parseColor(subTapp.getColorText()));
                            this.itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
                            tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            this.ivTappKeyIcon.setColorFilter(TappListAdapter.nonSelectedIconColor);
                            this.itvTappIcon.setTextColor(TappListAdapter.nonSelectedIconColor);
                            tvTappName.setTextColor(TappListAdapter.nonSelectedTextColor);
                        }
                    } else {
                        this.ivTappKeyIcon.setColorFilter(TappListAdapter.nonSelectedIconColor);
                        this.itvTappIcon.setTextColor(TappListAdapter.nonSelectedIconColor);
                        tvTappName.setTextColor(TappListAdapter.nonSelectedTextColor);
                    }
                } else {
                    // A normal tab that has a sub tapp is colored with that sub tapp's colors,
                    // following the same parse and fallback rules as the SubTapp branch.
                    if (tab.getSubTapp() != null) {
                        SubTapp subTapp = tab.getSubTapp();
                        if (subTapp.getColor() != null) {
                            try {
                                this.rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                this.rlLeftMenuItemContainer.setBackgroundColor(tab.isShowOnlyAdminMode() ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                            }
                        } else {
                            this.rlLeftMenuItemContainer.setBackgroundColor(tab.isShowOnlyAdminMode() ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                        }
                        if (subTapp.getColorText() != null) {
                            try {
                                this.ivTappKeyIcon.setColorFilter(Color.parseColor(subTapp.getColorText()));
                                this.itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
                                tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                this.ivTappKeyIcon.setColorFilter(TappListAdapter.nonSelectedIconColor);
                                this.itvTappIcon.setTextColor(TappListAdapter.nonSelectedIconColor);
                                tvTappName.setTextColor(TappListAdapter.nonSelectedTextColor);
                            }
                        } else {
                            this.ivTappKeyIcon.setColorFilter(TappListAdapter.nonSelectedIconColor);
                            this.itvTappIcon.setTextColor(TappListAdapter.nonSelectedIconColor);
                            tvTappName.setTextColor(TappListAdapter.nonSelectedTextColor);
                        }
                    } else {
                        // With no color strings available, the icon, key and label use the shared
                        // unselected colors, and the background depends only on the admin-only
                        // flag.
                        this.ivTappKeyIcon.setColorFilter(TappListAdapter.nonSelectedIconColor);
                        this.itvTappIcon.setTextColor(TappListAdapter.nonSelectedIconColor);
                        this.rlLeftMenuItemContainer.setBackgroundColor(tab.isShowOnlyAdminMode() ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                        tvTappName.setTextColor(TappListAdapter.nonSelectedTextColor);
                    }
                }
            }
        }
        // endregion
    }

    private static class GroupViewHolder {

        //region Fields

        /**
         * {@link TextView} for Title
         */
        private TextView tvTitle;

        /**
         * {@link View} for Placeholder Group
         */
        private View vLeftMenuPlaceholder;

        /**
         * {@link View} for Divider
         */
        private View vLeftMenuDivider;

        /**
         * {@link LinearLayout} for Group Container
         */
        private LinearLayout llLeftMenuGroupContainer;

        //endregion

        /**
         * Binds to {@link View}
         *
         * @param group
         * @param view
         */
        public void bindView(TabGroup group, View view) {

            // Only the views of the given layout are looked up; a holder for the general group
            // keeps all fields null, which setValues and showDivider tolerate because they only
            // act on the ADMIN and PLACEHOLDER types.
            switch (group.getType()) {
                case ADMIN:
                    this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    this.llLeftMenuGroupContainer = (LinearLayout) view.findViewById(R.id.llLeftMenuGroupContainer);
                    this.vLeftMenuDivider = view.findViewById(R.id.vLeftMenuDivider);
                    break;
                case PLACEHOLDER:
                    this.vLeftMenuPlaceholder = view.findViewById(R.id.vLeftMenuPlaceholder);
                    break;
                default:
                    break;
            }
            // The holder is stored as the tag even for the general group's empty view, so the cast
            // in getGroupView also works when that view is recycled.
            view.setTag(this);
        }

        /**
         * Hide or show Divider
         *
         * @param show
         */
        public void showDivider(boolean show) {
            // vLeftMenuDivider is only set for the admin layout, so this null check makes the call
            // do nothing for other group types.
            if (this.vLeftMenuDivider != null) {
                this.vLeftMenuDivider.setVisibility(show ? View.VISIBLE : View.GONE);
                // Collapsed, the header uses the general background under its divider; expanded,
                // it uses the same background color that admin-only child rows use.
                this.llLeftMenuGroupContainer.setBackgroundColor(show ? nonSelectedBackgroundColor : nonSelectedExpandendChildBackgroundColor);
            }
        }

        /**
         * Sets Values from {@link TabGroup} to Views
         *
         * @param tabGroup {@link TabGroup}
         */
        public void setValues(TabGroup tabGroup) {
            // Values are set again on every call, so a recycled header never keeps the text or
            // visibility of an earlier bind.
            switch (tabGroup.getType()) {
                case ADMIN:
                    this.tvTitle.setText(tabGroup.getText());
                    // A false visible flag, set in update from isAdmin, hides the whole admin
                    // header container.
                    this.llLeftMenuGroupContainer.setVisibility(tabGroup.isVisible()?View.VISIBLE:View.GONE);
                    break;
                case PLACEHOLDER:
                    this.vLeftMenuPlaceholder.setVisibility(tabGroup.isVisible()?View.VISIBLE:View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tapp to choose
     */
    public static class TappChooseResult {

        //region Fields

        /**
         * {@link Tab}
         */
        private Tab tapp;
        //endregion

        //region Constructor

        /**
         * Constructor
         *
         * @param tapp
         */
        public TappChooseResult(Tab tapp) {
            // The lookup methods return null when nothing matches, so a returned wrapper always
            // means a match; the wrapped tab may be a sub tapp reached through getSubTapp.
            this.tapp = tapp;
        }
        //endregion

        //region Getters&Setters

        /**
         * Getter for {@link Tab}
         *
         * @return
         */
        public Tab getTapp() {
            // Returns the tab or sub tapp found by the lookup that built this result.
            return this.tapp;
        }
    }
    //endregion


    //endregion

    //region Interface

    /**
     * Interface for Communication to Parent Activity
     */
    public static interface IActivityInfo {

        /**
         * Returns the current user mode of the activity
         *
         * @return
         */
        public Globals.eUserModes getUserMode();

        /**
         * Toggles between User and Admin Mode
         */
        public void toggleMode(Globals.eUserModes toggleTo);

        /**
         * Returns true if user is logged in with admin mode
         *
         * @return
         */
        public boolean isAdmin();
    }
    //endregion
}
