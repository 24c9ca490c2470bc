package com.briredor.event;

/**
 * Carries a game's name or package name (asks for the game to be launched).
 */
public class NameEvent {

    private final String name;

    public NameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
