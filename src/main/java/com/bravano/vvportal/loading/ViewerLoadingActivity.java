// Stands in for the missing reader UI: the screen that loads a book before the reader shows it.
package com.bravano.vvportal.loading;

import android.app.Activity;

public class ViewerLoadingActivity extends Activity {
}
