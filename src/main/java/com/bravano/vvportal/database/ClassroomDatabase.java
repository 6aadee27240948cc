/*
 * Declares the Room database for classroom data: user to class links, class to book links,
 * classroom details and books, course expand templates with their links and refresh times, and
 * organization rows. getInstance lazily builds one shared instance on classroom_database.db.
 * Callers reach these tables only through the nine DAO accessors, which ClassroomDatabase_Impl
 * fills in, each returning one cached DAO.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.database.dao.ClassBookDao;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateRelationDao;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao;
import com.bravano.vvportal.database.dao.OrgDao;
import com.bravano.vvportal.database.dao.UserClassBookDao;
import com.bravano.vvportal.database.dao.UserClassDao;

public abstract class ClassroomDatabase extends RoomDatabase {
    private static volatile ClassroomDatabase instance;

    /**
     * The volatile read lets callers skip the lock once the instance exists, and the second null
     * check inside the lock keeps two first callers from opening the same file twice. Only the
     * application context is passed on.
     */
    public static ClassroomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClassroomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), ClassroomDatabase.class,
                            "classroom_database.db").build();
                }
            }
        }
        return instance;
    }

    /**
     * Nine abstract accessors follow; each must have a matching override in
     * ClassroomDatabase_Impl.
     */
    public abstract UserClassDao userClassDao();

    public abstract ClassBookDao classBookDao();

    public abstract UserClassBookDao userClassBookDao();

    public abstract ClassroomDataDao classroomDataDao();

    public abstract ClassroomBookDao classroomBookDao();

    public abstract CourseExpandTemplateDao courseExpandTemplateDao();

    public abstract CourseExpandTemplateRelationDao courseExpandTemplateRelationDao();

    public abstract CourseTemplateRefreshTimeDao courseTemplateRefreshTimeDao();

    public abstract OrgDao orgDao();
}
