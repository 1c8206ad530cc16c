/*
 * Records downloaded files in MY_FILE_INFO_TBL inside the CourtFileDB database at schema version
 * 2, through one lazily created shared instance. Like the e-book helper, each public method opens
 * a writable handle into myDataBase, runs one statement and closes it before returning. Reads
 * build DownloadCenterVO objects, either a list filtered by menu id or a single row by file name.
 * Counts use count aggregates, the menu list uses GROUP BY to get one entry per distinct menu id,
 * and deletes and inserts report their row results.
 */
package eco.app.courtlib.v2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;

import java.util.ArrayList;

public class FileDbHelper extends SQLiteOpenHelper{
	private static String MANAGE_DB_NAME = "CourtFileDB";
	private static final Integer DB_VERSION = 2;
	private SQLiteDatabase myDataBase;
	/**
	 * Created on the first getInstance call and then reused; the context from that first call is
	 * the one the helper keeps, and later contexts are ignored.
	 */
	private static FileDbHelper s_instance = null;

	private FileDbHelper(Context context) {
		super(context, MANAGE_DB_NAME, null, DB_VERSION );
	}

	public static FileDbHelper getInstance( Context context )
	{
		if( s_instance == null )
		{
			s_instance = new FileDbHelper( context );
		}
		return s_instance;
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String fileTb = "CREATE TABLE if not exists MY_FILE_INFO_TBL (_id INTEGER PRIMARY KEY AUTOINCREMENT,MENU_ID TEXT,FILE_TYPE TEXT,FILE_NAME TEXT,DETAIL_TITLE TEXT,DOWN_DATE TEXT,SDCARD_FILE_NAME TEXT,DRM_TYPE TEXT,DETAIL_SEQ TEXT,EBOOK_VIEWER_ID INTEGER,WEBVIEWER_LINK TEXT);";
		db.execSQL(fileTb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade whose target is 2 adds the column; the SQLException is swallowed so that
		// a table which already has WEBVIEWER_LINK, such as one made by onCreate, does not stop
		// the upgrade.
		if (newVersion == 2) {
			try {
				String alterQuery = "ALTER TABLE MY_FILE_INFO_TBL ADD COLUMN WEBVIEWER_LINK TEXT";
				db.execSQL(alterQuery);
			} catch (SQLException e) {

			}
		}
	}

	public void openDataBase() {
		myDataBase = this.getWritableDatabase();
		
	}

	public void closeDataBase() {
		myDataBase.close();
	}
	
	
	
	
	/**
	 * Returns the new row id, -1 when insert itself fails, or 0 when anything in the block throws;
	 * for example, a null vo throws on its first getter and gives 0.
	 */
	public long insertDownloadedFile(DownloadCenterVO vo) {
		// ContentValues는 column에 대응하는 값을 저장할 때 사용한다.
		long rtValue;

		this.openDataBase();
		try {
			ContentValues args = new ContentValues();
			
			args.put("MENU_ID", vo.getMenuId());
			args.put("FILE_TYPE", vo.getFileType());
			args.put("FILE_NAME", vo.getFileName());
			args.put("DETAIL_TITLE", vo.getDetailTitle());
			args.put("DOWN_DATE", vo.getDownDate());
			args.put("DETAIL_SEQ", vo.getDetailSeq());
			args.put("SDCARD_FILE_NAME", vo.getSdcardFileName());
			// The value from getEpubId is stored in EBOOK_VIEWER_ID, and the readers below read it
			// back as a string through setEpubId.
			args.put("EBOOK_VIEWER_ID", vo.getEpubId());
			args.put("WEBVIEWER_LINK", vo.getWebViewerLink());


			// A null or empty DRM type is stored as an empty string, so this path never writes
			// NULL into DRM_TYPE.
			if(vo.getDrmType() != null && vo.getDrmType().length() != 0){
				args.put("DRM_TYPE", vo.getDrmType());
			}
			else{
				args.put("DRM_TYPE", "");
			}
			rtValue = myDataBase.insert("MY_FILE_INFO_TBL", null, args);
		} catch (Exception e) {
			// 예외
			rtValue = 0l;
		}
		finally {
			this.closeDataBase();
		}
		
		return rtValue;
	}
	
	/**
	 * A null, blank or trimmed "ALL" menu id returns every row. Any other value is matched exactly
	 * and untrimmed, so " ALL " returns all rows while " news" looks for " news". An empty list,
	 * never null, comes back when nothing matches.
	 */
	public ArrayList<DownloadCenterVO> getDownFileList(String menuId)
	{
		ArrayList<DownloadCenterVO> arrayResult = new ArrayList<DownloadCenterVO>();
		String queryStr = null;
		Cursor cursor = null;
		this.openDataBase();
		if (menuId == null || menuId.trim().length() == 0 || menuId.trim().equals("ALL"))
			cursor = myDataBase.rawQuery("SELECT _id, MENU_ID, FILE_TYPE, FILE_NAME, DETAIL_TITLE, DOWN_DATE, DETAIL_SEQ, SDCARD_FILE_NAME, DRM_TYPE, EBOOK_VIEWER_ID, WEBVIEWER_LINK FROM MY_FILE_INFO_TBL", null);
		else
			cursor = myDataBase.rawQuery("SELECT _id, MENU_ID, FILE_TYPE, FILE_NAME, DETAIL_TITLE, DOWN_DATE, DETAIL_SEQ, SDCARD_FILE_NAME, DRM_TYPE, EBOOK_VIEWER_ID, WEBVIEWER_LINK FROM MY_FILE_INFO_TBL where MENU_ID=?", new String[] { menuId });

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);				

				DownloadCenterVO objDownLoadCenterVO = null;												
				objDownLoadCenterVO = new DownloadCenterVO();

				// The integer _id is read with getString, so row ids reach the VO as text.
				objDownLoadCenterVO.setRowId(cursor.getString( cursor.getColumnIndex("_id") ) );
				objDownLoadCenterVO.setDetailSeq(cursor.getString( cursor.getColumnIndex("DETAIL_SEQ") ) );
				objDownLoadCenterVO.setDetailTitle(cursor.getString( cursor.getColumnIndex("DETAIL_TITLE") ) );
				objDownLoadCenterVO.setDownDate( cursor.getString( cursor.getColumnIndex("DOWN_DATE") ) );
				objDownLoadCenterVO.setFileName( cursor.getString( cursor.getColumnIndex("FILE_NAME") ) );
				objDownLoadCenterVO.setFileType( cursor.getString( cursor.getColumnIndex("FILE_TYPE") ) );
				objDownLoadCenterVO.setMenuId( cursor.getString( cursor.getColumnIndex("MENU_ID") ) );
				objDownLoadCenterVO.setSdcardFileName( cursor.getString( cursor.getColumnIndex("SDCARD_FILE_NAME") ) );

				objDownLoadCenterVO.setDrmType( cursor.getString( cursor.getColumnIndex("DRM_TYPE") ) );

				objDownLoadCenterVO.setEpubId(cursor.getString( cursor.getColumnIndex("EBOOK_VIEWER_ID") ) );
				objDownLoadCenterVO.setWebViewerLink(cursor.getString( cursor.getColumnIndex("WEBVIEWER_LINK") ) );

				arrayResult.add(objDownLoadCenterVO);					
			}

			// The cursor is closed only inside the null check; the database handle is closed on
			// every path below.
			cursor.close();
		}

		this.closeDataBase();

		return arrayResult;
	}

	/**
	 * The count aggregate always returns one row, so moveToFirst succeeds and the result is 0 for
	 * an unknown file name.
	 */
	public int getDownFileCount(String fileName) {
		this.openDataBase();

		Cursor cursor = myDataBase.rawQuery("SELECT count(_id) as count FROM MY_FILE_INFO_TBL where FILE_NAME=?", new String[] { String.valueOf(fileName) });
		int index = -1;
		if(cursor != null) {
			cursor.moveToFirst();
			index = cursor.getInt( cursor.getColumnIndex("count") ); // count(_id)대신 count를 가져왔다.

			cursor.close();
		}
		
		this.closeDataBase();
		
		return index;
	}

	/**
	 * Same count as above, matching on SDCARD_FILE_NAME instead of FILE_NAME.
	 */
	public int getDownFileCountUsingSdcard(String fileName) {
		this.openDataBase();

		Cursor cursor = myDataBase.rawQuery("SELECT count(_id) as count FROM MY_FILE_INFO_TBL where SDCARD_FILE_NAME=?", new String[] { String.valueOf(fileName) });
		

		int index = -1;
		if(cursor != null) {
			cursor.moveToFirst();

			index = cursor.getInt( cursor.getColumnIndex("count") ); // count(_id)대신 count를 가져왔다.

			cursor.close();
		}

		this.closeDataBase();
		
		return index;
	}

	/**
	 * GROUP BY gives one row per distinct MENU_ID, with all NULL ids merged into one entry. No
	 * ORDER BY is given, so the order of the list is whatever SQLite returns.
	 */
	public ArrayList<String> getFileSortOption() {
		ArrayList<String> arrayResult = new ArrayList<String>();
		this.openDataBase();

		Cursor cursor = myDataBase.rawQuery("SELECT MENU_ID FROM MY_FILE_INFO_TBL GROUP BY MENU_ID", null);

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				String menuId = null;
				menuId = cursor.getString( cursor.getColumnIndex("MENU_ID") ); // 이렇게 cursor.getColumnIndex("컬럼명")을 해서 가져와야 한다.
				arrayResult.add(menuId);
			}
			
			cursor.close();
		}
		this.closeDataBase();
		
		return arrayResult;
	}

	/**
	 * A null where clause removes every stored file record.
	 */
	public void deleteAll() {
		this.openDataBase();
		myDataBase.delete("MY_FILE_INFO_TBL", null, null);
		this.closeDataBase();
	}

	/**
	 * Deletes every row whose SD card file name matches; no result is returned.
	 */
	public void deleteEpubFile(String sdcardFileName) {
		this.openDataBase();
		myDataBase.delete("MY_FILE_INFO_TBL", "SDCARD_FILE_NAME=?", new String[] { String.valueOf(sdcardFileName) });
		this.closeDataBase();
	}

	/**
	 * Returns how many rows were deleted, 0 when no DETAIL_SEQ matched.
	 */
	public int deleteEpubFileDocId(String detailSeq) {
		this.openDataBase();
		int retVal =  myDataBase.delete("MY_FILE_INFO_TBL", "DETAIL_SEQ=?", new String[] { String.valueOf(detailSeq) });
		this.closeDataBase();
		return retVal;
	}

	/**
	 * Never returns null: when no row has this file name, the new DownloadCenterVO is returned
	 * with none of its setters called. Callers must check a field such as the row id to know
	 * whether a match was found.
	 */
	public DownloadCenterVO getDownloadFile(String fileName) {
		this.openDataBase();
		String queryStr = "SELECT _id, MENU_ID, FILE_TYPE, FILE_NAME, DETAIL_TITLE, DOWN_DATE, DETAIL_SEQ, SDCARD_FILE_NAME, DRM_TYPE, EBOOK_VIEWER_ID, WEBVIEWER_LINK FROM MY_FILE_INFO_TBL WHERE FILE_NAME = ?";
		Cursor cursor = myDataBase.rawQuery(queryStr,  new String[] { String.valueOf(fileName) });

		DownloadCenterVO objDownLoadCenterVO = new DownloadCenterVO();

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				objDownLoadCenterVO.setRowId(cursor.getString( cursor.getColumnIndex("_id") ) );
				objDownLoadCenterVO.setDetailSeq(cursor.getString( cursor.getColumnIndex("DETAIL_SEQ") ) );
				objDownLoadCenterVO.setDetailTitle(cursor.getString( cursor.getColumnIndex("DETAIL_TITLE") ) );
				objDownLoadCenterVO.setDownDate( cursor.getString( cursor.getColumnIndex("DOWN_DATE") ) );
				objDownLoadCenterVO.setFileName( cursor.getString( cursor.getColumnIndex("FILE_NAME") ) );
				objDownLoadCenterVO.setFileType( cursor.getString( cursor.getColumnIndex("FILE_TYPE") ) );
				objDownLoadCenterVO.setMenuId( cursor.getString( cursor.getColumnIndex("MENU_ID") ) );
				objDownLoadCenterVO.setSdcardFileName( cursor.getString( cursor.getColumnIndex("SDCARD_FILE_NAME") ) );

				objDownLoadCenterVO.setDrmType( cursor.getString( cursor.getColumnIndex("DRM_TYPE") ) );
				objDownLoadCenterVO.setEpubId( cursor.getString( cursor.getColumnIndex("EBOOK_VIEWER_ID") ) );
				objDownLoadCenterVO.setWebViewerLink(cursor.getString( cursor.getColumnIndex("WEBVIEWER_LINK") ) );
			}

			cursor.close();
		}

		this.closeDataBase();

		return objDownLoadCenterVO;
	}
}
