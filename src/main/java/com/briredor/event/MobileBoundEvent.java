package com.briredor.event;

/**
 * A mobile number has been bound.
 */
public class MobileBoundEvent {
}
