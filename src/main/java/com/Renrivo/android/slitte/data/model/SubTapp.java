package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

/**
 * A child tapp added at run time (Gson names parentTappID, replaceParent, color, colorText). It
 * either replaces its parent in the menu (with its colours) or is listed on its own.
 */
public class SubTapp extends Tab {
    private int parentTappID;
    private boolean replaceParent;
    private String color;
    private String colorText;

    public SubTapp() {}

    protected SubTapp(Parcel _in) {
        super(_in);
        parentTappID = _in.readInt();
        replaceParent = _in.readInt() != 0;
        color = _in.readString();
        colorText = _in.readString();
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags) {
        super.writeToParcel(_dest, _flags);
        _dest.writeInt(parentTappID);
        _dest.writeInt(replaceParent ? 1 : 0);
        _dest.writeString(color);
        _dest.writeString(colorText);
    }

    public static final Creator<SubTapp> CREATOR = new Creator<SubTapp>() {
        @Override
        public SubTapp createFromParcel(Parcel _in) {
            return new SubTapp(_in);
        }

        @Override
        public SubTapp[] newArray(int _size) {
            return new SubTapp[_size];
        }
    };

    public int getParentTappID() {
        return parentTappID;
    }

    public boolean isReplaceParent() {
        return replaceParent;
    }

    public boolean isMySubTapp(int _tappId) {
        return _tappId == parentTappID;
    }

    /** Background colour ("#rrggbb"), may be null. */
    public String getColor() {
        return color;
    }

    /** Text colour ("#rrggbb"), may be null. */
    public String getColorText() {
        return colorText;
    }
}
