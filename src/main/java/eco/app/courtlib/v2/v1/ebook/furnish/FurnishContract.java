package eco.app.courtlib.v2.v1.ebook.furnish;

/**
 * Splits the list screen into a view that shows progress and empty state, and a presenter that
 * loads pages.
 */
public interface FurnishContract {

	interface View {
		void showProgress();
		void hideProgress();

		void showNoDataMsg();
		void hideNoDataMsg();
	}

	interface Presenter {
		// 로딩 진행중 여부
		boolean onNetwork();
		// 추가로 불러올 데이터가 남아있는지 여부
		boolean needMoreData();

		void setView(View view);
	}
}
