package com.bravano.vvportal.fragment.shelf;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.task.SaveRecordTask;

public class ChannelDataFragment extends BaseFragment {

    private SaveRecordTask dataSource;

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        l(true);
    }

    @Override
    public void s1() {
        super.s1();
    }

    public SaveRecordTask getDataSource() {
        return dataSource;
    }

    public void setDataSource(SaveRecordTask dataSource) {
        this.dataSource = dataSource;
    }
}
