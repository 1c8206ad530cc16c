/*
 * Shows the app's downloaded files in a list, filtered by a spinner of menu entries, and lets the
 * user open or delete each file. onCreateView takes the FileDbHelper and MenuDBHelper singletons,
 * loads every record with the id ALL, and fills the spinner through sortInit. Picking a spinner
 * entry reloads returnList for that menu id and installs a fresh ListArrayAdapter. Tapping a row
 * passes its DownloadCenterVO to HomepageFileManager.openFile, while each row's delete button
 * carries its record as the view tag for onClick. A delete either starts WebViewerDeleteAsynctask
 * for web-viewer records or removes the local file and its row, then reloads the full list and
 * rebuilds the spinner.
 */
package eco.app.courtlib.v2.mymenu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.WebViewerDeleteAsynctask;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.db.MenuDBHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;
import eco.app.courtlib.v2.mymenu.vo.MenuVO;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.io.File;
import java.util.ArrayList;

public class DownloadCenterFragment extends Fragment {
    /**
     * Null until onCreateView runs; sortInit, the listeners and the delete handler all depend on
     * it being set first.
     */
    private FileDbHelper fileDbHelper;
    private MenuDBHelper menuDBHelper;
    private ListView searchListView;
    private Spinner menuTypeSpinner;
    /**
     * Rebuilt on every local delete click, so its value only ever reflects the most recent click.
     */
    private String fileRootPath;
    /**
     * The list backing the current ListArrayAdapter; each reload swaps in a new list object and a
     * new adapter rather than updating this one.
     */
    private ArrayList<DownloadCenterVO> returnList;
    private final ArrayAdapter<DownloadCenterVO> listArrayAdapter = null;

    /**
     * Only sets empty defaults; the database helpers cannot be fetched here because no activity is
     * attached yet.
     */
    public DownloadCenterFragment() {
        fileDbHelper = null;
        menuDBHelper = null;
        returnList = new ArrayList<>();
        fileRootPath = "";
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_download_center, container, false);
        // Looked up in the hosting activity, not in rootView, so that activity's layout must
        // contain fragmentTitle or this call fails with a null pointer.
        TextView title = (TextView) getActivity().findViewById(R.id.fragmentTitle);
        title.setText("");
        searchListView = (ListView) rootView.findViewById(R.id.commonList);
        menuTypeSpinner = (Spinner) rootView.findViewById(R.id.commonSearchSpinner);
        fileDbHelper = FileDbHelper.getInstance(getActivity());
        menuDBHelper = MenuDBHelper.getInstance(getActivity());
        // Starts with every downloaded record; the id ALL is the same one that sortInit gives the
        // first spinner entry.
        returnList = fileDbHelper.getDownFileList("ALL");
        fileDbHelper.getFileSortOption();
        // The spinner gets its adapter before the listener is attached; when the spinner later
        // reports its selection of entry 0, ALL, onItemSelect reloads the same full list.
        sortInit();
        menuTypeSpinner.setOnItemSelectedListener(onItemSelect);
        ListArrayAdapter arrayAdapter = new ListArrayAdapter(getActivity().getApplicationContext(), R.layout.homepage_list_down_center, returnList);
        searchListView.setAdapter(arrayAdapter);
        searchListView.setOnItemClickListener(onItemClick);
        return rootView;
    }

    /**
     * Builds the filter entries: a fixed first entry with the id ALL, then one MenuVO per id from
     * getFileSortOption. For example, two stored ids give three entries, with ALL at index 0.
     */
    private void sortInit() {
        ArrayList<String> strMenuList = fileDbHelper.getFileSortOption();
        ArrayList<MenuVO> menuVOList = new ArrayList<>();
        MenuVO menuVO = new MenuVO();
        menuVO.setMenuId("ALL");
        menuVO.setMenuTitle("전체");
        menuVOList.add(menuVO);
        int i = 0;

        while (i < strMenuList.size()) {
            // Each id is resolved to its menu record, so the spinner shows menu titles while
            // onItemSelect reads back the id.
            menuVO = menuDBHelper.getMenuById(strMenuList.get(i));
            menuVOList.add(menuVO);
            ++i;
        }

        // Installing a new adapter replaces the old entries entirely, which lets onClick call this
        // again after a delete.
        MenuTypeSpinnerAdapter spinnerAdapter = new MenuTypeSpinnerAdapter(getActivity(), R.layout.common_spinner_item_layout, menuVOList);
        menuTypeSpinner.setAdapter(spinnerAdapter);
    }

    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the adapter, not from returnList, so it matches whatever
            // adapter the list shows at the moment of the tap.
            HomepageFileManager.openFile(getActivity(), (DownloadCenterVO) parent.getAdapter().getItem(position));
        }
    };
    /**
     * Reloads the list for the chosen menu id, read from the chosen MenuVO (the selected view may
     * not be laid out yet when a new spinner adapter reports its selection).
     */
    private final AdapterView.OnItemSelectedListener onItemSelect = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Empties the list the current adapter still holds before the field points to the
            // newly loaded one.
            returnList.clear();
            String menuId = ((MenuVO) parent.getItemAtPosition(position)).getMenuId();
            returnList = fileDbHelper.getDownFileList(menuId);
            ListArrayAdapter arrayAdapter = new ListArrayAdapter(getActivity().getApplicationContext(), R.layout.homepage_list_down_center, returnList);
            searchListView.setAdapter(arrayAdapter);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Renders one downloaded-file row per record, recycling views through MenuListViewHolder.
     * items refers to the very list passed in, so the adapter and returnList share it until
     * returnList is replaced.
     */
    private class ListArrayAdapter extends ArrayAdapter<DownloadCenterVO> {
        private final ArrayList<DownloadCenterVO> items;
        private final int rsrc;

        public ListArrayAdapter(Context context, int resource, ArrayList<DownloadCenterVO> objects) {
            super(context, resource, objects);
            items = objects;
            rsrc = resource;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MenuListViewHolder holder;
            View row;
            // A new row is inflated and its child views cached in a holder stored as the row's
            // tag; a recycled row brings back that holder.
            if (convertView == null) {
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = layoutInflater.inflate(rsrc, parent, false);
                holder = new MenuListViewHolder();
                holder.layoutParent = (LinearLayout) row.findViewById(R.id.layoutParent);
                holder.lNum = (TextView) row.findViewById(R.id.listNum);
                holder.imageFileIcon = (ImageView) row.findViewById(R.id.fileIcon);
                holder.textDetailTitle = (TextView) row.findViewById(R.id.title);
                holder.textFileName = (TextView) row.findViewById(R.id.fileName);
                holder.textMenuName = (TextView) row.findViewById(R.id.sub1);
                holder.textDownDate = (TextView) row.findViewById(R.id.sub2);
                holder.btnDel = (ImageButton) row.findViewById(R.id.delFile);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (MenuListViewHolder) convertView.getTag();
            }

            // Skips binding when the position is out of range; in that case, or when the item is
            // null, a recycled row keeps its previous contents.
            if (items.size() > position) {
                DownloadCenterVO item = items.get(position);
                if (item != null) {
                    // Numbering is 1-based: position 0 shows "1".
                    holder.lNum.setText(String.valueOf(position + 1));
                    // With a null file type the icon is not set, so a recycled row keeps whatever
                    // icon it showed before.
                    if (item.getFileType() != null) {
                        if (item.getFileType().equalsIgnoreCase("hwp")) {
                            holder.imageFileIcon.setImageResource(R.drawable.icon_hwp);
                        } else if (item.getFileType().equalsIgnoreCase("epub")) {
                            holder.imageFileIcon.setImageResource(R.drawable.view_possible);
                        } else if (item.getFileType().equalsIgnoreCase("jpg")) {
                            holder.imageFileIcon.setImageResource(R.drawable.icon_img);
                        } else if (!item.getFileType().equalsIgnoreCase("ppt") && !item.getFileType().equalsIgnoreCase("doc") && !item.getFileType().equalsIgnoreCase("xls")) {
                            if (item.getFileType().equalsIgnoreCase("pdf")) {
                                holder.imageFileIcon.setImageResource(R.drawable.icon_pdf);
                            } else {
                                holder.imageFileIcon.setImageResource(R.drawable.inform_download);
                            }
                        } else {
                            holder.imageFileIcon.setImageResource(R.drawable.icon_office);
                        }
                    }

                    if (item.getDetailTitle() != null) {
                        holder.textDetailTitle.setText(item.getDetailTitle());
                    } else {
                        holder.textDetailTitle.setText("");
                    }

                    // The check is on fileName, but both branches display the sdcard file name,
                    // the same name onClick later uses to find the file on disk.
                    if (item.getFileName() != null && item.getFileName().length() != 0) {
                        if ("epub".equalsIgnoreCase(item.getFileType())) {
                            holder.textFileName.setVisibility(View.VISIBLE);
                            holder.textFileName.setText("파일명 : " + item.getSdcardFileName());
                        } else {
                            holder.textFileName.setVisibility(View.VISIBLE);
                            holder.textFileName.setText("파일명 : " + item.getSdcardFileName());
                        }
                    } else {
                        // Visibility is not reset here, so a recycled row keeps the visibility it
                        // already had.
                        holder.textFileName.setText("");
                    }

                    if (item.getMenuId() != null) {
                        // Asks MenuDBHelper for the title on every bind, so scrolling repeats the
                        // lookup for each row shown.
                        holder.textMenuName.setText(menuDBHelper.getMenuById(item.getMenuId()).getMenuTitle());
                    } else {
                        holder.textMenuName.setText("");
                    }

                    if (item.getDownDate() != null) {
                        holder.textDownDate.setText(item.getDownDate());
                    } else {
                        holder.textDownDate.setText("");
                    }

                    // All rows share one listener; the record set as the button's tag is what
                    // tells onClick which file to delete.
                    holder.btnDel.setOnClickListener(onClick);
                    holder.btnDel.setTag(items.get(position));
                }
            }

            return row;
        }

        public class MenuListViewHolder {
            public TextView lNum;
            public ImageView imageFileIcon;
            public TextView textDetailTitle;
            public TextView textFileName;
            public TextView textMenuName;
            public TextView textDownDate;
            public ImageButton btnDel;
            public LinearLayout layoutParent;
        }
    }

    /**
     * Raw ArrayAdapter over the MenuVO entries from sortInit; both views show the menu title and
     * tag the row with its menu id under the key R.string.menuId.
     */
    private class MenuTypeSpinnerAdapter extends ArrayAdapter {
        private final ArrayList<MenuVO> item;
        private final int res;
        private final Context context;

        public MenuTypeSpinnerAdapter(Context context, int textViewResourceId, ArrayList<MenuVO> objects) {
            super(context, textViewResourceId, objects);
            item = objects;
            res = textViewResourceId;
            this.context = context;
        }

        /**
         * Dropdown rows are inflated without a parent, and the menu-id tag is set only when a row
         * is first inflated; a recycled row keeps the tag from its first use.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            View row;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = layoutInflater.inflate(R.layout.common_spinner_item_layout, null);
                holder = new ListViewHolder();
                holder.item = (TextView) row.findViewById(R.id.spinnerItem);
                row.setTag(holder);
                row.setTag(R.string.menuId, item.get(position).getMenuId());
            } else {
                row = convertView;
                holder = (ListViewHolder) convertView.getTag();
            }

            // Applied on every bind: 5 dp of top and bottom padding, converted to pixels through
            // AppUtility.dp2px.
            holder.item.setPadding(0, AppUtility.dp2px(5.0D, context), 0, AppUtility.dp2px(5.0D, context));
            holder.item.setText(item.get(position).getMenuTitle());
            return row;
        }

        /**
         * Builds the closed spinner's view of the selected entry, reusing convertView when it is
         * given.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = layoutInflater.inflate(R.layout.common_spinner_item_layout, parent, false);
            }
            ((TextView) row.findViewById(R.id.spinnerItem)).setText(item.get(position).getMenuTitle());

            // Set on every call, recycled rows included, so each row carries its menu id and title.
            row.setTag(R.string.menuId, item.get(position).getMenuId());
            return row;
        }

        public class ListViewHolder {
            TextView item;
        }
    }

    /**
     * Deletes the record tagged on the clicked button. Records with a non-blank web-viewer link go
     * to WebViewerDeleteAsynctask by detail sequence; all others are handled as local files.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            // A link made only of spaces counts as blank after trim, so that record takes the
            // local-file branch.
            if (((DownloadCenterVO) v.getTag()).getWebViewerLink() != null && ((DownloadCenterVO) v.getTag()).getWebViewerLink().trim().length() > 0) {
                // This branch neither refreshes the list nor shows an alert here; any follow-up is
                // left to the async task.
                new WebViewerDeleteAsynctask(getActivity(), ((DownloadCenterVO) v.getTag()).getDetailSeq()).execute();
            } else {
                // For epub files the path is the epub root + "/" + file_down_path. For anything
                // else it is the app's files folder + "/" + file_down_path, where FileDownloader
                // stores them, with the stored sdcard file name joined beneath it.
                if ("epub".equalsIgnoreCase(((DownloadCenterVO) v.getTag()).getFileType())) {
                    fileRootPath = AppUtility.getEpubRootPath(getActivity()) + "/" + getResources().getString(R.string.file_down_path);
                } else {
                    fileRootPath = getActivity().getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.file_down_path);
                }

                File file = new File(fileRootPath, ((DownloadCenterVO) v.getTag()).getSdcardFileName());
                // When the file is missing nothing happens: no alert, and the database row stays.
                if (file.exists()) {
                    if (HomepageFileManager.deleteFolder(file)) {
                        // The database row is removed only after deleteFolder reports success,
                        // keyed by the same sdcard file name used for the path.
                        fileDbHelper.deleteEpubFile(((DownloadCenterVO) v.getTag()).getSdcardFileName());
                        AppUtility.alert(getActivity(), R.string.msg_alert, R.string.msg_app_delete_success, false);
                        returnList.clear();
                        // Reloads the full list, not the current filter, and installs a new
                        // adapter so the deleted row disappears.
                        returnList = fileDbHelper.getDownFileList("ALL");
                        ListArrayAdapter arrayAdapter = new ListArrayAdapter(getActivity().getApplicationContext(), R.layout.homepage_list_down_center, returnList);
                        searchListView.setAdapter(arrayAdapter);
                        // Rebuilds the spinner so its entries are read again from the database
                        // after the deletion.
                        sortInit();
                    } else {
                        // On failure the file, the database row and the list all stay as they
                        // were.
                        AppUtility.alert(getActivity(), R.string.msg_alert, R.string.msg_app_delete_fail, false);
                    }
                }
            }

        }
    };
}
