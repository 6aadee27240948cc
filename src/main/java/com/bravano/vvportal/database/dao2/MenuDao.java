/*
 * Stores the app's menu list in the menu_list table. The list's position in the input is saved as
 * the menu's order, so the whole list can be replaced and read back in the same order.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MenuDao {

    private MenuDao() {}

    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    public static MenuDao getInstance() {
        if (instance == null) {
            synchronized (MenuDao.class) {
                if (instance == null) instance = new MenuDao();
            }
        }
        return instance;
    }

    private static volatile MenuDao instance = null;

    public void replaceMenus(DbConnection conn, List<AppInfoBean.MenuItem> newMenus) {
        // The clause "1=1" matches every row, so the old menu is cleared before the new one is
        // written.
        conn.delete("menu_list", "1=1", null);
        ContentValues cv = new ContentValues();
        for (int i = 0, l = newMenus.size(); i < l; i++) {
            AppInfoBean.MenuItem item = newMenus.get(i);
            cv.clear();
            cv.put("menu_id", item.id);
            cv.put("menu_name", item.name);
            cv.put("menu_type", item.type);
            cv.put("menu_url", item.url);
            // The list index becomes menu_order. For example, items [A, B, C] get orders 0, 1, 2,
            // and queryMenus, which sorts on menu_order, returns them as A, B, C.
            cv.put("menu_order", i);
            conn.insert("menu_list", null, cv);
        }
    }

    public List<AppInfoBean.MenuItem> queryMenus(DbConnection conn) {
        List<AppInfoBean.MenuItem> mList = new ArrayList<>();
        Cursor c = conn.query("menu_list", null, null, null, null, null, "menu_order");
        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("menu_id"));
                String name = c.getString(c.getColumnIndex("menu_name"));
                int type = c.getInt(c.getColumnIndex("menu_type"));
                String url = c.getString(c.getColumnIndex("menu_url"));
                mList.add(new AppInfoBean.MenuItem(id, name, type, url));
            }
        }
        conn.closeCursor(c);
        return mList;
    }
}
