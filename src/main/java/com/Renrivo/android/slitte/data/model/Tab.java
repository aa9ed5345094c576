/*
 * Holds one tapp's server-sent settings together with UI state that the app sets at run time, and
 * carries both through a Parcel. The parcel layout is fixed: ints, longs and strings in field
 * order, then one 15-entry boolean array that packs every flag plus a marker for uacIDs, then the
 * optional uacIDs list, the data type ordinal and a nested SubTapp. The parcel constructor and
 * writeToParcel must therefore change together. Sorting uses only sortId.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.slitte.Globals;

import java.util.ArrayList;

/**
 * One tapp (navigation entry) as stored in the table "tabs" and sent in the tapp list (Gson names =
 * field names), plus transient UI state (not in JSON, but parcelled). Equal when tapp id and name
 * are equal; natural order is the sort id.
 */
public class Tab implements Parcelable, Comparable<Tab> {
    private int tappID;
    private String name;
    private String text;
    private String url;
    private String icon;
    private String browser;
    private int sortId;
    private int tappTypeID;
    /**
     * Starts true, so a JSON object without this key keeps it true, because Gson builds the object
     * through the no-arg constructor.
     */
    private boolean displayed = true;
    private long timestamp;
    private String hintText;
    private int rssDisplayType;
    private boolean showRSSDate = true;
    private String introText;
    private String tappImage;
    private String headline;
    private boolean showOnlyAdminMode;
    private boolean loadPostURL;
    private boolean sendAuthenticationHeader = true;
    private boolean exclusiveView;
    private boolean requiresLogin;
    private boolean resourceCaching;
    private ArrayList<Integer> uacIDs;
    private boolean hideTitleImage;

    /**
     * Transient fields are skipped by Gson but still written into the parcel, so this state
     * survives a parcel round trip but never comes from the server.
     */
    private transient boolean selected;
    private transient boolean urlLoaded;
    private transient boolean loadOnFirstShow;
    private transient boolean injectHeader;
    private transient boolean notURLRoot;
    private transient SubTapp subTapp;
    private transient Globals.eDataTypes dataType;

    public Tab() {}

    protected Tab(Parcel _in) {
        tappID = _in.readInt();
        name = _in.readString();
        text = _in.readString();
        url = _in.readString();
        icon = _in.readString();
        browser = _in.readString();
        sortId = _in.readInt();
        tappTypeID = _in.readInt();
        timestamp = _in.readLong();
        hintText = _in.readString();
        rssDisplayType = _in.readInt();
        introText = _in.readString();
        tappImage = _in.readString();
        headline = _in.readString();
        // readBooleanArray needs the same length that was written, so the 15 here must equal the
        // number of entries written by writeToParcel.
        boolean[] flags = new boolean[15];
        _in.readBooleanArray(flags);
        displayed = flags[0];
        showRSSDate = flags[1];
        showOnlyAdminMode = flags[2];
        loadPostURL = flags[3];
        sendAuthenticationHeader = flags[4];
        exclusiveView = flags[5];
        requiresLogin = flags[6];
        resourceCaching = flags[7];
        hideTitleImage = flags[8];
        selected = flags[9];
        urlLoaded = flags[10];
        loadOnFirstShow = flags[11];
        injectHeader = flags[12];
        notURLRoot = flags[13];
        // Entry 14 tells whether a uacIDs list follows; when it is false nothing more was written
        // for it and uacIDs stays null.
        if (flags[14]) {
            uacIDs = new ArrayList<Integer>();
            _in.readList(uacIDs, Integer.class.getClassLoader());
        }
        int iDataType = _in.readInt();
        // An ordinal of -1 means no data type; any other value indexes the enum, so 0 gives its
        // first constant.
        dataType = iDataType < 0 ? null : Globals.eDataTypes.values()[iDataType];
        // A null SubTapp written by writeParcelable comes back as null.
        subTapp = _in.readParcelable(SubTapp.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags) {
        _dest.writeInt(tappID);
        _dest.writeString(name);
        _dest.writeString(text);
        _dest.writeString(url);
        _dest.writeString(icon);
        _dest.writeString(browser);
        _dest.writeInt(sortId);
        _dest.writeInt(tappTypeID);
        _dest.writeLong(timestamp);
        _dest.writeString(hintText);
        _dest.writeInt(rssDisplayType);
        _dest.writeString(introText);
        _dest.writeString(tappImage);
        _dest.writeString(headline);
        // The array positions must match the indices the parcel constructor reads, for example
        // selected at 9 and the uacIDs marker at 14.
        _dest.writeBooleanArray(new boolean[] {displayed, showRSSDate, showOnlyAdminMode, loadPostURL, sendAuthenticationHeader,
                exclusiveView, requiresLogin, resourceCaching, hideTitleImage, selected, urlLoaded, loadOnFirstShow, injectHeader,
                notURLRoot, uacIDs != null});
        if (uacIDs != null) {
            _dest.writeList(uacIDs);
        }
        // -1 stands for a null data type, because ordinals start at 0.
        _dest.writeInt(dataType == null ? -1 : dataType.ordinal());
        _dest.writeParcelable(subTapp, _flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel _in) {
            return new Tab(_in);
        }

        @Override
        public Tab[] newArray(int _size) {
            return new Tab[_size];
        }
    };

    @Override
    public int compareTo(Tab _other) {
        // Compares instead of subtracting, so extreme sort ids cannot overflow: 3 against 7 gives
        // -1, and equal sort ids give 0 even for different tapps.
        return sortId < _other.sortId ? -1 : (sortId == _other.sortId ? 0 : 1);
    }

    @Override
    public boolean equals(Object _other) {
        if (this == _other) {
            return true;
        }
        if (!(_other instanceof Tab)) {
            return false;
        }
        Tab other = (Tab) _other;
        // Only the id and the name take part, so a tab and a copy with different URLs or flags are
        // still equal.
        return tappID == other.tappID && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example, tappID 5 with a null name gives 155.
        return 31 * tappID + (name == null ? 0 : name.hashCode());
    }

    public int getTappID() { return tappID; }
    public void setTappID(int _tappID) { tappID = _tappID; }

    public String getName() { return name; }
    public void setName(String _name) { name = _name; }

    public String getText() { return text; }
    public void setText(String _text) { text = _text; }

    public String getUrl() { return url; }
    public void setUrl(String _url) { url = _url; }

    public String getIcon() { return icon; }
    public void setIcon(String _icon) { icon = _icon; }

    public String getBrowser() { return browser; }
    public void setBrowser(String _browser) { browser = _browser; }

    public int getSortId() { return sortId; }
    public void setSortId(int _sortId) { sortId = _sortId; }

    /** 6 = RSS / ticker tapp. */
    public int getTappTypeID() { return tappTypeID; }
    public void setTappTypeID(int _tappTypeID) { tappTypeID = _tappTypeID; }

    public boolean isDisplayed() { return displayed; }
    public void setDisplayed(boolean _displayed) { displayed = _displayed; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long _timestamp) { timestamp = _timestamp; }

    public String getHintText() { return hintText; }
    public void setHintText(String _hintText) { hintText = _hintText; }

    public int getRssDisplayType() { return rssDisplayType; }
    public void setRssDisplayType(int _rssDisplayType) { rssDisplayType = _rssDisplayType; }

    public boolean getShowRSSDate() { return showRSSDate; }
    public void setShowRSSDate(boolean _showRSSDate) { showRSSDate = _showRSSDate; }

    public String getIntroText() { return introText; }
    public void setIntroText(String _introText) { introText = _introText; }

    public String getTappImage() { return tappImage; }
    public void setTappImage(String _tappImage) { tappImage = _tappImage; }

    public String getHeadline() { return headline; }
    public void setHeadline(String _headline) { headline = _headline; }

    public boolean isShowOnlyAdminMode() { return showOnlyAdminMode; }
    public void setShowOnlyAdminMode(boolean _showOnlyAdminMode) { showOnlyAdminMode = _showOnlyAdminMode; }

    public boolean isLoadPostURL() { return loadPostURL; }
    public void setLoadPostURL(boolean _loadPostURL) { loadPostURL = _loadPostURL; }

    public boolean isSendAuthenticationHeader() { return sendAuthenticationHeader; }
    public void setSendAuthenticationHeader(boolean _send) { sendAuthenticationHeader = _send; }

    public boolean isExclusiveView() { return exclusiveView; }
    public void setIsExclusiveTapp(boolean _exclusiveView) { exclusiveView = _exclusiveView; }

    public boolean requiresLogin() { return requiresLogin; }
    public void setRequiresLogin(boolean _requiresLogin) { requiresLogin = _requiresLogin; }

    public boolean isResourceCaching() { return resourceCaching; }
    public void setResourceCaching(boolean _resourceCaching) { resourceCaching = _resourceCaching; }

    /** UAC group ids that may see this tapp; may be null. */
    public ArrayList<Integer> getUACIDs() { return uacIDs; }
    /**
     * Stores the given list itself, so later changes to that list also change this tab.
     */
    public void setUACIDs(ArrayList<Integer> _uacIDs) { uacIDs = _uacIDs; }

    public boolean isHideTitleImage() { return hideTitleImage; }
    public void setHideTitleImage(boolean _hide) { hideTitleImage = _hide; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean _selected) { selected = _selected; }

    public boolean isUrlLoaded() { return urlLoaded; }
    public void setUrlLoaded(boolean _urlLoaded) { urlLoaded = _urlLoaded; }

    public boolean isLoadOnFirstShow() { return loadOnFirstShow; }
    public void setLoadOnFirstShow(boolean _loadOnFirstShow) { loadOnFirstShow = _loadOnFirstShow; }

    public boolean isInjectHeader() { return injectHeader; }
    public void setInjectHeader(boolean _injectHeader) { injectHeader = _injectHeader; }

    /** True while the page shows something else than the tapp's own URL. */
    public boolean isNotURLRoot() { return notURLRoot; }
    public void setIsNotURLRoot(boolean _notURLRoot) { notURLRoot = _notURLRoot; }

    public SubTapp getSubTapp() { return subTapp; }
    public void setSubTapp(SubTapp _subTapp) { subTapp = _subTapp; }

    /** Album or Ticker for the built-in views, else null. */
    public Globals.eDataTypes getDataType() { return dataType; }
    public void setDataType(Globals.eDataTypes _dataType) { dataType = _dataType; }
}
