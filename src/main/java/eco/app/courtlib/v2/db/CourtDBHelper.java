/*
 * Keeps a local SQLite record of downloaded files in one DOWNLOAD_INFO table. getInstance returns
 * one helper shared by all callers. insertDownFile and getDownloadFileList each open the writable
 * database through openDataBase, do their work on courtDB and close it before returning, so
 * callers need not open or close it themselves.
 */
package eco.app.courtlib.v2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eco.app.courtlib.v2.common.vo.DownloadFileVO;

import java.util.ArrayList;

public class CourtDBHelper extends SQLiteOpenHelper {

	private static String MANAGE_DB_NAME = "CourtLocalDB";
	private static final Integer DB_VERSION = 1;

	/**
	 * Created on the first getInstance call; the Context passed later is ignored.
	 */
	private static CourtDBHelper s_instance = null;
	/**
	 * Set by openDataBase and used by both data methods between their open and close calls.
	 */
	private SQLiteDatabase courtDB;

	private CourtDBHelper(Context context) {
		super(context, MANAGE_DB_NAME, null, DB_VERSION);
	}

	public static CourtDBHelper getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new CourtDBHelper(context);
		}

		return s_instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; idx is assigned by SQLite and every
		// other column is TEXT.
		db.execSQL("CREATE TABLE if not exists DOWNLOAD_INFO ("
				+ "idx INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "MENU_ID TEXT,"
				+ "FILE_NAME TEXT,"
				+ "FILE_TYPE TEXT,"
				+ "DOWNLOAD_DATE TEXT,"
				+ "DOWNLOADED_FILE_NAME TEXT " + ");");
	}

	/**
	 * DB_VERSION is 1, so there are no schema steps to run here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


	public void openDataBase() {
		courtDB = getWritableDatabase();
	}

	public void closeDataBase() {
		this.courtDB.close();

	}


	/**
	 * Returns the new row id from insert, which is -1 if SQLite rejects the row, or 0 if an
	 * exception is thrown; the finally block closes the database in every case.
	 */
	public long insertDownFile(DownloadFileVO downloadFileVO) {
		long ret = 0;
		openDataBase();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("MENU_ID", downloadFileVO.getMenuId());
			contentValues.put("FILE_NAME", downloadFileVO.getFileName());
			contentValues.put("FILE_TYPE", downloadFileVO.getFileType());
			contentValues.put("DOWNLOAD_DATE", downloadFileVO.getDownloadDate());
			contentValues.put("DOWNLOADED_FILE_NAME", downloadFileVO.getDownloadedFileName());
			ret = this.courtDB.insert("DOWNLOAD_INFO", null, contentValues);
		} catch (Exception e){
			return 0;
		} finally {
			closeDataBase();
		}

		return ret;
	}


	/**
	 * 다운로드 파일정보 목록 조회
	 */
	public ArrayList<DownloadFileVO> getDownloadFileList(String menuId) {
		ArrayList<DownloadFileVO> list = new ArrayList<>();
		openDataBase();
		String query = "SELECT * FROM DOWNLOAD_INFO";
		String[] args = null;
		// A null or blank menuId returns every row; otherwise the id is bound as a parameter
		// rather than joined into the SQL.
		if (menuId != null && menuId.trim().length() > 0) {
			query += " WHERE MENU_ID = ?";
			args = new String[] { menuId };
		}
		Cursor cursor = this.courtDB.rawQuery(query, args);
		if (cursor != null) {
			// Reads the rows by position, filling one DownloadFileVO per row in query order.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				DownloadFileVO downloadFileVO = new DownloadFileVO();
				downloadFileVO.setIdx(cursor.getInt(cursor.getColumnIndex("idx")));
				downloadFileVO.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
				downloadFileVO.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
				downloadFileVO.setFileType(cursor.getString(cursor.getColumnIndex("FILE_TYPE")));
				downloadFileVO.setDownloadDate(cursor.getString(cursor.getColumnIndex("DOWNLOAD_DATE")));
				downloadFileVO.setDownloadedFileName(cursor.getString(cursor.getColumnIndex("DOWNLOADED_FILE_NAME")));

				list.add(downloadFileVO);
			}
			cursor.close();
		}
		closeDataBase();
		return list;
	}
}
