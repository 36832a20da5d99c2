/*
 * Keeps one shared greenDAO session over the local "green-db" database and preloads area data from
 * it. initDB must run first: until it does, getDaoSession returns null. initData then works on a
 * new thread. It reloads the areas table from a bundled SQL script when too few top-level rows
 * exist, walks the area tree into the static cacheList, fills pinyin fields on level-2 rows, and
 * seeds the static whiteUrl list, saving that list to preferences as JSON.
 */
package com.lordemex.channel.db;

import android.database.sqlite.SQLiteDatabase;

import com.green.dao.Areas;
import com.green.dao.AreasDao;
import com.green.dao.DaoMaster;
import com.green.dao.DaoSession;
import com.lordemex.channel.app.App;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.utils.pinying.AssortPinyinList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {

    private String TAG = "[DBManager]";
    private static DBManager instance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;

    /**
     * Maps a parent id to its child areas, sorted by Orders; filled by addressAllList, with no key
     * for ids that have no children.
     */
    public static Map<String, List<Areas>> cacheList = new HashMap<>();
    public static List<String> whiteUrl = new ArrayList<>();

    /**
     * Set while the loader thread runs, so a second initData call in that time only logs and
     * returns; cleared after the try block, so an exception caught there still frees it.
     */
    private boolean isRun = false;

    public synchronized void initData() {
      if (isRun){
          XLog.d(TAG, "isRun true");
          return;
      }
        isRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    int size = getDaoSession().getAreasDao().queryBuilder().where(AreasDao.Properties.Pid.eq("0"), AreasDao.Properties.Level.eq("1")).list().size();
                    XLog.d(TAG, "area sie : " + size);
                    // With fewer than 34 matching rows, say 20, the whole table is wiped and the
                    // script is rerun; with 34 or more, the stored rows are kept.
                    if (size < 34) {
                        getDaoSession().getAreasDao().deleteAll();
                        DBManager.executeAssetsSQL(getDaoSession().getDatabase(), "dbfile/areas.sql");
                    }
                    // Root id "0" starts the recursive walk that fills cacheList.
                    addressAllList("0");
                    List<Areas> area2 = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder()
                            .where(AreasDao.Properties.Level.eq("2")).list();
                    XLog.d(TAG, "area city : " + area2.size());
                    // Only the first city is checked; an empty pinyin there means every city gets
                    // its pinyin fields filled. An empty city list throws here; the white list
                    // below is built all the same.
                    if (area2.get(0).getPinyin().length() == 0) {
                        for (Areas a : area2) {
                            a.setPinyin(AssortPinyinList.getPinYin(a.getName()));
                            a.setNameFirst(AssortPinyinList.getFirstChar(a.getName()));
                            a.setPinyinFirst(AssortPinyinList.getPinyinChars(a.getName()));
                            DBManager.getInstance().getDaoSession().getAreasDao().update(a);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the list is seeded even when the database work
                // failed; a list that already has entries is left alone.
                if (whiteUrl.size() == 0) {
                    whiteUrl.add("channel-host.example");
                    whiteUrl.add("second-host.example");
                    whiteUrl.add("third-host.example");
                    PreferencesUtil.putString("sp_url_white_url", App.getsInstance().getGson().toJson(whiteUrl));
                }

                isRun = false;
            }
        }).start();
    }

    /**
     * Depth-first walk: queries the children of id, caches them, then recurses into each child
     * whose level is not 3. For root "0", the cache gains level-1 rows under "0", level-2 rows
     * under each level-1 id and level-3 rows under each level-2 id.
     */
    private void addressAllList(String id) {
        List<Areas> list = DBManager.getInstance().getDaoSession().getAreasDao().queryBuilder()
                .where(AreasDao.Properties.Pid.eq(id)).orderAsc(AreasDao.Properties.Orders).list();
        //如果不是第三级就继续寻找下一级
        if (list.size() > 0) {
            cacheList.put(id, list);
        }
        for (Areas a : list
                ) {
            if (a.getLevel() != 3) {
                addressAllList(a.getId());
            }
        }
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }


    /**
     * Reads the classpath resource "/assets/" plus schemaName as UTF-8 and joins lines, with
     * nothing between them, until a trimmed line ends in ";", then runs the joined text as one
     * statement; text after the last ";" never runs. Returns false only on an IOException; an
     * exception from execSQL is not caught here and reaches the caller, which in initData is its
     * catch block.
     */
    public static boolean executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader reader = null;
        try {
            String line;
            String buffer = "";
            reader = new BufferedReader(
                    new InputStreamReader(App.getsInstance().getClass().getResourceAsStream(
                            "/assets/"
                                    + schemaName), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(buffer);
                    buffer = "";
                }
            }
        } catch (IOException e) {
            XLog.e("db-error", e.toString());
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                XLog.e("db-error", e.toString());
            }
        }
        return true;
    }


    /**
     * Must run before initData or any DAO use, since daoSession stays null until the last line
     * here.
     */
    public void initDB() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(App.getsInstance(), "green-db", null);
        db = helper.getWritableDatabase();
        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

}
