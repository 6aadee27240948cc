/*
 * Answers dictionary lookups by running fixed SQL against tables such as tIndex, tEntry,
 * tTranslation, tInflection, tPhraseIndex, tPhrase, tExample and tOffset, and copies each result
 * row into a bean. Every method except searchByQuery follows the same path: build the SQL, acquire
 * a pooled RoomSQLiteQuery with one slot per placeholder, bind the arguments in placeholder order,
 * run Room's thread check, open a cursor, copy each row into a new object, and finally close the
 * cursor and release the statement. The only shared state is the RoomDatabase given to the
 * constructor. Most searches take an inclusive XId range and a word, and the LIKE searches expect
 * the caller to put any wildcards into that word. searchByQuery instead runs SQL built by the
 * caller and maps its rows leniently through one private helper.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.bravano.vvportal.dict.content.bean.HotWordFullData;
import com.bravano.vvportal.dict.fav.FavWord;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.search.result2.IndexRef;
import com.bravano.vvportal.dict.search.result2.IndexedSearchResult;
import com.bravano.vvportal.dict.search.result2.SearchKeywords;
import com.bravano.vvportal.dict.search.result2.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DictSearchDao with blocking calls. Each method runs its query on the calling thread
 * and returns a fully built object or list, so no cursor or statement outlives the call.
 */
public final class SearchIndexDao implements DictSearchDao {
    /**
     * Only stores the database. No statement is prepared here, so every method builds and binds
     * its own query on each call.
     */
    public SearchIndexDao(RoomDatabase database) {
        this.database_Impl = database;
    }

    /**
     * Maps the cursor's current row to a SearchResult, looking the columns up by name again for
     * every row. It uses Cursor.getColumnIndex, which returns -1 for an absent column, instead of
     * the throwing lookup the other methods use. This lets caller-built SQL passed to
     * searchByQuery select only some of the nine columns. The cursor must already sit on a row,
     * and this method never moves it.
     */
    private SearchResult mapSearchIndexRow(Cursor _cursor) {
        // Columns first; a missing column yields a default value
        final int _cursorIndexOfXId = _cursor.getColumnIndex("XId");
        final int _cursorIndexOfWordValue = _cursor.getColumnIndex("wordValue");
        final int _cursorIndexOfTranslationValue = _cursor.getColumnIndex("translationValue");
        final int _cursorIndexOfValue = _cursor.getColumnIndex("value");
        final int _cursorIndexOfType = _cursor.getColumnIndex("type");
        final int _cursorIndexOfOffsetXId = _cursor.getColumnIndex("offsetXId");
        final int _cursorIndexOfEntryXId = _cursor.getColumnIndex("entryXId");
        final int _cursorIndexOfRefId = _cursor.getColumnIndex("refId");
        final int _cursorIndexOfPrtId = _cursor.getColumnIndex("prtId");
        // Absent int columns default to 0 and absent String columns default to null. The same
        // pattern repeats for each of the nine fields below.
        final int xId;
        if (_cursorIndexOfXId == -1) {
            xId = 0;
        } else {
            xId = _cursor.getInt(_cursorIndexOfXId);
        }
        final String wordValue;
        if (_cursorIndexOfWordValue == -1) {
            wordValue = null;
        } else {
            wordValue = _cursor.getString(_cursorIndexOfWordValue);
        }
        final String translationValue;
        if (_cursorIndexOfTranslationValue == -1) {
            translationValue = null;
        } else {
            translationValue = _cursor.getString(_cursorIndexOfTranslationValue);
        }
        final String value;
        if (_cursorIndexOfValue == -1) {
            value = null;
        } else {
            value = _cursor.getString(_cursorIndexOfValue);
        }
        final int type;
        if (_cursorIndexOfType == -1) {
            type = 0;
        } else {
            type = _cursor.getInt(_cursorIndexOfType);
        }
        final int offsetXId;
        if (_cursorIndexOfOffsetXId == -1) {
            offsetXId = 0;
        } else {
            offsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
        }
        final int entryXId;
        if (_cursorIndexOfEntryXId == -1) {
            entryXId = 0;
        } else {
            entryXId = _cursor.getInt(_cursorIndexOfEntryXId);
        }
        final String refId;
        if (_cursorIndexOfRefId == -1) {
            refId = null;
        } else {
            refId = _cursor.getString(_cursorIndexOfRefId);
        }
        final String prtId;
        if (_cursorIndexOfPrtId == -1) {
            prtId = null;
        } else {
            prtId = _cursor.getString(_cursorIndexOfPrtId);
        }
        // Argument order must match SearchResult's constructor: xId, wordValue, translationValue,
        // value, type, offsetXId, entryXId, refId, prtId. For example, a query that selects only
        // XId and wordValue yields a result whose other ints are 0 and whose other strings are
        // null.
        return new SearchResult(xId, wordValue, translationValue, value, type, offsetXId, entryXId, refId, prtId);
    }

    /**
     * Looks up a type-0 tIndex row with the given offsetXId and joins it to its tEntry row through
     * entryXId and to its tTranslation row through translationXId. The comma joins are inner
     * joins, so the method returns null when no index row matches or when either join partner is
     * missing.
     */
    @Override
    public HotWordFullData getHotWordFullData(final int offsetXId) {
        // The SELECT picks tEntry.value and tTranslation.translation under their own column names,
        // and the name lookups below rely on those names.
        final String _sql = "SELECT tIndex.XId, tIndex.wordValue, tEntry.value, tTranslation.translation, tIndex.offsetXId, tIndex.entryXId, tIndex.refId, tIndex.prtId FROM tIndex, tEntry, tTranslation WHERE tEntry.XId = tIndex.entryXId AND tTranslation.XId = tIndex.translationXId AND tIndex.offsetXId = ? AND tIndex.type = 0";
        // There is one placeholder, so one argument slot is acquired. Room's bind indexes start at
        // 1, not 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, offsetXId);
        // Room's check that this blocking query is not issued inside a suspending transaction. It
        // throws if it is, before any cursor is opened.
        this.database_Impl.assertNotSuspendingTransaction();
        HotWordFullData _result = null;
        // Passing false means Room does not copy the cursor's rows into memory before returning
        // it. Passing null means no cancellation signal is attached.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws if a named column is missing. Renaming or dropping a
            // column in the SQL string must therefore be mirrored in these lookups, or every call
            // fails.
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfTranslation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            // Only the first row is read. If several type-0 rows share this offsetXId, the rest
            // are ignored, and the query has no ORDER BY to decide which row comes first.
            if (_cursor.moveToFirst()) {
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final String _tmpTranslation;
                _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                // HotWordFullData's constructor takes the entry value before the translation, the
                // same order as the SELECT.
                _result = new HotWordFullData(_tmpXId, _tmpWordValue, _tmpValue, _tmpTranslation, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
            }
        } finally {
            // Closing the cursor and releasing the statement inside finally still returns the
            // pooled statement when a column read throws. After release, _statement must not be
            // touched, because the pool may hand it to another query.
            _cursor.close();
            _statement.release();
        }
        // Stays null when the cursor had no row, so callers must expect null rather than an empty
        // object.
        return _result;
    }

    /**
     * Finds type-1 index rows whose wordValue matches the LIKE pattern within the inclusive XId
     * range, and joins each one to tInflection through entryXId. translationValue carries the
     * inflection's infgName and value carries the inflection text, so these rows share
     * SearchResult's shape with the entry-based searches.
     */
    @Override
    public List<SearchResult> searchWords(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT i.XId AS XId, i.wordValue, f.infgName AS translationValue, f.inflection AS value, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tInflection as f WHERE i.wordValue LIKE ? AND i.XId >= ? AND i.XId <= ? AND i.entryXId = f.XId AND i.type = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null word is bound as SQL NULL, and LIKE NULL is never true, so the call returns an
        // empty list. The word is bound unchanged, so any % or _ wildcard must already be in it.
        // For example, "ru%" matches every wordValue that starts with ru.
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        // Placeholder order here is word, then min, then max, following their order in the SQL
        // text rather than the method's parameter order.
        _argIndex = 2;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 3;
        // Both bounds are inclusive. With minXId 100 and maxXId 200, rows with XId 100 and XId 200
        // both qualify, and a min above the max matches nothing.
        _statement.bindLong(_argIndex, maxXId);
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            // Sizing the list from getCount avoids regrowing it. An empty result gives an empty
            // list, never null, in this and every list method below.
            final List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            // Rows come in SQLite's order because no ORDER BY is given.
            while (_cursor.moveToNext()) {
                final SearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                // Uses the same nine-argument constructor order as mapSearchIndexRow, but with
                // columns resolved once before the loop instead of once per row.
                _item = new SearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the wordValue of every type-1 index row in the XId range whose offsetXId appears in
     * the given list. The SQL is assembled on each call because the IN list needs one placeholder
     * per element.
     */
    @Override
    public List<String> getWordValues(final int minXId, final int maxXId, final List<Integer> offsetXIds) {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT wordValue FROM tIndex WHERE type = 1 AND XId >= ");
        _stringBuilder.append("?");
        // SQLite column names are case-insensitive, so XID here refers to the same XId column.
        _stringBuilder.append(" AND XID <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND offsetXId IN(");
        // A null offsetXIds throws NullPointerException here. An empty list appends no
        // placeholders and gives IN() with only the two range slots.
        final int _inputSize = offsetXIds.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The count is two fixed range slots plus one per element. For offsetXIds [7, 9, 12] the
        // SQL ends in IN(?,?,?) and five slots are acquired: slots 1 and 2 take min and max, and
        // slots 3 to 5 take 7, 9 and 12.
        final int _argCount = 2 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        for (Integer _item : offsetXIds) {
            // A null element is bound as NULL. NULL never equals an offsetXId, so it uses a slot
            // but matches nothing.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is read by position because the query selects only wordValue. Duplicate
                // words are kept, one string per matching row.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs SQL supplied by the caller and maps each row through mapSearchIndexRow. The query may
     * therefore select any subset of that helper's nine columns, provided it uses the same names.
     * The caller owns the query object, so only the cursor is closed here and nothing is released.
     */
    @Override
    public List<SearchResult> searchByQuery(SupportSQLiteQuery sql) {
        this.database_Impl.assertNotSuspendingTransaction();
        Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, sql, false, null);
        try {
            List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchResult _item;
                // The helper resolves column indexes again for each row. It reads whatever row the
                // loop has moved to and does not advance the cursor itself.
                _item = mapSearchIndexRow(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Returns offsetXId and posg for each type-0 index row whose wordValue equals word exactly,
     * within the XId range. Because the match uses = rather than LIKE, a % or _ in word is
     * compared literally.
     */
    @Override
    public List<SearchKeywords> searchSuggestions(final String word, final int minXId, final int maxXId) {
        final String _sql = "SELECT offsetXId, posg FROM tIndex WHERE wordValue = ? AND type = 0 AND XId >= ? AND XID <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Binding order is word, then min, then max, matching the SQL. A null word matches
        // nothing, because = NULL is never true.
        int _argIndex = 1;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, maxXId);
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfPosg = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "posg");
            final List<SearchKeywords> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchKeywords _item;
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final String _tmpPosg;
                _tmpPosg = _cursor.getString(_cursorIndexOfPosg);
                // SearchKeywords takes offsetXId first and posg second, the same order as the
                // SELECT.
                _item = new SearchKeywords(_tmpOffsetXId, _tmpPosg);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Resolves string entry ids to everything needed to locate each entry's stored data: the
     * type-0 index row, the entry's XId and value, and the tOffset row's dataOffset, dataSize and
     * fileName, reached through the index row's offsetXId. An id with no type-0 index row or no
     * tOffset row yields nothing. An id matched by several index rows yields several FavWord
     * objects.
     */
    @Override
    public List<FavWord> getFavWords(final List<String> ids) {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // The aliases indexXId, entryId, entryXId and entryValue exist so that columns with the
        // same name in different tables can be told apart by the name lookups below.
        _stringBuilder.append("SELECT i.XId AS indexXId, e.id AS entryId, e.XId AS entryXId, o.dataOffset, o.dataSize, o.fileName, i.offsetXId, e.value AS entryValue FROM tEntry AS e, tIndex AS i, tOffset AS o WHERE e.XId = i.entryXId AND i.offsetXId = o.XId AND i.type = 0 AND e.id IN (");
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Only the IN list has placeholders, so the slot count equals the list size. Two ids give
        // IN (?,?) bound at slots 1 and 2, and an empty list acquires zero slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
        int _argIndex = 1;
        for (String _item : ids) {
            // Ids are bound as text and compared with e.id. A null id is bound as NULL and matches
            // no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfIndexXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
            final int _cursorIndexOfEntryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfDataOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dataOffset");
            final int _cursorIndexOfDataSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dataSize");
            final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryValue");
            final List<FavWord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FavWord _item_1;
                final int _tmpIndexXId;
                _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
                final String _tmpEntryId;
                _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final int _tmpDataOffset;
                // dataOffset and dataSize are read with getInt, so the stored values must fit in a
                // 32-bit int to come back intact.
                _tmpDataOffset = _cursor.getInt(_cursorIndexOfDataOffset);
                final int _tmpDataSize;
                _tmpDataSize = _cursor.getInt(_cursorIndexOfDataSize);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final String _tmpEntryValue;
                _tmpEntryValue = _cursor.getString(_cursorIndexOfEntryValue);
                // FavWord's constructor order is indexXId, entryId, entryXId, dataOffset,
                // dataSize, fileName, offsetXId, entryValue.
                _item_1 = new FavWord(_tmpIndexXId, _tmpEntryId, _tmpEntryXId, _tmpDataOffset, _tmpDataSize, _tmpFileName, _tmpOffsetXId, _tmpEntryValue);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fetches index rows by XId from two lists in one query. Ids in indexIds are joined to
     * tTranslation and tEntry, ids in inflectionIds are joined to tInflection, and both halves
     * produce the same nine SearchResult columns. UNION removes rows that are fully identical,
     * unlike the UNION ALL in searchIndexes.
     */
    @Override
    public List<SearchResult> searchByIds(final List<Integer> indexIds, final List<Integer> inflectionIds) {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT i.XId AS XId, i.wordValue , t.translation AS translationValue, e.value AS value, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tTranslation AS t, tEntry AS e WHERE i.translationXId = t.XId AND i.entryXId = e.XId AND i.XId IN(");
        final int _inputSize = indexIds.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // The second SELECT starts right after the first IN list closes, so the two runs of
        // placeholders sit back to back in the SQL text. Both SELECTs must list their columns in
        // the same order for UNION to line them up.
        _stringBuilder.append(") UNION SELECT i.XId AS XId, i.wordValue, f.infgName AS translationValue, f.inflection AS value, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tInflection AS f WHERE i.entryXId = f.XId AND i.XId IN(");
        final int _inputSize_1 = inflectionIds.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The slot count is the sum of both list sizes. For indexIds [4, 5] and inflectionIds [9],
        // three slots are acquired.
        final int _argCount = 0 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : indexIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The second list starts at slot 1 plus the size of the first list. In the example above,
        // 9 lands in slot 3, after 4 and 5 in slots 1 and 2.
        _argIndex = 1 + _inputSize;
        for (Integer _item_1 : inflectionIds) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item_1);
            }
            _argIndex++;
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            // The SQL fixes no row order, so rows from indexIds are not guaranteed to come before
            // rows from inflectionIds.
            final List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchResult _item_2;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                _item_2 = new SearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
                _result.add(_item_2);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches the LIKE pattern against tTranslation.translation rather than wordValue, over type-0
     * index rows in the XId range, and returns the entry value and translation with each row. A
     * row is dropped if its translation or entry is missing, because the joins are inner joins.
     */
    @Override
    public List<SearchResult> searchFuzzy(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT i.XId AS XId, i.wordValue AS wordValue, t.translation AS translationValue, e.value AS value, i.type AS type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tTranslation AS t, tIndex AS i, tEntry AS e WHERE i.translationXId = t.XId AND i.entryXId = e.XId AND i.type = 0 AND i.XId >= ? AND i.XId <= ? AND t.translation LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Binding order is min, max, word, which follows this SQL. searchWords, by contrast, binds
        // the word first.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            // An empty pattern match or an empty range gives an empty list, not null.
            final List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                _item = new SearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Ids are matched against tIndex.offsetXId, not XId. The query returns only type-0 rows with
     * isName 0 whose tEntry row has isHomograph 0, each as a HotWord that carries the entry's
     * value as showWordValue.
     */
    @Override
    public List<HotWord> getHotWordsByIds(final List<Integer> ids) {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ti.XId AS indexXId, te.value AS showWordValue, ti.offsetXId, ti.entryXId, ti.refId FROM tIndex AS ti, tEntry AS te WHERE ti.type = 0 AND ti.isName = 0 AND te.isHomograph = 0 AND ti.offsetXId IN (");
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // The join condition is appended after the IN list. Without it, every matching index row
        // would be paired with every entry whose isHomograph is 0.
        _stringBuilder.append(") AND ti.entryXId = te.XId");
        final String _sql = _stringBuilder.toString();
        // There is one slot per id, and an empty list gives IN () with no slots. Null ids are
        // bound as NULL and match nothing.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
        int _argIndex = 1;
        for (Integer _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfIndexXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
            final int _cursorIndexOfShowWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "showWordValue");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final List<HotWord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HotWord _item_1;
                final int _tmpIndexXId;
                _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
                final String _tmpShowWordValue;
                _tmpShowWordValue = _cursor.getString(_cursorIndexOfShowWordValue);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                // HotWord's constructor order is indexXId, showWordValue, offsetXId, entryXId,
                // refId. refId is the only string read besides the shown word.
                _item_1 = new HotWord(_tmpIndexXId, _tmpShowWordValue, _tmpOffsetXId, _tmpEntryXId, _tmpRefId);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs a two-step lookup in one statement. The subquery collects the offsetXIds of type-0
     * tIndex rows whose wordValue equals word within the range. The outer query then returns every
     * tPhraseIndex row that shares one of those offsetXIds, joined to its translation and phrase
     * text. The XId range limits only the subquery, so the phrase index rows are not
     * range-filtered.
     */
    @Override
    public List<IndexedSearchResult> searchExamples(final int minXId, final int maxXId, final String word) {
        // Each phrase row is shaped like a SearchResult plus one column. The phrase text becomes
        // value, phraseXId fills both entryXId and its own phraseXId column, and prtId is a
        // constant written in the SQL rather than a table column.
        final String _sql = "SELECT pi.XId AS XId, pi.wordValue AS wordValue, t.translation AS translationValue, p.phrase AS value, pi.type, pi.offsetXId, pi.phraseXId AS entryXId, pi.refId, '' AS prtId, pi.phraseXId FROM tPhraseIndex AS pi, tTranslation AS t, tPhrase AS p WHERE pi.translationXId = t.XId AND pi.phraseXId = p.XId AND pi.offsetXId IN ( SELECT offsetXId FROM tIndex WHERE wordValue = ?  AND type = 0 AND XId >= ? AND XId <= ? )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Slot order follows the subquery's placeholders: word in slot 1, then min and max. A null
        // word makes the subquery empty, so no rows come back.
        int _argIndex = 1;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, maxXId);
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final int _cursorIndexOfPhraseXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phraseXId");
            final List<IndexedSearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IndexedSearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                final int _tmpPhraseXId;
                _tmpPhraseXId = _cursor.getInt(_cursorIndexOfPhraseXId);
                // IndexedSearchResult takes the nine SearchResult fields in the same order, with
                // phraseXId added last.
                _item = new IndexedSearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId, _tmpPhraseXId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches the LIKE pattern against tPhraseIndex.wordValue, applies the range to the phrase
     * index's own XId, and returns the same ten-column shape as searchExamples. Phrase rows whose
     * translation or phrase row is missing are skipped by the inner joins.
     */
    @Override
    public List<IndexedSearchResult> searchPhrases(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT pi.XId AS XId, pi.wordValue AS wordValue, t.translation AS translationValue, p.phrase AS value, pi.type, pi.offsetXId, pi.phraseXId AS entryXId, pi.refId, '' AS prtId, pi.phraseXId FROM tPhraseIndex AS pi, tTranslation AS t, tPhrase AS p WHERE pi.translationXId = t.XId AND pi.phraseXId = p.XId AND pi.XId >= ? AND pi.XId <= ? AND pi.wordValue LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Binding order is min, max, pattern. The pattern is bound unchanged, so the caller
        // supplies the wildcards.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final int _cursorIndexOfPhraseXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phraseXId");
            final List<IndexedSearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IndexedSearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                final int _tmpPhraseXId;
                _tmpPhraseXId = _cursor.getInt(_cursorIndexOfPhraseXId);
                // The constructor order matches searchExamples, so both methods yield
                // interchangeable IndexedSearchResult lists.
                _item = new IndexedSearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId, _tmpPhraseXId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Exact-match lookup that returns both kinds of index rows for word. Rows of type 0, 2, 3 or 5
     * are joined to tTranslation and tEntry, and type-1 rows are appended through UNION ALL and
     * joined to tInflection. UNION ALL removes no duplicates, and the two halves select disjoint
     * types, so their rows are simply concatenated.
     */
    @Override
    public List<SearchResult> searchIndexes(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT i.XId AS XId, i.wordValue , t.translation AS translationValue, e.value AS value, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tTranslation AS t, tEntry AS e WHERE i.translationXId = t.XId AND i.entryXId = e.XId AND i.type IN (0,2,3,5) AND i.XId >= ? AND i.XId <= ? AND i.wordValue = ? UNION ALL SELECT i.XId AS XId, i.wordValue, f.infgName AS translationValue, f.inflection AS value, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tInflection AS f WHERE i.entryXId = f.XId AND i.type = 1 AND i.XId >= ? AND i.XId <= ? AND i.wordValue = ?";
        // Six slots are needed because each half repeats the range and word. With min 10, max 20
        // and word "run", slots 1 to 3 and slots 4 to 6 both bind 10, 20 and "run". Changing one
        // half's filters means keeping both triples in step.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        _argIndex = 4;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 5;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 6;
        // The word is bound a second time for the inflection half. A null word binds NULL in both
        // halves, so nothing matches.
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                _item = new SearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Like searchPhrases, but the LIKE pattern is tested against tTranslation.translation instead
     * of the phrase index's wordValue. tTranslation comes first in the FROM list, but with inner
     * joins the listed order does not change which rows match.
     */
    @Override
    public List<IndexedSearchResult> searchPhraseItems(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT pi.XId AS XId, pi.wordValue AS wordValue, t.translation AS translationValue, p.phrase AS value, pi.type, pi.offsetXId, pi.phraseXId AS entryXId, pi.refId, '' AS prtId, pi.phraseXId FROM tTranslation AS t, tPhraseIndex AS pi, tPhrase AS p WHERE pi.translationXId = t.XId AND pi.phraseXId = p.XId AND pi.XId >= ? AND pi.XId <= ? AND t.translation LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Binding order is min, max, pattern, following the SQL. The range applies to
        // tPhraseIndex.XId.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final int _cursorIndexOfPhraseXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phraseXId");
            final List<IndexedSearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IndexedSearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                final int _tmpPhraseXId;
                _tmpPhraseXId = _cursor.getInt(_cursorIndexOfPhraseXId);
                _item = new IndexedSearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId, _tmpPhraseXId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads tExample directly with no join, matching translationValue against the LIKE pattern
     * within the range. The type column is the literal 4 written in the SQL, so every row comes
     * back with type 4, prtId is also a literal, and showWordValue supplies value.
     */
    @Override
    public List<SearchResult> searchSentences(final int minXId, final int maxXId, final String translate) {
        final String _sql = "SELECT XId, wordValue, translationValue, showWordValue AS value, 4 AS type, offsetXId, entryXId, refId, '' AS prtId FROM tExample WHERE translationValue LIKE ? AND XId >= ? AND XId <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Binding order is pattern, then min, then max, matching the SQL. A null translate matches
        // nothing.
        int _argIndex = 1;
        if (translate == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, translate);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, maxXId);
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                _item = new SearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns type-1 inflection rows whose offsetXId is shared with some type-0 row whose
     * wordValue equals word exactly. The range is applied twice: once to the inflection rows
     * themselves and once to the type-0 rows inside the subquery.
     */
    @Override
    public List<SearchResult> searchMeanings(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT i.XId AS XId, i.wordValue, f.infgName AS translationValue, f.inflection AS value, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tInflection as f WHERE i.XId >= ? AND i.XId <= ? AND i.entryXId = f.XId AND i.type = 1 AND i.offsetXId IN ( SELECT offsetXId FROM tIndex WHERE wordValue = ? AND type = 0 AND XId >= ? AND XId <= ?)";
        // Five slots follow the placeholder order in the text: min and max for the outer rows,
        // then word, min and max for the subquery. The same min and max values are bound twice.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        _argIndex = 4;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 5;
        _statement.bindLong(_argIndex, maxXId);
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfWordValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final List<SearchResult> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchResult _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                _item = new SearchResult(_tmpXId, _tmpWordValue, _tmpTranslationValue, _tmpValue, _tmpType, _tmpOffsetXId, _tmpEntryXId, _tmpRefId, _tmpPrtId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * A light LIKE search over wordValue across every index type in the range. It returns only
     * XId, offsetXId and type for each row, with no joined text, so rows without a translation or
     * entry still appear.
     */
    @Override
    public List<IndexRef> searchTitles(final int minXId, final int maxXId, final String word) {
        final String _sql = "SELECT XId, offsetXId, type FROM tIndex WHERE XId >= ? AND XId <= ? AND wordValue LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minXId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxXId);
        _argIndex = 3;
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        this.database_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database_Impl, _statement, false, null);
        try {
            final int _cursorIndexOfXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfOffsetXId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<IndexRef> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IndexRef _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                // IndexRef's constructor takes type before offsetXId, the reverse of the SELECT
                // order. Both are ints, so swapping them would still compile but mix the two
                // values.
                _item = new IndexRef(_tmpXId, _tmpType, _tmpOffsetXId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Set once by the constructor and read by every method. A null database would throw at the
     * first thread check of any query.
     */
    private final RoomDatabase database_Impl;
}
