/*
 * Tests HttpClient and HttpRequests against a PortalServer that is started fresh for each test and
 * stopped afterwards. One test covers POST bodies: plain form fields, or multipart when file parts
 * are given. The other covers downloads to a file or a stream, and how each entry point reports a
 * missing resource: HttpClient answers with an empty string, while requestPairByUrl emits an
 * error.
 */
package com.bravano.vvportal.request.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.booksync.DefaultRequestSpec;
import com.bravano.vvportal.stubs.PortalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postsFormFieldsOrMultipartPartsWhenFilesAreGiven() throws Exception {
        Map<String, String> login = new HashMap<>();
        login.put("name", "reader");
        login.put("password", "secret123");
        // A null value is included, and the request still goes through: login succeeds and its
        // data object supplies the token.
        login.put("ignored", null);
        JSONObject member = new JSONObject(HttpClient.getInstance().execute(
                new DefaultRequestSpec(server.apiUrl() + "/user/login", login))).getJSONObject("data");

        Map<String, String> edit = new HashMap<>();
        edit.put("member_id", "1");
        edit.put("token", member.getString("token"));
        edit.put("type", "2");
        // Passing a parts map sends multipart. The server answers with the stored avatar path,
        // avatar/1.png for member 1.
        JSONObject answer = new JSONObject(HttpClient.getInstance().execute(new DefaultRequestSpec(
                server.apiUrl() + "/user/edit", edit,
                Collections.singletonMap("avatar", new FormPart("me.png", new byte[]{7, 8})))));
        assertEquals(1, answer.getInt("code"));
        assertEquals("avatar/1.png", answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void getsToAFileOrStreamAndAnswersEmptyOnAnErrorStatus() throws Exception {
        File target = new File(BaseApplication.instance.getCacheDir(), "covers/c.png");
        String cover = server.resourceUrl() + "/covers/cover.png";

        assertEquals("OK", HttpRequests.requestText(cover, target.getPath()).blockingGet());
        // 285 is the size of the served cover, so the file holds the whole body.
        assertEquals(285, target.length());
        // A null-valued query parameter is accepted here too.
        assertEquals("OK", HttpClient.getInstance().executeToFile(
                new DefaultRequestSpec(cover, Collections.singletonMap("size", null)), target.getPath()));
        AtomicInteger streamed = new AtomicInteger();
        // Counts bytes one read() at a time, so the total must equal the 285-byte file.
        HttpRequests.downloadStream(cover, in -> {
            while (in.read() != -1) {
                streamed.incrementAndGet();
            }
        }).blockingAwait();
        assertEquals(285, streamed.get());

        File missing = new File(BaseApplication.instance.getCacheDir(), "missing.png");
        // On an error status, the file variant returns an empty string and leaves no file behind.
        assertEquals("", HttpClient.getInstance().executeToFile(
                new DefaultRequestSpec(server.resourceUrl() + "/missing.png", null), missing.getPath()));
        assertFalse(missing.exists());
        assertEquals("", HttpClient.getInstance().execute(new DefaultRequestSpec(server.resourceUrl() + "/missing.png", null)));
        // requestPairByUrl signals the missing resource as an error, which is mapped to a "failed"
        // pair so it can be asserted on.
        assertTrue(HttpRequests.requestPairByUrl(server.resourceUrl() + "/missing.png", null)
                .onErrorReturnItem(new android.util.Pair<>("failed", null)).blockingGet().first.equals("failed"));
    }
}
