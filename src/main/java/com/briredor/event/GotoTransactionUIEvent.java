package com.briredor.event;

/**
 * Asks the main screen to switch to the transaction tab.
 */
public class GotoTransactionUIEvent {
}
