/*
 * Gives subclasses an onAttachContext hook that receives the attaching context after Fragment's
 * own onAttach has finished.
 */
package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);
}
