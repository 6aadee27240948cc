/*
 * Stores user tags in the send_user_tag table. Each tag is a user id, a service id and a service
 * type. Tags are added one at a time, read back together, and removed together. No filtering or
 * de-duplication happens in this class.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.DbConnection;
import com.bravano.vvportal.usertag.SendUserTag;

import java.util.ArrayList;
import java.util.List;

public class SendUserTagDao {

    private SendUserTagDao() {}

    /**
     * Lazy singleton with double-checked locking on a volatile field.
     */
    public static SendUserTagDao getInstance() {
        if (instance == null) {
            synchronized (SendUserTagDao.class) {
                if (instance == null) instance = new SendUserTagDao();
            }
        }
        return instance;
    }

    private static volatile SendUserTagDao instance = null;

    public void insertSendUserTag(DbConnection c, SendUserTag tag) {
        ContentValues cv = new ContentValues();
        cv.put("sut_user_id", tag.userId);
        cv.put("sut_service_id", tag.serviceId);
        cv.put("sut_service_type", tag.serviceType);
        c.insert("send_user_tag", null, cv);
    }

    public List<SendUserTag> querySendUserTags (DbConnection c) {
        List<SendUserTag> tags = new ArrayList<>();
        // Every column and every row is read, with no ordering, so the result follows whatever
        // order the query returns.
        Cursor cursor = c.query("send_user_tag", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int uid = cursor.getInt(cursor.getColumnIndex("sut_user_id"));
                int sid = cursor.getInt(cursor.getColumnIndex("sut_service_id"));
                int type = cursor.getInt(cursor.getColumnIndex("sut_service_type"));
                tags.add(new SendUserTag(uid, sid, type));
            }
        }
        c.closeCursor(cursor);
        return tags;
    }

    public void clearSendUserTags(DbConnection c) {
        // The clause "1=1" matches every row, so all tags are deleted.
        c.delete("send_user_tag", "1=1", null);
    }

}
