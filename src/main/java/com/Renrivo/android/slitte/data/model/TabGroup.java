/*
 * Groups menu tapps under a header of one TYPE and a text. The children list is created with the
 * group and filled through addChild, and the group starts visible until setVisible changes that.
 */
package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * A group of the left menu with its tapps. TYPE ordinals are the menu's group view types.
 */
public class TabGroup {

    public enum TYPE {
        ADMIN, OTHER, PLACEHOLDER
    }

    private final TYPE m_type;
    private final String m_text;
    private final ArrayList<Tab> m_children = new ArrayList<Tab>();
    private boolean m_visible = true;

    public TabGroup(TYPE _type, String _text) {
        m_type = _type;
        m_text = _text;
    }

    public TYPE getType() {
        return m_type;
    }

    public String getText() {
        return m_text;
    }

    /**
     * Returns the group's own list, so changes made by callers change the group.
     */
    public ArrayList<Tab> getChildren() {
        return m_children;
    }

    public void addChild(Tab _tab) {
        m_children.add(_tab);
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setVisible(boolean _visible) {
        m_visible = _visible;
    }
}
