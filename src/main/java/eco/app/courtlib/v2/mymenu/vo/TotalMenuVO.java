/*
 * Pairs one parent MenuVO with a list of its child MenuVOs. The getter returns the same list
 * reference it stores, so changes made through it affect this object.
 */
package eco.app.courtlib.v2.mymenu.vo;

import java.util.ArrayList;

public class TotalMenuVO {
	
	/** 부모 메뉴 */
	private MenuVO parentMenu;

	/** 자식 메뉴 */
	private ArrayList<MenuVO> childMenu;
	
	public MenuVO getParentMenu() {
		return parentMenu;
	}

	public void setParentMenu(MenuVO parentMenu) {
		this.parentMenu = parentMenu;
	}

	public ArrayList<MenuVO> getChildMenu() {
		return childMenu;
	}

	public void setChildMenu(ArrayList<MenuVO> childMenu) {
		this.childMenu = childMenu;
	}
}
