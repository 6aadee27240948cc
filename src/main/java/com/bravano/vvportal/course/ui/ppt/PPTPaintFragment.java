/*
 * Hosts a DoodleView in a fragment that callers add to a container under the tag "FRAG_PPT_PAINT".
 * The view is inflated from fragment_ppt_paint and bound by ButterKnife in onCreateView. The
 * Unbinder from that call is released in onDestroyView, so doodleView holds a view only between
 * those two callbacks.
 */
package com.bravano.vvportal.course.ui.ppt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.hzw.doodle.DoodleView;
import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseFragment;

public class PPTPaintFragment extends BaseFragment {

    @BindView(R.id.doodle)
    DoodleView doodleView;

    private Unbinder unbinder;

    public static PPTPaintFragment newInstance() {
        Bundle bundle = new Bundle();
        PPTPaintFragment pptPaintFragment = new PPTPaintFragment();
        pptPaintFragment.setArguments(bundle);
        return pptPaintFragment;
    }

    public static void addToContainer(FragmentManager fragmentManager, int containerID) {
        // The lookup uses the same tag passed to add, so a call made after the fragment is
        // registered adds nothing.
        PPTPaintFragment pptPaintFragment = (PPTPaintFragment) fragmentManager.findFragmentByTag("FRAG_PPT_PAINT");
        if (pptPaintFragment == null) {
            pptPaintFragment = PPTPaintFragment.newInstance();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(containerID, pptPaintFragment, "FRAG_PPT_PAINT");
            ft.commit();
        }
    }
    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ppt_paint, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Setting a listener makes the root view clickable, so taps on it are consumed here
        // instead of reaching views behind the fragment.
        view.setOnClickListener(v -> {

        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls doodleView. A second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
