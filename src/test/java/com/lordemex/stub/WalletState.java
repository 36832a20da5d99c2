package com.lordemex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** For the wallet tests: the stand-in's account and wallet state, which StubServer keeps package-private. */
public final class WalletState {

    private WalletState() {
    }

    public static JsonObject account(StubServer s) {
        return s.account;
    }

    public static JsonObject wallet(StubServer s) {
        return s.wallet;
    }

    public static int withdrawals(StubServer s) {
        return s.wallet.getAsJsonArray("withdrawals").size();
    }

    public static int logs(StubServer s) {
        return s.wallet.getAsJsonArray("logs").size();
    }

    /** A field of the i-th account log entry, newest first. */
    public static String log(StubServer s, int i, String field) {
        return StubServer.str(s.wallet.getAsJsonArray("logs").get(i).getAsJsonObject(), field);
    }

    /** A field of the last recharge order. */
    public static String lastCharge(StubServer s, String field) {
        JsonArray charges = s.wallet.getAsJsonArray("charges");
        return StubServer.str(charges.get(charges.size() - 1).getAsJsonObject(), field);
    }

    /** The balance as the stand-in answers it ("1288.50"). */
    public static String balance(StubServer s) {
        return StubServer.money(s.wallet, "account");
    }
}
