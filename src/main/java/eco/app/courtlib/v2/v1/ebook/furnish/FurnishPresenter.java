/*
 * Connects the list screen, FurnishModel and the list adapter. getFurnishBookList either clears
 * the adapter and loads page 1, or loads the next page, and the model's callback then updates the
 * progress, the adapter and the empty message. Callers must first call setView, which creates the
 * model, and both adapter setters. onNetwork stays true from the request until either callback
 * runs.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import eco.app.courtlib.v2.common.APIListener;

import java.util.ArrayList;

public class FurnishPresenter implements FurnishContract.Presenter {

	private FurnishContract.View view = null;
	private FurnishModel model = null;

	private FurnishBookAdapterContract.Model adapterModel = null;
	private FurnishBookAdapterContract.View adapterView = null;

	// 현재 네트워크 처리 상태를 나타내는 플래그
	private boolean onNetwork = false;

	@Override
	public void setView(FurnishContract.View view) {
		this.view = view;
		this.model = new FurnishModel();

	}


	@Override
	public boolean needMoreData() {
		// The adapter count includes a loading placeholder while one is present. For example, a
		// total of 25 with 20 items shown means more data.
		return model.getTotalCount() > adapterModel.getItemCount();
	}
 

	@Override
	public boolean onNetwork() {
		return onNetwork;
	}

	/**
	 * Appends a null placeholder row. Each callback of a later getFurnishBookList(false, ...)
	 * removes the last row on the assumption that it is this placeholder.
	 */
	public void prepareMoreLoad() {
		adapterModel.addItems(null);
		adapterView.notifyItemInsert(-1);
	}

	public void getFurnishBookList(final boolean isClear, String mode,
			String searchOption, String strSearch) {
		// 네트웍 진행중임을 알림
		onNetwork = true;

		// 처음 로딩시 프로그레스를 표시한다.
		if (isClear)
			view.showProgress();

		model.setApiCallback(new APIListener<ArrayList<FurnishBook>>() {

			@Override
			public void onSuccess(ArrayList<FurnishBook> lstbook) {
				// 네트웍이 끝났음을 알린다.
				onNetwork = false;

				// 프로그레스를 닫는다.
				view.hideProgress();

				if (lstbook != null) {
					if (!isClear) {
						// 추가 로딩용 마지막 항목을 제거한다
						adapterModel.removeItems(adapterModel.getItemCount() - 1);
						adapterView.notifyItemRemove(adapterModel.getItemCount());
					}

					adapterModel.addItems(lstbook);
					adapterView.notifyAdapter();
				}

			}

			@Override
			public void onFail() {

				// 네트웍이 끝났음을 알린다.
				onNetwork = false;

				// 프로그레스를 닫는다.
				view.hideProgress();
				if (!isClear) {
					// 추가 로딩용 마지막 항목을 제거한다 (이미 보여준 항목은 그대로 둔다)
					adapterModel.removeItems(adapterModel.getItemCount() - 1);
					adapterView.notifyItemRemove(adapterModel.getItemCount());
				} else {
					view.showNoDataMsg();
				}
			}

		});

		if (isClear) {
			adapterModel.clearItem();
			adapterView.notifyAdapter();

			model.requestData(mode, searchOption, strSearch);
		} else {
			model.loadMore();
		}
	}

	public void setAdapterModel(FurnishBookAdapterContract.Model adapterModel) {
		this.adapterModel = adapterModel;
	}

	public void setAdapterView(FurnishBookAdapterContract.View adapterView) {
		this.adapterView = adapterView;
	}
}
