/*
 * Shows an alert with an item's name as the title and its share URL as the message. The positive
 * button sends both as plain text through the system share chooser. Only the name and URL are kept
 * in the fragment arguments; the other factory parameters are accepted but not stored. canShare
 * requires a positive item id and a non-empty name, and ignores its other parameters.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.cache.DialogLayoutUtil;

public class ShareDialogFragment extends DialogFragment {

    public static boolean canShare(boolean fromCourse, int parent, int child, int itemId, String itemName,
                                   int itemType, int categoryId, String copyright) {
        return itemId > 0 && !TextUtils.isEmpty(itemName);
    }

    public static ShareDialogFragment newInstance(boolean fromCourse, int parent, int child, int itemId,
                                                  String itemName, int itemType, int categoryId, String shareUrl,
                                                  String imageUrl, String copyright, int sourceType, long createTime,
                                                  int bookType, String sourceName, int packType) {
        // Values go in the arguments bundle so they are restored when the fragment is recreated,
        // and onCreateDialog reads them back under the same keys.
        Bundle args = new Bundle();
        args.putString("name", itemName);
        args.putString("url", shareUrl);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = requireArguments().getString("name");
        String url = requireArguments().getString("url");
        return new AlertDialog.Builder(getActivity()).setTitle(name).setMessage(url)
                .setPositiveButton(R.string.share, (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, name).putExtra(Intent.EXTRA_TEXT, url);
                    // createChooser makes the user pick the target app each time instead of using
                    // a default.
                    startActivity(Intent.createChooser(send, getString(R.string.share)));
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The custom layout is applied in onStart because the dialog already exists by then, so
        // requireDialog does not throw.
        DialogLayoutUtil.setShareDialogLayout(requireDialog(), getResources());
    }
}
