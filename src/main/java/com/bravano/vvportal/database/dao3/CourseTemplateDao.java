/*
 * Loads and stores the templates of a course in the course_template table. Reads return only rows
 * whose template_display equals 1, ordered by template_order. Saves replace every row of the
 * course inside one transaction.
 */
package com.bravano.vvportal.database.dao3;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.coursecard.bean.CourseTemplate;
import com.bravano.vvportal.database.manager.connection.CourseContext;

import java.util.ArrayList;
import java.util.List;

public class CourseTemplateDao {

    /**
     * Returns an empty list, not null, when nothing matches. The ORDER BY has no direction, so it
     * is ascending: stored orders 3, 1, 2 come back as 1, 2, 3.
     */
    public static List<CourseTemplate> getCourseTemplates(CourseContext cb, int courseId) {
        List<CourseTemplate> list = new ArrayList<>();

        // only templates marked as displayed (template_display = 1)
        String where = "course_id =? AND template_display =?";
        String[] whereCondition = new String[]{String.valueOf(courseId), String.valueOf(1)};
        String sort = "template_order";

        Cursor c = cb.query("course_template", null, where, whereCondition, null, null, sort);

        if (c != null) {
            while (c.moveToNext()) {
                int templateId = c.getInt(c.getColumnIndex("template_id"));
                String templateName = c.getString(c.getColumnIndex("template_name"));
                int templateOrder = c.getInt(c.getColumnIndex("template_order"));
                int templateDisplay = c.getInt(c.getColumnIndex("template_display"));
                int templateType = c.getInt(c.getColumnIndex("template_type"));
                String templateContent = c.getString(c.getColumnIndex("template_content"));

                list.add(new CourseTemplate(courseId, templateId, templateName, templateOrder, templateDisplay, templateType, templateContent));
            }
        }
        cb.closeCursor(c);
        return list;
    }

    public static void saveCourseTemplates(CourseContext cb, int courseId, List<CourseTemplate> list) {
        // A null list leaves the stored templates untouched, while an empty list still clears
        // them, because the delete below runs before the loop.
        if (list == null) return;

        ContentValues cv = new ContentValues();
        cb.beginTransaction();
        String where = "course_id =?";
        String[] whereValue = new String[]{String.valueOf(courseId)};
        // The delete filters on the courseId argument, but each inserted row takes its course id
        // from the template object. The two must match for getCourseTemplates to find the rows
        // again.
        cb.delete("course_template", where, whereValue);
        for (CourseTemplate courseTemplate : list) {
            // One ContentValues is reused for every template; clearing it keeps the previous
            // template's values out of this row.
            cv.clear();
            cv.put("course_id", courseTemplate.courseId);
            cv.put("template_id", courseTemplate.templateId);
            cv.put("template_name", courseTemplate.templateName);
            cv.put("template_order", courseTemplate.templateOrder);
            cv.put("template_display", courseTemplate.templateDisplay);
            cv.put("template_type", courseTemplate.templateType);
            cv.put("template_content", courseTemplate.templateContent);
            cb.insert("course_template", "course_id", cv);
        }
        cb.setTransactionSuccessful();
        cb.endTransaction();
    }
}
