/*
 * Immutable event that pairs the data type a request was for with whether the request succeeded;
 * both values are set once in the constructor.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

/** A data request of SlitteDataService finished. */
public class OnUpdateCompleteEvent {
    private final Globals.eDataTypes m_dataType;
    private final boolean m_success;

    public OnUpdateCompleteEvent(Globals.eDataTypes _dataType, boolean _success) {
        m_dataType = _dataType;
        m_success = _success;
    }

    public Globals.eDataTypes getDataType() {
        return m_dataType;
    }

    public boolean isSuccess() {
        return m_success;
    }
}
