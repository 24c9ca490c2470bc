package com.briredor.event;

/**
 * A purchase has been completed.
 */
public class PurchaseCompletedEvent {
}
