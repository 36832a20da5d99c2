/*
 * Checks two rules of the local database under Robolectric. A customer query keeps only one
 * owner's undeleted rows and sorts them by the pinyin short name. The area import fills
 * DBManager's parent-keyed area cache and its white list.
 */
package com.lordemex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.green.dao.Areas;
import com.green.dao.Customer;
import com.green.dao.CustomerDao;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.pinying.AssortPinyinList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** The local tables that the customer list and the city wheel rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * The sort key NameShort comes from the name through AssortPinyinList, so ordering by
     * NameShort follows the names' pinyin rather than their characters; userId is the owning user
     * and deleted sets IsDel.
     */
    private static Customer customer(long id, String name, String userId, boolean deleted) {
        Customer c = new Customer(id);
        c.setName(name);
        c.setNameShort(AssortPinyinList.getPinyinChars(name));
        c.setUserId(userId);
        c.setIsDel(deleted);
        return c;
    }

    @Test
    public void allCustomersAreTheUsersOwnUndeletedByPinyin() {
        CustomerDao dao = DBManager.getInstance().getDaoSession().getCustomerDao();
        // Five rows go in: three live ones for user 10001, one deleted row for the same user, and
        // one live row for another user, so the query must drop the last two.
        dao.insert(customer(1, "王五", "10001", false));
        dao.insert(customer(2, "张三", "10001", false));
        dao.insert(customer(3, "李四", "10001", false));
        dao.insert(customer(4, "赵六", "10001", true));
        dao.insert(customer(5, "陈七", "20002", false));
        // Both conditions passed to where must hold together, so a row is kept only if it has the
        // right owner and is not deleted.
        List<Customer> list = dao.queryBuilder()
                .where(CustomerDao.Properties.UserId.eq("10001"), CustomerDao.Properties.IsDel.eq(false))
                .orderAsc(CustomerDao.Properties.NameShort)
                .build().list();
        // Five inserted, minus one deleted and one of another owner, leaves 3.
        assertEquals(3, list.size());
        // Ascending pinyin puts a name starting with l before w before z, which gives this order.
        assertEquals("李四", list.get(0).getName());
        assertEquals("王五", list.get(1).getName());
        assertEquals("张三", list.get(2).getName());
    }

    @Test
    public void areaImportFillsThreeLevelsAndTheWhiteList() throws Exception {
        // The caches are static and outlive earlier tests, so they are emptied first; otherwise
        // the wait below could pass on data an earlier import left behind.
        DBManager.cacheList.clear();
        DBManager.whiteUrl.clear();
        assertTrue(TestEnv.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // starts the import unless one (maybe an earlier screen's) is still running
                DBManager.getInstance().initData();
                // The import counts as done only when both the preference key is written and the
                // top-level list, keyed "0", is cached.
                return PreferencesUtil.contains("sp_url_white_url") && DBManager.cacheList.containsKey("0");
            }
        }));
        // cacheList maps a parent id to its children, and "0" stands for the top level.
        List<Areas> provinces = DBManager.cacheList.get("0");
        assertEquals(34, provinces.size());
        // The loop keeps the last name that matches; if none matches, beijing stays null and the
        // next line fails the test with a NullPointerException.
        Areas beijing = null;
        for (Areas a : provinces) {
            if (a.getName().startsWith("北京")) {
                beijing = a;
            }
        }
        // Each level is looked up by its parent's id, so cities come from the province id (level
        // 2) and districts from the first city's id (level 3).
        List<Areas> cities = DBManager.cacheList.get(beijing.getId());
        assertEquals(2, cities.get(0).getLevel());
        List<Areas> districts = DBManager.cacheList.get(cities.get(0).getId());
        assertEquals(3, districts.get(0).getLevel());
        assertFalse(DBManager.whiteUrl.isEmpty());
    }
}
