/*
 * Keeps a local record of downloaded e-books in one SQLite table, MY_EBOOK_INFO_TBL, inside the
 * MYEBOOKINFO database at schema version 4. Each public query or write first calls openDataBase to
 * put a writable handle into the shared myDataBase field, runs one statement, and calls
 * closeDataBase before returning, so no handle stays open between calls. Row lookups build
 * MyLibraryVO objects and return null when nothing matches. Count lookups use a count aggregate or
 * a single column and return an int. Writes take a MyLibraryVO plus two extra values, and deletes
 * remove every row whose key column matches.
 */
package eco.app.courtlib.v2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eco.app.courtlib.v2.v1.MyLibraryVO;

import java.util.ArrayList;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

public class EBookDBHelper extends SQLiteOpenHelper {
	/**
	 * Database file name handed to SQLiteOpenHelper; a different value opens a separate, empty
	 * database.
	 */
	private static String MANAGE_DB_NAME = "MYEBOOKINFO";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so any column added
	 * to onCreate also needs a matching step in onUpgrade.
	 */
	private static final Integer DB_VERSION = 4;
	/**
	 * Reassigned by every openDataBase call and closed by closeDataBase; each method uses it only
	 * between those two calls.
	 */
	private SQLiteDatabase myDataBase;
	private DatabaseHelper newDBHelper;


	public EBookDBHelper(Context context) {
		// The null cursor factory gives default cursors; onCreate or onUpgrade runs only when
		// getWritableDatabase first opens the file, not here.
		super(context, MANAGE_DB_NAME, null, DB_VERSION );
		newDBHelper = DatabaseHelper.getInstance(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The fresh schema already has STORE_LICENSE and WEBVIEWER_LINK, so a new install at
		// version 4 never runs the ALTER steps in onUpgrade.
		String epubTb = "CREATE TABLE if not exists MY_EBOOK_INFO_TBL (_id INTEGER PRIMARY KEY AUTOINCREMENT,EPUB_FILE_NAME TEXT,LOAN_DATE TEXT,RETURN_DATE TEXT,TITLE TEXT,AUTHOR TEXT,PUBLISHER TEXT,EBOOK_COVER_IMAGE TEXT,EPUB_ID TEXT,GOODS_ID TEXT,DRM TEXT,DRM_FILE_COUNT INTEGER,STORE_LICENSE TEXT,WEBVIEWER_LINK TEXT);";
		db.execSQL(epubTb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when the old version predates it, so an upgrade from 1 or 2 to 4 adds
		// both columns.
		if (oldVersion < 3) {
			String alterQuery = "ALTER TABLE MY_EBOOK_INFO_TBL ADD COLUMN STORE_LICENSE TEXT;";
			db.execSQL(alterQuery);
		}

		if (oldVersion < 4) {
			String alterQuery = "ALTER TABLE MY_EBOOK_INFO_TBL ADD COLUMN WEBVIEWER_LINK TEXT;";
			db.execSQL(alterQuery);
		}
	}

	public void openDataBase() {
		myDataBase = this.getWritableDatabase();
		
	}

	public void closeDataBase() {
		myDataBase.close();
	}


	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 * With three stored books it returns three objects in cursor order. Only the selected columns
	 * are set, so title, author and cover stay unset here.
	 */
	public ArrayList<MyLibraryVO> getEpubFile() {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT _id, EPUB_FILE_NAME, RETURN_DATE, EPUB_ID, GOODS_ID, DRM_FILE_COUNT, STORE_LICENSE, WEBVIEWER_LINK FROM MY_EBOOK_INFO_TBL", null);
		ArrayList<MyLibraryVO> myLibraryVoList = null;
		
		if (cursor != null) {
			if(cursor.getCount() != 0) {
				myLibraryVoList = new ArrayList<MyLibraryVO>();

				for (int i=0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					MyLibraryVO vo = new MyLibraryVO();
					vo.setEpubFileName( cursor.getString( cursor.getColumnIndex("EPUB_FILE_NAME") ) );
					vo.setEpubId( cursor.getString( cursor.getColumnIndex("EPUB_ID") ) );
					vo.setGoodsId( cursor.getString( cursor.getColumnIndex("GOODS_ID") ) );
					vo.setLendingExpiredDate( cursor.getString( cursor.getColumnIndex("RETURN_DATE") ) );
					vo.setFileCount( cursor.getInt( cursor.getColumnIndex("DRM_FILE_COUNT") ) );
					vo.setStoreLicense(cursor.getString(cursor.getColumnIndex("STORE_LICENSE")));
					vo.setWebViewerLink(cursor.getString(cursor.getColumnIndex("WEBVIEWER_LINK")));
					myLibraryVoList.add(vo);
				}
			}
		}

		// The cursor is closed before the database handle so it is not left reading from a closed
		// connection.
		cursor.close();
		this.closeDataBase();
		
		return myLibraryVoList;
	}

	/**
	 * Returns the first row whose EPUB_ID matches, or null. String.valueOf on a null String
	 * reference resolves to the Object overload and yields the text "null", so a null id looks for
	 * a row whose EPUB_ID is literally "null".
	 */
	public MyLibraryVO getEpubFile(String epubFileId) {
		this.openDataBase();
		Cursor cursor = myDataBase
				.rawQuery(
						"SELECT _id, EPUB_FILE_NAME, LOAN_DATE, RETURN_DATE, TITLE, PUBLISHER, AUTHOR, EBOOK_COVER_IMAGE, EPUB_ID, GOODS_ID, DRM, STORE_LICENSE, WEBVIEWER_LINK FROM MY_EBOOK_INFO_TBL where EPUB_ID=?", new String[] { String.valueOf(epubFileId) });

		MyLibraryVO rtVo = null;

		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				rtVo = new MyLibraryVO();

				rtVo.setEpubFileName(cursor.getString(cursor.getColumnIndex("EPUB_FILE_NAME")));
				rtVo.setLendingDate(cursor.getString(cursor.getColumnIndex("LOAN_DATE")));
				// RETURN_DATE is the only date column besides LOAN_DATE, so the same value fills
				// both the returned date and the lending expiry date.
				rtVo.setReturnedDate(cursor.getString(cursor.getColumnIndex("RETURN_DATE")));
				rtVo.setLendingExpiredDate(cursor.getString(cursor.getColumnIndex("RETURN_DATE")));
				rtVo.setPdName(cursor.getString(cursor.getColumnIndex("TITLE")));
				rtVo.setPublisher(cursor.getString(cursor.getColumnIndex("PUBLISHER")));
				rtVo.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
				rtVo.setThumbNail(cursor.getString(cursor.getColumnIndex("EBOOK_COVER_IMAGE")));
				rtVo.setEpubId(cursor.getString(cursor.getColumnIndex("EPUB_ID")));
				rtVo.setGoodsId(cursor.getString(cursor.getColumnIndex("GOODS_ID")));
				// The DRM column holds the mp3 argument that insertDownloadedEpub stores; it is
				// read back through setComcode.
				rtVo.setComcode(cursor.getString(cursor.getColumnIndex("DRM")));
				rtVo.setStoreLicense(cursor.getString(cursor.getColumnIndex("STORE_LICENSE")));
				rtVo.setWebViewerLink(cursor.getString(cursor.getColumnIndex("WEBVIEWER_LINK")));
			}
		}

		cursor.close();
		this.closeDataBase();
		return rtVo;
	}

	/**
	 * Works like the EPUB_ID lookup above but matches on GOODS_ID, returning the first matching
	 * row or null.
	 */
	public MyLibraryVO getEpubFileGoodsId(String GoodsIdFileId) {
		this.openDataBase();
		Cursor cursor = myDataBase
				.rawQuery(
						"SELECT _id, EPUB_FILE_NAME, LOAN_DATE, RETURN_DATE, TITLE, PUBLISHER, AUTHOR, EBOOK_COVER_IMAGE, EPUB_ID, GOODS_ID, DRM, STORE_LICENSE, WEBVIEWER_LINK FROM MY_EBOOK_INFO_TBL where GOODS_ID=?", new String[] { String.valueOf(GoodsIdFileId) });

		MyLibraryVO rtVo = null;

		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				rtVo = new MyLibraryVO();

				rtVo.setEpubFileName(cursor.getString(cursor.getColumnIndex("EPUB_FILE_NAME")));
				rtVo.setLendingDate(cursor.getString(cursor.getColumnIndex("LOAN_DATE")));
				rtVo.setReturnedDate(cursor.getString(cursor.getColumnIndex("RETURN_DATE")));
				rtVo.setLendingExpiredDate(cursor.getString(cursor.getColumnIndex("RETURN_DATE")));
				rtVo.setPdName(cursor.getString(cursor.getColumnIndex("TITLE")));
				rtVo.setPublisher(cursor.getString(cursor.getColumnIndex("PUBLISHER")));
				rtVo.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
				rtVo.setThumbNail(cursor.getString(cursor.getColumnIndex("EBOOK_COVER_IMAGE")));
				rtVo.setEpubId(cursor.getString(cursor.getColumnIndex("EPUB_ID")));
				rtVo.setGoodsId(cursor.getString(cursor.getColumnIndex("GOODS_ID")));
				rtVo.setComcode(cursor.getString(cursor.getColumnIndex("DRM")));
				rtVo.setStoreLicense(cursor.getString(cursor.getColumnIndex("STORE_LICENSE")));
				rtVo.setWebViewerLink(cursor.getString(cursor.getColumnIndex("WEBVIEWER_LINK")));
			}
		}

		cursor.close();
		this.closeDataBase();
		return rtVo;
	}

	/**
	 * Stores mp3 in the DRM column and epubFileCount in DRM_FILE_COUNT. Any exception is caught
	 * and dropped, and the row id from insert is not returned, so the caller cannot tell whether a
	 * row was written. The finally block closes the handle on both paths.
	 */
	public void insertDownloadedEpub(MyLibraryVO vo, String mp3, int epubFileCount) {
		// ContentValues는 column에 대응하는 값을 저장할 때 사용한다.
		this.openDataBase();
		try {	
			ContentValues args = new ContentValues();
			
			args.put("EPUB_FILE_NAME", vo.getEpubFileName());
			args.put("LOAN_DATE", vo.getLendingDate());
			// The expiry date goes into RETURN_DATE, which the single-row lookups read back into
			// both the returned date and the expiry date.
			args.put("RETURN_DATE", vo.getLendingExpiredDate()); 
			args.put("TITLE", vo.getPdName());
			args.put("AUTHOR", vo.getAuthor());
			args.put("PUBLISHER", vo.getPublisher());
			args.put("EBOOK_COVER_IMAGE", vo.getThumbNail());
			args.put("EPUB_ID", vo.getEpubId());
			args.put("GOODS_ID", vo.getGoodsId());
			args.put("DRM", mp3);
			args.put("DRM_FILE_COUNT", epubFileCount);
			args.put("STORE_LICENSE", vo.getStoreLicense());
			args.put("WEBVIEWER_LINK", vo.getWebViewerLink());
			
			myDataBase.insert("MY_EBOOK_INFO_TBL", null, args);
		} catch (Exception e) {
			// 예외
		}
		finally {
			this.closeDataBase();
		}
		
	}

	/**
	 * A null where clause makes delete remove every row in the table.
	 */
	public void deleteEpubFile() {
		this.openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", null, null);
		this.closeDataBase();
	}

	/**
	 * Deletes every row with this EPUB_ID, so duplicate inserts of one book are all removed
	 * together.
	 */
	public void deleteEpubFile(String epubID) {
		this.openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", "EPUB_ID=?", new String[] { String.valueOf(epubID) });
		this.closeDataBase();
	}

	/**
	 * Deletes every row with this GOODS_ID.
	 */
	public void deleteEpubFileGoodsId(String goodsID) {
		this.openDataBase();
		myDataBase.delete("MY_EBOOK_INFO_TBL", "GOODS_ID=?", new String[] { String.valueOf(goodsID) });
		this.closeDataBase();
	}

	/**
	 * Deletes every row whose stored file name matches exactly.
	 */
	public void deleteEpubFileUsingEpubName(String epubFileName) {
		
		this.openDataBase();
		
		myDataBase.delete("MY_EBOOK_INFO_TBL", "EPUB_FILE_NAME=?", new String[] { String.valueOf(epubFileName) });
		
		this.closeDataBase();
	}

	/**
	 * Returns the stored file name of the first row with this EPUB_ID, or null when none matches.
	 */
	public String getEpubFileName(String epubFileId) {
		this.openDataBase();
		Cursor cursor = myDataBase
				.rawQuery(
						"SELECT _id, EPUB_FILE_NAME FROM MY_EBOOK_INFO_TBL where EPUB_ID=?", new String[] { String.valueOf(epubFileId) });

		String fileName = null;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				fileName = cursor.getString(cursor.getColumnIndex("EPUB_FILE_NAME"));
			}
		}

		cursor.close();
		this.closeDataBase();
		
		return fileName;
	}


	/**
	 * Returns -1 when no row has this file name; a stored count of 0 comes back as 0, so the two
	 * cases stay apart.
	 */
	public int getEpubDrmFileCount(String fileName) {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT DRM_FILE_COUNT FROM MY_EBOOK_INFO_TBL where EPUB_FILE_NAME=?", new String[] { String.valueOf(fileName) });
		int count = -1;
		if (cursor != null) {
			if(cursor.getCount() != 0) {
				cursor.moveToFirst();
				count = cursor.getInt( cursor.getColumnIndex("DRM_FILE_COUNT") ); 
			}
		}
		cursor.close();
		this.closeDataBase();
		return count;
	}

	/**
	 * A count aggregate always yields exactly one row, so the getCount check passes and the result
	 * is 0 rather than -1 when nothing matches. For two rows sharing one EPUB_ID it returns 2.
	 */
	public int getEpubFileCount(String epubID) {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT count(_id) as count FROM MY_EBOOK_INFO_TBL where EPUB_ID=?", new String[] { String.valueOf(epubID) });
		int index = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				index = cursor.getInt(cursor.getColumnIndex("count"));
			}
		}

		cursor.close();
		this.closeDataBase();
		return index;
	}

	/**
	 * Counts rows by exact EPUB_FILE_NAME; as with the other aggregates, no match gives 0.
	 */
	public int getEpubFileCountUsingEpubName(String epubName) {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT count(_id) as count FROM MY_EBOOK_INFO_TBL where EPUB_FILE_NAME=?", new String[] { String.valueOf(epubName) });
		int index = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				index = cursor.getInt(cursor.getColumnIndex("count"));
			}
		}

		cursor.close();
		this.closeDataBase();
		return index;
	}

	/**
	 * Counts every row in the table, giving 0 for an empty table.
	 */
	public int testFileCount() {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT count(_id) as count FROM MY_EBOOK_INFO_TBL", null);
		int index = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();

				index = cursor.getInt(cursor.getColumnIndex("count"));
			}
		}

		cursor.close();
		this.closeDataBase();
		
		return index;
	}

	/**
	 * Counts rows sharing this GOODS_ID; 0 means the product is not recorded.
	 */
	public int getCountGoodsId(String goodsId) {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT count(_id) as count FROM MY_EBOOK_INFO_TBL where GOODS_ID=?", new String[] { String.valueOf(goodsId) });
		int index = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				index = cursor.getInt(cursor.getColumnIndex("count"));
			}
		}
		cursor.close();
		this.closeDataBase();

		return index;
	}

	public int getEBookViewerId(String epubID) {
		this.openDataBase();
		Cursor cursor = myDataBase.rawQuery("SELECT EBOOK_VIEWER_ID FROM MY_EBOOK_INFO_TBL where EPUB_ID=?", new String[] { String.valueOf(epubID) });
		int count = 0;
		if (cursor != null) {
			if(cursor.getCount() != 0) {
				cursor.moveToFirst();
				count = cursor.getInt( cursor.getColumnIndex("EBOOK_VIEWER_ID") ); 
			}
		}
		cursor.close();
		this.closeDataBase();
		return count;
	}
}
