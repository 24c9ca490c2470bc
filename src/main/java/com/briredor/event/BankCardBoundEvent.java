package com.briredor.event;

/**
 * A bank card has been bound (same happening as BindBankCardEvent).
 */
public class BankCardBoundEvent {
}
