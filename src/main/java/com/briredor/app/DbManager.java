/*
 * Opens the encrypted "xiangwan.db" database once at startup and keeps a single DAO session that
 * other managers obtain through getDaoSession.
 */
package com.briredor.app;

import com.briredor.db.DaoMaster;
import com.briredor.db.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DbManager {

    private static DaoSession daoSession;

    static void init() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppContext.getContext(), "xiangwan.db");
        // 以加密方式打开可写数据库
        Database database = helper.getEncryptedWritableDb("U2FsdGVkX1/AkIBFlhVGT1BoNGT1jCGpPZ3ORZno1Xk=");
        daoSession = new DaoMaster(database).newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
