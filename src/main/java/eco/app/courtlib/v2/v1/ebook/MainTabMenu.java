/*
 * Builds a tabbed main screen with five tabs, each hosting its own activity, and opens on the Home
 * tab at index 2. Tabs have empty labels and get their look from background drawables that drawTab
 * applies. drawTab runs once after the tabs exist and again on every tab change, reapplying
 * backgrounds, marking only the current tab selected and rebinding the summary tab's click to open
 * a web address in another app. The created instance is kept in a static field.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import eco.app.courtlib.v2.R;

public class MainTabMenu extends TabActivity {

    Resources res;
    TabHost  host;
    Intent intent;
    TabHost.TabSpec spec;

    String tab="";

    /**
     * Set in onCreate, so it holds the most recently created instance.
     */
    public static MainTabMenu self = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintabmenu);
        self = this;

        // Get the Resources
        res = getResources();

        host = getTabHost();

        // 탭 0 : 책장

        intent = new Intent().setClass(this, Menu4.class);
        // An empty label leaves the tab's look to the background set in drawTab.
        spec = host.newTabSpec("Menu4").setIndicator("").setContent(intent);
        host.addTab(spec); // Tab 01 Add

        // 탭 1 : 카테고리
        intent = new Intent().setClass(this, EBookCategory.class);
        spec = host.newTabSpec("EBookCategory").setIndicator("").setContent(intent);
        host.addTab(spec); // Tab 02 Add

        // 탭 2 : 홈

        intent = new Intent().setClass(this, Home.class);
        spec = host.newTabSpec("Home").setIndicator("").setContent(intent);
        host.addTab(spec); // Tab 03 Add

        // 탭 3 : 설정

        intent = new Intent().setClass(this, Setting.class);
        spec = host.newTabSpec("Setting").setIndicator("").setContent(intent);
        host.addTab(spec); // Tab 04 Add

        // 탭 4 : 요약본

        intent = new Intent().setClass(this, BookSummary.class);
        spec = host.newTabSpec("BookSummary").setIndicator("").setContent(intent);
        host.addTab(spec); // Tab 05 Add

        // Must come after all five addTab calls because drawTab reads tab children 0 to 4 by
        // index.
        drawTab();

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                drawTab();
            }
        });

        // The change listener is registered before this call, so switching from the first added
        // tab to Home runs drawTab.
        host.setCurrentTab(2);		// 첫페이지 - HOME
    }

    private void drawTab(){
        host.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_my);
        host.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_category);
        host.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_home);
        host.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_setting);
        host.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.tab_summary);

        // Replacing this child's click listener means tapping the summary tab opens the summary
        // address in a viewer app instead of switching to that tab; it is reset on every drawTab
        // call.
        host.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The address comes from a string resource and is handed to any app that handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(getString(R.string.url_book_summary));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // Exactly one child, the current tab, ends up selected, so state-based drawables can show
        // the selection.
        for (int i = 0; i < 5; i++) {
            host.getTabWidget().getChildAt(i).setSelected(host.getCurrentTab() == i);
        }

        // Only tab 0 reapplies the backgrounds here; the other branches do nothing.
        if (host.getCurrentTab() == 0) {
            host.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_my);
            host.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_category);
            host.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_home);
            host.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_setting);
            host.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.tab_summary);
        }

        else if (host.getCurrentTab() == 1) {

        }

        else if (host.getCurrentTab() == 2) {

        }

        else if (host.getCurrentTab() == 3) {

        }

        else if (host.getCurrentTab() == 4) {

        }
    }
}
