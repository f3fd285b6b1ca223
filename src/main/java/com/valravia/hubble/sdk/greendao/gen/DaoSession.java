/*
 * Builds one DAO for each of the four entity types on a shared database handle. Each DAO's
 * `DaoConfig` is cloned from the master's map, so the identity-scope entity cache belongs to this
 * session alone. Each DAO is then registered under its entity class so the base session's generic
 * entity operations reach the right DAO. `clear` empties every cache.
 */
package com.valravia.hubble.sdk.greendao.gen;

import com.valravia.hubble.sdk.instant.InstantMessage;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.MessageCache;
import com.valravia.hubble.sdk.shunt.performance.PerformanceMsg;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

@SuppressWarnings({"unchecked", "deprecation"})
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig instantMessageDaoConfig;
    private final DaoConfig performanceMsgDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig messageCacheDaoConfig;

    private final InstantMessageDao instantMessageDao;
    private final PerformanceMsgDao performanceMsgDao;
    private final MessageDao messageDao;
    private final MessageCacheDao messageCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache separate from the master's config. If a DAO class had
        // not been registered in the map, `get` would return null and this line would throw.
        instantMessageDaoConfig = daoConfigMap.get(InstantMessageDao.class).clone();
        // Sets up caching according to `type`; for example, `Session` keeps loaded entities cached
        // in this session.
        instantMessageDaoConfig.initIdentityScope(type);

        performanceMsgDaoConfig = daoConfigMap.get(PerformanceMsgDao.class).clone();
        performanceMsgDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        messageCacheDaoConfig = daoConfigMap.get(MessageCacheDao.class).clone();
        messageCacheDaoConfig.initIdentityScope(type);

        instantMessageDao = new InstantMessageDao(instantMessageDaoConfig, this);
        performanceMsgDao = new PerformanceMsgDao(performanceMsgDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        messageCacheDao = new MessageCacheDao(messageCacheDaoConfig, this);

        // Maps each entity class to its DAO so generic calls on the session can find the right
        // one.
        registerDao(InstantMessage.class, instantMessageDao);
        registerDao(PerformanceMsg.class, performanceMsgDao);
        registerDao(Message.class, messageDao);
        registerDao(MessageCache.class, messageCacheDao);
    }
    
    // After this, loads read rows from the database again instead of returning previously cached
    // objects.
    public void clear() {
        instantMessageDaoConfig.clearIdentityScope();
        performanceMsgDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        messageCacheDaoConfig.clearIdentityScope();
    }

    public InstantMessageDao getInstantMessageDao() {
        return instantMessageDao;
    }

    public PerformanceMsgDao getPerformanceMsgDao() {
        return performanceMsgDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MessageCacheDao getMessageCacheDao() {
        return messageCacheDao;
    }

}
