/*
 * Holds the mod's one config value, maxTradesPerPlayer (default 5, range 1 to 100). SPEC is
 * declared last so the builder already holds that value when it is built.
 */
package com.jalnoro.aerotradesystem;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MAX_TRADES_PER_PLAYER = BUILDER
            .comment("How many trades each player may have on the Player Trade Board at once")
            .defineInRange("maxTradesPerPlayer", 5, 1, 100);

    static final ModConfigSpec SPEC = BUILDER.build();
}
