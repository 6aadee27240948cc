// Stands in for the missing reader UI: the book reader that opens the pending book and lesson.
package com.bravano.vvportal.pdf;

import android.app.Activity;

import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

public class BookActivity extends Activity {

    public static Book pendingBook;

    public static HlsUrlBuilder pendingUrl;
}
