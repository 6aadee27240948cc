/*
 * Adds fragments as back-stack transactions and removes them by popping the back stack.
 */
package com.bravano.vvportal.cache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactions {

    public static void addFragment(FragmentManager fm, int containerViewId, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerViewId, fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    public static void removeFragmentIfPresent(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        // Pops the most recent back-stack entry rather than the tagged fragment itself, so it
        // removes that fragment only when its add was the latest transaction.
        if (f != null)
            fm.popBackStack();
    }
}
