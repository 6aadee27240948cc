/*
 * Gives activities two empty statistic hooks, called after super.onResume and before
 * super.onPause, which subclasses override to do their own reporting.
 */
package com.bravano.vvportal;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        sendStartStatistic();
    }

    @Override
    protected void onPause() {
        sendEndStatistic();
        super.onPause();
    }

    protected void sendStartStatistic() {
    }

    protected void sendEndStatistic() {
    }
}
