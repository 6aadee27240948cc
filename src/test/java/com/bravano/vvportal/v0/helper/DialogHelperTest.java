/*
 * Robolectric tests for DialogHelper's static methods, which show message, option, payment and
 * share dialogs as tagged fragments on a BookStoreActivity's support FragmentManager. Each test
 * calls a show method, idles the main looper so the fragment transaction runs, finds the fragment
 * by tag and inspects its AlertDialog: title, message, visible buttons and cancelability. Presses
 * go through one shared listener that records the button code, the reporting fragment and its tag,
 * so tests can check what the helper passed to the fragment. The expected texts are the app's
 * English resource strings.
 */
package com.bravano.vvportal.v0.helper;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.api.ApiUrl;
import com.bravano.vvportal.fragment.dialog.MessageDialogFragment;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.model2.PaymentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private ActivityController<BookStoreActivity> controller;

    private FragmentManager fm;

    private Resources res;

    /**
     * Button codes in press order; the list spans a whole test, so later checks include earlier
     * presses.
     */
    private final List<Integer> clicks = new ArrayList<>();

    private MessageDialogFragment reported;

    private String reportedTag;

    /**
     * Keeps the fragment and its tag so tests can read fields the helper set on it, such as
     * extraKey, productNumber and canOptForSingleBook.
     */
    private final MessageDialogFragment.Listener listener = (dialog, which) -> {
        reported = dialog;
        reportedTag = dialog.getTag();
        clicks.add(which);
    };

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
        fm = controller.get().getSupportFragmentManager();
        res = controller.get().getResources();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Idles first because the fragment is only added when its transaction runs; fails unless the
     * dialog is showing.
     */
    private AlertDialog shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).requireDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns null for a hidden button, so a missing choice can be asserted with assertNull.
     */
    private static String button(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
    }

    /**
     * Idles after the click so the listener call and the dismissal finish before the caller checks
     * them.
     */
    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogsShowTheirTextsAndReportTheButtonPressed() {
        DialogHelper.showConfirmDialog(res, fm, "confirm", listener);
        AlertDialog confirm = shown("confirm");
        assertEquals("Are you sure?", shadowOf(confirm).getTitle());
        assertEquals(Arrays.asList("Yes", "No", "Cancel"), Arrays.asList(button(confirm, BUTTON_POSITIVE),
                button(confirm, BUTTON_NEGATIVE), button(confirm, BUTTON_NEUTRAL)));
        // The confirm dialog cannot be cancelled, unlike the purchase dialog below; pressing any
        // button still dismisses it and removes the fragment.
        assertFalse(((DialogFragment) fm.findFragmentByTag("confirm")).isCancelable());
        press(confirm, BUTTON_NEUTRAL);
        assertEquals(Arrays.asList(BUTTON_NEUTRAL), clicks);
        assertNull(fm.findFragmentByTag("confirm"));

        // The extras "k" and "P-9" end up on the fragment as extraKey and productNumber, read back
        // after the press.
        DialogHelper.showDialogWithExtras(res, fm, "buy", listener, "k", "v", 3, "P-9");
        AlertDialog buy = shown("buy");
        assertEquals("This item needs to be purchased. Buy it now?", message(buy));
        assertEquals("Buy", button(buy, BUTTON_POSITIVE));
        assertTrue(((DialogFragment) fm.findFragmentByTag("buy")).isCancelable());
        press(buy, BUTTON_POSITIVE);
        assertEquals(Arrays.asList(BUTTON_NEUTRAL, BUTTON_POSITIVE), clicks);
        assertEquals("buy", reportedTag);
        assertEquals("k", reported.extraKey);
        assertEquals("P-9", reported.productNumber);
    }

    @Test
    public void theOptionDialogOffersBothChoicesUnlessItCanOptForTheSingleBook() {
        // With false both choices are offered; with true only an OK button is shown and the
        // negative button is hidden.
        DialogHelper.showOptionDialog(res, fm, "set", false, listener);
        AlertDialog both = shown("set");
        assertEquals("Whole set", button(both, BUTTON_POSITIVE));
        assertEquals("This book", button(both, BUTTON_NEGATIVE));
        press(both, BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(BUTTON_NEGATIVE), clicks);
        assertFalse(reported.canOptForSingleBook);

        DialogHelper.showOptionDialog(res, fm, "single", true, listener);
        AlertDialog single = shown("single");
        assertEquals("OK", button(single, BUTTON_POSITIVE));
        assertNull(button(single, BUTTON_NEGATIVE));
    }

    @Test
    public void onePaymentDialogShowsTheItemAndReportsThePayButton() {
        // The message shows the 12.5 in this info with two decimals, as 12.50.
        PaymentInfo info = new PaymentInfo(0, 2, 1, 1, 0, 0, 0, 1, 0, 0, 0, 12.5, 15, 1, true, 0, 0, "", 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, -1L, -1L, -1L, 0, 0, 0, 0);
        // The same dialog is requested twice, and only one FRAG_PAY fragment may exist afterwards.
        for (int i = 0; i < 2; i++) {
            DialogHelper.showPaymentDialog(fm, 1, 0, 2, "3", 0, "Mark Hill", "Stories", "Ocean Stories",
                    (dialog, which) -> clicks.add(which), info, "order", "p2", new ArrayList<>(), 0, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int payDialogs = 0;
        for (Fragment f : fm.getFragments()) {
            payDialogs += "FRAG_PAY".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, payDialogs);

        AlertDialog pay = shown("FRAG_PAY");
        assertEquals("Ocean Stories", shadowOf(pay).getTitle());
        assertEquals("Mark Hill\nStories\nPrice: 12.50", message(pay));
        // The dialog window width is set from the pay_dialog_width dimension.
        assertEquals(res.getDimensionPixelSize(R.dimen.pay_dialog_width), pay.getWindow().getAttributes().width);
        press(pay, BUTTON_NEUTRAL);
        assertEquals(Arrays.asList(BUTTON_NEUTRAL), clicks);
    }

    @Test
    public void theShareDialogSendsTheBooksLinkAndANamelessBookHasNone() {
        Book book = new Book();
        book.id = 5;
        book.name = "Little Fox";
        // The expected share link is the API base url plus item_type=1 and the book's id.
        String url = ApiUrl.getBaseUrl() + "/share?item_type=1&id=5";

        DialogHelper.showProductShare(fm, book);
        AlertDialog share = shown("FRAG_VVP_SHARE");
        assertEquals("Little Fox", shadowOf(share).getTitle());
        assertEquals(url, message(share));
        press(share, BUTTON_POSITIVE);
        // The positive button starts a chooser whose wrapped send intent carries the link as its
        // text.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        DialogHelper.showProductShare(fm, book);
        shown("FRAG_VVP_SHARE");
        // closeShareDialog must remove a showing share fragment.
        DialogHelper.closeShareDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("FRAG_VVP_SHARE"));

        // A book with an empty name gets no share dialog at all.
        book.name = "";
        DialogHelper.showProductShare(fm, book);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("FRAG_VVP_SHARE"));
    }
}
