/*
 * Runs SearchRepository.search on DbThread against the bundled dictionary data. Every request is
 * limited to one alphabet section loaded in setUp, and a response carries entries, hints and
 * keywords; passing earlier hints or phrase ids back leaves those results out, which is how the
 * tests page through results. The cases cover headwords and inflections, wildcard paging, meaning
 * text, phrases, examples, inflection lists, sequential mode, cancellation and the saved history.
 */
package com.bravano.vvportal.dict.search.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.style.ForegroundColorSpan;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.DbThread;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.bean.AlphaBean;
import com.bravano.vvportal.dict.main.data.bean.SearchHistory;
import com.bravano.vvportal.dict.search.result.SearchRequest;
import com.bravano.vvportal.dict.search.result.SearchResponse;
import com.bravano.vvportal.dict.search.result2.IndexRef;
import com.bravano.vvportal.dict.search.result2.IndexedSearchResult;
import com.bravano.vvportal.dict.search.result2.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchRepositoryTest {
    private final SearchRepository repository = SearchRepository.getInstance();
    /**
     * Alphabet sections in list order, index 0 for A, loaded again before each test.
     */
    private List<AlphaBean> sections;

    @Before
    public void setUp() throws Exception {
        sections = DbThread.call(() -> DatabaseDictContent.getInstance(BaseApplication.instance).alphaSectionDao()
                .getAlphaSections());
    }

    /**
     * Picks the section by letter as alpha - 'A', so 'C' gives index 2; this relies on the list
     * running A to Z, as the content test checks.
     */
    private SearchRequest request(String keyword, int category, int searchType, boolean sequential, char alpha) {
        return new SearchRequest(keyword, category, searchType, sequential, sections.get(alpha - 'A'));
    }

    /**
     * shownRefs are headword hints already shown and shownRefIds are phrase ids already shown;
     * either may be null.
     */
    private SearchResponse search(SearchRequest request, List<IndexRef> shownRefs, List<String> shownRefIds)
            throws Exception {
        return DbThread.call(() -> repository.search(request, null, shownRefs, shownRefIds));
    }

    /**
     * Joins each title and content with "|" and sorts, so comparisons do not depend on result
     * order.
     */
    private static List<String> titles(SearchResponse response) {
        List<String> titles = new ArrayList<>();
        for (SearchResult result : response.getEntries()) {
            titles.add(result.getTitleSpan() + "|" + result.getContentSpan());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void findsAHeadwordOrItsInflectionWithinTheSectionAndNothingForAnUnknownWord() throws Exception {
        // The keyword "Apple" finds "apple", so matching ignores letter case.
        SearchResponse apple = search(request("Apple", SearchRequest.HEADWORD, 1, false, 'A'), null, null);
        assertEquals(Arrays.asList("apple|苹果"), titles(apple));
        SearchResult result = apple.getEntries().get(0);
        // One colour span over the five title characters marks the matched word.
        assertEquals(1, result.getTitleSpan().getSpans(0, 5, ForegroundColorSpan.class).length);
        assertEquals(result.getIndexXId(), apple.getHints().get(0).getXId());

        // "went" is found as an inflection in section W, yet searching the same word in G returns
        // nothing, so search never leaves its section.
        assertEquals(Arrays.asList("went|past tense of go"),
                titles(search(request("went", SearchRequest.HEADWORD, 1, false, 'W'), null, null)));
        assertTrue(search(request("went", SearchRequest.HEADWORD, 1, false, 'G'), null, null).getEntries().isEmpty());
        assertTrue(search(request("xylophone", SearchRequest.HEADWORD, 1, false, 'X'), null, null).getEntries().isEmpty());
    }

    @Test
    public void wildcardHeadwordsComeTwentyAtATimeWithoutThoseShownBefore() throws Exception {
        SearchRequest request = request("c*", SearchRequest.HEADWORD, 2, false, 'C');
        SearchResponse first = search(request, null, null);
        // The first page holds 20 of section C's 29 words; passing its hints back returns the
        // other 9.
        assertEquals(20, first.getEntries().size());
        SearchResponse second = search(request, first.getHints(), null);
        assertEquals(9, second.getEntries().size());

        List<IndexRef> shown = new ArrayList<>(first.getHints());
        shown.addAll(second.getHints());
        // Dropping the last shown hint leaves 28 excluded, so exactly that one word comes back.
        shown.remove(shown.size() - 1);
        assertEquals(1, search(request, shown, null).getEntries().size());
    }

    @Test
    public void meaningSearchStaysInItsSection() throws Exception {
        // The same pattern returns one result in A and a different one in M, so meaning search too
        // stays in the chosen section.
        assertEquals(Arrays.asList("apple|苹果"),
                titles(search(request("*果*", SearchRequest.HEADWORD, 0, false, 'A'), null, null)));
        assertEquals(Arrays.asList("mango|芒果"),
                titles(search(request("*果*", SearchRequest.HEADWORD, 0, false, 'M'), null, null)));
    }

    @Test
    public void phraseSearchSkipsPhrasesAlreadyShown() throws Exception {
        // With ph6 passed as already shown, one phrase remains and the response's keywords hold
        // ph7.
        SearchResponse give = search(request("give*", SearchRequest.PHRASE, 1, false, 'G'), null,
                Collections.singletonList("ph6"));
        assertEquals(Arrays.asList("give up|放弃"), titles(give));
        assertEquals(Collections.singletonList("ph7"), give.getKeywords());

        // An empty mutable list is passed as the shown phrase ids, so nothing is excluded and both
        // phrases return.
        assertEquals(Arrays.asList("go on|继续", "go out|外出"),
                titles(search(request("go", SearchRequest.PHRASE, 0, false, 'G'), null, new ArrayList<>())));

        // Results differing only in the last argument count as one in a HashSet, with a ref id and
        // with a null one, so equality ignores that argument.
        assertEquals(1, new HashSet<>(Arrays.asList(new IndexedSearchResult(1, "give up", "放弃", "", 2, 6, 1, "ph6", "", 1),
                new IndexedSearchResult(1, "give up", "放弃", "", 2, 6, 1, "ph6", "", 2))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new IndexedSearchResult(1, "go", "", "", 2, 6, 1, null, "", 1),
                new IndexedSearchResult(1, "go", "", "", 2, 6, 1, null, "", 2))).size());
    }

    @Test
    public void exampleSearchMatchesWholeWordsOnlyWhenExact() throws Exception {
        // Search type 1 matches the whole word in two examples, while type 2 returns three.
        assertEquals(Arrays.asList("I eat an apple every day.|我每天吃一个苹果。", "She likes apple juice.|她喜欢苹果汁。"),
                titles(search(request("apple", SearchRequest.EXAMPLE, 1, false, 'A'), null, null)));
        assertEquals(3, search(request("apple", SearchRequest.EXAMPLE, 2, false, 'A'), null, null).getEntries().size());
    }

    @Test
    public void entrySearchListsTheInflectionsOfAWord() throws Exception {
        // An entry search for "go" lists its two inflections.
        assertEquals(Arrays.asList("goes|third person of go", "gone|past participle of go"),
                titles(search(request("go", SearchRequest.ENTRY, 0, false, 'G'), null, null)));
        assertEquals(Arrays.asList("gave|past tense of give"),
                titles(search(request("gave", SearchRequest.ENTRY, 1, false, 'G'), null, null)));
    }

    @Test
    public void sequentialSearchReachesTheLastRowOfASection() throws Exception {
        // Sequential mode must still reach the last row of each section.
        assertEquals(Arrays.asList("go|去"), titles(search(request("go", SearchRequest.HEADWORD, 0, true, 'G'), null, null)));
        assertEquals(Arrays.asList("zoo keeper|动物园管理员"),
                titles(search(request("%动物园%", SearchRequest.PHRASE, 0, true, 'Z'), null, new ArrayList<>())));
        assertEquals(Arrays.asList("The zoo opens at nine.|动物园九点开门。"),
                titles(search(request("%动物园%", SearchRequest.EXAMPLE, 0, true, 'Z'), null, null)));
    }

    @Test
    public void aCancelledSearchStops() throws Exception {
        SearchRequest request = request("apple", SearchRequest.HEADWORD, 1, false, 'A');
        // Cancelled before searching, so search returns null instead of a response.
        request.cancel();
        assertNull(search(request, null, null));
    }

    @Test
    public void historyIsSavedListedNewestFirstDeletedAndCleared() throws Exception {
        SearchHistory went = new SearchHistory(109, "went", "go", "past tense of", 1, 142500, 8, "r57", "p57", 200);
        DbThread.run(() -> {
            repository.clearHistory();
            repository.saveHistory(new SearchHistory(1, "apple", "apple", "苹果", 0, 2500, 1, "r1", "p1", 100));
            repository.saveHistory(went);
        });
        List<SearchHistory> history = DbThread.call(repository::loadHistory);
        assertEquals("went", history.get(0).titleText);
        assertEquals("past tense of go", history.get(0).contentText);
        assertEquals("苹果", history.get(1).contentText);
        // The formatted time is expected to be exactly 10 characters long.
        assertEquals(10, history.get(1).timeText.length());

        // Deleting the newer row leaves the older one first.
        DbThread.run(() -> repository.deleteHistory(went));
        assertEquals("apple", DbThread.call(repository::loadHistory).get(0).titleText);
        DbThread.run(repository::clearHistory);
        assertTrue(DbThread.call(repository::loadHistory).isEmpty());
    }
}
