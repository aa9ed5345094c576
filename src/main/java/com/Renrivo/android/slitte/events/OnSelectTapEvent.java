package com.Renrivo.android.slitte.events;

/**
 * Asks the activity to select a tapp. The value is stored according to the type: TAPPID and
 * POSITION as numbers (a String is parsed), NAME as name, TEXT as shown text. UNKNOWN (also the
 * forms without a type) fills name and text and, when the value is numeric, tapp id and position,
 * so every lookup can be tried. Unset: tapp id NO_TAPP_ID (matches no tapp), position -1.
 * The forms without the flag close the drawer after the selection.
 */
public class OnSelectTapEvent {

    public enum TapEventType {
        TAPPID, NAME, TEXT, POSITION, UNKNOWN
    }

    public static final int NO_TAPP_ID = Integer.MIN_VALUE;

    private final TapEventType m_type;
    private final String m_params;
    private final boolean m_menuForceClose;
    private String m_name;
    private String m_text;
    private int m_tappID = NO_TAPP_ID;
    private int m_position = -1;

    public OnSelectTapEvent(int _value, String _params, TapEventType _type) {
        this(_value, _params, true, _type);
    }

    public OnSelectTapEvent(int _value, String _params, boolean _forceCloseMenu, TapEventType _type) {
        m_type = _type;
        m_params = _params;
        m_menuForceClose = _forceCloseMenu;
        setValue(String.valueOf(_value));
    }

    public OnSelectTapEvent(String _value, String _params, TapEventType _type) {
        m_type = _type;
        m_params = _params;
        m_menuForceClose = true;
        setValue(_value);
    }

    public OnSelectTapEvent(String _value, String _params) {
        this(_value, _params, true);
    }

    public OnSelectTapEvent(String _value, String _params, boolean _forceCloseMenu) {
        m_type = TapEventType.UNKNOWN;
        m_params = _params;
        m_menuForceClose = _forceCloseMenu;
        setValue(_value);
    }

    private void setValue(String _value) {
        if (m_type == TapEventType.NAME || m_type == TapEventType.UNKNOWN) {
            m_name = _value;
        }
        if (m_type == TapEventType.TEXT || m_type == TapEventType.UNKNOWN) {
            m_text = _value;
        }
        if (m_type == TapEventType.NAME || m_type == TapEventType.TEXT || _value == null) {
            return;
        }
        try {
            int number = Integer.parseInt(_value.trim());
            if (m_type != TapEventType.POSITION) {
                m_tappID = number;
            }
            if (m_type != TapEventType.TAPPID) {
                m_position = number;
            }
        } catch (NumberFormatException e) {
            // not numeric: no tapp id / position
        }
    }

    public TapEventType getType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }

    public String getText() {
        return m_text;
    }

    public int getTappID() {
        return m_tappID;
    }

    public int getPosition() {
        return m_position;
    }

    public boolean isMenuForceClose() {
        return m_menuForceClose;
    }

    public String getParams() {
        return m_params;
    }
}
