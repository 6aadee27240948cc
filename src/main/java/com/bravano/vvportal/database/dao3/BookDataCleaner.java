/*
 * Removes book-related rows from a fixed set of local tables through the CourseContext delete
 * call. It can clear every row, or only the rows tied to one book id. The table list and a
 * parallel list of id columns are read together by index, so the two arrays act as one
 * table-to-column map.
 */
package com.bravano.vvportal.database.dao3;

import com.bravano.vvportal.database.manager.connection.CourseContext;

public class BookDataCleaner {

    /**
     * The entry at index i pairs with bookIdColumns[i]. Adding, removing or reordering a table
     * needs the same change in bookIdColumns, or deleteByBookId filters on another table's column
     * or runs past the end of that array.
     */
    private static String[] tableNames = new String[]{
            "download_info",
            "file_info",
            "book_link",
            "book_link_setting",
            "book_menu",
            "book_page_bgm",
            "book_info",
            "media_list",
            "bookmark",
            "epub_bookmark",
            "course_info",
            "course_menu",
            "parser_encrypt_info",
            "question",
            "check_status",
            "answer",
            "member_answer",
            "transcode_info",
            "encrypt_media_info",
            "epubx_compute_record",
            "course_template"
    };

    // column holding the book id in the table at the same index of tableNames
    private static String[] bookIdColumns = new String[]{
            "download_book_id",
            "file_book_id",
            "link_book_id",
            "link_book_id",
            "menu_book_id",
            "bgm_id",
            "book_id",
            "media_book_id",
            "bookmark_book_id",
            "bookmark_book_id",
            "course_id",
            "course_id",
            "parser_book_id",
            "book_id",
            "book_id",
            "book_id",
            "book_id",
            "book_id",
            "book_id",
            "compute_record_book_id",
            "course_id"
    };

    /**
     * "1=1" holds for every row, so each listed table is emptied; the deletes run one after
     * another with no transaction around them.
     */
    public static void deleteAllTables(CourseContext cb) {
        for (String tableName : tableNames) {
            String whereClause = "1=1";
            cb.delete(tableName, whereClause, null);
        }
    }

    public static void deleteByBookId(CourseContext cb, int bookId) {
        for (int i = 0; i < tableNames.length; i++) {
            // With bookId 42, a table whose column is book_id gets "book_id =?" bound to "42",
            // while download_info uses download_book_id instead.
            String whereClause = bookIdColumns[i] + " =?";
            String[] whereValue = new String[]{String.valueOf(bookId)};
            cb.delete(tableNames[i], whereClause, whereValue);
        }
    }
}
