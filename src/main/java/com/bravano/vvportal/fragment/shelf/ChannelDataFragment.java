/*
 * Holds a SaveRecordTask reference in a fragment that asks to be retained, so the task outlives
 * activity recreation. Callers store and read the task through the setter and getter, and no other
 * logic runs here.
 */
package com.bravano.vvportal.fragment.shelf;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.task.SaveRecordTask;

public class ChannelDataFragment extends BaseFragment {

    private SaveRecordTask saveRecordTask;

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public SaveRecordTask getSaveRecordTask() {
        return saveRecordTask;
    }

    public void setSaveRecordTask(SaveRecordTask saveRecordTask) {
        this.saveRecordTask = saveRecordTask;
    }
}
