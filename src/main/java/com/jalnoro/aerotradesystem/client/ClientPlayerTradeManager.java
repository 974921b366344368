/*
 * Keeps the client's copy of the player trade list last sent by the server; the list is replaced
 * as a whole and read either by UUID or as a snapshot.
 */
package com.jalnoro.aerotradesystem.client;

import com.jalnoro.aerotradesystem.trade.PlayerTrade;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientPlayerTradeManager {
    private static final List<PlayerTrade> trades = new ArrayList<>();

    public static void setTrades(
            List<PlayerTrade> newTrades
    ) {
        trades.clear();
        trades.addAll(newTrades);
    }

    public static List<PlayerTrade> getTrades() {
        // Returns a copy, so callers can change it without touching the cache.
        return new ArrayList<>(trades);
    }

    public static void clear() {
        trades.clear();
    }

    /**
     * Scans the list in order and returns null when no trade has that UUID.
     */
    public static PlayerTrade getTrade(UUID tradeUUID) {
        for (PlayerTrade trade : trades) {
            if (trade.getTradeUUID().equals(tradeUUID)) {
                return trade;
            }
        }

        return null;
    }
}
