/*
 * Lists an album's image URLs from the intent in a three-column grid, added to the container of
 * the toolbar layout, and finishes when no album came. Each cell is an ImageView whose height is a
 * third of the screen width. NewImageLoader fills it once the URL is made absolute against the
 * server URL, and the home button closes the screen.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;

import java.util.ArrayList;

/**
 * Shows the images of one album (INTENT_EXTRA_ALBUM_DATA) as a grid, titled with the album name.
 */
public class PhotoAlbumImagesActivity extends BaseFragmentActivity {

    private static final int COLUMNS = 3;

    @Override
    protected void onCreate(Bundle _args) {
        Logger.enter();
        super.onCreate(_args);
        setToolbarContentView();

        Album album = getIntent().getParcelableExtra("INTENT_EXTRA_ALBUM_DATA");
        if (album == null) {
            finish();
            return;
        }
        setTitle(album.getName());

        // A missing image list gives an empty grid instead of a NullPointerException in getCount.
        final ArrayList<String> images = album.getImages() != null ? album.getImages() : new ArrayList<String>();
        // Row height equals column width for a full-width grid: a 1080 px wide screen gives 360 px
        // rows, so cells come out about square.
        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return images.size(); }
            @Override public Object getItem(int _position) { return images.get(_position); }
            @Override public long getItemId(int _position) { return _position; }

            @Override
            public View getView(int _position, View _convertView, ViewGroup _parent) {
                // Recycled cells are reused as they are; only new cells get layout params and crop
                // scaling.
                ImageView imageView = (ImageView) _convertView;
                if (imageView == null) {
                    imageView = new ImageView(PhotoAlbumImagesActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Clears the previous picture of a recycled cell so it is not shown while the new
                // one loads.
                imageView.setImageDrawable(null);
                NewImageLoader.getINSTANCE().loadImage(absoluteUrl(images.get(_position)), imageView, null);
                return imageView;
            }
        });
        ((ViewGroup) findViewById(R.id.flActContainer)).addView(grid);
    }

    /** Makes a server-relative image URL absolute. */
    private static String absoluteUrl(String _url) {
        // Absolute and null URLs pass through unchanged.
        if (_url == null || _url.startsWith("http://") || _url.startsWith("https://"))
            return _url;
        // getServerUrl has no trailing slash, so exactly one slash joins the parts: img/a.jpg and
        // /img/a.jpg both become the server URL followed by /img/a.jpg.
        return SlitteApp.getServerUrl() + (_url.startsWith("/") ? "" : "/") + _url;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
