/*
 * Checks DictDataInitializer, which installs the dictionary index and HTML files into the cache
 * and supplies the word count and hot words. The first test confirms the installed files, then
 * uses the index file's modification time to show that a later initDictFiles call leaves the files
 * alone until the preference under key "2" is reset to 0. The second test saves two history rows
 * and checks that the clicked word leads the 30 hot words.
 */
package com.bravano.vvportal.dict.main.data.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;
import com.bravano.vvportal.dict.search.query.SearchRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictDataInitializerTest {

    @Before
    public void awaitStartInstall() throws Exception {
        // An empty task whose only effect is to wait until DbThread reaches it before the test
        // begins.
        DbThread.run(() -> { });
    }

    @Test
    public void firstStartInstallsTheDictionaryAndLaterStartsKeepIt() throws Exception {
        File dictIdx = CacheFiles.getDictIdxFile();
        assertTrue(dictIdx.length() > 0);
        assertTrue(CacheFiles.getDictIdxOkFile().exists());
        assertTrue(new File(CacheFiles.getHtmlDir(), "entry.html").exists());
        assertTrue(new File(CacheFiles.getHtmlAssetsDir(), "dict.css").exists());
        assertEquals(30, DbThread.call(() -> DictDataInitializer.getInstance().getHotWords()).size());

        // Backdating the index file to 1000 ms lets the next call show whether it rewrote the
        // file.
        assertTrue(dictIdx.setLastModified(1000L));
        DbThread.run(() -> DictDataInitializer.getInstance().initDictFiles());
        // An unchanged time shows this call did not copy the file again.
        assertEquals(1000L, dictIdx.lastModified());

        // Resetting key "2" to 0 makes the next call install again, and afterwards the key holds
        // 1.
        SPUtils.getInstance().put("2", 0);
        DbThread.run(() -> DictDataInitializer.getInstance().initDictFiles());
        assertNotEquals(1000L, dictIdx.lastModified());
        assertEquals(1, SPUtils.getInstance().getInt("2", 0));
    }

    @Test
    public void countsWordsAndPutsClickedWordsFirstAmongThirtyHotWords() throws Exception {
        DictDataInitializer initializer = DictDataInitializer.getInstance();
        assertEquals(106, (int) DbThread.call(initializer::getWordCount));

        SearchRepository repository = SearchRepository.getInstance();
        DbThread.run(() -> {
            repository.clearHistory();
            // Word 7 is saved with type 0 and word 109 with type 1; only the first is expected to
            // lead the hot words.
            repository.saveHistory(new SearchHistory(7, "baby", "baby", "婴儿", 0, 15000, 6, "r6", "p6", 100));
            repository.saveHistory(new SearchHistory(109, "went", "go", "past tense of", 1, 142500, 8, "r57", "p57", 200));
        });
        List<HotWord> words = DbThread.call(initializer::getHotWords);
        assertEquals(30, words.size());
        assertEquals("baby", words.get(0).getShowWordValue());
        // The remaining 29 words must not include word 109.
        for (HotWord word : words.subList(1, 30)) {
            assertNotEquals(109, word.getIndexXId());
        }
    }
}
