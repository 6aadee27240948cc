/*
 * Keeps per-course card settings in the course_expand table: a display flag, a background colour
 * string and three favourite status values. The settings are read back into a CourseExpand and
 * written by delete-then-insert. One lazily created instance serves all callers.
 */
package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.model.CourseExpand;

public class CourseExpandDao {

    private static volatile CourseExpandDao instance = null;

    private CourseExpandDao() {}

    /**
     * The volatile field and the class lock make concurrent first callers share a single instance.
     */
    public static CourseExpandDao getInstance() {
        if (instance == null) {
            synchronized (CourseExpandDao.class) {
                if (instance == null) {
                    instance = new CourseExpandDao();
                }
            }
        }
        return instance;
    }

    /**
     * A null result means there was no cursor or no row for courseId, and only the first matching
     * row is mapped. When a cursor exists, it is closed through cb before returning.
     */
    public CourseExpand getCourseExpand(CourseContext cb, int courseId) {
        String where = "course_id =?";
        String[] whereCondition = new String[]{String.valueOf(courseId)};

        Cursor c = cb.query("course_expand", null, where, whereCondition, null, null, null);

        CourseExpand courseExpand = null;
        if (c != null) {
            if (c.moveToNext()) {
                int cardDisplay = c.getInt(c.getColumnIndex("card_display"));
                // card_bg_color is read as text and comes back null when the column holds SQL
                // NULL, since Cursor.getString returns null for it.
                String cardBgColor = c.getString(c.getColumnIndex("card_bg_color"));
                int cardFavStatus = c.getInt(c.getColumnIndex("card_fav_status"));
                int examFavStatus = c.getInt(c.getColumnIndex("exam_fav_status"));
                int errFavStatus = c.getInt(c.getColumnIndex("err_fav_status"));
                courseExpand = new CourseExpand(courseId, cardDisplay, cardBgColor,
                        cardFavStatus, examFavStatus, errFavStatus);
            }
            cb.closeCursor(c);
        }
        return courseExpand;
    }

    /**
     * Deleting the course's row before the insert makes each save replace the earlier settings
     * rather than add a second row for the same course.
     */
    public void saveCourseExpand(CourseContext cb, CourseExpand courseExpand) {
        String where = "course_id =?";
        String[] whereValue = new String[]{String.valueOf(courseExpand.courseId)};
        cb.delete("course_expand", where, whereValue);

        ContentValues cv = new ContentValues();
        cv.put("course_id", courseExpand.courseId);
        cv.put("card_bg_color", courseExpand.cardBgColor);
        cv.put("card_display", courseExpand.cardDisplay);
        cv.put("card_fav_status", courseExpand.cardFavStatus);
        cv.put("exam_fav_status", courseExpand.examFavStatus);
        cv.put("err_fav_status", courseExpand.errFavStatus);

        cb.insert("course_expand", null, cv);
    }
}
