// Stands in for the missing exam UI: a screen that shows the path of the exam it opens.
package com.bravano.vvportal.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

public class CourseExamActivity extends BaseActivity {

    public static void start(Activity activity, String path, Book book, HlsUrlBuilder exam, boolean withRecord,
                             int id, int index, int currentIndex) {
        // The path travels as the KEY_EXAM_PATH extra, the same key that onCreate reads back.
        activity.startActivity(new Intent(activity, CourseExamActivity.class).putExtra("KEY_EXAM_PATH", path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code with no layout resource, and this text view is the whole
        // content.
        TextView path = new TextView(this);
        // If the activity starts without that extra, getStringExtra returns null and the TextView
        // shows empty text.
        path.setText(getIntent().getStringExtra("KEY_EXAM_PATH"));
        setContentView(path);
    }
}
