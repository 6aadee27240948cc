/*
 * Declares the Room database stored in course_card_database.db and the DAOs it hands out, and
 * exposes a single process-wide instance through getInstance.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.course.dao.CourseCardDao;
import com.bravano.vvportal.course.dao.CourseCardItemDao;
import com.bravano.vvportal.course.dao.CourseItemDao;
import com.bravano.vvportal.course.dao.CourseItemGroupDao;
import com.bravano.vvportal.course.dao.CoursePptItemDao;
import com.bravano.vvportal.course.dao.ExamCollectDao;
import com.bravano.vvportal.course.dao.LessonStarDao;
import com.bravano.vvportal.coursecard.data.db.CourseItemSyncDao;

public abstract class CourseCardDatabase extends RoomDatabase {
    private static volatile CourseCardDatabase instance;

    public static CourseCardDatabase getInstance(Context context) {
        // Double-checked locking on the volatile field builds the database at most once, even when
        // several threads call this at the same time.
        if (instance == null) {
            synchronized (CourseCardDatabase.class) {
                if (instance == null) {
                    // Passing the application context means the singleton does not hold on to the
                    // Context passed in, such as an Activity. Room opens the file only on first
                    // use, so this call does no disk work.
                    instance = Room.databaseBuilder(context.getApplicationContext(), CourseCardDatabase.class,
                            "course_card_database.db").build();
                }
            }
        }
        return instance;
    }

    public abstract CourseCardItemDao courseCardItemDao();

    public abstract CoursePptItemDao coursePptItemDao();

    public abstract CourseItemDao courseItemDao();

    public abstract CourseItemGroupDao courseItemGroupDao();

    public abstract CourseCardDao courseCardDao();

    public abstract CourseItemSyncDao courseItemSyncDao();

    public abstract ExamCollectDao examCollectDao();

    public abstract LessonStarDao lessonStarDao();
}
