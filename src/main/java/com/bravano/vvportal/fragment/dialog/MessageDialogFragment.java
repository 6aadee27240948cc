/*
 * Shows a platform AlertDialog with a title, a message and up to three buttons, and forwards each
 * button press to an optional Listener. The texts and the two cancel flags travel in the
 * fragment's arguments bundle, and onCreateDialog and onStart read them back from there. The extra
 * fields and canOptForSingleBook are public values set by callers and are not read anywhere in
 * this class. Clicks that arrive before setListener is called are dropped.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.cache.DialogLayoutUtil;

public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface Listener {
        void onDialogClick(MessageDialogFragment dialog, int which);
    }

    /**
     * Stays null until setListener is called; onClick checks it, so a press with no listener does
     * nothing.
     */
    private Listener listener;

    public String extraKey;

    public String extraValue;

    public int extraFrom;

    public String productNumber;

    public boolean canOptForSingleBook;

    /**
     * Passes null as the neutral text, so the eight-argument overload builds the same arrays with
     * a null last slot.
     */
    public static MessageDialogFragment newInstance(String tag, String title, String msg, String pos, String neg,
                                                    boolean cancelable, boolean canceledOnTouchOutside) {
        return newInstance(tag, title, msg, pos, neg, null, cancelable, canceledOnTouchOutside);
    }

    public static MessageDialogFragment newInstance(String tag, String title, String msg, String pos, String neg,
                                                    String neutral, boolean cancelable, boolean canceledOnTouchOutside) {
        Bundle args = new Bundle();
        // The index order is fixed: 0 title, 1 message, 2 positive, 3 negative, 4 neutral.
        // onCreateDialog reads by these positions, so both places must change together.
        args.putStringArray("texts", new String[]{title, msg, pos, neg, neutral});
        // Slot 0 holds cancelable and slot 1 holds canceledOnTouchOutside; onStart reads them back
        // in that order.
        args.putBooleanArray("cancelable", new boolean[]{cancelable, canceledOnTouchOutside});
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExtraData(String key, String value, int from, String productNumber) {
        this.extraKey = key;
        this.extraValue = value;
        this.extraFrom = from;
        this.productNumber = productNumber;
    }

    public void setCanOptForSingleBook(boolean canOptForSingleBook) {
        this.canOptForSingleBook = canOptForSingleBook;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was created without
        // newInstance, because no arguments were set then.
        String[] texts = requireArguments().getStringArray("texts");
        // Every button uses this fragment as its handler, so each press reaches onClick with which
        // set to the platform's positive, negative or neutral button constant.
        return new AlertDialog.Builder(getActivity()).setTitle(texts[0]).setMessage(texts[1])
                .setPositiveButton(texts[2], this).setNegativeButton(texts[3], this).setNeutralButton(texts[4], this)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean[] cancelable = requireArguments().getBooleanArray("cancelable");
        // Both flags are passed to DialogLayoutUtil in the order newInstance stored them, once the
        // dialog has been created.
        DialogLayoutUtil.setDialogCancelable(this, cancelable[0], cancelable[1]);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onDialogClick(this, which);
        }
    }
}
