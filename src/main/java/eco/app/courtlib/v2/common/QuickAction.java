package eco.app.courtlib.v2.common;

import android.widget.PopupWindow;

/**
 * 목록 화면의 빠른 메뉴 팝업. 화면은 이 팝업을 보관하고 검색을 시작할 때 닫기(dismiss)만 한다.
 */
public class QuickAction extends PopupWindow {
}
