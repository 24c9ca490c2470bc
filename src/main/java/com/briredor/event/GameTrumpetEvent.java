package com.briredor.event;

import com.briredor.bean.GameInfo;
import com.briredor.bean.Trumpet;

/**
 * A game and one of the user's trumpet accounts in it have been chosen.
 */
public class GameTrumpetEvent {

    private final GameInfo gameInfo;
    private final Trumpet trumpet;

    public GameTrumpetEvent(GameInfo gameInfo, Trumpet trumpet) {
        this.gameInfo = gameInfo;
        this.trumpet = trumpet;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public Trumpet getTrumpet() {
        return trumpet;
    }
}
