package eco.app.courtlib.v2.v1.ebook;

/**
 * 전자책 카테고리 한 건 (EBookCategoryParser 가 채움).
 * open 은 화면에서 하위 카테고리를 펼쳤는지 여부.
 */
public class EBookCategoryVO {

	// 카테고리명
	private String categoryName;

	// 카테고리 ID
	private String categoryId;

	// 카테고리 도서 수
	private int categoryCount;

	// 하위 카테고리 펼침 여부
	private boolean open;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryCount(int categoryCount) {
		this.categoryCount = categoryCount;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
