/*
 * Keeps the app's menu tree and the user's quick-menu picks in a local SQLite database and hands
 * them out as MenuVO and TotalMenuVO lists. MENU_INFO_TBL holds every menu as a row: rows with a
 * null PARENT_MENU_ID are top-level entries, other rows name their parent's MENU_ID, and IS_QUICK
 * marks the picks. Callers obtain the single instance through getInstance and then call the query
 * or update methods. Each public method opens the writable handle into courtDB, works through a
 * cursor or transaction, and closes the handle before returning; getTotalMenuList combines
 * getParentMenuList with one getChildMenuList call per parent, and each of those opens and closes
 * the handle itself. The schema and seed rows come from onCreate for a new database file, and
 * onUpgrade patches older files step by step up to DB_VERSION.
 */
package eco.app.courtlib.v2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eco.app.courtlib.v2.mymenu.vo.MenuVO;
import eco.app.courtlib.v2.mymenu.vo.TotalMenuVO;

import java.util.ArrayList;

public class MenuDBHelper extends SQLiteOpenHelper {
	/**
	 * Name of the database file; a new name means a new empty file, so onCreate would run again
	 * and the seeded rows would be rebuilt from scratch.
	 */
	private final static String MANAGE_DB_NAME = "CourtLocalDB";
	/**
	 * Stored in the database file; when this is higher than the stored value, the next open calls
	 * onUpgrade with the old value, so every bump needs a matching oldVersion block there.
	 */
	private final static Integer DB_VERSION = 4;
	/**
	 * Created on the first getInstance call and returned unchanged afterwards, so the context
	 * passed to later calls is not used.
	 */
	private static MenuDBHelper s_instance = null;

	/**
	 * Handle set by openDataBase and closed by closeDataBase; every query method reads it only
	 * between those two calls.
	 */
	@SuppressWarnings("unused")
	private SQLiteDatabase courtDB;

	/**
	 * MenuDBHelper 객체를 가져온다
	 *
	 * @param context
	 * @return MenuDBHelper 객체
	 */
	public static MenuDBHelper getInstance(Context context) {
		// Only the first caller's context reaches the SQLiteOpenHelper constructor.
		if (s_instance == null) {
			s_instance = new MenuDBHelper(context);
		}

		return s_instance;
	}

	/**
	 * MenuDBHelper 객체가 생성될때 자동 호출 - Constructor
	 *
	 * @param context
	 */
	private MenuDBHelper(Context context) {
		// A null cursor factory makes SQLiteOpenHelper use the default cursors; the boxed
		// DB_VERSION is unboxed to the int the constructor expects.
		super(context, MANAGE_DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, inside the helper's own transaction, so
	 * a failing statement leaves no half-seeded file. IS_QUICK defaults to 0, so only the inserts
	 * that list it with 1 start as picks.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 메뉴 정보 테이블 생성
		db.execSQL("CREATE TABLE if not exists MENU_INFO_TBL (" +
				"idx INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"MENU_ID TEXT, " +
				"MENU_TITLE TEXT, " +
				"MENU_RES_NAME TEXT, " +
				"LAST_DEPTH INTEGER, " + // 서브메뉴 유무
				"PARENT_MENU_ID TEXT DEFAULT NULL, " + // 부모메뉴 ID
				"IS_QUICK INTEGER DEFAULT 0);"); // 마이메뉴에 설정된 것

		// LAST_DEPTH 0 marks a group row that has children, LAST_DEPTH 1 a leaf; the seed has 9
		// groups and 36 leaves, 45 rows in all.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('MY_MENU_GROUP', '나의 메뉴', 'main_page_my_menu', 0, NULL)");
		// One of three rows seeded with IS_QUICK 1, with BROWSE_GUIDE and LAW_EBOOK_GROUP;
		// initQuickMenu later restores only this one and BROWSE_GUIDE.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID, IS_QUICK) VALUES('DOWNLOAD_CENTER', '다운로드센터', 'menu_download_center_icon', 1, 'MY_MENU_GROUP', 1)");
		// A child of MY_MENU_GROUP, but getActiveMenuList filters it out by its MENU_ID.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('QUICK_MENU', '빠른메뉴설정', 'menu_quick_icon', 1, 'MY_MENU_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('CONTENT_SEARCH_GROUP', '자료검색', 'menu_content_search_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('POSSESSION', '소장자료검색', 'menu_possession_icon', 1, 'CONTENT_SEARCH_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('NEW_ARRIVAL', '신착자료', 'menu_new_arrival_icon', 1, 'CONTENT_SEARCH_GROUP')");
		// A leaf with a null parent: getParentMenuList returns it with the groups, and its child
		// list in getTotalMenuList is empty.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('PRECEDENTS', '판례검색', 'menu_precedents_search_icon', 1, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('PRECEDENTS_JUDGEMENT_GROUP', '판례/판결정보', 'menu_precedents_judgement_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('UNIFIED_SEARCH', '판례판결통합검색', 'menu_unified_search_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COMMUNICATION', '공보', 'menu_communication_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('SCOURT', '대법원주요판결', 'menu_scourt_judgement_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('WHOLE_PRECEDENTS', '전국법원주요판결', 'menu_whole_precedents_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('ENGLISH', '영문판례', 'menu_english_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('CHINESE', '중문판례', 'menu_chinese_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('TOPIC', '화제의 판결', 'menu_topic_icon', 1, 'PRECEDENTS_JUDGEMENT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('PUBLISH_INFO_GROUP', '발간정보', 'menu_publish_info_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('JURIS_PUBLICATION', '사법행정간행물', 'menu_judicial_publication_icon', 1, 'PUBLISH_INFO_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COURT_PUBLICATION', '법원도서관간행물', 'menu_court_publication_icon', 1, 'PUBLISH_INFO_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('PRECIOUS_CONTENT', '귀중본국역자료', 'menu_precious_content_icon', 1, 'PUBLISH_INFO_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('FOREIGN_JURIS', '해외사법소식', 'menu_foreign_juris_icon', 1, 'PUBLISH_INFO_GROUP')");
		// Top-level leaf seeded as a pick; databases from before version 4 get the same row from
		// onUpgrade.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID, IS_QUICK) VALUES('LAW_EBOOK_GROUP', '법률전자책', 'menu_quick_ebook_icon', 1, NULL,1)");
		// Another top-level leaf, so a fresh database has 12 parent rows: 9 groups plus
		// PRECEDENTS, LAW_EBOOK_GROUP and this one.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('FOREIGN_TERM_GROUP', '외국어법률용어찾기', 'menu_foreign_term_icon', 1, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('SCHOLARSHIP_INFO_GROUP', '학술정보', 'menu_scholarship_info_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('ACADEMY_SEARCH', '학회검색', 'menu_academy_search_icon', 1, 'SCHOLARSHIP_INFO_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('SYMPOSIUM_SCHEDULE', '학술대회일정', 'menu_scholarship_schedule_info', 1, 'SCHOLARSHIP_INFO_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COURTLIB_GROUP', '도서관소개', 'menu_courtlib_intro_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COURTLIB_CHIEF', '관장인사말', 'menu_chief_greeting_icon', 1, 'COURTLIB_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COURTLIB_HISTORY', '도서관연혁', 'menu_courtlib_history', 1, 'COURTLIB_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COURTLIB_ORG', '도서관조직', 'menu_courtlib_org_icon', 1, 'COURTLIB_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COURTLIB_TELEPHONE', '전화번호', 'menu_courtlib_pn_icon', 1, 'COURTLIB_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('CURRENT_STAT_GROUP', '주요현황', 'menu_current_stat_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('CONTENT_STAT', '소장자료현황', 'menu_content_stat_icon', 1, 'CURRENT_STAT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('FAC_STAT', '시설현황', 'menu_fac_stat_icon', 1, 'CURRENT_STAT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('LIB_STAT', '각급법원도서실현황', 'menu_lib_stat_icon', 1, 'CURRENT_STAT_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('INFORMATION_DESK_GROUP', '이용안내', 'menu_information_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID, IS_QUICK) VALUES('BROWSE_GUIDE', '열람안내', 'menu_browse_guide_icon', 1, 'INFORMATION_DESK_GROUP', 1)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('DCS', '자료분류체계', 'menu_dcs_icon', 1, 'INFORMATION_DESK_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('LOCATION', '찾아오시는길', 'menu_location_icon', 1, 'INFORMATION_DESK_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('DISABLED_GUIDE', '장애인이용안내', 'menu_disabled_icon', 1, 'INFORMATION_DESK_GROUP')");
		// Databases from before version 3 receive this same row from onUpgrade.
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('JOIN_INFORMATION', '회원가입안내', 'menu_information_icon', 1, 'INFORMATION_DESK_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('COMMUNITY_GROUP', '열린마당', 'app_community_icon', 0, NULL)");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('NOTICE', '공지사항', 'menu_notice_icon', 1, 'COMMUNITY_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('SUGGESTION', '도서관에바란다', 'menu_suggestion_icon', 1, 'COMMUNITY_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('FAQ', '주요질문모음', 'menu_faq_icon', 1, 'COMMUNITY_GROUP')");
		db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('APP_REVIEW', '이용자만족도조사', 'menu_review_icon', 1, 'COMMUNITY_GROUP')");

		// 마이메뉴 테이블 생성
		db.execSQL("CREATE TABLE if not exists MY_MENU_INFO_TBL (" +
				"MENU_ID TEXT PRIMARY KEY);");

		// 마이메뉴 테이블 초기화
		db.execSQL("INSERT INTO MY_MENU_INFO_TBL VALUES ('BROWSE_GUIDE')");
		// MENU_ID is the primary key of this table, so a second insert of the same id fails with
		// an SQLException.
		db.execSQL("INSERT INTO MY_MENU_INFO_TBL VALUES ('DOWNLOAD_CENTER')");
	}

	/**
	 * The checks are not exclusive, so steps accumulate: a version-1 file runs all three blocks, a
	 * version-3 file runs only the last, and a version-4 file none.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < 2) {
			// Rewrites the title of the existing row in place; no row is added.
			db.execSQL("UPDATE MENU_INFO_TBL SET MENU_TITLE='판례판결통합검색' WHERE MENU_ID='UNIFIED_SEARCH'");
		}
		if(oldVersion < 3) {
			// Adds the row that onCreate seeds for new files.
			db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID) VALUES('JOIN_INFORMATION', '회원가입안내', 'menu_information_icon', 1, 'INFORMATION_DESK_GROUP')");
		}
		if(oldVersion < 4) {
			db.execSQL("INSERT INTO MENU_INFO_TBL(MENU_ID, MENU_TITLE, MENU_RES_NAME, LAST_DEPTH, PARENT_MENU_ID, IS_QUICK) VALUES('LAW_EBOOK_GROUP', '법률전자책', 'menu_quick_ebook_icon', 1, NULL,1)");
		}
	}

	/**
	 * 데이터베이스를 쓰기 가능한 상태로 연다
	 */
	public void openDataBase() {
		// The first open of the file triggers onCreate or onUpgrade; after closeDataBase this
		// opens a new handle.
		courtDB = getWritableDatabase();
	}

	/**
	 * 데이터베이스를 닫는다
	 */
	public void closeDataBase() {
		// Needs a prior openDataBase call, since courtDB starts out null.
		courtDB.close();
	}

	/**
	 * 메뉴 전체 리스트를 반환한다
	 *
	 * @return [ArrayList<TotalMenuVO>] 메뉴 전체 리스트
	 */
	public ArrayList<TotalMenuVO> getTotalMenuList() {
		// getParentMenuList and getChildMenuList each open and close the handle on their own, so
		// this open does not keep it open across the loop.
		openDataBase();
		ArrayList<TotalMenuVO> TotalMenuArray = new ArrayList<TotalMenuVO>();

		// 부모 카테고리 쿼리
		ArrayList<MenuVO> pMenuArray = getParentMenuList();
		ArrayList<MenuVO> cMenuArray;
		TotalMenuVO TotalMenu;
		// One child query per parent, in the order getParentMenuList returned them; a fresh
		// database gives 12 entries, MY_MENU_GROUP with 2 children and PRECEDENTS with none.
		for (int i = 0; i < pMenuArray.size(); i++) {
			cMenuArray = getChildMenuList(pMenuArray.get(i).getMenuId());
			TotalMenu = new TotalMenuVO();
			TotalMenu.setParentMenu(pMenuArray.get(i));
			TotalMenu.setChildMenu(cMenuArray);
			TotalMenuArray.add(TotalMenu);
		}
		closeDataBase();
		return TotalMenuArray;
	}

	/**
	 * 메뉴 ID로 메뉴정보 반환
	 *
	 * @param menuID
	 * @return [MenuVO] 메뉴정보
	 */
	public MenuVO getMenuById(String menuID) {
		openDataBase();
		MenuVO menu = new MenuVO();
		// The id is bound as a query argument instead of being pasted into the SQL text.
		Cursor cursor = courtDB.rawQuery("SELECT * FROM MENU_INFO_TBL WHERE MENU_ID = ?", new String[] { menuID });

		// With no matching row the method still returns the new, unfilled MenuVO, never null; with
		// several matching rows only the first is read.
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			menu.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID"))); // MENU ID
			menu.setMenuTitle(cursor.getString(cursor.getColumnIndex("MENU_TITLE"))); // 메뉴 타이틀
			menu.setMenuIcon(cursor.getString(cursor.getColumnIndex("MENU_RES_NAME"))); // 메뉴 아이콘 리소스명
			// Any stored value except 1, including 0, gives false.
			menu.setLastDepth(cursor.getInt(cursor.getColumnIndex("LAST_DEPTH")) == 1); // 서브메뉴 유무
			menu.setParentMenuId(cursor.getString(cursor.getColumnIndex("PARENT_MENU_ID"))); // 부모 메뉴 ID
			menu.setIsQuick(cursor.getInt(cursor.getColumnIndex("IS_QUICK")) == 1); // 퀵메뉴 설정 값
		}

		cursor.close();
		closeDataBase();
		return menu;
	}

	/**
	 * MENU_ID를 받아 해당 자식 카테고리 리스트를 반환
	 *
	 * @param menuID [사용자정의-검색기준] 메뉴 ID
	 * @return [ArrayList<MenuVO>] 메뉴 리스트
	 */
	public ArrayList<MenuVO> getChildMenuList(String menuID) {
		openDataBase();
		ArrayList<MenuVO> MenuArray = new ArrayList<MenuVO>();
		// PARENT_MENU_ID = ? matches only direct children, never rows whose parent is NULL, so
		// this reads one level down.
		Cursor cursor = courtDB.rawQuery("SELECT * FROM MENU_INFO_TBL WHERE PARENT_MENU_ID = ?", new String[] { menuID });
		if (cursor != null) {
			// Rows are read by index from 0 to getCount()-1; no ORDER BY is given, so the order is
			// whatever SQLite returns.
			for (int i = 0; i < cursor.getCount(); i++) {
				MenuVO menu;
				cursor.moveToPosition(i);
				menu = new MenuVO();

				menu.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID"))); // MENU ID
				menu.setMenuTitle(cursor.getString(cursor.getColumnIndex("MENU_TITLE"))); // 메뉴 타이틀
				menu.setMenuIcon(cursor.getString(cursor.getColumnIndex("MENU_RES_NAME"))); // 메뉴 아이콘 리소스명
				menu.setLastDepth(cursor.getInt(cursor.getColumnIndex("LAST_DEPTH")) == 1); // 서브메뉴 유무
				menu.setParentMenuId(cursor.getString(cursor.getColumnIndex("PARENT_MENU_ID"))); // 부모 메뉴 ID
				menu.setIsQuick(cursor.getInt(cursor.getColumnIndex("IS_QUICK")) == 1); // 퀵메뉴설정값

				MenuArray.add(menu);
			}
		}
		cursor.close();
		closeDataBase();
		return MenuArray;
	}

	/**
	 * 부모 카테고리 목록 리스트를 반환
	 *
	 * @return [ArrayList<MenuVO>] 메뉴 리스트
	 */
	public ArrayList<MenuVO> getParentMenuList() {
		openDataBase();
		ArrayList<MenuVO> MenuArray = new ArrayList<MenuVO>();
		// Selects every top-level row, both group rows and leaves that have no parent.
		Cursor cursor = courtDB.rawQuery("SELECT * FROM MENU_INFO_TBL WHERE PARENT_MENU_ID IS NULL", null);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				MenuVO menu;
				cursor.moveToPosition(i);
				menu = new MenuVO();

				final int column = cursor.getInt(0);

				menu.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID"))); // MENU ID
				menu.setMenuTitle(cursor.getString(cursor.getColumnIndex("MENU_TITLE"))); // 메뉴 타이틀
				menu.setMenuIcon(cursor.getString(cursor.getColumnIndex("MENU_RES_NAME"))); // 메뉴 아이콘 리소스명
				menu.setLastDepth(cursor.getInt(cursor.getColumnIndex("LAST_DEPTH")) == 1); // 서브메뉴 유무
				menu.setParentMenuId(cursor.getString(cursor.getColumnIndex("PARENT_MENU_ID"))); // 부모 메뉴 ID
				menu.setIsQuick(cursor.getInt(cursor.getColumnIndex("IS_QUICK")) == 1); // 퀵메뉴 설정 값

				MenuArray.add(menu);
			}
		}
		cursor.close();
		closeDataBase();
		return MenuArray;
	}

	/**
	 * 유저가 선택해 놓은 마이메뉴 리스트를 반환
	 *
	 * @return ArrayList<String> 메뉴ID 리스트
	 */
	public ArrayList<String> getMyMenu() {
		openDataBase();
		ArrayList<String> menuIdArray = new ArrayList<String>();
		// Reads the IS_QUICK flags of MENU_INFO_TBL and returns only the MENU_ID column, read by
		// position 0.
		Cursor cursor = courtDB.rawQuery("SELECT MENU_ID FROM MENU_INFO_TBL WHERE IS_QUICK = 1", null);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				menuIdArray.add(cursor.getString(0));
			}
		}
		cursor.close();
		closeDataBase();
		return menuIdArray;
	}

	/**
	 * 사용자가 마이메뉴로 추가한 리스트를 DB에 갱신
	 *
	 * @param quickMenuIdArray - 사용자선정_마이메뉴 ID를 담은 리스트
	 */
	public boolean setMyMenu(ArrayList<String> quickMenuIdArray) {
		// Clears every flag and then sets one per listed id inside a single transaction. Ids not
		// in the table match no row and are skipped, duplicates set the same flag twice, and an
		// empty list leaves no picks.
		openDataBase();
		courtDB.beginTransaction();
		try {
			// Must run before the loop, or picks dropped by the user would stay set.
			courtDB.execSQL("UPDATE MENU_INFO_TBL SET IS_QUICK = 0");
			for (int i = 0; i < quickMenuIdArray.size(); i++) {
				courtDB.execSQL("UPDATE MENU_INFO_TBL SET IS_QUICK = 1 WHERE MENU_ID = ?", new Object[] { quickMenuIdArray.get(i) });
			}
			// Without this call, endTransaction in the finally block rolls back every update
			// above.
			courtDB.setTransactionSuccessful();
		} catch (SQLException e) {
			// The finally block still runs before this return, so the transaction is rolled back
			// and the handle closed.
			return false;
		} finally {
			courtDB.endTransaction();
			closeDataBase();
		}
		return true;
	}

	/**
	 * DB 설정값을 초기화
	 * 디폴트(열람안내, 다운로드센터)만 마이메뉴로 셋팅
	 *
	 * @return boolean 성공여부
	 */
	public boolean initQuickMenu() {
		// Same clear-then-set pattern as setMyMenu, but with the two fixed default ids.
		openDataBase();
		courtDB.beginTransaction();
		boolean returnValue = true;
		try {
			// 마이메뉴 전체 초기화 및 디폴트

			courtDB.execSQL("UPDATE MENU_INFO_TBL SET IS_QUICK = 0");
			courtDB.execSQL("UPDATE MENU_INFO_TBL SET IS_QUICK = 1 WHERE MENU_ID = 'DOWNLOAD_CENTER'");
			courtDB.execSQL("UPDATE MENU_INFO_TBL SET IS_QUICK = 1 WHERE MENU_ID = 'BROWSE_GUIDE'");

			courtDB.setTransactionSuccessful();
		} catch (SQLException e) {
			// Kept in a flag instead of returning early; the finally block then rolls back because
			// the transaction was never marked successful.
			returnValue = false;
		} finally {
			courtDB.endTransaction();
			closeDataBase();
		}
		return returnValue;
	}

	/**
	 * 메뉴리스트를 가져온다
	 *
	 * @return 실질적인 플로우 메뉴 리스트 - 퀵메뉴설정이 아님
	 */
	public ArrayList<MenuVO> getActiveMenuList() {
		openDataBase();
		ArrayList<MenuVO> MenuArray = new ArrayList<MenuVO>();
		// LAST_DEPTH = 1 keeps leaves at either level; on a fresh database that is 36 leaves minus
		// QUICK_MENU, so 35 rows.
		Cursor cursor = courtDB.rawQuery("SELECT * FROM MENU_INFO_TBL WHERE LAST_DEPTH = 1 AND MENU_ID NOT IN('QUICK_MENU', '')", null);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				MenuVO menu;
				cursor.moveToPosition(i);
				menu = new MenuVO();

				final int column = cursor.getInt(0);

				menu.setMenuId(cursor.getString(cursor.getColumnIndex("MENU_ID")));
				menu.setMenuTitle(cursor.getString(cursor.getColumnIndex("MENU_TITLE")));
				menu.setMenuIcon(cursor.getString(cursor.getColumnIndex("MENU_RES_NAME")));
				// Unlike the other readers, this one does not call setLastDepth.
				menu.setParentMenuId(cursor.getString(cursor.getColumnIndex("PARENT_MENU_ID")));
				menu.setIsQuick(cursor.getInt(cursor.getColumnIndex("IS_QUICK")) == 1);
				MenuArray.add(menu);
			}
		}
		cursor.close();
		closeDataBase();
		return MenuArray;
	}
}
