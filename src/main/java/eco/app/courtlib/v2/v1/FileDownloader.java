/*
 * Downloads a file over HTTPS into a directory under the app's private files directory and reports
 * progress to a FileDownloadAsynctask. down first opens the report header URL, or the download
 * URL, to collect the Set-Cookie header and its WMONID segment. It then requests the download URL
 * up to five times with that cookie until an attachment response arrives, and streams that
 * response to disk. Both writing and deleting go through resolveDownloadFile, which keeps file
 * names inside the download directory.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.app.DownloadManager;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CourtSSLSocketFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FileDownloader {

    /**
     * Counts failed attempts; together with isSuccess it controls the retry loop and the final
     * check, and down never resets either field.
     */
    private int retryCount = 0;
    private boolean isSuccess = false;
    private String sdCardPath = null;
    private final Activity activity;
    private final DownloadManager downloadManager = null;

    public FileDownloader(Activity activity) {
        this.activity = activity;
        // The download directory is the app files directory plus a relative path taken from string
        // resources.
        sdCardPath = activity.getFilesDir().getAbsolutePath() + "/" + activity.getResources().getString(R.string.file_down_path);
    }

    /**
     * Returns true once an attachment response has been found and copied. Any URL or I/O error
     * deletes the file under fileRealName and returns false.
     */
    public boolean down(FileDownloadAsynctask task, String downUrl, String reportCommonHeader, String fileRealName) {
        HttpsURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            URL url = null;
            //리포트 프로세스 url로 변경
            if(reportCommonHeader != null && reportCommonHeader.trim().length() > 0) {
                // When a report header URL is given, the cookie-gathering request goes there
                // instead of downUrl; http is upgraded to https in both cases.
                url = new URL(reportCommonHeader.replace("http://", "https://"));
            } else {
                url = new URL(downUrl.replace("http://", "https://"));
            }
            String wmonid = "";
            String setCookie = "";
            // Affects connections opened after this call: this one and the retry loop's.
            HttpsURLConnection.setDefaultSSLSocketFactory(CourtSSLSocketFactory.getSslSocketFactory());
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();
            setCookie = urlConnection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                //SeCookie 구분자로 WMONID 셋팅
                String[] cookieStr = setCookie.split(";");
                for (int i = 0; i < cookieStr.length; i++) {
                    if (cookieStr[i].contains("WMONID")) {
                        wmonid = cookieStr[i];
                    }

                }
            }

            //첨부파일 응답을 받을 때까지 최대 5회 재시도한다.
            while (!(isSuccess) && retryCount < 5) {
                //WMONID 셋팅한다.
                url = new URL(downUrl.replace("http://","https://") + "&" + wmonid);
                urlConnection = (HttpsURLConnection) url.openConnection();
                // The whole Set-Cookie value from the first response is sent back as the cookie
                // header on every attempt.
                urlConnection.setRequestProperty("cookie", setCookie);
                //재접속 실행 다운로드 정상 적으로 오면 처리하면 그대로 다운로드 받고
                //실패시 다시 재시도
                urlConnection.connect();
                int retCode = urlConnection.getResponseCode();
                // Only a 200 response with an attachment Content-Disposition counts as the file;
                // any other answer uses up one of the five attempts.
                if(retCode == HttpURLConnection.HTTP_OK) {
                    if(urlConnection.getHeaderField("Content-Disposition") != null &&
                            urlConnection.getHeaderField("Content-Disposition").contains("attachment")) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                        retryCount++;
                        AppUtility.Log.d("retryCount", "value : " + retryCount);
                    }
                } else {
                    retryCount++;
                }
            }

            if(isSuccess && retryCount < 5) {
                // The content length is the divisor for progress; for example, 512 of 2048 bytes
                // reports 25.
                final int fileLength = urlConnection.getContentLength();

                AppUtility.Log.d("header downUrl", urlConnection.getHeaderFields().toString());

                //다운로드 디렉토리 확인
                File downloadDir = new File(sdCardPath);
                // mkdir creates only the last path level, so the parent must already exist.
                if(!downloadDir.exists())
                    downloadDir.mkdir();

                //저장할 파일
                File file = resolveDownloadFile(fileRealName);
                //outStream으로 파일 쓰기 실행
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                inputStream = urlConnection.getInputStream();
                float total = 0;
                byte[] buffer = new byte[1024];
                while (true){
                    final int byteCount = inputStream.read(buffer);
                    // read returns -1 at end of stream; a cancelled task also stops the copy
                    // without an error.
                    if (byteCount <= 0 || task.isCancelled())
                        break;
                    outputStream.write(buffer, 0, byteCount);
                    total += byteCount;

                    // total is a float, so the division keeps its fraction before scaling to a
                    // percentage.
                    task.onProgressUpdate((int) ((total / fileLength) * 100));
                }
                return true;
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            // Removes any partly written file under the same resolved name.
            deleteFile(fileRealName);
            return false;
        } catch (IOException e) {
            deleteFile(fileRealName);
            return false;
        } finally {
            // Each resource closes in its own try, so a failure closing one still lets the others
            // close.
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 실패한 다운로드 파일 삭제
    private void deleteFile(final String fileRealName) {
        File file;
        try {
            // If the name cannot be resolved inside the directory, nothing is deleted.
            file = resolveDownloadFile(fileRealName);
        } catch (IOException e) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    // 다운로드 디렉토리 안의 파일 경로 확인
    private File resolveDownloadFile(final String fileRealName) throws IOException {
        // Canonical paths resolve ".." and links before the comparison, so "../x" is rejected. The
        // separator suffix rejects a sibling such as "downloads2" next to "downloads", and it also
        // rejects a name that resolves to the directory itself.
        File base = new File(sdCardPath).getCanonicalFile();
        File file = new File(base, fileRealName).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileRealName);
        }
        return file;
    }
}
