/*
 * Reads the tapp passed in the fragment arguments and lists the ticker items that
 * SlitteDataConnector returns for that tapp's id. Each row shows the title on its first line and
 * the item text, optionally preceded by the date, on its second.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.network.SlitteDataConnector;

/**
 * News list of a ticker tapp (type 6).
 */
public class RSSTapp extends BaseListFragment {

    @Override
    public void initFragment() {
        // Either the arguments or the parcel entry may be missing; both cases leave tab null, so
        // no adapter is set.
        final Tab tab = getArguments() != null ? (Tab) getArguments().getParcelable("TAB_ARGS_PARCEL") : null;
        if (getActivity() == null || tab == null) {
            return;
        }
        // text1 is the adapter's own text view, so super.getView first fills it from the item's
        // toString, and the title is then written over it.
        setListAdapter(new ArrayAdapter<SlitteDataConnector.TickerItem>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                SlitteDataConnector.getTickerItems(tab.getTappID())) {
            @Override
            public View getView(int _position, View _convertView, ViewGroup _parent) {
                View view = super.getView(_position, _convertView, _parent);
                SlitteDataConnector.TickerItem item = getItem(_position);
                // The date is prefixed only when the tapp's showRSSDate is set and the item has a
                // date: date D with text T shows D, a line break, then T; otherwise only T is
                // shown.
                Object date = item.getDate();
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(tab.getShowRSSDate() && date != null ? date + "\n" + item.getText() : item.getText());
                return view;
            }
        });
    }
}
