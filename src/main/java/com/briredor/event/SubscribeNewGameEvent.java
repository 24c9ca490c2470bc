/*
 * Immutable event pairing a game id with its SubscribeNewGame details; both are set once in the
 * constructor and only read afterwards.
 */
package com.briredor.event;

import com.briredor.bean.SubscribeNewGame;

/**
 * A game has been subscribed; name is the game id.
 */
public class SubscribeNewGameEvent {

    private final String name;
    private final SubscribeNewGame subscribeNewGame;

    public SubscribeNewGameEvent(String name, SubscribeNewGame subscribeNewGame) {
        this.name = name;
        this.subscribeNewGame = subscribeNewGame;
    }

    public String getName() {
        return name;
    }

    public SubscribeNewGame getSubscribeNewGame() {
        return subscribeNewGame;
    }
}
