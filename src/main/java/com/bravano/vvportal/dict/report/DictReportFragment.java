/*
 * Fragment that inflates the fragment_dict_report layout. newInstance puts a boolean under key "1"
 * and a string under key "2" in the arguments. onCreate reads the boolean back into showList, and
 * onCreateView shows a short toast naming the mode. The view's ButterKnife binding is created in
 * onCreateView and released in onDestroyView.
 */
package com.bravano.vvportal.dict.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseFragment;

public class DictReportFragment extends BaseFragment {

    private Unbinder unbinder;

    /**
     * Taken from the arguments in onCreate and false by default, so the toast says "提交内容" unless
     * true was passed.
     */
    private boolean showList;

    private void showModeToast() {
        Toast.makeText(getContext(), showList ? "显示列表" : "提交内容", Toast.LENGTH_SHORT).show();
    }

    /**
     * Always create the fragment through this method: onCreate reads showList back from key "1",
     * and without it the flag stays false.
     */
    public static DictReportFragment newInstance(boolean showList, String param) {
        Bundle args = new Bundle();
        args.putBoolean("1", showList);
        args.putString("2", param);
        DictReportFragment fragment = new DictReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dict_report, container, false);
        // The unbinder is kept so onDestroyView can release the bindings made for this view.
        unbinder = ButterKnife.bind(this, view);
        showModeToast();
        // consume clicks so they do not reach the views underneath
        view.setOnClickListener(v -> {

        });
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key makes getBoolean return false.
            showList = args.getBoolean("1");
        }
    }

    @Override
    public void onDestroyView() {
        // The bindings are released before the view is torn down, so no references to the
        // destroyed views are kept.
        unbinder.unbind();
        super.onDestroyView();
    }
}
