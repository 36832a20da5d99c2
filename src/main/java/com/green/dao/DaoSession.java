/*
 * Builds one DAO for each of the five entities on a shared database. Each DAO gets its own copy of
 * the master's config, so the identity scope type chosen for this session stays with this session.
 * Each config is cloned and initialised before the DAO that uses it is created. registerDao then
 * lets the base session look up a DAO by entity class. The getters return the same DAO instances
 * for the whole life of the session.
 */
package com.green.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * One DAO per entity on a shared database. With the default Session identity scope a query gives
 * back the cached object of a row already loaded.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig customerDaoConfig;
    private final DaoConfig contactsDaoConfig;
    private final DaoConfig newFriendDaoConfig;
    private final DaoConfig friendsDaoConfig;
    private final DaoConfig areasDaoConfig;

    private final CustomerDao customerDao;
    private final ContactsDao contactsDao;
    private final NewFriendDao newFriendDao;
    private final FriendsDao friendsDao;
    private final AreasDao areasDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone keeps the identity scope out of the master's shared config, so two sessions with
        // different scope types never share cached objects. If a DAO class is missing from the
        // map, get returns null and the clone call throws NullPointerException.
        customerDaoConfig = daoConfigMap.get(CustomerDao.class).clone();
        customerDaoConfig.initIdentityScope(type);

        contactsDaoConfig = daoConfigMap.get(ContactsDao.class).clone();
        contactsDaoConfig.initIdentityScope(type);

        newFriendDaoConfig = daoConfigMap.get(NewFriendDao.class).clone();
        newFriendDaoConfig.initIdentityScope(type);

        friendsDaoConfig = daoConfigMap.get(FriendsDao.class).clone();
        friendsDaoConfig.initIdentityScope(type);

        areasDaoConfig = daoConfigMap.get(AreasDao.class).clone();
        areasDaoConfig.initIdentityScope(type);

        customerDao = new CustomerDao(customerDaoConfig, this);
        contactsDao = new ContactsDao(contactsDaoConfig, this);
        newFriendDao = new NewFriendDao(newFriendDaoConfig, this);
        friendsDao = new FriendsDao(friendsDaoConfig, this);
        areasDao = new AreasDao(areasDaoConfig, this);

        // The DAOs are keyed by entity class, so the base session's entity-based calls reach the
        // matching DAO.
        registerDao(Customer.class, customerDao);
        registerDao(Contacts.class, contactsDao);
        registerDao(NewFriend.class, newFriendDao);
        registerDao(Friends.class, friendsDao);
        registerDao(Areas.class, areasDao);
    }

    public CustomerDao getCustomerDao() {
        return customerDao;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

    public NewFriendDao getNewFriendDao() {
        return newFriendDao;
    }

    public FriendsDao getFriendsDao() {
        return friendsDao;
    }

    public AreasDao getAreasDao() {
        return areasDao;
    }

}
