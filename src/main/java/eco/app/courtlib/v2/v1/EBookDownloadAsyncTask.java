/*
 * Gets one e-book off the UI thread, choosing a path by the item's comcode: a helper downloads a
 * file, a license is fetched, an HTTPS request returns a web viewer link, or an XML request
 * returns a viewer app URL. onPreExecute shows either a spinner or a horizontal progress dialog.
 * doInBackground fills a five-slot Object array whose layout differs per path. onPostExecute
 * closes the dialogs and then hands the array to a follow-up DRM task, records the book and checks
 * its button, opens an external viewer, or shows an alert.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppEnvironment;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CourtSSLSocketFactory;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;
import eco.app.courtlib.v2.db.EBookDBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * E-book download task.
 */
public class EBookDownloadAsyncTask extends AsyncTask<String, Integer, Object[]> {

    /**
     * Supplies the dialogs, resources, shared data and the intents started after the download.
     */
    private Activity activity;
    private MyLibraryVO myLibrary;
    /**
     * Buttons indexed by list position. After a recorded download, onPostExecute switches the one
     * at the position from params[0] to the checked image.
     */
    private ArrayList<ImageView> delBtnList;
    /**
     * Receives the downloaded-book row in onPostExecute and is also forwarded to the follow-up DRM
     * task.
     */
    private EBookDBHelper ebookDBHelper;
    /**
     * Gets the epub id and its on-device path in the final else of onPostExecute, and is forwarded
     * to the follow-up DRM task.
     */
    private DatabaseHelper newDBHelper;

    /**
     * Created only in onPreExecute and only for comcodes other than Html5 (ignoring case), so
     * otherwise it stays null; each use checks for null.
     */
    private MyHorizontalDialogHomepage downDialog;
    /**
     * Built in the constructor for every task but shown only for the Html5 comcode.
     */
    private CustomProgressDialogHtml5 progressDialog;

    public EBookDownloadAsyncTask(Activity activity, MyLibraryVO myLibrary, ArrayList<ImageView> delBtnList, EBookDBHelper ebookDBHelper, DatabaseHelper newDBHelper) {
        this.activity = activity;
        this.myLibrary = myLibrary;
        this.delBtnList = delBtnList;
        this.ebookDBHelper = ebookDBHelper;
        this.newDBHelper = newDBHelper;
        this.progressDialog = new CustomProgressDialogHtml5(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This check ignores case, while doInBackground and onPostExecute compare against HTML5
        // exactly.
        if (myLibrary.getComcode().equalsIgnoreCase("Html5")) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        } else {
            downDialog = new MyHorizontalDialogHomepage(activity);
            downDialog.setTitle("\ub2e4\uc6b4\ub85c\ub4dc \uc911\uc785\ub2c8\ub2e4.");
            downDialog.setCancelable(false);
            downDialog.show();
        }
    }

    @Override
    protected Object[] doInBackground(String... params) {
        EBookDownloadYES24 yes24;
        String result = null;
        // Slots: [0] a branch payload (downloader object, license info or viewer link), [1] the
        // file name or viewer URL, [2] the list position, [3] the library item, [4] the value 1.
        // Only the license branch fills the last two.
        Object[] resultObj = new Object[5];
        int position = 0;
        XmlPullParserFactory factory = null;

        // params[0] must be a decimal position, and a non-numeric value throws here before any
        // branch runs. params[1] and params[2] are read only by the first and last branches.
        position = Integer.parseInt(params[0]);

        if (myLibrary.getComcode().equals("YES24")) {
            // YES24
            yes24 = new EBookDownloadYES24(activity, activity.getResources().getString(R.string.sdcard_dir_name), params[1], params[2], myLibrary.getEpubId());
            resultObj[0] = yes24;
            try {
                // The downloader receives this task and the progress dialog. Any exception leaves
                // result null, which onPostExecute reports as a failure.
                result = yes24.epubFileDownload(this, downDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (myLibrary.getComcode().equals("OPMS") || myLibrary.getComcode().equals("OPMS_TALSARA")) {
            // OPMS
            String downUrl = null;

            // Without a goods id no request is made and result stays null.
            if (myLibrary.getGoodsId() != null) {
                // fixed download location
                downUrl = "http://ebook.court-library.example:8081/DRMCon/files/" + myLibrary.getCid() + ".BXP";

                EBookDownloadOPMS downOPMS = new EBookDownloadOPMS();
                result = downOPMS.down(activity, downUrl, this, myLibrary.getComcode(), myLibrary.getEpubId());

                AppUtility.Log.d("url : ", downUrl);

            } else {
                result = null;
            }

            resultObj[0] = null;
        } else if (myLibrary.getComcode().equals("ECO_MOA")) {
            // ECO MOA
            if (myLibrary.getFirstLicense() != null) {

                EBookDownloadECOMoa downMoa = new EBookDownloadECOMoa();
                result = downMoa.down(activity, myLibrary.getFirstLicense(), this, myLibrary.getComcode());
                String licenseInfo = downMoa.getLicenseInfo();

                // Returning null instead of the array makes onPostExecute throw on resultObj[1]
                // and land in its NullPointerException handler, which shows the failure alert.
                if (result == null) {
                    return null;
                } else {
                    if (licenseInfo == null) {
                        return null;
                    } else {
                        // license info
                        resultObj[0] = licenseInfo;
                        // vo
                        resultObj[3] = myLibrary;
                        // The follow-up task later receives [0], [1], [3] and [2] in that order.
                        resultObj[4] = 1;

                    }
                }
            }
        } else if (myLibrary.getComcode().equals("HTML5")) {

            // HTML5 ebook download
            StringBuffer params_upload = new StringBuffer();

            // Goods id, member id and the stored login key form a query string that is appended
            // directly after the configured host and upload path.
            params_upload.append("goods_id=" + myLibrary.getGoodsId());
            params_upload.append("&user_id=" + AppUtility.getMemberID(activity));
            params_upload.append("&login_key=" + AppUtility.getSharedData(activity, "loginKey"));

            try {
                // setDefaultSSLSocketFactory is static, so this factory becomes the default for
                // every HttpsURLConnection opened afterwards in the process, not just this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(CourtSSLSocketFactory.getSslSocketFactory());
                HttpsURLConnection connect = (HttpsURLConnection) new URL(activity.getString(R.string.kukudocs_host_new) + activity.getString(R.string.kukudocs_upload_new) + params_upload).openConnection();
                connect.setRequestMethod("GET");
                connect.setDoInput(true);
                connect.setReadTimeout(AppEnvironment.READ_TIMEOUT);
                connect.setConnectTimeout(AppEnvironment.CONNECT_TIMEOUT);

                if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream()));
                    String readLine = null;
                    String msgLine = null;

                    // Reads the whole body and keeps only the last line containing <Message. If no
                    // line has it, msgLine stays null and the indexOf below throws a
                    // NullPointerException, which maps to a null result.
                    while ((readLine = reader.readLine()) != null) {
                        if (readLine.contains("<Message")) {
                            msgLine = readLine;
                        }

                    }

                    reader.close();

                    // the viewer link is wrapped in a CDATA section of the message line
                    int startIdx = msgLine.indexOf("[CDATA[") + 7;
                    // For <Message><![CDATA[abc]]></Message> the start is 11 + 7 = 18, the end is
                    // 21, and the link is abc. Without the CDATA marker the start becomes -1 + 7 =
                    // 6, and an end before the start throws StringIndexOutOfBoundsException, also
                    // mapped to null.
                    int endIdx = msgLine.indexOf("]]>");

                    resultObj[0] = msgLine.substring(startIdx, endIdx);
                    // The link also becomes result, so the tail stores it as the item's file name
                    // and in [1].
                    result = resultObj[0].toString();

                } else {
                    // A non-200 status returns a null array, which onPostExecute handles through
                    // its NullPointerException path.
                    return null;
                }
            } catch (IOException e) {
                return null;
            } catch (NullPointerException e) {
                return null;
            } catch (StringIndexOutOfBoundsException e) {
                return null;
            }

        } else if (myLibrary.getComcode().equals("BOOKCUBE")) {
            // BOOKCUBE

            try {
                StringBuffer params_upload = new StringBuffer();
                // The path is a fixed partner segment, then the goods id, params[1] and params[2],
                // each UTF-8 URL-encoded so a slash or space in them cannot split the path.
                params_upload.append("android/BOOKCUBE_PARTNER_ID");
                params_upload.append("/" + URLEncoder.encode(myLibrary.getGoodsId(), "UTF-8"));
                params_upload.append("/" + URLEncoder.encode(params[1], "UTF-8"));
                params_upload.append("/" + URLEncoder.encode(params[2], "UTF-8"));

                // request the viewer app URL from the server
                URL url = new URL(activity.getString(R.string.bookcube_host) + params_upload);
                XmlPullParser parser = null;

                try {
                    HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                    connect.setDoInput(true);
                    connect.setDoOutput(false);
                    connect.setConnectTimeout(10000);
                    connect.connect();

                    factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    parser = factory.newPullParser();

                    parser.setInput(new InputStreamReader(connect.getInputStream()));
                    int eventType = parser.getEventType();
                    String currentTag = null;

                    // Tracks the name of the latest start tag. Any non-empty text while that tag
                    // is appurl (any case) goes into [1], so with several appurl elements the last
                    // one wins.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            String value = parser.getText().trim();
                            if (currentTag.equalsIgnoreCase("appurl")) {
                                if (TextUtils.isEmpty(value) == false) {
                                    resultObj[1] = value.trim();
                                }
                            }
                            break;
                        }
                        eventType = parser.next();
                    }

                    // Returning here skips the shared tail, so [2] stays null and the item's file
                    // name is not updated. [1] holds the app URL, or null if the response had no
                    // appurl text.
                    return resultObj;

                } catch (XmlPullParserException e) {
                    // Parse or read failures fall through to the tail, which overwrites [1] with
                    // the null result, so a URL found before the failure is dropped.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (IOException e1) {
                e1.printStackTrace();

            }

        }

        // The final else of onPostExecute reads this file name back to build the book path.
        myLibrary.setEpubFileName(result);

        resultObj[1] = result;
        resultObj[2] = position;

        return resultObj;
    }

    @Override
    protected void onPostExecute(Object[] resultObj) {
        if (downDialog != null && downDialog.isShowing()) {
            downDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        try {
            // For the HTML5 comcode a null [1] is not a failure here, because that branch tests
            // [0] instead. A null array throws here and is caught below.
            if (resultObj[1] == null && !myLibrary.getComcode().equals("HTML5")) {
                showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328", "\ud655\uc778");
            } else {
                if (myLibrary != null && myLibrary.getComcode() != null) {
                    // YES24
                    if (myLibrary.getComcode().equals("YES24")) {
                        // The next task gets the downloader object, the file name and the
                        // position.
                        new EBookImageDrmAsyncTask(activity, myLibrary, delBtnList, ebookDBHelper, newDBHelper).execute(resultObj[0], resultObj[1], resultObj[2]);

                        // ECO MOA
                    } else if (myLibrary.getComcode().equals("ECO_MOA")) {

                        // Arguments are passed as license info, file name, library item, then
                        // position, matching the slots the license branch filled.
                        new EBookImageDrmEcoMoaAsyncTask(activity, myLibrary.getFileType(), delBtnList).execute(resultObj[0], resultObj[1], resultObj[3], resultObj[2]);

                        // HTML5
                    } else if (myLibrary.getComcode().equals("HTML5")) {
                        if (resultObj[0] == null) {
                            showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328", "\ud655\uc778");
                        } else {
                            String webViewLink = null;
                            webViewLink = (String) resultObj[0];

                            // A blank link counts as a failure, the same as a missing one.
                            if (webViewLink != null && webViewLink.trim().length() != 0) {

                                // The goods id becomes the epub id before the row is inserted with
                                // the HTML5 type.
                                myLibrary.setEpubId(myLibrary.getGoodsId());

                                myLibrary.setWebViewerLink(webViewLink);
                                ebookDBHelper.insertDownloadedEpub(myLibrary, "HTML5", 1);
                                showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc644\ub8cc", "\ud655\uc778");

                                // Only positions below the list size are marked, so a shorter list
                                // leaves every button unchanged.
                                if ((Integer) resultObj[2] < delBtnList.size()) {
                                    ImageView button = delBtnList.get((Integer) resultObj[2]);
                                    if (button != null) {
                                        button.setImageResource(R.drawable.btn_check_on);
                                    }
                                }
                            } else {
                                showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328", "\ud655\uc778");
                            }
                        }
                    } else if (myLibrary.getComcode().equals("BOOKCUBE")) {
                        // BOOKCUBE: open the viewer app, or its store page if it is not installed
                        try {
                            // [1] holds the app URL from the XML response. If no installed app
                            // handles it, the second intent opens the store page for the viewer
                            // app.
                            Intent bookcubeOnline = new Intent(Intent.ACTION_VIEW, Uri.parse(resultObj[1].toString()));
                            activity.startActivity(bookcubeOnline);
                        } catch (ActivityNotFoundException e) {

                            Intent bookcubeOnline = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bookcube.bookplayer"));
                            activity.startActivity(bookcubeOnline);
                        }

                    } else {
                        // OPMS
                        newDBHelper.insertOrUpdateBook(myLibrary.getEpubId(), AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.sdcard_dir_name) + "/" + myLibrary.getEpubFileName() + "/" + myLibrary.getEpubFileName(), null);
                        // Reached only by the two fixed-URL comcodes, since any other unmatched
                        // code leaves [1] null and fails above. The path registered just before is
                        // the epub root, the sdcard directory name, then the file name twice, as
                        // folder and as file.
                        ebookDBHelper.insertDownloadedEpub(myLibrary, "OPMS", 1);
                        showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc644\ub8cc", "\ud655\uc778");
                        // mark the item as downloaded
                        if ((Integer) resultObj[2] < delBtnList.size()) {
                            ImageView button = delBtnList.get((Integer) resultObj[2]);
                            if (button != null) {
                                button.setImageResource(R.drawable.btn_check_on);
                            }
                        }
                    }
                } else {
                    showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328", "\ud655\uc778");
                }
            }
        } catch (NullPointerException e) {
            // Any NullPointerException, including one from a null result array, shows the failure
            // alert instead of crashing.
            showSimpleMsg("\uc54c\ub9bc", "\ub2e4\uc6b4\ub85c\ub4dc \uc2e4\ud328", "\ud655\uc778");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... value) {
        // Values above 100 close the horizontal dialog and lower values set its progress. Nothing
        // happens when only the spinner is in use.
        if (value[0] > 100) {
            if (downDialog != null) {
                downDialog.dismiss();
            }
        } else {
            if (downDialog != null) {
                downDialog.setProgress(value[0]);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Builds a one-button alert whose button just dismisses it; every success and failure message
     * above goes through here.
     */
    private void showSimpleMsg(String title, String msg, String posBtnStr) {

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * A dialog with no title and a transparent window background, so only the custom layout shows.
     * Android requires the title feature to be requested before setContentView.
     */
    static class CustomProgressDialogHtml5 extends Dialog {
        public CustomProgressDialogHtml5(Context context) {
            super(context, R.style.NewDialogProgress);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_progress_dialog);

            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

}
