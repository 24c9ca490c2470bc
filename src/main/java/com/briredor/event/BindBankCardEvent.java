package com.briredor.event;

/**
 * A bank card has been bound.
 */
public class BindBankCardEvent {
}
