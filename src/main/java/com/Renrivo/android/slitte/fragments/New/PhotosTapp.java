/*
 * Fills the list with the albums from DBAlbumsManager when the fragment initialises, showing each
 * album's name. A tap posts an OnSelectAlbumEvent carrying the album id as a string, so another
 * listener opens the album.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * List of the photo albums; a tap opens the album.
 */
public class PhotosTapp extends BaseListFragment {

    @Override
    public void initFragment() {
        // Without an activity there is no context for the adapter, so the list is left unset.
        if (getActivity() == null) {
            return;
        }
        setListAdapter(new ArrayAdapter<Album>(getActivity(), android.R.layout.simple_list_item_1, DBAlbumsManager.getInstance().getAlbums()) {
            @Override
            public View getView(int _position, View _convertView, ViewGroup _parent) {
                TextView view = (TextView) super.getView(_position, _convertView, _parent);
                // The default ArrayAdapter row shows the item's toString, which Album does not
                // override, so the name replaces it.
                view.setText(getItem(_position).getName());
                return view;
            }
        });
    }

    @Override
    public void onListItemClick(ListView _listView, View _view, int _position, long _id) {
        Album album = (Album) _listView.getItemAtPosition(_position);
        // The id is sent as digits; for example, album id 42 is posted as "42".
        EventBus.getInstance().post(new OnSelectAlbumEvent(String.valueOf(album.getId())));
    }
}
