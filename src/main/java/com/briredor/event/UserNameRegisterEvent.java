package com.briredor.event;

/**
 * Asks the register screen to show registration by user name.
 */
public class UserNameRegisterEvent {
}
