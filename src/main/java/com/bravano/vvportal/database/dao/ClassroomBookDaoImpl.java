/*
 * Writes ClassroomBook objects into classroom_book as a batch. The constructor prepares an adapter
 * that binds each object's public fields to a nine-column upsert, and insertAll applies it to the
 * whole list in one transaction.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bravano.vvportal.model2.ClassroomBook;

import java.util.List;

public final class ClassroomBookDaoImpl implements ClassroomBookDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<ClassroomBook> insertionAdapter;

    public ClassroomBookDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ClassroomBook>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, ClassroomBook value) {
                // Each bind position matches the column list in createQuery, so adding or moving a
                // column means changing both; String fields that are null become SQL NULL, while
                // id, companyId, type and kind are primitives bound as longs.
                statement.bindLong(1, value.id);
                if (value.idf == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.idf);
                }
                statement.bindLong(3, value.companyId);
                if (value.companyIdf == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.companyIdf);
                }
                if (value.name == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.name);
                }
                if (value.author == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.author);
                }
                if (value.coverUrl == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.coverUrl);
                }
                statement.bindLong(8, value.type);
                statement.bindLong(9, value.kind);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `classroom_book` (`id`,`idf`,`companyId`,`companyIdf`,`name`,`author`,`coverUrl`,`type`,`kind`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public void insertAll(List<ClassroomBook> books) {
        this.db.assertNotSuspendingTransaction();
        // Rows go in one at a time; if any insert throws, endTransaction rolls back because
        // setTransactionSuccessful was skipped, leaving the table as it was. An empty list commits
        // with no change.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(books);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
