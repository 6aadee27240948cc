/*
 * Checks that StatisticService keeps book open and close events in the StatisticDatabase cache
 * while the server refuses the upload. Once the server accepts, the cached events go out with the
 * next send.
 */
package com.bravano.vvportal.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.model2.Book;
import com.bravano.vvportal.statistic.cache.StatisticDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticServiceTest {

    @Test
    public void eventsTheServerDoesNotTakeStayCachedAndGoWithTheNextSend() throws Exception {
        PortalTestSupport portal = new PortalTestSupport();
        portal.signIn("reader", "secret123");
        StatisticDatabase db = StatisticDatabase.getInstance(BaseApplication.instance);
        DbThread.run(db::clearAllTables);
        Book book = new Book();
        book.id = 7;
        Member member = BaseApplication.instance.getCurrentUser();
        String token = member.token;

        // An invalid token makes the upload fail. The open event stays as one cached row, and the
        // server records nothing.
        member.token = "expired";
        StatisticService.sendBookOpen(BaseApplication.instance, book, null, "shelf");
        assertEquals(1, DbThread.call(() -> db.openCloseBookDao().getAll()).size());
        assertTrue(portal.server.received("statistic/upload").isEmpty());

        // With the real token back, the close send also carries the cached open event. The result
        // is one upload holding two open_close_book entries, and the cache ends empty.
        member.token = token;
        StatisticService.sendBookClose(BaseApplication.instance, book, null, "shelf", null);
        assertEquals(0, DbThread.call(() -> db.openCloseBookDao().getAll()).size());
        List<Object> uploads = portal.server.received("statistic/upload");
        assertEquals(1, uploads.size());
        assertEquals(2, ((List<?>) ((Map<?, ?>) uploads.get(0)).get("open_close_book")).size());
        portal.close();
    }
}
