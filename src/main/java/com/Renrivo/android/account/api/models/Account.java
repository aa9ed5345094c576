package com.Renrivo.android.account.api.models;

/** A customer account of a person (Gson: personId, type, amountAvailable = balance in EUR). */
public class Account {
    private String personId;
    private String type;
    private double amountAvailable;

    public String getPersonId() {
        return personId;
    }

    /** Account type name, e.g. "PRIVATE". */
    public String getType() {
        return type;
    }

    public double getAmountAvailable() {
        return amountAvailable;
    }
}
