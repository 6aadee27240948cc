/*
 * Builds and shows dialog fragments on a caller's FragmentManager: message dialogs through
 * MessageDialogFragment, a payment dialog and share dialogs. Most message dialogs look up their
 * tag first and do nothing if a fragment with that tag is already attached, so repeated calls do
 * not stack copies; showDialogWithExtras and showOptionDialog skip that check. Book and goods
 * share requests go through showShareDialogWithDefaults into showShareDialog, which shows a dialog
 * only when ShareDialogFragment.canShare approves it. Share dialogs always use the tag
 * "FRAG_VVP_SHARE", which closeShareDialog looks up, and the payment dialog always uses
 * "FRAG_PAY".
 */
package com.bravano.vvportal.v0.helper;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.fragment.dialog.MessageDialogFragment;
import com.bravano.vvportal.fragment.dialog.PaymentDialogFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.image.ImageUrlUtils;
import com.bravano.vvportal.share.ShareUtils;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.BookGoods;
import com.bravano.vvportal.model2.PaymentInfo;
import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

import java.util.ArrayList;

public class DialogHelper {
    public static void showInfoDialog(Resources r, FragmentManager fm, String tag) {
        // If a fragment is already attached under this tag, this call does nothing, so a second
        // call with the same tag leaves the first dialog as it is.
        if (fm.findFragmentByTag(tag) == null) {
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(tag, null, r.getString(R.string.sts_12019), r.getString(R.string.sts_14028), null, true, true);
            dialogFragment.show(fm, tag);
        }
    }

    public static void showConfirmDialog(Resources r, FragmentManager fm, String tag, MessageDialogFragment.Listener listener) {
        if (fm.findFragmentByTag(tag) == null) {
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(tag, r.getString(R.string.sts_14041), null, r.getString(R.string.sts_14043), r.getString(R.string.sts_14044), r.getString(R.string.sts_14042), false, false);
            dialogFragment.setListener(listener);
            dialogFragment.show(fm, tag);
        }
    }

    /**
     * No tag lookup is done here, so each call adds another dialog even when one with the same tag
     * is already showing.
     */
    public static void showDialogWithExtras(Resources r, FragmentManager fm, String tag, MessageDialogFragment.Listener listener, String k, String v, int from, String productNumber) {
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(tag, null, r.getString(R.string.sts_12018), r.getString(R.string.sts_14008)
                , r.getString(R.string.sts_14027), true, true);
        // The caller's key, value, source and product number are stored on the fragment before it
        // is shown.
        dialogFragment.setExtraData(k, v, from, productNumber);
        dialogFragment.setListener(listener);
        dialogFragment.show(fm, tag);
    }

    /**
     * The button set depends on canOptForSingleBook. When it is true there is a single positive
     * button and the negative label is null. When it is false there are two buttons. The same flag
     * is also set on the fragment, so its listener handling can tell which case was shown.
     */
    public static void showOptionDialog(Resources r, FragmentManager fm, String tag, boolean canOptForSingleBook, MessageDialogFragment.Listener listener) {
        String optionTitle = r.getString(R.string.sts_20004);
        String optionMessage = r.getString(R.string.sts_20005);
        String positiveStr;
        String negativeStr;
        if (canOptForSingleBook) {
            positiveStr = r.getString(R.string.sts_14028);
            negativeStr = null;
        } else {
            positiveStr = r.getString(R.string.sts_20007);
            negativeStr = r.getString(R.string.sts_20006);
        }

        MessageDialogFragment optionDialog = MessageDialogFragment.newInstance(tag, optionTitle, optionMessage, positiveStr, negativeStr, false, false);
        optionDialog.setCanOptForSingleBook(canOptForSingleBook);
        optionDialog.setListener(listener);
        optionDialog.show(fm, tag);
    }

    /**
     * Looks up the share dialog by the tag that showShareDialog uses and dismisses it. If no share
     * dialog is attached, nothing happens.
     */
    public static void closeShareDialog(FragmentManager fragmentManager) {
        ShareDialogFragment dialogFragment = (ShareDialogFragment) fragmentManager.findFragmentByTag("FRAG_VVP_SHARE");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * The transaction started here is handed to show(ft, tag), which adds the fragment and commits
     * the transaction. If a "FRAG_PAY" fragment already exists, no new dialog is made and the
     * listener passed in is not attached to the existing one. The arguments go to newInstance in a
     * different order from this method's parameters: result, authorName and categoryName come
     * before category.
     */
    public static void showPaymentDialog(FragmentManager fragmentManager, int bookType, int year, int bookId, String category, int result, String authorName, String categoryName, String shortName, PaymentDialogFragment.PaymentCallback listener, PaymentInfo info, String order, String productID, ArrayList<HlsUrlBuilder> urlManagers, int index, boolean addToDefaultShelf) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        PaymentDialogFragment dialogFragment = (PaymentDialogFragment) fragmentManager.findFragmentByTag("FRAG_PAY");

        if (dialogFragment == null) {
            dialogFragment = PaymentDialogFragment.newInstance(bookType, year, bookId, result, authorName, categoryName, category, shortName, info, order, productID, urlManagers, index, addToDefaultShelf);
            dialogFragment.setCallback(listener);
            dialogFragment.show(ft, "FRAG_PAY");
        }
    }

    /**
     * Shares a book with sourceType 0 and createTime 0L.
     */
    public static void showProductShare(FragmentManager fragmentManager, Book book) {
        showProductShareDialog(fragmentManager, book, 0, 0L);
    }

    /**
     * The cover and share URLs are built from the book. The item is sent with fromCourse false,
     * parent and child both -1, and itemType 1.
     */
    public static void showProductShareDialog(FragmentManager fragmentManager, Book book, int sourceType, long createTime) {
        String cover = ImageUrlUtils.getBookCoverUrl(book);
        String sharedUrl = ShareUtils.getBookShareUrl(book);
        showShareDialogWithDefaults(fragmentManager, false, -1, -1, book.id, book.name, 1, book.categoryId, sharedUrl, cover, book.copyright, sourceType, createTime, book.bookType);
    }

    /**
     * Goods are shared with itemType 2. Their cover URL comes from the goods' cover key, name and
     * cover version, and sourceType, createTime and bookType are all passed as 0.
     */
    public static void showOrderShareDialog(FragmentManager fragmentManager, BookGoods bookGoods) {
        String cover = ImageUrlUtils.getGoodsCoverUrl(bookGoods.coverKey, bookGoods.name, bookGoods.coverVersion);
        String sharedUrl = ShareUtils.getGoodsShareUrl(bookGoods);
        showShareDialogWithDefaults(fragmentManager, false, -1, -1, bookGoods.id, bookGoods.name, 2, bookGoods.categoryId, sharedUrl, cover, bookGoods.copyright, 0, 0L, 0);
    }

    /**
     * Fills in an empty sourceName and a packType of 1 for both the book and goods share paths.
     */
    private static void showShareDialogWithDefaults(FragmentManager fm, boolean fromCourse, int parent, int child, int itemId, String itemName, int itemType, int categoryId, String shareUrl, String imageUrl, String copyright, int sourceType, long createTime, int bookType) {
        showShareDialog(fm, fromCourse, parent, child, itemId, itemName, itemType, categoryId, shareUrl, imageUrl, copyright, sourceType, createTime, bookType, "", 1);
    }

    public static void showShareDialog(FragmentManager fm, boolean fromCourse, int parent, int child, int itemId, String itemName, int itemType, int categoryId, String shareUrl, String imageUrl, String
            copyright, int sourceType, long createTime, int bookType, String sourceName, int packType) {

        if (ShareDialogFragment.canShare(fromCourse, parent, child, itemId, itemName, itemType, categoryId, copyright)) {
            ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(fromCourse, parent, child, itemId, itemName, itemType, categoryId, shareUrl, imageUrl, copyright, sourceType, createTime, bookType, sourceName, packType);
            shareDialogFragment.show(fm, "FRAG_VVP_SHARE");
        }
    }

    public static void showMessageDialog(FragmentManager fm, String tag, String message, MessageDialogFragment.Listener listener) {
        if (fm.findFragmentByTag(tag) == null) {
            // Takes its button label from BaseApplication.instance rather than from a Resources
            // argument, because this method is given none.
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(tag, null, message, BaseApplication.instance.getString(R.string.sts_14028), null, true, true);
            fragment.show(fm, tag);
            fragment.setListener(listener);
        }
    }

    public static void showNoticeDialog(Resources r, FragmentManager fm, String tag) {
        if (fm.findFragmentByTag(tag) == null) {
            // Shows a one-button notice. Both trailing flags are false here, while the info dialog
            // passes true.
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(tag, null, r.getString(R.string.sts_14045), r.getString(R.string.sts_14046), null, false, false);
            dialogFragment.show(fm, tag);
        }
    }
}
