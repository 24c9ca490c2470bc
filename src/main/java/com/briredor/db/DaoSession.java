package com.briredor.db;

import com.briredor.db.entity.Message;
import com.briredor.db.entity.UserInfo;

import java.util.Map;

import org.greenrobot.a.b.d_2;
import org.greenrobot.a.c_2;

public class DaoSession extends c_2 {

    private final org.greenrobot.a.c.a_2 messageDaoConfig;
    private final org.greenrobot.a.c.a_2 userInfoDaoConfig;

    private final MessageDao messageDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(org.greenrobot.a.a.a_2 db, d_2 type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, org.greenrobot.a.c.a_2>
            daoConfigMap) {
        super(db);

        // The config is looked up by DAO class. A class not registered in DaoMaster's constructor
        // gives null here, and the chained call then throws NullPointerException.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).a();
        // Both DAOs receive the same type passed in, which is d_2.Session when built through
        // DaoMaster.newSession.
        messageDaoConfig.a(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).a();
        userInfoDaoConfig.a(type);

        messageDao = new MessageDao(messageDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        a(Message.class, messageDao);
        a(UserInfo.class, userInfoDao);
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
