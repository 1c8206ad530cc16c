/*
 * Stand-in for the EPUB viewer module (eco_epub3_module): keeps the downloaded books in its own
 * SQLite database (table BOOK: content id, root path of the unpacked files, viewer data).
 */
package kr.co.smartandwise.eco_epub3_module.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.smartandwise.eco_epub3_module.Model.Book;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "eco_epub3_module.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "BOOK";

    private static DatabaseHelper instance = null;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (CONTENT_ID TEXT PRIMARY KEY, ROOT_PATH TEXT, BOOK_DATA TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The book of that content id, or null when none is kept.
     */
    public Book getBookById(String contentId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"CONTENT_ID", "ROOT_PATH", "BOOK_DATA"},
                "CONTENT_ID = ?", new String[] {contentId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Book book = new Book();
            book.setContentId(cursor.getString(0));
            book.setRootPath(cursor.getString(1));
            book.setBookData(cursor.getString(2));
            return book;
        } finally {
            cursor.close();
        }
    }

    public void updateBookById(String contentId, String bookData) {
        ContentValues values = new ContentValues();
        values.put("BOOK_DATA", bookData);
        getWritableDatabase().update(TABLE, values, "CONTENT_ID = ?", new String[] {contentId});
    }

    /**
     * Adds the book or replaces the kept one of the same content id.
     */
    public void insertOrUpdateBook(String contentId, String rootPath, String bookData) {
        ContentValues values = new ContentValues();
        values.put("CONTENT_ID", contentId);
        values.put("ROOT_PATH", rootPath);
        values.put("BOOK_DATA", bookData);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBook(String contentId) {
        getWritableDatabase().delete(TABLE, "CONTENT_ID = ?", new String[] {contentId});
    }
}
