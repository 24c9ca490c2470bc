package com.briredor.event;

/**
 * Asks to open account trading (same happening as GotoTransactionUIEvent).
 */
public class OpenAccountTradeEvent {
}
