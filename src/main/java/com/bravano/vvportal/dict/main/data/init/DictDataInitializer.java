/*
 * Sets up dictionary data on the first run and supplies hot words. initDictFiles copies and unzips
 * bundled assets next to the dictionary index file and fills the hot-word table with random words
 * from the content database. It then records completion with a marker file and an integer
 * preference, so later calls skip the work. getHotWords returns words from search history and tops
 * them up with random stored hot words, up to 30 in total. The single instance is created lazily
 * with double-checked locking.
 */
package com.bravano.vvportal.dict.main.data.init;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.dao.DictFlowDao;
import com.bravano.vvportal.dict.content.dao.DictSearchDao;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.dao.SearchHistoryDao;
import com.bravano.vvportal.asset.AssetCopier;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.cache.FileCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DictDataInitializer {
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile DictDataInitializer instance;

    public static DictDataInitializer getInstance() {
        if (instance == null) {
            synchronized (DictDataInitializer.class) {
                if (instance == null) {
                    instance = new DictDataInitializer();
                }
            }
        }
        return instance;
    }

    private DictDataInitializer() {

    }

    private void fillRandomWords() {
        DictSearchDao dictSearchDao = DatabaseDictContent.getInstance(BaseApplication.instance).dictSearchDao();
        Random random = new Random(System.currentTimeMillis());
        List<Integer> randomIds = new ArrayList<>();
        List<HotWord> words = new ArrayList<>();
        // Each pass draws 200 ids in the range 0 to 269999 and adds whatever rows the content DAO
        // returns for them. Passes repeat until at least 200 words are gathered, so the total can
        // go over 200; for example, passes returning 150 and then 180 give 330.
        while (words.size() < 200) {
            randomIds.clear();
            while (randomIds.size() < 200) {
                randomIds.add(Math.abs(random.nextInt(270000)));
            }
            words.addAll(dictSearchDao.getHotWordsByIds(randomIds));
        }

        DatabaseDictMain main = DatabaseDictMain.getInstance(BaseApplication.instance);
        HotWordDao hotWordDao = main.hotWordDao();
        // Clearing and saving share one transaction, so a failure while saving rolls back the
        // clear and the old words stay.
        main.runInTransaction(() -> {
            // 先删除所有原来的词
            hotWordDao.clear();
            hotWordDao.saveWords(words);
        });
    }

    public int getWordCount() {
        DatabaseDictContent dictContent = DatabaseDictContent.getInstance(BaseApplication.instance);
        DictFlowDao dictFlowDao = dictContent.dictFlowDao();
        return dictFlowDao.getWordCount();
    }

    public List<HotWord> getHotWords() {
        DatabaseDictMain main = DatabaseDictMain.getInstance(BaseApplication.instance);
        HotWordDao hotWordDao = main.hotWordDao();

        // 点过的词作为热词
        SearchHistoryDao searchHistoryDao = main.searchHistoryDao();
        // At most 30 words, because of the LIMIT in the history query.
        List<HotWord> words = searchHistoryDao.getHotWords();

        if (CollectionUtils.isNotEmpty(words)) {
            // 添加随机词，保证有30个热词
            words.addAll(hotWordDao.getRandomWords(30 - words.size()));
            return words;
        } else {
            return hotWordDao.getRandomWords(30);
        }
    }

    public void initDictFiles() {
        try {
            // 第一次安装首页才读取assets文件夹
            int dictIdxDBVersion = SPUtils.getInstance().getInt("2", 0);

            File dictIdxFile = CacheFiles.getDictIdxFile();
            File parent = dictIdxFile.getParentFile();

            if (!dictIdxFile.exists() || dictIdxDBVersion < 1) {
                FileUtils.createOrExistsDir(parent);

                // abs.zip
                AssetCopier.copy(parent, "abs.zip");
                File absZip = new File(parent, "abs.zip");
                // Must run after the copy above, since it unzips the abs.zip that the copy places
                // in parent.
                FileCopier.unzip(absZip, parent);

                // dictIdx.db
                AssetCopier.copy(parent, "dictIdx.db");

                // Runs only after both asset copies. A throw at any earlier step skips the marker
                // file and the flag, so the whole block runs again on the next call.
                fillRandomWords();

                // 创建ok文件
                File okFile = CacheFiles.getDictIdxOkFile();
                okFile.createNewFile();
                // Written last, so the flag is set only once every earlier step has succeeded.
                SPUtils.getInstance().put("2", 1);
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so callers get no failure signal; because
            // the flag was not saved, the next call repeats the setup.
            e.printStackTrace();
        }
    }
}
