package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.reflect.TypeToken;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's accounts (balances) and card (RFID / person id) look-ups at the site server.
 */
public class AccountManager {

    public enum ACCOUNT_TYPE {
        PRIVATE
    }

    private static AccountManager INSTANCE;

    private final Map<ACCOUNT_TYPE, Account> m_accounts = new EnumMap<>(ACCOUNT_TYPE.class);

    public static synchronized AccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountManager();
        }
        return INSTANCE;
    }

    private AccountManager() {}

    /** Reloads the accounts (blocking); posts OnAccountDataLoaded when done. */
    public void loadAccountData() {
        Logger.enter();
        String token = LoginManager.getInstance().getTobitSession().getWebToken();
        if (token == null) {
            synchronized (m_accounts) {
                m_accounts.clear();
            }
            return;
        }
        HashMap<ACCOUNT_TYPE, Account> accounts = new SlitteDataConnector().fetch("GET", "/accounts?token=" + SlitteDataConnector.enc(token), null,
                new TypeToken<HashMap<ACCOUNT_TYPE, Account>>() {}.getType());
        if (accounts == null) return;
        synchronized (m_accounts) {
            m_accounts.clear();
            for (Map.Entry<ACCOUNT_TYPE, Account> e : accounts.entrySet()) {
                if (e.getKey() != null) m_accounts.put(e.getKey(), e.getValue());
            }
        }
        EventBus.getInstance().post(new OnAccountDataLoaded());
    }

    /** The cached account of that type, or null. */
    public Account getAccount(ACCOUNT_TYPE _type) {
        synchronized (m_accounts) {
            return m_accounts.get(_type);
        }
    }

    /** The account of a person id (blocking); null when unknown or the server is down. */
    public Account loadAccountForPersonId(String _personId) {
        return new SlitteDataConnector().fetch("GET", "/accounts?personId=" + SlitteDataConnector.enc(_personId), null, Account.class);
    }

    /** The account of a card's RFID (blocking); null when unknown or the server is down. */
    public Account loadAccountForRFID(String _rfid) {
        if (_rfid == null) return null;
        return new SlitteDataConnector().fetch("GET", "/accounts?rfid=" + SlitteDataConnector.enc(_rfid), null, Account.class);
    }
}
