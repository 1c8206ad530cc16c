/*
 * Shows the files attached to one item and lets the user download them. onCreate reads the intent
 * extras, shows a spinner and calls searchProcess. searchProcess issues a GET through
 * DataRequestAsyncTask to the "url" extra if it is non-blank, or else to a URL built from seqNo,
 * gubun and the device id. On success it parses "FileNameList" into CourtFileVO rows, marks rows
 * already recorded in the local file database, and appends them to returnList, the list the
 * adapter shows. Tapping a row asks for storage permission and then passes the row to
 * HomepageFileManager.downFile.
 */
package eco.app.courtlib.v2.common.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.DataRequestAsyncTask;
import eco.app.courtlib.v2.common.HttpListener;
import eco.app.courtlib.v2.common.vo.CourtFileVO;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFileListActivity extends CommonSubActivity {

    private ListView searchListView = null;
    /**
     * The same instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged refreshes the list. Rows are only ever appended, never cleared.
     */
    private final ArrayList<CourtFileVO> returnList = new ArrayList<CourtFileVO>();
    private ArrayAdapter<CourtFileVO> listAdapter = null;

    private ProgressDialog progressDialog = null;
    private DataRequestAsyncTask requestTask = null;

    private String seqNo = "";
    private String url = "";
    private String detailTitle = "";
    private String menuId = "";
    private String gubun = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_list);

        this.setActivityTitle(this.getIntent().getStringExtra("title"));
        this.searchListView = (ListView) findViewById(R.id.commonList);
        this.searchListView.setOnItemClickListener(this.onItemclick);

        this.seqNo = this.getIntent().getStringExtra("seq");
        this.url = this.getIntent().getStringExtra("url");
        this.detailTitle = this.getIntent().getStringExtra("detailTitle");
        this.menuId = this.getIntent().getStringExtra("menuId");
        // Falls back to "0" when the extra is missing, matching the field's initial value.
        this.gubun = (this.getIntent().getStringExtra("gubun") != null) ? this.getIntent().getStringExtra("gubun") : "0";

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("");
        this.progressDialog.setMessage(this.getString(R.string.msg_search_process));
        // The spinner can be dismissed with back, so every callback checks isShowing before
        // dismissing it.
        this.progressDialog.setCancelable(true);	//default true
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.show();

        this.searchProcess();
    }

    private void searchProcess() {

        StringBuffer requestUrl = new StringBuffer();
        requestUrl.append(this.getString(R.string.url_home))
            .append(this.getString(R.string.url_communication_file_list))
            .append("?seqNo=" + this.seqNo)
            .append("&guBun=" + this.gubun)
            .append("&deviceNumber=" + AppUtility.getHomepageDeviceId(this))
            .append("&deviceType=001");

        // Example: a "url" extra of "   " trims to length 0, so the built URL is used instead.
        String sUrl = (this.url != null && this.url.trim().length() > 0) ? this.url : requestUrl.toString();


        this.requestTask = new DataRequestAsyncTask(sUrl, "GET");
        this.requestTask.setHttpListener(new HttpListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // A missing key throws JSONException, which is only logged. Rows parsed before
                    // the failing entry stay in the list and are still shown.
                    JSONArray list = result.getJSONArray("FileNameList");

                    for(int i = 0; i < list.length(); i++) {
                        CourtFileVO vo = new CourtFileVO();
                        JSONObject o = list.getJSONObject(i);
                        vo.setDownloadUrl(o.getString("DownLoadURL"));
                        vo.setDownloadUrlNew(o.getString("DownLoadURLNew"));
                        vo.setFileName(o.getString("FileName"));
                        vo.setFileFormat(o.getString("FileFormat"));
                        // Set true only when the DownLoadURL value is exactly "Y".
                        vo.setIsDownloadYn(o.getString("DownLoadURL").equals("Y"));
                        // True when the file database already counts a file with this name. The
                        // adapter uses it to colour the row's name purple.
                        vo.setIsDownloadedYn(FileDbHelper.getInstance(CommonFileListActivity.this).getDownFileCount(vo.getFileName()) > 0);
                        returnList.add(vo);
                    }
                } catch(JSONException e) {
                    AppUtility.Log.d("exception", e.getMessage());
                }

                // The adapter is created once and bound to returnList; later responses reuse it.
                if(listAdapter == null) {
                    listAdapter = new ContentListAdapter(CommonFileListActivity.this, R.layout.file_list_item, returnList);
                    searchListView.setAdapter(listAdapter);
                }
                if(listAdapter.isEmpty()) {
                    searchListView.setVisibility(View.GONE);
                } else {
                    searchListView.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                // Both this and onNetworkError only close the spinner and show no message; only
                // onFail alerts the user, with the given reason.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNetworkError() {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFail(String reason) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtility.alert(CommonFileListActivity.this, "알림", reason, false);
            }
        });


        this.requestTask.execute();
    }

    private final AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row from the adapter, so the position maps straight into returnList.
            final CourtFileVO data = (CourtFileVO) parent.getAdapter().getItem(position);

            TedPermission.with(CommonFileListActivity.this)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // Passes the row's name, format and both download URLs along with this
                            // screen's seqNo, detailTitle and menuId; the two null arguments are
                            // left unset here.
                            HomepageFileManager.downFile(CommonFileListActivity.this, data.getFileName(), data.getFileFormat(), null, data.getDownloadUrl(), data.getDownloadUrlNew(), null, seqNo, detailTitle, menuId);
                        }
                        // Nothing happens here on denial; the library shows the message set below.
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                        }
                    }).setDeniedMessage("컨텐츠 다운로드를 위해서는 저장공간 권한을 허용 해 주셔야 합니다.")
                    .check();

        }


    };

    /**
     * Renders each CourtFileVO with a view holder, so a recycled row skips findViewById and only
     * has its text, icon and colour reset.
     */
    private class ContentListAdapter extends ArrayAdapter<CourtFileVO> {

        private final ArrayList<CourtFileVO> item;
        private final int res;

        /**
         * Adapter에서 사용할 데이터셋 설정
         *
         * @param context
         * @param textViewResourceId
         * @param objects
         */
        public ContentListAdapter(Context context, int textViewResourceId,
                                  ArrayList<CourtFileVO> objects) {
            super(context, textViewResourceId, objects);
            this.item = objects;
            this.res = textViewResourceId;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ListViewHolder holder = null;

            if (v == null) {
                // Uses the enclosing activity's getSystemService to get the inflater.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(res, parent, false);
                holder = new ListViewHolder();
                holder.fName = (TextView) v.findViewById(R.id.fileNameText);
                holder.fType = (ImageView) v.findViewById(R.id.fileTypeImage);

                v.setTag(holder);
            } else {
                holder = (ListViewHolder) v.getTag();
            }

            holder.fName.setText(item.get(position).getFileName());

            // The mp3 icon is used if ".mp3" appears anywhere in the name or the format equals
            // "mp3" in any case. For example, "talk.mp3.pdf" with format "pdf" still gets the mp3
            // icon.
            if(item.get(position).getFileName().contains(".mp3") || item.get(position).getFileFormat().equalsIgnoreCase("mp3")) {
                holder.fType.setImageResource(R.drawable.icon_mp3);
            } else {
                holder.fType.setImageResource(R.drawable.icon_pdf);
            }

            // Both branches set a colour because a recycled view keeps the previous row's colour.
            if(item.get(position).isDownloadedYn()) {
                holder.fName.setTextColor(Color.rgb(153, 32, 155));
            } else {
                holder.fName.setTextColor(Color.rgb(00, 00, 00));
            }

            return v;
        }

        public class ListViewHolder {
            TextView fName;
            ImageView fType;
        }
    }
}
