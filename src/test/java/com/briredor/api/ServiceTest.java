/*
 * Calls the API service classes directly, blocks on the first reply of each returned stream, and
 * checks the codes and data in each BaseResult. The login test also passes a failed reply through
 * ResultDispatcher to show that onError receives that reply's message. The task and payment tests
 * log in first, so a logged-in user is in place before TaskApi or PayApi runs.
 */
package com.briredor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.briredor.AppTest;
import com.briredor.api.result.BaseResult;
import com.briredor.api.service.PayApi;
import com.briredor.api.service.TaskApi;
import com.briredor.api.service.TradeApi;
import com.briredor.api.service.UserApi;
import com.briredor.bean.CreatePay;
import com.briredor.bean.Denomination;
import com.briredor.bean.Task;
import com.briredor.bean.Trade;
import com.briredor.db.entity.UserInfo;

import org.junit.Test;

import java.util.List;

/** The app's service classes against the server stand-in, and how ResultDispatcher hands on their replies. */
public class ServiceTest extends AppTest {

    @Test
    public void loginChecksThePasswordAndItsTokenOpensTheMemberCalls() {
        BaseResult<UserInfo> wrong = UserApi.loginByPassword("tester", "wrong-password").blockingFirst();
        assertNotEquals(200, wrong.getCode());
        // A one-element array lets the anonymous callback write the message back, because an inner
        // class may only capture effectively final locals.
        String[] error = new String[1];
        ResultDispatcher.dispatch(wrong, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = msg;
            }
        });
        // If dispatch had taken the success path instead, error[0] would still be null and this
        // check would fail.
        assertEquals(wrong.getMessage(), error[0]);

        UserInfo user = login("tester", "123456");
        UserInfo again = UserApi.loginByToken(user.getToken()).blockingFirst().getData();
        assertEquals("tester", again.getUserName());
    }

    @Test
    public void tradeListsPageThroughOnSaleListings() {
        // The two calls differ only in their middle argument, and the size checks below require
        // each to return exactly one listing.
        List<Trade> first = TradeApi.getTradesPaged(0, 1, 1).blockingFirst().getData();
        List<Trade> second = TradeApi.getTradesPaged(0, 2, 1).blockingFirst().getData();
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        // Different trade ids on the two pages show that the second page does not repeat the
        // first.
        assertNotEquals(first.get(0).getTradeId(), second.get(0).getTradeId());
    }

    @Test
    public void acceptingATaskChangesItsStatus() {
        login("tester", "123456");
        assertEquals(200, TaskApi.agreeTask("t2").blockingFirst().getCode());
        // The loop returns on the first listing with id t2, so reaching the throw below means t2
        // was missing from the hot list.
        for (Task task : TaskApi.getHotTasks(1).blockingFirst().getData()) {
            if ("t2".equals(task.getTaskId())) {
                assertEquals(0, task.getTaskStatus());
                return;
            }
        }
        throw new AssertionError("task t2 not listed");
    }

    @Test
    public void aRechargeOrderIsCreatedAndStaysUnpaid() {
        login("tester", "123456");
        CreatePay order = PayApi.createPayOrder(new Denomination(10, 10)).blockingFirst().getData();
        assertTrue(order.getOrderNumber().length() > 0);
        // The order has just been created and nothing has paid it, so its status query must answer
        // with a code other than 200.
        assertNotEquals(200, PayApi.queryPayStatus(order.getOrderNumber()).blockingFirst().getCode());
    }
}
