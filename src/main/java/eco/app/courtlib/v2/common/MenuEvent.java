/*
 * Turns a menu key string into navigation inside the host FragmentActivity. menuBtnClick switches
 * on the key and takes one of four paths: open a web page in ListDetailWebActivity with a URL
 * built from the shared url_home prefix plus a page path, swap in a fresh fragment with its title
 * through CourtFragmentManager.replaceFragment, start NewArrivalListActivity, or for the law
 * e-book entry show a confirmation dialog that opens an external browser. Every constant below has
 * a case; any other string does nothing. Callers must pass the constant's value, which often
 * differs from its name.
 */
package eco.app.courtlib.v2.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.collection.activity.NewArrivalListActivity;
import eco.app.courtlib.v2.collection.fragment.CollectListFragment;
import eco.app.courtlib.v2.common.activity.ListDetailWebActivity;
import eco.app.courtlib.v2.common.fragment.JoinInformationFragment;
import eco.app.courtlib.v2.community.fragment.AppRatingFragment;
import eco.app.courtlib.v2.community.fragment.NoticeListFragment;
import eco.app.courtlib.v2.community.fragment.SuggestListFragment;
import eco.app.courtlib.v2.foreignterm.fragment.ForeignTermFragment;
import eco.app.courtlib.v2.judgement.fragment.CommunicationListFragment;
import eco.app.courtlib.v2.judgement.fragment.ForeignPrecedentsFragment;
import eco.app.courtlib.v2.judgement.fragment.ScourtSearchFragment;
import eco.app.courtlib.v2.judgement.fragment.TopicFragment;
import eco.app.courtlib.v2.judgement.fragment.UnifiedSearchFragment;
import eco.app.courtlib.v2.judgement.fragment.WholeCourtSearchFragment;
import eco.app.courtlib.v2.mymenu.fragment.DownloadCenterFragment;
import eco.app.courtlib.v2.mymenu.fragment.MyMenuFragment;
import eco.app.courtlib.v2.precedent.fragment.PrecedentsListFragment;
import eco.app.courtlib.v2.publication.fragment.ForeignNewsFragment;
import eco.app.courtlib.v2.publication.fragment.LibPublicationFragment;
import eco.app.courtlib.v2.publication.fragment.PreciousListFragment;
import eco.app.courtlib.v2.publication.fragment.PublicationListFragment;
import eco.app.courtlib.v2.society.fragment.AcademySearchFragment;
import eco.app.courtlib.v2.society.fragment.SymposiumListFragment;

public class MenuEvent {

    /**
     * Keys are compared by their string values, so each value must stay unique and match what
     * callers pass, e.g. "QUICK_MENU" for QUICKMENU_SETTING.
     */
    public static final String NOTICE = "NOTICE";
    public static final String QUICKMENU_SETTING = "QUICK_MENU";

    /**
     * Content and search screens; most values differ from the field name, e.g.
     * WHOLE_COURT_JUDGEMENT is "WHOLE_PRECEDENTS" and FACILITY is "FAC_STAT".
     */
    public static final String NEW_ARRIVAL = "NEW_ARRIVAL";
    public static final String WHOLE_COURT_JUDGEMENT = "WHOLE_PRECEDENTS";
    public static final String LIB_PUBLICATION = "COURT_PUBLICATION";
    public static final String SYMPOSIUM = "SYMPOSIUM_SCHEDULE";
    public static final String UNIFIED_SEARCH = "UNIFIED_SEARCH";
    public static final String FOREIGN_NEWS = "FOREIGN_JURIS";
    public static final String ENGLISH = "ENGLISH";
    public static final String CHINESE = "CHINESE";
    public static final String FOREIGN_TERM = "FOREIGN_TERM_GROUP";
    public static final String PRECEDENT_SEARCH = "PRECEDENTS";
    public static final String PUBLICATION = "JURIS_PUBLICATION";
    public static final String COMMUNICATION = "COMMUNICATION";
    public static final String ACADEMY_LIST = "ACADEMY_SEARCH";
    public static final String SUGGESTION = "SUGGESTION";
    public static final String POSSESSION_SEARCH = "POSSESSION";
    public static final String SCOURT_JUDGEMENT = "SCOURT";
    public static final String PRECIOUS_CONTENT = "PRECIOUS_CONTENT";
    public static final String TOPIC = "TOPIC";
    public static final String DOWNLOAD_CENTER = "DOWNLOAD_CENTER";
    public static final String LAW_EBOOK_GROUP = "LAW_EBOOK_GROUP";
    public static final String LIB_STAT = "LIB_STAT";
    public static final String CONTENT_STAT = "CONTENT_STAT";
    public static final String FACILITY = "FAC_STAT";

    /**
     * Library information, guide and app entries; most of these open web pages rather than
     * fragments.
     */
    public static final String GREETING = "COURTLIB_CHIEF";
    public static final String HISTORY = "COURTLIB_HISTORY";
    public static final String ORGANIZATION = "COURTLIB_ORG";
    public static final String LOCATION = "LOCATION";
    public static final String DCS = "DCS";
    public static final String BROWSE = "BROWSE_GUIDE";
    public static final String RSS_GUIDE = "RSS_SERVICE";
    public static final String FAQ = "FAQ";
    public static final String DISABLED = "DISABLED_GUIDE";
    public static final String JOIN_INFORMATION = "JOIN_INFORMATION";
    public static final String REVIEW = "APP_REVIEW";
    public static final String PHONE = "COURTLIB_TELEPHONE";

    public static void menuEventInit(Context mContext) {

    }

    /**
     * Each call builds new Intents or fragment instances, so nothing carries over between clicks.
     * Titles come from string resources, so they follow the device locale.
     */
    public static void menuBtnClick(String menuTitle, FragmentActivity activity) {

        Intent intent;

        // A String switch compares with equals, so matching is exact and case-sensitive, and a
        // null menuTitle throws NullPointerException here.
        switch (menuTitle) {
            // Web pattern: the page runs as a new activity on top of the caller, reading the
            // extras "url" and "title".
            case LOCATION:      // WebView.

                // The URL is plain concatenation with no separator added, so url_home and each
                // path resource must already meet cleanly at a slash.
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_location));
                intent.putExtra("title", activity.getString(R.string.activity_title_location));

                activity.startActivity(intent);
                break;

            // Same web pattern, using the url_greeting path and its own title resource.
            case GREETING:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_greeting));
                intent.putExtra("title", activity.getString(R.string.activity_title_greeting));

                activity.startActivity(intent);
                break;

            // The receiving activity has to read these exact extra keys, "url" and "title", for
            // the page to load with its title.
            case HISTORY:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_history));
                intent.putExtra("title", activity.getString(R.string.activity_title_history));

                activity.startActivity(intent);
                break;

            // Path key url_organization and title key activity_title_org are named differently, so
            // an edit must touch each one.
            case ORGANIZATION:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_organization));
                intent.putExtra("title", activity.getString(R.string.activity_title_org));

                activity.startActivity(intent);
                break;

            case DCS:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_dcs));
                intent.putExtra("title", activity.getString(R.string.activity_title_dcs));

                activity.startActivity(intent);
                break;

            // The key value is "BROWSE_GUIDE", not "BROWSE"; only the value is matched.
            case BROWSE:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_browse_guide));
                intent.putExtra("title", activity.getString(R.string.activity_title_browse));

                activity.startActivity(intent);
                break;

            // The key value is "RSS_SERVICE"; the page path comes from url_rss.
            case RSS_GUIDE:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_rss));
                intent.putExtra("title", activity.getString(R.string.activity_title_rss));

                activity.startActivity(intent);
                break;

            // The string passed is exactly url_home followed by url_faq, without parsing.
            case FAQ:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_faq));
                intent.putExtra("title", activity.getString(R.string.activity_title_faq));

                activity.startActivity(intent);
                break;

            // The key value is "DISABLED_GUIDE"; the page path comes from url_disabled_guide.
            case DISABLED:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_disabled_guide));
                intent.putExtra("title", activity.getString(R.string.activity_title_disabled_guide));

                activity.startActivity(intent);
                break;

            // Unlike the neighbouring web cases, this one stays inside the host activity by
            // swapping in a fragment.
            case JOIN_INFORMATION:
                CourtFragmentManager.replaceFragment(activity,
                        new JoinInformationFragment(),
                        activity.getResources().getString(R.string.activity_title_join_information));

                break;

            // This entry opens the url_phone web page; no dial intent is started.
            case PHONE:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_phone));
                intent.putExtra("title", activity.getString(R.string.activity_title_phone));

                activity.startActivity(intent);
                break;

            // Fragment pattern: a fresh instance and its title go to replaceFragment, so no list
            // state survives from an earlier visit.
            case NOTICE:
                CourtFragmentManager.replaceFragment(activity,
                        new NoticeListFragment(),
                        activity.getResources().getString(R.string.activity_title_notice));
                break;

            // The key value "QUICK_MENU" opens MyMenuFragment.
            case QUICKMENU_SETTING:
                CourtFragmentManager.replaceFragment(activity,
                        new MyMenuFragment(),
                        activity.getString(R.string.activity_title_quick_menu));
                break;

            // Starts its own activity with only a title extra; the URL extra used by the web cases
            // is not set.
            case NEW_ARRIVAL:
                intent = new Intent(activity, NewArrivalListActivity.class);
                intent.putExtra("title", activity.getResources().getString(R.string.activity_title_new_arrival));
                activity.startActivity(intent);
                break;

            // The key value is "WHOLE_PRECEDENTS"; the screen is WholeCourtSearchFragment.
            case WHOLE_COURT_JUDGEMENT:
                CourtFragmentManager.replaceFragment(activity,
                        new WholeCourtSearchFragment(),
                        activity.getResources().getString(R.string.activity_title_whole_court));
                break;

            // The key value is "COURT_PUBLICATION", which differs from PUBLICATION's
            // "JURIS_PUBLICATION"; the two open different fragments.
            case LIB_PUBLICATION:
                CourtFragmentManager.replaceFragment(activity,
                        new LibPublicationFragment(),
                        activity.getResources().getString(R.string.activity_title_lib_publication));
                break;

            // The key value "SYMPOSIUM_SCHEDULE" pairs with the activity_title_schedule title.
            case SYMPOSIUM:
                CourtFragmentManager.replaceFragment(activity,
                        new SymposiumListFragment(),
                        activity.getResources().getString(R.string.activity_title_schedule));
                break;

            // getResources().getString and getString return the same text; the cases just mix the
            // two forms.
            case COMMUNICATION:
                CourtFragmentManager.replaceFragment(activity,
                        new CommunicationListFragment(),
                        activity.getResources().getString(R.string.activity_title_communicate));
                break;

            case ACADEMY_LIST:
                CourtFragmentManager.replaceFragment(activity,
                        new AcademySearchFragment(),
                        activity.getResources().getString(R.string.activity_title_academy));
                break;

            // The key value is "SCOURT"; the screen is ScourtSearchFragment.
            case SCOURT_JUDGEMENT:
                CourtFragmentManager.replaceFragment(activity,
                        new ScourtSearchFragment(),
                        activity.getResources().getString(R.string.activity_title_scourt));
                break;

            case PRECIOUS_CONTENT:
                CourtFragmentManager.replaceFragment(activity,
                        new PreciousListFragment(),
                        activity.getResources().getString(R.string.activity_title_precious));

                break;

            case TOPIC:
                CourtFragmentManager.replaceFragment(activity,
                        new TopicFragment(),
                        activity.getResources().getString(R.string.activity_title_topic));
                break;

            // The title comes through activity.getString, which gives the same result as the
            // getResources() form used elsewhere.
            case DOWNLOAD_CENTER:
                CourtFragmentManager.replaceFragment(activity,
                        new DownloadCenterFragment(),
                        activity.getString(R.string.activity_title_download_center));
                break;

            // The key value is "FAC_STAT"; the page path comes from url_facility.
            case FACILITY:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_facility));
                intent.putExtra("title", activity.getString(R.string.activity_title_facility));

                activity.startActivity(intent);
                break;

            // Statistics pages use the same web pattern, here with url_lib_stat.
            case LIB_STAT:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_lib_stat));
                intent.putExtra("title", activity.getString(R.string.activity_title_lib_stat));

                activity.startActivity(intent);
                break;

            case CONTENT_STAT:
                intent = new Intent(activity, ListDetailWebActivity.class);
                intent.putExtra("url", activity.getString(R.string.url_home) + activity.getString(R.string.url_content_stat));
                intent.putExtra("title", activity.getString(R.string.activity_title_content_stat));

                activity.startActivity(intent);
                break;

            // The key value is "FOREIGN_JURIS"; the screen is ForeignNewsFragment.
            case FOREIGN_NEWS:
                CourtFragmentManager.replaceFragment(activity,
                        new ForeignNewsFragment(),
                        activity.getResources().getString(R.string.activity_title_foreign_news));
                break;

            // ENGLISH and CHINESE share ForeignPrecedentsFragment, told apart only by the "code"
            // argument: "E" here, "C" below.
            case ENGLISH:
                ForeignPrecedentsFragment englishFragment = new ForeignPrecedentsFragment();

                Bundle bundle = new Bundle();
                bundle.putString("code", "E");
                englishFragment.setArguments(bundle);

                CourtFragmentManager.replaceFragment(activity,
                        englishFragment,
                        activity.getResources().getString(R.string.activity_title_english));
                break;

            case CHINESE:
                // The names differ from the English case because all switch cases share one scope,
                // where a second englishFragment or bundle would not compile.
                ForeignPrecedentsFragment chineseFragment = new ForeignPrecedentsFragment();

                Bundle bundleChinese = new Bundle();
                bundleChinese.putString("code", "C");
                chineseFragment.setArguments(bundleChinese);

                CourtFragmentManager.replaceFragment(activity,
                        chineseFragment,
                        activity.getResources().getString(R.string.activity_title_chinese));
                break;

            case FOREIGN_TERM:
                CourtFragmentManager.replaceFragment(activity,
                        new ForeignTermFragment(),
                        activity.getString(R.string.activity_title_foreign_term));
                break;

            // The key value is "JURIS_PUBLICATION"; the screen is PublicationListFragment.
            case PUBLICATION:
                CourtFragmentManager.replaceFragment(activity,
                        new PublicationListFragment(),
                        activity.getResources().getString(R.string.activity_title_publication));
                break;

            case SUGGESTION:
                CourtFragmentManager.replaceFragment(activity,
                        new SuggestListFragment(),
                        activity.getResources().getString(R.string.activity_title_suggestion));
                break;

            // The key value is "PRECEDENTS"; the screen is PrecedentsListFragment.
            case PRECEDENT_SEARCH:
                CourtFragmentManager.replaceFragment(activity,
                        new PrecedentsListFragment(),
                        activity.getResources().getString(R.string.activity_title_precedents));
                break;

            case UNIFIED_SEARCH:
                CourtFragmentManager.replaceFragment(activity,
                        new UnifiedSearchFragment(),
                        activity.getString(R.string.activity_title_unified_search));
                break;

            // The key value is "POSSESSION"; the screen is CollectListFragment.
            case POSSESSION_SEARCH:
                CourtFragmentManager.replaceFragment(activity,
                        new CollectListFragment(),
                        activity.getResources().getString(R.string.activity_title_possess));
                break;

            case LAW_EBOOK_GROUP:
                // A final copy that the anonymous click listener below can capture.
                final FragmentActivity activity2 = activity;

                AlertDialog.Builder alterDialogBuilder = new AlertDialog.Builder(activity2);

                // A confirm/cancel dialog says the law e-book opens as an external link, so the
                // user agrees before leaving the app.
                alterDialogBuilder.setTitle("외부링크 연동");

                alterDialogBuilder
                        .setMessage("법률전자책은 외부링크로 연동됩니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            // Confirming sends an ACTION_VIEW intent for the fixed e-book URL, so
                            // the system hands it to a browser or another app that handles the
                            // link.
                            public void onClick(DialogInterface dialog, int id) {
                                String url = "https://openebook.scourt.go.kr/FxLibrary/";
                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                                activity2.startActivity(intent);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no navigation happens.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alterDialog = alterDialogBuilder.create();

                alterDialog.show();
                break;

            // The key value is "APP_REVIEW"; the screen is AppRatingFragment.
            case REVIEW:
                CourtFragmentManager.replaceFragment(activity,
                        new AppRatingFragment(),
                        activity.getResources().getString(R.string.activity_title_review));
                break;

            // Strings matching none of the constants are ignored without error.
            default:
                break;
        }
    }
}
