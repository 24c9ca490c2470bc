package com.briredor.event;

/**
 * Asks the register screen to show registration by mobile number.
 */
public class MobileRegisterEvent {
}
