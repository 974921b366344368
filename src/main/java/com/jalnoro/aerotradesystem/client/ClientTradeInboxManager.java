/*
 * Keeps the client's copy of the trade inbox entries last sent by the server; the list is replaced
 * as a whole on each update.
 */
package com.jalnoro.aerotradesystem.client;

import com.jalnoro.aerotradesystem.trade.TradeInboxEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientTradeInboxManager {
    private static final List<TradeInboxEntry> entries = new ArrayList<>();

    public static void setEntries(
            List<TradeInboxEntry> newEntries
    ) {
        entries.clear();

        // A null list leaves the inbox empty rather than throwing.
        if (newEntries != null) {
            entries.addAll(newEntries);
        }
    }

    public static List<TradeInboxEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    /**
     * True when at least one entry is held; the player board button shows its badge based on this.
     */
    public static boolean hasEntries() {
        return !entries.isEmpty();
    }

    public static void clear() {
        entries.clear();
    }

    public static TradeInboxEntry getEntry(
            UUID entryUUID
    ) {
        for (TradeInboxEntry entry : entries) {
            if (entry.getEntryUUID().equals(entryUUID)) {
                return entry;
            }
        }

        return null;
    }
}
