package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/** A card was scanned: either the account found for it or the raw RFID, for the web page. */
public class OnProCardEvent {
    private final Account m_account;
    private final String m_rfid;

    public OnProCardEvent(Account _account) {
        m_account = _account;
        m_rfid = null;
    }

    public OnProCardEvent(String _rfid) {
        m_account = null;
        m_rfid = _rfid;
    }

    public Account getAccount() {
        return m_account;
    }

    public String getRfid() {
        return m_rfid;
    }
}
