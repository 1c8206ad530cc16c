package eco.app.courtlib.v2.mymenu.vo;

/**
 * One row of MENU_INFO_TBL. menuIcon is a drawable name, resolved with getIdentifier.
 */
public class MenuVO {

	/** 메뉴 ID */
	private String menuId;

	/** 메뉴 타이틀 */
	private String menuTitle;

	/** 메뉴 아이콘 리소스명 */
	private String menuIcon;

	/** 서브메뉴 유무 */
	private boolean lastDepth;

	/** 부모 메뉴 ID */
	private String parentMenuId;

	/** 퀵메뉴 설정 값 */
	private boolean isQuick;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public void setLastDepth(boolean lastDepth) {
		this.lastDepth = lastDepth;
	}

	public void setParentMenuId(String parentMenuId) {
		this.parentMenuId = parentMenuId;
	}

	public void setIsQuick(boolean isQuick) {
		this.isQuick = isQuick;
	}
}
