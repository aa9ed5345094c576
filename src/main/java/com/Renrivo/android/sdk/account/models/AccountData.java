package com.Renrivo.android.sdk.account.models;

import com.Renrivo.android.account.api.models.Account;

import java.util.ArrayList;

/** The accounts of one person (Gson: personId, accounts). */
public class AccountData {
    private String personId;
    private ArrayList<Account> accounts;

    public String getPersonId() {
        return personId;
    }

    /** Never null. */
    public ArrayList<Account> getAccounts() {
        if (accounts == null) {
            accounts = new ArrayList<Account>();
        }
        return accounts;
    }
}
