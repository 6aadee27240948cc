/*
 * Shows a purchase dialog whose title is a short name and whose message joins an author line, a
 * category line and a formatted current price. newInstance stores only those three texts and the
 * PaymentInfo in the arguments bundle, and onCreateDialog reads them back from there. Three
 * buttons, two payment choices and cancel, report to the optional PaymentCallback through onClick
 * with the platform's button constant.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.cache.DialogLayoutUtil;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

import java.util.ArrayList;

public class PaymentDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface PaymentCallback {
        void onPaymentClick(PaymentDialogFragment dialog, int which);
    }

    private PaymentCallback callback;

    public static PaymentDialogFragment newInstance(int bookType, int year, int bookId, int result, String author,
                                                    String categoryName, String category, String shortName,
                                                    PaymentInfo info, String order, String productId,
                                                    ArrayList<HlsUrlBuilder> urlManagers, int index,
                                                    boolean addToDefaultShelf) {
        Bundle args = new Bundle();
        // Order matters: 0 is the short name used as the title, 1 the author and 2 the category
        // name; onCreateDialog reads by position.
        args.putStringArray("texts", new String[]{shortName, author, categoryName});
        // PaymentInfo is Serializable, so it fits in the bundle; a null info only removes the
        // price line later.
        args.putSerializable("info", info);
        PaymentDialogFragment fragment = new PaymentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] texts = requireArguments().getStringArray("texts");
        PaymentInfo info = (PaymentInfo) requireArguments().getSerializable("info");
        StringBuilder message = new StringBuilder();
        // Candidate lines in display order; a null or empty entry is skipped. For example, author
        // "A", category "" and price line "P" give "A\nP".
        for (String text : new String[]{texts[1], texts[2], info == null ? null : getString(R.string.pay_price, info.curPrice)}) {
            if (text != null && !text.isEmpty()) {
                // A newline goes only between kept lines and never before the first one, so
                // skipped entries leave no blank lines.
                message.append(message.length() > 0 ? "\n" : "").append(text);
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle(texts[0]).setMessage(message)
                .setPositiveButton(R.string.pay_alipay, this).setNeutralButton(R.string.pay_wechat, this)
                .setNegativeButton(android.R.string.cancel, this).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireDialog throws when no dialog exists; onStart comes after onCreateDialog has built
        // the dialog.
        DialogLayoutUtil.setPayDialogLayout(requireDialog(), getResources());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A press with no callback set is ignored.
        if (callback != null) {
            callback.onPaymentClick(this, which);
        }
    }
}
