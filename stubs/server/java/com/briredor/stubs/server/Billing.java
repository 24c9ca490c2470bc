/* Part of the server stand-in (stubs/server): the billing hook. Payment (recharge, order checks, the
 * pay pages) is billing; the stand-in's own answer is always "unpaid" (UNPAID). Only test code may
 * install, through StubServer.setBilling, an implementation that answers "paid". */
package com.briredor.stubs.server;

public interface Billing {

    /** The stand-in's default: no order is ever paid. */
    Billing UNPAID = orderNo -> false;

    boolean isPaid(String orderNo);
}
