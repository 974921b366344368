package com.jalnoro.aerotradesystem;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test boots its own game, joined as Alice, and quits it afterwards.
 */
public abstract class BootedGame {
    /**
     * A fresh directory per test means no world, save or config carries over from another test.
     */
    @TempDir
    protected Path gameDirectory;
    protected Game game;

    @BeforeEach
    void boot() {
        game = Game.boot(gameDirectory, "Alice");
    }

    @AfterEach
    void quit() {
        game.quit();
    }
}
