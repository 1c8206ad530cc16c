package eco.app.courtlib.v2.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import eco.app.courtlib.v2.MainFragment;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.CourtFragmentManager;
import eco.app.courtlib.v2.common.fragment.MenuListFragment;

/**
 * Main screen. MainFragment is the base of mainContainer (outside the back stack); every other
 * screen is a back-stack entry named after its title, which the title bar shows.
 */
public class CourtMainActivity extends FragmentActivity {

	public interface OnMyMenuBackListener {
		void onBack();
	}

	private OnMyMenuBackListener onMyMenuBackListener = null;

	private View mainLogoBar;
	private View fragmentTitleBar;
	private TextView fragmentTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_court_main);

		mainLogoBar = findViewById(R.id.mainLogoBar);
		fragmentTitleBar = findViewById(R.id.fragmentTitleBar);
		fragmentTitle = (TextView) findViewById(R.id.fragmentTitle);

		// 전체메뉴
		findViewById(R.id.btnViewMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				CourtFragmentManager.replaceFragment(CourtMainActivity.this, new MenuListFragment(), getString(R.string.activity_title_menu));
			}
		});

		// 뒤로 가기나 goToMain으로 화면이 빠질 때도 타이틀을 맞춘다
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				setFragmentTitle();
			}
		});

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, new MainFragment()).commit();
		}
	}

	/**
	 * Shows the top back-stack entry's name in the title bar, or the logo bar on the home screen.
	 */
	public void setFragmentTitle() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			fragmentTitle.setText(fm.getBackStackEntryAt(count - 1).getName());
			fragmentTitleBar.setVisibility(View.VISIBLE);
			mainLogoBar.setVisibility(View.GONE);
		} else {
			fragmentTitleBar.setVisibility(View.GONE);
			mainLogoBar.setVisibility(View.VISIBLE);
		}
	}

	public void setOnMyMenuBackListener(OnMyMenuBackListener listener) {
		this.onMyMenuBackListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (onMyMenuBackListener != null) {
			onMyMenuBackListener.onBack();
		} else {
			super.onBackPressed();
		}
	}
}
