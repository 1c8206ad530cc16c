/*
 * Shows the same menu-selection grid as MyMenuFragment, but with no save or init buttons, and
 * marks the activity's bottom menu button as selected. Tapping a cell toggles its id in tmpMenu,
 * shows the id in a toast and changes only the cell's alpha. When back is pressed, onBack compares
 * tmpMenu with the snapshot taken at load. If they differ, a dialog offers to save, and either
 * answer then passes the back press to the activity. The fragment is the activity's back listener
 * only between onStart and onStop.
 */
package eco.app.courtlib.v2.mymenu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.activity.CourtMainActivity;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.mymenu.vo.MenuVO;

import java.util.ArrayList;
import java.util.HashSet;

public class MyMenuFragmentTest extends Fragment implements CourtMainActivity.OnMyMenuBackListener {

    private Context context;
    private GridView myMenuView;
    /**
     * Ids as loaded from the database, compared in onBack to detect whether the user changed
     * anything.
     */
    private HashSet<String> tmpMenuCopy = new HashSet<String>();
    private MenuDBHelper menuDBHelper;
    /**
     * Working set of selected ids that clicks change and getView reads.
     */
    private final HashSet<String> tmpMenu = new HashSet<String>();

    /**
     * Only grid cells use this listener, so ids other than the cell layout fall to default.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quickMenuLayout:
                    ViewGroup viewGroup = (ViewGroup) v;
                    ImageView icon = (ImageView) viewGroup.getChildAt(0);
                    TextView text = (TextView) viewGroup.getChildAt(1);

                    // The selected flag is read before setSelect flips it, which keeps the set and
                    // the cell in step.
                    if (icon.isSelected()) {
                        tmpMenu.remove(v.getTag(R.string.menuId));
                        // Both branches toast the same menu id, whether it was removed or added.
                        Toast.makeText(getActivity(), (String) v.getTag(R.string.menuId), Toast.LENGTH_SHORT).show();
                    } else {
                        tmpMenu.add((String) v.getTag(R.string.menuId));
                        Toast.makeText(getActivity(), (String) v.getTag(R.string.menuId), Toast.LENGTH_SHORT).show();
                    }

                    setSelect(icon, text);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CourtMainActivity courtMainActivity = (CourtMainActivity) activity;
        courtMainActivity.setOnMyMenuBackListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_menu, container, false);

        context = getActivity();
        menuDBHelper = MenuDBHelper.getInstance(context);
        myMenuView = (GridView) view.findViewById(R.id.myMenuListView);

        ArrayList<MenuVO> menuList = menuDBHelper.getActiveMenuList();
        ArrayList<String> tmpList = menuDBHelper.getMyMenu();
        for (int i = 0; i < tmpList.size(); i++) {
            tmpMenu.add(tmpList.get(i));
        }
        // Taken after the set is filled, so it equals tmpMenu until the first toggle; as a shallow
        // copy of Strings it does not follow later changes.
        tmpMenuCopy = (HashSet<String>) tmpMenu.clone();

        MyMenuAdapter myMenuAdapter = new MyMenuAdapter(context, R.layout.my_menu_item_layout, menuList);
        myMenuView.setAdapter(myMenuAdapter);

        // The view is looked up in the activity's layout, not in this fragment's inflated view.
        View bottomMenu = getActivity().findViewById(R.id.btnViewMenu);
        bottomMenu.setSelected(true);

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
     * The listener is cleared first, so it is unset whenever the activity's onBackPressed runs
     * below.
     */
    @Override
    public void onBack() {
        ((CourtMainActivity) getActivity()).setOnMyMenuBackListener(null);

        // The sets are compared by their elements, so toggling an id off and back on shows no
        // dialog.
        if (!tmpMenu.equals(tmpMenuCopy)) {
            // The dialog is built on the context stored in onCreateView.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("알림");
            builder.setMessage(R.string.msg_my_menu_notify);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves a list copy of tmpMenu and then reports the result in an alert; the
                    // back press follows in both the success and failure cases.
                    if (menuDBHelper.setMyMenu(new ArrayList<String>(tmpMenu))) {
                        AppUtility.alert(getActivity(), "알림", getString(R.string.msg_my_menu_success), false);
                    } else {
                        AppUtility.alert(getActivity(), "알림", getString(R.string.msg_my_menu_fail), false);
                    }
                    dialog.dismiss();
                    // onStart registers the listener again when the app returned during the prompt.
                    ((CourtMainActivity) getActivity()).setOnMyMenuBackListener(null);
                    getActivity().onBackPressed();
                }
            });
            // Cancel discards the toggles, and the saved menu stays as it was loaded.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((CourtMainActivity) getActivity()).setOnMyMenuBackListener(null);
                    getActivity().onBackPressed();
                }
            });
            // The back press is held until the user answers, because both buttons trigger it
            // themselves.
            builder.create().show();
        } else {
            ((CourtMainActivity) getActivity()).onBackPressed();
        }
    }

    private class MyMenuAdapter extends ArrayAdapter<MenuVO> {
        private final int res;
        private final ArrayList<MenuVO> item;

        public MyMenuAdapter(Context context, int res, ArrayList<MenuVO> items) {
            super(context, res, items);
            this.item = items;
            this.res = res;
        }

        /**
         * Unlike MyMenuFragment, the drawable is always the base icon; only alpha and the selected
         * flag show membership.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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

            // Reset on every bind because a recycled cell may now show a different menu.
            view.setTag(R.string.menuId, item.get(position).getMenuId());
            holder.menuTitle.setText(item.get(position).getMenuTitle());
            holder.menuIcon.setImageResource(AppUtility.getDrawableIdByName(item.get(position).getMenuIcon(), context));

            // Example: an id in tmpMenu draws at alpha 1 with the flag set; any other id draws at
            // alpha 0.5 with the flag cleared.
            if (tmpMenu.contains(item.get(position).getMenuId())) {
                holder.menuIcon.setSelected(true);
                // Before Honeycomb there is no View.setAlpha, so a 10 ms AlphaAnimation whose
                // fillAfter keeps the end alpha stands in for it.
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
     * Flips only alpha and the selected flag; the drawable is left as getView set it.
     */
    private void setSelect(ImageView icon, TextView text) {
        if (!icon.isSelected()) {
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
