/*
 * Hosts one detail-search form chosen by the "menu" extra, with the title taken from the "title"
 * extra or "상세검색" when absent. The form is added only on a fresh start; a missing or unknown menu
 * value closes the screen at once.
 */
package eco.app.courtlib.v2.common.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.collection.fragment.CollectSearchDetailFragment;
import eco.app.courtlib.v2.collection.fragment.NewArrivalSearchFragment;
import eco.app.courtlib.v2.judgement.fragment.UnifiedSearchDetailFragment;
import eco.app.courtlib.v2.precedent.fragment.PrecedentsSearchFragment;

/**
 * 상세검색 화면. The "menu" extra picks the form; the form itself returns its criteria with
 * setResult and finishes this activity.
 */
public class DetailSearchActivity extends CommonSubActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_search);

		if (getIntent().hasExtra("title")) {
			setActivityTitle(getIntent().getStringExtra("title"));
		} else {
			setActivityTitle("상세검색");
		}

		// After a recreation the fragment manager restores the form itself; adding another here
		// would stack a second form in the container.
		if (savedInstanceState != null) {
			return;
		}

		String menu = getIntent().getStringExtra("menu");
		Fragment form = null;
		// Only the four exact strings below are matched; any other value, including a missing
		// extra (null), leaves form null.
		if ("UNIFIED_SEARCH".equals(menu)) {
			form = new UnifiedSearchDetailFragment();
		} else if ("PRECEDENTS".equals(menu)) {
			form = new PrecedentsSearchFragment();
		} else if ("POSSESSION".equals(menu)) {
			form = new CollectSearchDetailFragment();
		} else if ("NEW_ARRIVAL".equals(menu)) {
			form = new NewArrivalSearchFragment();
		}

		// Finishing right away avoids showing an empty container with no form.
		if (form == null) {
			finish();
			return;
		}
		getSupportFragmentManager().beginTransaction().add(R.id.detailSearchContainer, form).commit();
	}
}
