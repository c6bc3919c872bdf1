// Stand-in for Tenjin attribution (com.tenjin.android.TenjinSDK): no Tenjin server is reached.
// Connects, events and purchase transactions are kept in memory, where tests can read them.
package com.tenjin.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class TenjinSDK {
    private static TenjinSDK instance;

    private int connectCount;
    private final List<String> events = new ArrayList<>();
    private final List<String> transactions = new ArrayList<>();

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK();
        return instance;
    }

    public synchronized void connect() {
        connectCount++;
    }

    /** Kept as "name=value". */
    public synchronized void eventWithNameAndValue(String name, int value) {
        events.add(name + "=" + value);
    }

    /** Kept as "productId currencyCode quantity unitPrice". */
    public synchronized void transaction(String productId, String currencyCode, int quantity,
            double unitPrice, String purchaseData, String dataSignature) {
        transactions.add(productId + " " + currencyCode + " " + quantity + " " + unitPrice);
    }

    // For tests: what the app recorded.

    public synchronized int getConnectCount() {
        return connectCount;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> getTransactions() {
        return new ArrayList<>(transactions);
    }
}
