/*
 * Robolectric tests that drive the account workers against a local test portal: sign-in through
 * LoginStateWorker, response parsing through LoginWorker, and profile edit and sign-out through
 * UserInfoWorker. Each step sends or hands over a response, waits on the PortalTestSupport fixture
 * for the resulting event or broadcast, then checks the parsed result code and the member held on
 * BaseApplication.instance. That member is application-wide state, so later steps in a test rely
 * on earlier ones having signed in or out. The fixture is built before each test and closed after
 * it.
 */
package com.bravano.vvportal.v0.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.PortalTestSupport;
import com.bravano.vvportal.booksync.BaseResult;
import com.bravano.vvportal.database.dao2.MemberDao;
import com.bravano.vvportal.database.manager.connection.DatabaseManager;
import com.bravano.vvportal.login.event.LoginCheckEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginSuccessEvent;
import com.bravano.vvportal.login.event.LoginResultEvent;
import com.bravano.vvportal.login.event.LoginStatusEvent;
import com.bravano.vvportal.login.event.RegisterResultEvent;
import com.bravano.vvportal.login.session.Member;
import com.bravano.vvportal.request.http.HttpRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountWorkersTest {

    /**
     * Test portal fixture; the two action strings given to it are the same ones the
     * edit-and-sign-out test later passes to awaitBroadcast.
     */
    private PortalTestSupport portal;

    @Before
    public void setUp() throws Exception {
        portal = new PortalTestSupport("edit_info_success", "setting_logout_success");
    }

    @After
    public void tearDown() throws Exception {
        portal.close();
    }

    /**
     * Builds a map from alternating key and value arguments, so params("a", "1", "b", "2") gives
     * {a=1, b=2}; an odd count throws ArrayIndexOutOfBoundsException on the last key, and a
     * repeated key keeps its later value.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private String fetch(String path, Map<String, String> params) {
        // Blocks until the request completes and keeps only the first element of the returned
        // pair, the body text that callers hand to the workers or parse as JSON.
        return HttpRequests.requestPairByUrl(portal.url(path), params).blockingGet().first;
    }

    private Map<String, String> memberParams() {
        // Needs someone signed in: with no current user, member is null and reading its id throws
        // NullPointerException.
        Member member = BaseApplication.instance.getCurrentUser();
        return params("member_id", String.valueOf(member.id), "token", member.token);
    }

    @Test
    public void signInStoresTheMemberAndAWrongPasswordStoresNothing() throws Exception {
        // A wrong password must post a failure event with code 0 and leave no current user.
        LoginStateWorker.requestLogin(params("name", "reader", "password", "nope"), portal.url("user/login"), "reader", "nope");
        assertEquals(0, portal.awaitEvent(LoginFailEvent.class).result.code);
        assertNull(BaseApplication.instance.getCurrentUser());

        // The last argument comes back unchanged as the success event's authToken, as the next
        // assertion checks.
        LoginStateWorker.requestLogin(params("name", "teacher", "password", "teach456"), portal.url("user/login"), "teacher", "tk");
        LoginSuccessEvent success = portal.awaitEvent(LoginSuccessEvent.class);
        assertEquals("tk", success.authToken);
        assertEquals(2, BaseApplication.instance.getCurrentUser().id);
        // The member is also written to the member table with role 2; the connection opened here
        // is closed straight after to balance openDatabase.
        assertEquals(2, MemberDao.getInstance().queryMember(DatabaseManager.getInstance().openDatabase()).role);
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(LoginStateWorker.isRoleTwo());
    }

    @Test
    public void loginRegisterCheckAndStatusResponsesPostTheirParsedResults() throws Exception {
        Map<String, String> login = params("name", "reader", "password", "secret123");
        // The response is fetched first and then handed to the worker, so this step checks parsing
        // and posting only, not the request.
        LoginWorker.postLogin(true, fetch("user/login", login), login);
        LoginResultEvent loginEvent = portal.awaitEvent(LoginResultEvent.class);
        assertEquals(1, loginEvent.result.code);
        assertEquals(true, loginEvent.isLogin);
        assertEquals(1, BaseApplication.instance.getCurrentUser().id);

        // memberParams is built twice, each time from the member that the login above stored.
        LoginWorker.postLoginStatus(fetch("user/status", memberParams()), memberParams());
        assertEquals(1, portal.awaitEvent(LoginStatusEvent.class).result.code);

        Map<String, String> register = params("name", "newcomer", "password", "pw12345");
        LoginWorker.postRegister(fetch("user/register", register), register);
        assertEquals(1, portal.awaitEvent(RegisterResultEvent.class).result.code);
        assertEquals("newcomer", BaseApplication.instance.getCurrentUser().name);

        // An expired token must be answered with code 1003 and must also clear the current user.
        Map<String, String> stale = params("member_id", "1", "token", "expired");
        LoginWorker.postLoginCheck(fetch("user/check", stale), stale);
        assertEquals(1003, portal.awaitEvent(LoginCheckEvent.class).result.code);
        assertNull(BaseApplication.instance.getCurrentUser());
    }

    @Test
    public void editInfoAndSignOutAnswerWithTheirBroadcasts() throws Exception {
        portal.signIn("reader", "secret123");
        Map<String, String> signedIn = memberParams();

        // The broadcast carries the result and echoes the 2 passed in; the three uploaded bytes
        // are then served back as an avatar of length 3.
        UserInfoWorker.submitEditInfo(2, new byte[]{1, 2, 3});
        Intent edited = portal.awaitBroadcast("edit_info_success");
        assertEquals(1, ((BaseResult) edited.getSerializableExtra("KEY_WORKER_DATA")).code);
        assertEquals(2, edited.getIntExtra("KEY_WORKER_DATA_2", 0));
        assertEquals(3, HttpRequests.requestText(portal.server.resourceUrl() + "/avatar/1.png", "").blockingGet().length());

        // signedIn was captured before logout, so the same credentials can be shown to be rejected
        // with 1003 afterwards.
        UserInfoWorker.requestLogout(portal.url("user/logout"), signedIn);
        Intent loggedOut = portal.awaitBroadcast("setting_logout_success");
        assertEquals(1, ((BaseResult) loggedOut.getSerializableExtra("KEY_WORKER_DATA")).code);
        assertNull(BaseApplication.instance.getCurrentUser());
        assertEquals(1003, new org.json.JSONObject(fetch("user/check", signedIn)).getInt("code"));
    }
}
