/*
 * Builds one session over a database from the DAO configurations that DaoMaster registered. Each
 * session gets its own copies of those configurations with identity scopes, creates the Message
 * and UserInfo DAOs bound to itself, and registers them by entity class.
 */
package com.briredor.db;

import com.briredor.db.entity.Message;
import com.briredor.db.entity.UserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    private final MessageDao messageDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that setting up an identity scope here stays local to this
        // session and leaves the master's shared map untouched.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        // Both DAOs receive the same type passed in, which is IdentityScopeType.Session when built through
        // DaoMaster.newSession.
        messageDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        messageDao = new MessageDao(messageDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the matching
        // DAO.
        registerDao(Message.class, messageDao);
        registerDao(UserInfo.class, userInfoDao);
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
