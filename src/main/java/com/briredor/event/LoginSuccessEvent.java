package com.briredor.event;

/**
 * A login has succeeded (IdEvent is the one the screens wait for).
 */
public class LoginSuccessEvent {
}
