/*
 * Stores and reads BookAd rows in the book_ad table through a Room database. The constructor
 * builds one insertion adapter that maps each BookAd onto a three-column upsert, and insertAll
 * runs it over the list inside one transaction. findByIds builds an IN query sized to the id list,
 * binds each id and turns every cursor row back into a BookAd.
 */
package com.bravano.vvportal.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.database.entity.BookAd;

import java.util.ArrayList;
import java.util.List;

public final class BookAdDaoImpl implements BookAdDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<BookAd> insertionAdapter;

    public BookAdDaoImpl(RoomDatabase __db) {
        this.db = __db;
        // Bind positions 1 to 3 must follow the column order in createQuery; a null url is bound
        // as SQL NULL rather than passed to bindString.
        this.insertionAdapter = new EntityInsertionAdapter<BookAd>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, BookAd value) {
                statement.bindLong(1, value.getId());
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUrl());
                }
                statement.bindLong(3, value.getDuration());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `book_ad` (`id`,`url`,`duration`) VALUES (?,?,?)";
            }
        };
    }

    @Override
    public void insertAll(List<BookAd> ads) {
        this.db.assertNotSuspendingTransaction();
        // The adapter inserts row by row; endTransaction rolls back unless
        // setTransactionSuccessful was reached, so a failure midway leaves none of the list
        // stored.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(ads);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<BookAd> findByIds(List<Integer> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        // For ids [4, 7, 9] the text becomes SELECT * FROM book_ad WHERE id IN(?,?,?); a null list
        // throws at size(), and duplicate ids still return each matching row once.
        _stringBuilder.append(" FROM book_ad WHERE id IN(");
        int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        int _argCount = 0 + _inputSize;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null element binds NULL, and id IN(NULL) matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.intValue());
            }
            _argIndex++;
        }
        this.db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            // There is no ORDER BY, so rows come in whatever order SQLite yields, not in the order
            // of ids.
            List<BookAd> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                long _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                BookAd _row = new BookAd(_tmpId, _tmpUrl, _tmpDuration);
                _result.add(_row);
            }
            return _result;
        } finally {
            // Releasing returns the query object to Room's shared pool; it happens after closing
            // the cursor and on every exit, including exceptions.
            _cursor.close();
            _statement.release();
        }
    }
}
