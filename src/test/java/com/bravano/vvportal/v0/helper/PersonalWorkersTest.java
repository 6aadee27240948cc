/*
 * Robolectric tests for UserServiceWorker against the local test portal, with the reader account
 * signed in before each test. They cover the personal-centre requests, activation codes, and the
 * service, page and message-list fetches. Each call is followed by waiting for its broadcast or
 * EventBus event, and stored results are checked by row counts in the local tables.
 */
package com.bravano.vvportal.v0.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.model2.BookSetData;
import com.bravano.vvportal.model2.ItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalWorkersTest {

    private PortalTestSupport portal;

    @Before
    public void setUp() throws Exception {
        // The broadcast actions awaited across these tests.
        portal = new PortalTestSupport("personal_user_info_success", "personal_message_message_success",
                "personal_buy_list_success", "personal_message_personal_success", "activate_success", "activate_fail",
                "get_service_success");
        portal.signIn("reader", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    @Test
    public void personalCentreFetchesUserInfoMessagesAndBuyList() throws Exception {
        // Each pair of equal numbers asks for a different personal request, each answered on its
        // own broadcast, which is awaited before the next is sent.
        UserServiceWorker.verifyAndNotify(80, 80, portal.url("personal"));
        portal.awaitBroadcast("personal_user_info_success");
        UserServiceWorker.verifyAndNotify(81, 81, portal.url("personal"));
        portal.awaitBroadcast("personal_message_message_success");
        UserServiceWorker.verifyAndNotify(82, 82, portal.url("personal"));
        portal.awaitBroadcast("personal_buy_list_success");

        // Member 1 is the signed-in reader; three messages and one buy record must have been
        // stored.
        assertEquals(3, portal.count("message", "message_member_id = 1"));
        assertEquals(1, portal.count("buy_record", "member_id = 1 AND id = 1 AND type = 1"));

        UserServiceWorker.loadPersonalData(portal.fetch("personal", "service", "83"), 83, false, 0, 10);
        portal.awaitBroadcast("personal_message_personal_success");
        // Parsing the message list with 81 broadcasts the three stored messages as the worker
        // data.
        UserServiceWorker.loadPersonalData(portal.fetch("message/list"), 81, false, 0, 10);
        @SuppressWarnings("unchecked")
        ArrayList<BookSetData> messages = (ArrayList<BookSetData>) portal.awaitBroadcast("personal_message_message_success")
                .getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(3, messages.size());
    }

    @Test
    public void activationCodePutsItsItemOnTheShelfOnce() throws Exception {
        UserServiceWorker.requestService("VV-BOOK-0003", 3, 1, 3, 3, "Stars and Planets", "", null);
        portal.awaitBroadcast("activate_success");
        assertEquals(1, portal.count("book_shelf", "member_id = 1 AND id = 3 AND type = 1"));
        assertEquals(1, portal.count("book", "book_id = 3"));
        // The shelf and book rows exist once activation is broadcast, but the buy record is
        // written later, so this polls up to 100 times 20 ms.
        for (int i = 0; i < 100 && portal.count("buy_record", "member_id = 1 AND id = 3") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, portal.count("buy_record", "member_id = 1 AND id = 3"));

        ItemInfo used = new ItemInfo();
        // Passing an ItemInfo makes a repeated code post that object with error 2001; an unknown
        // code instead broadcasts activate_fail with 2002.
        UserServiceWorker.requestService("VV-BOOK-0003", 3, 1, 3, 3, "Stars and Planets", "", used);
        assertEquals(2001, portal.awaitEvent(ItemInfo.class).errorCode);
        UserServiceWorker.requestService("NO-SUCH-CODE", 3, 1, 3, 3, "", "", null);
        assertEquals(2002, portal.awaitBroadcast("activate_fail").getIntExtra("API_RESULT", 0));
    }

    @Test
    public void servicesPagesAndMessageListsAreFetched() throws Exception {
        UserServiceWorker.verifyGetService(portal.fetch("service"), 1);
        portal.awaitBroadcast("get_service_success");
        assertEquals(1, portal.count("service", "service_member_id = 1"));

        // The page result arrives as a PersonalResultEvent whose raw response includes the shelf
        // book's name.
        UserServiceWorker.fetchPage(false, 4, "", true, 0, false, 10);
        PersonalResultEvent page = portal.awaitEvent(PersonalResultEvent.class);
        assertTrue(page.success);
        assertTrue(page.response.contains("Little Fox"));

        UserServiceWorker.fetchMessageList(false, false, 0, "");
        MessageResultEvent list = portal.awaitEvent(MessageResultEvent.class);
        assertTrue(list.success);
        assertTrue(list.response.contains("messages"));
    }
}
