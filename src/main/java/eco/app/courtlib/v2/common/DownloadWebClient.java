/*
 * WebView client that turns links to the download page into file downloads and reports certificate
 * errors. The values given at construction are passed unchanged, together with the clicked link,
 * to HomepageFileManager.downFile once write access to external storage is granted. If access is
 * refused, only the library's denial message appears. Every other link goes to the default
 * WebViewClient handling.
 */
package eco.app.courtlib.v2.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import eco.app.courtlib.v2.v1.HomepageFileManager;

import java.util.List;

/**
 * 홈페이지 파일 다운로드를 위해 커스터마이징 한 WebViewClient
 */
public class DownloadWebClient extends WebViewClient {

    private Activity activity = null;
    private String fileName = null;
    private String fileType = null;
    private String key = null;
    private String title = null;
    private String menuId = null;
    private String reqUrl = null;

    public DownloadWebClient(Activity activity, String fileName, String fileType, String reqUrl, String key, String title, String menuId){
        this.activity = activity;
        this.fileName = fileName;
        this.fileType = fileType;
        this.key = key;
        this.title = title;
        this.menuId = menuId;
        this.reqUrl = reqUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL containing sDownload.jsp anywhere, including in its query, is taken over here.
        if(url.contains("sDownload.jsp")) {
            TedPermission.with(activity)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            HomepageFileManager.downFile(activity, fileName, fileType, null, url, reqUrl, null, key, title, menuId);
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                        }
                    })
                    .setDeniedMessage("컨텐츠 다운로드를 위해서 저장공간 접근 권한이 필요합니다.")
                    .check();
            // Returning true stops the WebView from loading the download link itself, whether or
            // not permission is granted.
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        String message = "SSL 인증 오류";
        StringBuffer sb = new StringBuffer();
        // The builder is given the activity because showing a dialog window needs an activity
        // context.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Cancelling first stops the page load at once, and the dialog below only informs,
        // offering no way to proceed.
        handler.cancel();

        // The confirm button only dismisses the dialog.
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Untrusted, expired, mismatched and not-yet-valid certificates all get the same message,
        // and any other error code gets a general one.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                break;

            case SslError.SSL_EXPIRED:
                sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                break;

            case SslError.SSL_IDMISMATCH:
                sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                break;

            case SslError.SSL_NOTYETVALID:
                sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
                break;
            default:
                sb.append("보안 인증서에 오류가 있습니다.\n");
                break;
        }
        builder.setTitle(message);
        builder.setMessage(sb.toString());
        builder.create().show();
    }
}
