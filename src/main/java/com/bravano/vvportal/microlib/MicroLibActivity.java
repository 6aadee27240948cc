// Stands in for the missing reader UI: the micro-library viewer.
package com.bravano.vvportal.microlib;

import android.app.Activity;

public class MicroLibActivity extends Activity {
}
