/*
 * Reads the bundled dictionary content database through DatabaseDictContent, checking the index
 * DAO's lookups by offset and by reference id and the list of alphabet sections. Every call runs
 * on DbThread through DbThread.call, which returns the call's result.
 */
package com.bravano.vvportal.dict.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.dict.content.bean.AlphaBean;
import com.bravano.vvportal.dict.content.dao.IndexDao;
import com.bravano.vvportal.dict.interpret.data.InterpretData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDictContentTest {

    @Test
    public void looksUpAnEntryByOffsetOrRefIdAndListsTheAlphabet() throws Exception {
        DatabaseDictContent content = DbThread.call(() -> DatabaseDictContent.getInstance(BaseApplication.instance));
        IndexDao indexDao = content.indexDao();
        assertEquals(265000, (int) DbThread.call(indexDao::getMaxOffsetXId));

        InterpretData go = DbThread.call(() -> indexDao.getEntryByOffsetXId(142500));
        assertEquals("go", go.getEntryValue());
        assertEquals("e57", go.getEntryId());
        // The expected data offset is 57 * 1024 - 1024 = 57344.
        assertEquals(57 * 1024 - 1024, go.getDataOffset());
        assertEquals("apple", DbThread.call(() -> indexDao.getEntryByRefId("r1")).getEntryValue());
        // An unknown reference id yields null rather than throwing.
        assertNull(DbThread.call(() -> indexDao.getEntryByRefId("missing")));

        List<AlphaBean> sections = DbThread.call(() -> content.alphaSectionDao().getAlphaSections());
        assertEquals(26, sections.size());
        assertEquals("A", sections.get(0).getAlpha());
        // Index 2 is section C, which holds 29 entries.
        assertEquals(29, sections.get(2).getIndexSize());
        // 'X' - 'A' = 23 picks section X, which is listed among the 26 but has no entries.
        assertEquals(0, sections.get('X' - 'A').getIndexSize());
    }
}
