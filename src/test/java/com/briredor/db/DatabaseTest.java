/*
 * Writes a user and a message through the DAOs of the session that DbManager holds, clears each
 * DAO's cached objects, and loads the rows again. The checks on the reloaded values show that the
 * fields, including the worship list parsed from JSON, are written to the database and read back
 * from it.
 */
package com.briredor.db;

import static org.junit.Assert.assertEquals;

import com.briredor.AppTest;
import com.briredor.app.DbManager;
import com.briredor.db.entity.Message;
import com.briredor.db.entity.UserInfo;
import com.briredor.ui.worship.WorshipJsonCodec;

import org.junit.Test;

import java.util.List;

public class DatabaseTest extends AppTest {

    @Test
    public void userAndMessageSavedThroughTheirDaosAreReadBackFromTheDatabaseTheAppOpened() {
        DaoSession session = DbManager.getDaoSession();

        UserInfo user = new UserInfo("7", "tester", "http://127.0.0.1/a.png", "13800000000", "tok");
        // The worship list comes from JSON run through WorshipJsonCodec, so the title check below
        // also shows that this list survives storage in the user row.
        user.setWorship(new WorshipJsonCodec().parseWorships("[{\"title\":\"first\",\"type\":1}]"));
        session.getUserInfoDao().insertOrReplace(user);
        session.getMessageDao().insert(new Message(null, "title", "text", "2026-12-16 10:00:00", 2, 1,
                "http://127.0.0.1/m", null, "t9", "g3"));
        // detachAll empties each DAO's identity scope, so the loads below read rows from the
        // database and do not hand back the objects that were just inserted.
        session.getUserInfoDao().detachAll();
        session.getMessageDao().detachAll();

        UserInfo read = session.getUserInfoDao().load("7");
        assertEquals("tester", read.getUserName());
        assertEquals("tok", read.getToken());
        assertEquals("first", read.getWorship().get(0).getTitle());
        // Exactly one message must be stored, because this test inserted exactly one.
        List<Message> messages = session.getMessageDao().loadAll();
        assertEquals(1, messages.size());
        assertEquals("t9", messages.get(0).getTradeId());
        assertEquals(2, messages.get(0).getType());
    }
}
