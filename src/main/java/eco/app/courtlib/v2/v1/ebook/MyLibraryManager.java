/*
 * Keeps the local e-book store in step with a passed list of library items and builds the shelf
 * views for those items. compareListToDb walks the rows from dbHelper.getEpubFile. It deletes a
 * row and its file when the row's id is absent from the list or its lending expiry has passed, and
 * drops the row alone when its file is gone from disk. It then scans the e-book folder against the
 * database. setIsDownloaded sets each item's downloaded flag from database counts, and setShelf
 * reads that flag to choose the lent-shelf button icon. Every path is built from ebookFolderName,
 * fixed in the constructor, and file deletions go through delEpubFile.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.ImageManager;
import eco.app.courtlib.v2.db.EBookDBHelper;
import eco.app.courtlib.v2.v1.EpubFreeDownManager;
import eco.app.courtlib.v2.v1.MyLibraryVO;

import java.io.File;
import java.util.ArrayList;

public class MyLibraryManager {
    
    private Activity                activity = null;
    private LayoutInflater          inflater = null;
    private EBookDBHelper           dbHelper = null;
    /**
     * Shared by every button setShelf creates; the handler tells the buttons apart by their
     * R.id.myLibrary and R.id.clickedNum tags.
     */
    private View.OnClickListener    onClick = null;
    
    private String ebookFolderName = null;
    
    
    public MyLibraryManager(Activity activity, EBookDBHelper dbHelper, View.OnClickListener onClick)
    {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.onClick = onClick;
        
        // Ends with a separator, so both new File(ebookFolderName, name) and the plain string
        // concatenation in delEpubFile resolve inside the same folder.
        ebookFolderName = AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.sdcard_dir_name) + "/";
        inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The passed list decides which local e-books may stay. A null or empty list clears the stored
     * rows and removes every entry in the folder. Each remaining row costs a linear scan of the
     * list, so the check grows as rows times list size.
     */
    public void compareListToDb(ArrayList<MyLibraryVO> magazineList)
    {
        ArrayList<MyLibraryVO> epubList = dbHelper.getEpubFile();
        MyLibraryVO myLibraryVO = null;

        if (magazineList != null && magazineList.size() != 0) {
            if (epubList != null) {
                boolean existInMagazineList;
                for (int epubIndex = 0; epubIndex < epubList.size(); epubIndex++) {
                    myLibraryVO = epubList.get(epubIndex);
                    // Rows that carry a web viewer link, or that have no epub id, are left
                    // untouched by this pass.
                    if(myLibraryVO != null && myLibraryVO.getEpubId() != null && myLibraryVO.getWebViewerLink() == null){
                        String goodsId = myLibraryVO.getEpubId();
                        String epubName = myLibraryVO.getEpubFileName();
                        String lendingExpiredDate = myLibraryVO.getLendingExpiredDate();
                        myLibraryVO.getFileCount();

                        existInMagazineList = false;

                        // Matching is by exact, case-sensitive equality of epub ids.
                        for(int magazineIndex = 0; magazineIndex < magazineList.size(); magazineIndex++){
                            if(goodsId.equals(magazineList.get(magazineIndex).getEpubId())) {
                                existInMagazineList = true;
                                break;
                            }
                        }

                        if (!existInMagazineList) {
                            // 전자책이 magazineList에 없는 경우, 해당 전자책 정보를 삭제하고 파일도 삭제
                            dbHelper.deleteEpubFile(goodsId);
                            if (epubName != null)
                                delEpubFile(epubName, "");
                        } else if (lendingExpiredDate != null) {
                            // magazineList에 전자책이 있는 경우, 반납일 확인
                            if (AppUtility.isDueDateOver(lendingExpiredDate + " 23:59:59", "yyyy-MM-dd hh:mm:ss")) {
                                dbHelper.deleteEpubFile(goodsId);
                                if (epubName != null)
                                    delEpubFile(epubName, "");
                            } else {
                                // 파일이 없을경우, 해당 전자책 데이터 삭제
                                if (epubName != null) {
                                    // The row is still listed but its file is missing from disk,
                                    // so only the row is dropped.
                                    File file = new File(ebookFolderName, epubName);
                                    if (!file.exists()) {
                                        dbHelper.deleteEpubFile(goodsId);
                                    }
                                }
                            }
                        }
                    }
                }

                // This second pass starts from the entries actually present in the folder and
                // checks each name against the database, so it also covers names the first pass
                // never looked at.
                File dirFile = new File(ebookFolderName);
                if (dirFile.exists()) {
                    String[] fileNames = dirFile.list();
                    File epubFile = null;
                    if (fileNames != null) {
                        // 해당폴더에 있는 파일과 DB 데이터 비교
                        for (int i = 0; i < fileNames.length; i++) {
                            // A name with no row under that name goes to
                            // deleteEpubFileUsingEpubName, and the folder entry itself is left on
                            // disk.
                            if (dbHelper.getEpubFileCountUsingEpubName(fileNames[i]) < 1) {
                                dbHelper.deleteEpubFileUsingEpubName(fileNames[i]);
                            } else {
                                epubFile = new File(ebookFolderName, fileNames[i]);
                                epubFile.list();
                                // A name that has rows but no DRM record loses both its folder
                                // entry and its rows.
                                if (dbHelper.getEpubDrmFileCount(fileNames[i]) < 1) {
                                    //DRM 정보가 없으므로 파일 및 데이터 삭제
                                    delEpubFile(fileNames[i], "");
                                    dbHelper.deleteEpubFile(fileNames[i]);
                                }
                            }
                        }
                    }
                }

            } else // epubList is null
            {
                //delete all files in ebookFolderName
                delAllFile();
            }
        } else {
            //delete all data and files
            if (epubList != null) {
                if (epubList.size() != 0) {
                    dbHelper.deleteEpubFile();
                }
            }
            // Files are removed even when the table already had no rows, so no entry outlives a
            // null or empty list.
            delAllFile();
        }
    }
    
    /**
     * Appends rows of item cells to parentLayout, each row followed by an empty separator
     * ImageView, and adds every created action button to arrButton. The tag selects the caption
     * and the button icon. Any value other than "lent" or "reserve" leaves the defaults of the
     * inflated item layout.
     */
    public void setShelf(ArrayList<MyLibraryVO> arrbookdata, ArrayList<ImageView> arrButton, LinearLayout parentLayout, String tag)
    {
        MyLibraryVO myLibraryVO = null;
        LinearLayout horizontalLayout = null;
        LinearLayout.LayoutParams params = null;
        View shelfLayout = null;
        LinearLayout centerLayout = null;
        
        TextView shelfBookEtcText = null;
        ImageView deleteImageView = null;
        ImageView separator = null;
        
        ImageView shelfBookImage = null;
        int shalfPerCount=3;
        int heightRate=29;

        // One row per three items, rounded up. For example, seven items give ceil(7 / 3) = 3 rows,
        // and the last row holds one item plus two empty cells.
        int shelfCount = (int) Math.ceil((double)arrbookdata.size() / shalfPerCount);
        int index;
        for (int shelfIndex = 0; shelfIndex < shelfCount; shelfIndex++)
        {
            horizontalLayout = new LinearLayout(activity);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.CENTER);
            horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // 29 dp of bottom padding separates the rows, converted through AppUtility.dp2px for
            // this screen.
            int margin_bottom = AppUtility.dp2px(heightRate, activity);
            horizontalLayout.setPadding(0, 0, 0, margin_bottom);

            separator = new ImageView(activity);
            separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < shalfPerCount; j++)
            {
                centerLayout = new LinearLayout(activity);
                centerLayout.setGravity(Gravity.CENTER);

                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                int margin_top = 3;
                params.setMargins(0, margin_top, 0, 0);
                // Weight 1 on every cell, filled or empty, splits each row into three equal
                // columns, so a short last row keeps the same column widths.
                params.weight = 1;
                centerLayout.setLayoutParams(params);

                // Flat position in arrbookdata. For example, row 2, column 1 gives 2 * 3 + 1 = 7,
                // and the check below leaves the cell empty once that passes the list size.
                index = shelfIndex * shalfPerCount + j;
                if (arrbookdata.size() > index)
                {
                    myLibraryVO = arrbookdata.get(index);
                    shelfLayout = inflater.inflate(R.layout.ebook_shelf_item, null);

                    shelfBookImage = (ImageView)shelfLayout.findViewById(R.id.shelfBookImage);
                    shelfBookEtcText = (TextView)shelfLayout.findViewById(R.id.shelfBookEtcText);
                    deleteImageView = (ImageView)shelfLayout.findViewById(R.id.ebookDeleteBtn);
                    shelfBookImage.setBackgroundResource(R.drawable.img_noimage);

                    if (tag != null && tag.equals("lent"))
                    {
                        shelfBookEtcText.setVisibility(View.VISIBLE);
                        shelfBookEtcText.setText(myLibraryVO.getLendingExpiredDate() + " 까지");
                        shelfBookEtcText.setSelected(true);

                        // Relies on the flag that setIsDownloaded sets on this list beforehand.
                        if (myLibraryVO.isDownloaded())
                            deleteImageView.setImageResource(R.drawable.btn_magnifier);
                        else
                            deleteImageView.setImageResource(R.drawable.btn_download);
                    }
                    else if (tag != null && tag.equals("reserve"))
                    {
                        shelfBookEtcText.setVisibility(View.VISIBLE);
                        shelfBookEtcText.setText(myLibraryVO.getLendingDueDate() + " 예정");
                        shelfBookEtcText.setSelected(true);
                        
                        // 현재 날짜와 대출예약일 비교하여 해당 도서가 대출해 가능한 상태인지 아닌지 체크하기 위함
                        String dueDate = myLibraryVO.getLendingDueDate() + " 23:59:59";
                        if (AppUtility.isDueDateOver(dueDate, "yyyy-MM-dd hh:mm:ss"))
                            deleteImageView.setImageResource(R.drawable.btn_lend);
                        else
                            deleteImageView.setImageResource(R.drawable.btn_delete);
                    }
                    deleteImageView.setOnClickListener(onClick);
                    // The clicked item and its position in arrbookdata travel with the view as
                    // tags, so the single shared onClick can act on the right entry.
                    deleteImageView.setTag(R.id.myLibrary, myLibraryVO);
                    deleteImageView.setTag(R.id.clickedNum, index);
                    arrButton.add(deleteImageView);
                    
                    // The image manager lives in a shared static field; it is created on first use
                    // and reused by every later shelf.
                    if (AppUtility.imageManager == null) AppUtility.imageManager = new ImageManager(activity);
                    shelfBookImage.setTag(myLibraryVO.getThumbNail());
                    AppUtility.imageManager.displayImage(myLibraryVO.getThumbNail(), activity, shelfBookImage);

                    centerLayout.addView(shelfLayout);
                }
                horizontalLayout.addView(centerLayout);
            }
            parentLayout.addView(horizontalLayout);
            parentLayout.addView(separator);
        }
    }
    
    /**
     * Checks run in a fixed order: epub id, then the OPMS comcode, then the HTML5 comcode. An item
     * found by epub id stops there. An item not found that way is marked false but falls through,
     * so a goods-id match under OPMS or HTML5 can set it back to true. Items that match none of
     * the three checks keep their previous flag.
     */
    public void setIsDownloaded(ArrayList<MyLibraryVO> arrbookdata) {
        MyLibraryVO myLibraryVO = null;
        if (arrbookdata != null) {
            for (int i = 0; i < arrbookdata.size(); i++) {
                myLibraryVO = arrbookdata.get(i);
                //epub Type
                if (myLibraryVO != null && myLibraryVO.getEpubId() != null) {
                    if (dbHelper.getEpubFileCount(myLibraryVO.getEpubId()) == 0)
                        myLibraryVO.setDownloaded(false);
                    else {
                        myLibraryVO.setDownloaded(true);
                        continue;
                    }
                }
                //html Type
                if (myLibraryVO != null && myLibraryVO.getComcode() != null && myLibraryVO.getComcode().equalsIgnoreCase("OPMS")) {
                    String goodsidString = myLibraryVO.getGoodsId();
                    if (dbHelper.getCountGoodsId(goodsidString) == 0) {
                        // 파일이 없음
                        myLibraryVO.setDownloaded(false);
                    } else {
                        // 파일이 있음
                        myLibraryVO.setDownloaded(true);
                        continue;
                    }
                }
                
                //HTML5 type
                if (myLibraryVO.getComcode() != null && myLibraryVO.getComcode().equalsIgnoreCase("HTML5")) {
                    String goodsidString = myLibraryVO.getGoodsId();
                    if (dbHelper.getCountGoodsId(goodsidString) == 0) {
                        // 파일이 없음
                        myLibraryVO.setDownloaded(false);
                    } else {
                        // 파일이 있음
                        myLibraryVO.setDownloaded(true);
                    }
                }
            }
        }
    }
    
    /**
     * Deletes each entry directly under the folder. Passing an empty epubName makes delEpubFile
     * resolve the path to ebookFolderName plus the entry name.
     */
    private void delAllFile()
    {
        File dirFile = new File(ebookFolderName);
        if (dirFile.exists())
        {
            String[] fileNames = dirFile.list();

            if (fileNames != null)
            {
                for (int i = 0; i < fileNames.length; i++)
                {
                    delEpubFile("", fileNames[i]);
                }
            }
        }
    }
    
    /**
     * Deletes ebookFolderName/epubName/fileName. For a plain file whose name contains ".epub", the
     * sibling folder named by the part before it is removed too. For example, "book.epub" also
     * removes the folder "book". Anything that is not a plain file goes to
     * EpubFreeDownManager.deleteFolder.
     */
    public void delEpubFile(String epubName, String fileName)
    {
        // With an empty fileName, File drops the trailing separator, so the path names the
        // epubName entry itself.
        File oldFile = new File(ebookFolderName, epubName + "/" + fileName);
        if (oldFile.isFile() == true)
        {
            oldFile.delete();
            
            // 다운받은 epub파일일 경우 해당폴더 삭제
            if (fileName.contains(".epub"))
            {
                String name = fileName.substring(0, fileName.indexOf(".epub"));
                // ebookFolderName already ends with a separator, so this concatenation points at a
                // sibling of the file just deleted.
                oldFile = new File(ebookFolderName + epubName + "/" + name);
                if (oldFile.exists())
                {
                    EpubFreeDownManager.deleteFolder(oldFile);
                }
            }
        }
        else
        {
            // ebook 폴더일 경우 폴더 전체 삭제 
            EpubFreeDownManager.deleteFolder(oldFile);
        }
    }
}
