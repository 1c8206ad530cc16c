/*
 * Hosts the epub3 module's EPUB reader as this app's viewer. onCreate reads the DRM type, the
 * content subfolder and the credentials from the launching intent. When the module reports changed
 * content data, the matching book row is updated through DatabaseHelper. On destroy, YES24 or
 * ECO_MOA content has its unpacked folder deleted, but only after the folder's path is confirmed
 * to lie inside the EPUB root.
 */
package eco.app.courtlib.v2.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.v1.EpubFreeDownManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import kr.co.smartandwise.eco_epub3_module.Activity.EpubViewerActivity;
import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;

public class EpubViewer extends EpubViewerActivity {

    private DatabaseHelper dbHelper = null;
    private String drmType = null;
    private SpineDecryptManager spineDecryptManager = null;
    /**
     * Subfolder under the EPUB root that holds the content; this default stays unless the intent
     * carries a non-null "filePath" extra.
     */
    private String filePath = "library_court";
    /**
     * Credentials resolved in onCreate, from the intent or from stored member data; empty strings
     * until then.
     */
    private String id = "";
    private String pw = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //화면을 꺼지지 않게 하는 코드
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shared helper instance; onDataUpdate later replaces it with a newly built helper.
        dbHelper = DatabaseHelper.getInstance(this);

        drmType = getIntent().getStringExtra("drmType"); // YES24, ECO_MOA, EMPTY
        // 콘텐츠 보관 위치
        if (getIntent().hasExtra("filePath") && getIntent().getStringExtra("filePath") != null)
            filePath = getIntent().getStringExtra("filePath");


        // 인증 정보: 인텐트에 없으면 저장된 사용자 정보 사용
        if(getIntent().hasExtra("id"))
            id = getIntent().getStringExtra("id");
        else
            id = AppUtility.getMemberID(getBaseContext());

        // A "pw" extra that is present but null is taken as null, unlike filePath, which keeps its
        // default when its extra is null.
        if(getIntent().hasExtra("pw"))
            pw = getIntent().getStringExtra("pw");
        else
            pw = AppUtility.getUserName(getBaseContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * 에러 발생시 호출
     */
    @Override
    public void onErrorActivityFinish(String errorMessage) {
        AppUtility.Log.d("error",errorMessage);
    }

    @Override
    public void onExitBackPressed() {
    }

    @Override
    protected void onDataUpdate(String contentId, String modifiedDate) {
        // Builds a new helper rather than reusing the shared instance, and keeps it in the field;
        // the row for contentId then gets modifiedDate.
        dbHelper = new DatabaseHelper(this);

        dbHelper.updateBookById(contentId,modifiedDate);

    }

    @Override
    public void onPrepareSpine(String idref) {
        super.onPrepareSpine(idref);

        AppUtility.Log.d("API Test", "onPrepareSpine, idref: "  + idref);
    }

    @Override
    public void onObserver_AddHighlight(Context context, int pageIndex, String selectedText,
                                        String selectedRange, String selectedColor, String selectedMemo,
                                        Date selectedDate) {

    }

    @Override
    public void onObserver_DeleteHighlight(Context context, int pageIndex) {

    }

    @Override
    public void onObserver_ModifyHighlight(Context context, int pageIndex, String selectedColor,
                                           String selectedMemo, Date selectedDate) {

    }

    @Override
    public void onObserver_AddBookMark(Context context, int pageIndex, String selectedText,
                                       String selectedRange, String pageNumber, Date selectedDate) {

    }

    @Override
    public void onObserver_DeleteBookMark(Context context, int pageIndex) {

    }



    @Override
    protected void onDestroy() {
        // The parent's teardown runs first; the intent and fields are still read afterwards to
        // locate the folder.
        super.onDestroy();

        // YES24, ECO_MOA 콘텐츠는 종료 시 풀어둔 폴더 삭제
        if (drmType != null && drmType.trim().length() > 0 && (drmType.equalsIgnoreCase("YES24") || drmType.equalsIgnoreCase("ECO_MOA")  )) {
            String epubRootPath = AppUtility.getEpubRootPath(this);
            // The name up to its first dot names the unpacked folder inside the file's own folder,
            // e.g. epubFileName "book.epub" with the default filePath gives
            // root/library_court/book.epub/book.
            File contentFolder = new File(epubRootPath + "/" + filePath +"/" + getIntent().getStringExtra("epubFileName") + "/"+ (getIntent().getStringExtra("epubFileName")).split("\\.")[0]);
            // Deletes only a folder that exists and canonically resolves under the EPUB root, so a
            // name containing ".." cannot point the deletion elsewhere.
            if (contentFolder.exists() && isInsideFolder(new File(epubRootPath), contentFolder))
                EpubFreeDownManager.deleteFolder(contentFolder);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
     * separator is appended to the base, so a sibling such as "/root2" does not match "/root", and
     * the base folder itself counts as outside. Any IOException gives false, which skips deletion.
     */
    private static boolean isInsideFolder(File baseFolder, File target) {
        try {
            String basePath = baseFolder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
