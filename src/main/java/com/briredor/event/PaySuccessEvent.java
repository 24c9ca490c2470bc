package com.briredor.event;

/**
 * A payment has succeeded.
 */
public class PaySuccessEvent {
}
