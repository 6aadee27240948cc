package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.LessonItem;

import java.util.ArrayList;

public class ResourceDao {

    private static volatile ResourceDao instance = null;

    private ResourceDao() {}

    public static ResourceDao getInstance() {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResourceDao();
                }
            }
        }
        return instance;
    }

    public static ArrayList<Integer> getIdList(CourseContext cb, String table, String column) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = cb.query(table, new String[]{column}, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        cb.closeCursor(c);
        return ids;
    }

    public void saveLessonItem(CourseContext cb, ContentValues cv, LessonItem item) {
        String where = "file_book_id =? AND file_type =? AND file_lesson_id =?";
        String[] whereValue = new String[]{String.valueOf(item.bookId), String.valueOf(item.fileType),
                String.valueOf(item.lessonId)};
        cb.delete("file_info", where, whereValue);
        cv.clear();
        cv.put("file_book_id", item.bookId);
        cv.put("file_type", item.fileType);
        cv.put("file_lesson_id", item.lessonId);
        cv.put("file_position", item.position);
        cv.put("file_size", item.size);
        cv.put("file_path", item.path);
        cv.put("file_status", item.status);
        cv.put("file_index", item.index);
        cv.put("file_resource_id", item.resourceId);
        cv.put("file_sub_type", item.subType);
        cb.insert("file_info", null, cv);
    }
}
