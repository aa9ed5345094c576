/*
 * Holds one photo album (id, name, description and a list of image URLs) so it can be passed
 * between Android components as a Parcelable. The parcel constructor reads the fields in the same
 * order writeToParcel writes them, and CREATOR rebuilds albums from a parcel.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A photo album of the site (Gson: id, name, description, images = image URLs). */
public class Album implements Parcelable {
    private long id;
    private String name;
    private String description;
    private ArrayList<String> images;

    public Album() {}

    /**
     * The read order must match writeToParcel exactly; changing one side alone shifts every later
     * field.
     */
    protected Album(Parcel _in) {
        id = _in.readLong();
        name = _in.readString();
        description = _in.readString();
        images = _in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags) {
        _dest.writeLong(id);
        _dest.writeString(name);
        _dest.writeString(description);
        _dest.writeStringList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel _in) {
            return new Album(_in);
        }

        @Override
        public Album[] newArray(int _size) {
            return new Album[_size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Image URLs, never null. */
    public ArrayList<String> getImages() {
        // A list missing from the JSON, or written as null into the parcel, is replaced here by an
        // empty list that is kept.
        if (images == null) {
            images = new ArrayList<String>();
        }
        return images;
    }
}
