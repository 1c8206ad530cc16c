/*
 * Lets the user choose which active menus belong to their personal menu, shown as a grid.
 * onCreateView loads the active menus and the saved personal ids from MenuDBHelper and copies the
 * ids into the working set tmpMenu. MyMenuAdapter then draws each cell lit or dimmed by checking
 * that set. Tapping a cell toggles its id in tmpMenu and flips its look through setSelect. The
 * init button reloads the saved ids, and the save button writes tmpMenu back and, on success,
 * returns to the main screen. The fragment is the activity's back listener while started, and back
 * returns to main without saving.
 */
package eco.app.courtlib.v2.mymenu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CourtFragmentManager;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.mymenu.vo.MenuVO;

import java.util.ArrayList;
import java.util.HashSet;

public class MyMenuFragment extends Fragment implements CourtMainActivity.OnMyMenuBackListener {

    private Context context;
    private GridView myMenuView;
    private MyMenuAdapter myMenuAdapter = null;
    /**
     * Snapshot of tmpMenu taken in onCreateView right after the saved ids are loaded.
     */
    private HashSet<String> tmpMenuCopy = new HashSet<String>();
    private MenuDBHelper menuDBHelper;
    private ArrayList<MenuVO> menuList;
    private ArrayList<String> myMenuList;
    /**
     * Working set of selected menu ids, which getView reads, clicks change and save writes. Being
     * final, it is cleared and refilled in place, so the adapter and the listener share one
     * instance.
     */
    private final HashSet<String> tmpMenu = new HashSet<String>();

    private ImageButton quickSaveBtn;
    private ImageButton quickInitBtn;

    /**
     * One listener serves the grid cells and both buttons, telling them apart by view id.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quickMenuLayout:
                    ViewGroup viewGroup = (ViewGroup) v;
                    ImageView icon = (ImageView) viewGroup.getChildAt(0);
                    TextView text = (TextView) viewGroup.getChildAt(1);

                    // The branch uses the icon's selected flag as membership, which matches
                    // tmpMenu because getView and setSelect set the flag together with the set.
                    if (icon.isSelected()) {
                        // The keyed tag holds the menu id string that getView stored on this cell.
                        tmpMenu.remove(v.getTag(R.string.menuId));
                    } else {
                        tmpMenu.add((String) v.getTag(R.string.menuId));
                    }
                    // This must follow the set update, because setSelect flips the selected flag
                    // that the branch above just read.
                    setSelect(icon, text);
                    break;
                case R.id.quick_init:
                    // Drops unsaved toggles: if saved ids are {A, B} and the user changed them to
                    // {A, C}, tmpMenu becomes {A, B} again.
                    tmpMenu.clear();
                    myMenuList = menuDBHelper.getMyMenu();
                    for (int j = 0; j < myMenuList.size(); j++) {
                        tmpMenu.add(myMenuList.get(j));
                    }

                    // A fresh adapter makes the grid rebind every cell, so each one redraws from
                    // the reloaded set.
                    MyMenuAdapter myMenuAdapter = new MyMenuAdapter(context, R.layout.my_menu_item_layout, menuList);
                    myMenuView.setAdapter(myMenuAdapter);
                    AppUtility.alert(getActivity(), "알림", getString(R.string.msg_my_menu_success_init), false);
                    break;
                case R.id.quick_save:
                    // The set is passed as a new list, so its order follows HashSet iteration, not
                    // grid order.
                    if (menuDBHelper.setMyMenu(new ArrayList<String>(tmpMenu))) {

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CourtFragmentManager.goToMain(getActivity());
                                dialog.dismiss();
                            }
                        };

                        // Only after the user answers this dialog does the screen go to main; on
                        // failure the screen stays and the selections are kept.
                        AppUtility.alert(getActivity(), "알림", getString(R.string.msg_my_menu_success), listener);
                    } else {
                        AppUtility.alert(getActivity(), "알림", getString(R.string.msg_my_menu_fail), false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a CourtMainActivity, and any other activity throws
        // ClassCastException here.
        CourtMainActivity courtMainActivity = (CourtMainActivity) activity;
        courtMainActivity.setOnMyMenuBackListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_menu, container, false);

        context = getActivity();
        menuDBHelper = MenuDBHelper.getInstance(context);
        myMenuView = (GridView) view.findViewById(R.id.myMenuListView);
        quickSaveBtn = (ImageButton) view.findViewById(R.id.quick_save);
        quickInitBtn = (ImageButton) view.findViewById(R.id.quick_init);
        quickSaveBtn.setOnClickListener(onClick);
        quickInitBtn.setOnClickListener(onClick);

        // The active menus fix which cells the grid shows and in what order.
        menuList = menuDBHelper.getActiveMenuList();

        myMenuList = menuDBHelper.getMyMenu();
        for (int i = 0; i < myMenuList.size(); i++) {
            tmpMenu.add(myMenuList.get(i));
        }
        // clone makes a shallow copy; the ids are Strings, so later changes to tmpMenu leave the
        // copy as it was.
        tmpMenuCopy = (HashSet<String>) tmpMenu.clone();

        myMenuAdapter = new MyMenuAdapter(context, R.layout.my_menu_item_layout, menuList);
        myMenuView.setAdapter(myMenuAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop clears the back listener, so a screen shown again registers it anew.
        ((CourtMainActivity) getActivity()).setOnMyMenuBackListener(this);
    }

    @Override
    public void onStop() {
        ((CourtMainActivity) getActivity()).setOnMyMenuBackListener(null);
        super.onStop();
    }

    /**
     * The listener is cleared before navigating, so the activity holds no reference to this
     * fragment afterwards; unsaved toggles are discarded.
     */
    @Override
    public void onBack() {
        ((CourtMainActivity) getActivity()).setOnMyMenuBackListener(null);
        CourtFragmentManager.goToMain(getActivity());
    }

    /**
     * Binds each MenuVO to an icon-and-title cell whose look reflects membership in tmpMenu.
     */
    private class MyMenuAdapter extends ArrayAdapter<MenuVO> {
        private final int res;
        private final ArrayList<MenuVO> item;

        public MyMenuAdapter(Context context, int res, ArrayList<MenuVO> items) {
            super(context, res, items);
            this.item = items;
            this.res = res;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their holder in the plain tag, so the views are looked up and
            // the click listener is attached only once, when the cell is inflated.
            View view = convertView;
            ListViewHolder holder;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(res, parent, false);
                holder = new ListViewHolder();
                holder.menuIcon = (ImageView) view.findViewById(R.id.mainQuickIcon);
                holder.menuTitle = (TextView) view.findViewById(R.id.mainQuickText);
                view.setOnClickListener(onClick);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) view.getTag();
            }

            // Reset on every bind because a recycled cell may now show a different menu; the
            // string resource id is used only as a tag key.
            view.setTag(R.string.menuId, item.get(position).getMenuId());
            holder.menuTitle.setText(item.get(position).getMenuTitle());
            holder.menuIcon.setImageResource(AppUtility.getDrawableIdByName(item.get(position).getMenuIcon(), context));
            // Storing the icon base name on the icon lets setSelect build the on or off drawable
            // name without the MenuVO.
            holder.menuIcon.setTag(item.get(position).getMenuIcon());

            // Example: a menu with icon name "ic_a" that is in tmpMenu shows drawable "ic_a" at
            // alpha 1; if absent, it shows "ic_a_off" at alpha 0.5.
            if (tmpMenu.contains(item.get(position).getMenuId())) {
                holder.menuIcon.setSelected(true);
                holder.menuIcon.setImageResource(AppUtility.getDrawableIdByName(item.get(position).getMenuIcon(), getActivity()));
                // View.setAlpha exists only from Honeycomb on, so older versions run a 10 ms
                // AlphaAnimation whose fillAfter keeps the end alpha.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    AlphaAnimation alpha = new AlphaAnimation(0.5F, 1F);
                    alpha.setDuration(10);
                    alpha.setFillAfter(true);
                    holder.menuIcon.startAnimation(alpha);
                    holder.menuTitle.startAnimation(alpha);
                } else {
                    holder.menuIcon.setAlpha(1F);
                    holder.menuTitle.setAlpha(1F);
                }
            } else {
                holder.menuIcon.setSelected(false);
                holder.menuIcon.setImageResource(AppUtility.getDrawableIdByName(item.get(position).getMenuIcon() + "_off", getActivity()));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    AlphaAnimation alpha = new AlphaAnimation(1F, 0.5F);
                    alpha.setDuration(10);
                    alpha.setFillAfter(true);
                    holder.menuIcon.startAnimation(alpha);
                    holder.menuTitle.startAnimation(alpha);
                } else {
                    holder.menuIcon.setAlpha(0.5F);
                    holder.menuTitle.setAlpha(0.5F);
                }
            }

            return view;
        }

        public class ListViewHolder {
            ImageView menuIcon;
            TextView menuTitle;
        }
    }

    /**
     * Flips a cell between lit and dimmed; it reads the old selected flag first and sets the new
     * flag last.
     */
    private void setSelect(ImageView icon, TextView text) {
        if (!icon.isSelected()) {
            icon.setImageResource(AppUtility.getDrawableIdByName((String) icon.getTag(), getActivity()));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                AlphaAnimation alpha = new AlphaAnimation(0.5F, 1F);
                alpha.setDuration(10);
                alpha.setFillAfter(true);
                icon.startAnimation(alpha);
                text.startAnimation(alpha);
            } else {
                icon.setAlpha(1F);
                text.setAlpha(1F);
            }
            icon.setSelected(true);
        } else {
            // The off drawable name is the stored base name plus "_off".
            icon.setImageResource(AppUtility.getDrawableIdByName(icon.getTag() + "_off", getActivity()));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                AlphaAnimation alpha = new AlphaAnimation(1F, 0.5F);
                alpha.setDuration(10);
                alpha.setFillAfter(true);
                icon.startAnimation(alpha);
                text.startAnimation(alpha);
            } else {
                icon.setAlpha(0.5F);
                text.setAlpha(0.5F);
            }
            icon.setSelected(false);
        }
    }
}
