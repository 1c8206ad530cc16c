/*
 * Decides how a homepage attachment is handled on the device. downFile first looks the file name
 * up in the local download database. If a row exists, it hands that record to openFile; otherwise
 * it starts a background download task chosen by file type and DRM type, or shows an alert.
 * openFile rebuilds the on-disk location from the record's type and stored file name. It then
 * routes to the PDF viewer, to an external app via openFileVersioning or a FileProvider URI, or to
 * the EPUB viewer after making sure the book row has viewer data. The other static helpers delete
 * a directory tree and test whether a package is installed.
 */
package eco.app.courtlib.v2.v1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.epapyrus.plugpdf.PdfViewerActivity;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.db.FileDbHelper;
import eco.app.courtlib.v2.mymenu.vo.DownloadCenterVO;
import eco.app.courtlib.v2.viewer.EpubViewer;
import eco.app.courtlib.v2.viewer.Html5ViewerActivity;
import eco.app.courtlib.v2.viewer.PreloadAsyncTask;

import java.io.File;

import kr.co.smartandwise.eco_epub3_module.Helper.DatabaseHelper;
import kr.co.smartandwise.eco_epub3_module.Model.Book;
import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;
import kr.co.smartandwise.eco_epub3_module.Util.EpubViewerParamUtil;

/**
 * 홈페이지 파일 다운로드 및 열기
 */
public class HomepageFileManager {
	/**
	 * 홈페이지의 전자책 바로 열기 
	 * 
	 * @param fileName    : 파일명 + 확장자 
	 * @param fileType    : 파일 확장자
	 * @param drmType     : DRM 타입
	 * @param downloadUrl : 홈페이지 다운로드 URL
	 * @param extraUrl    : 추가파일명
	 * @param epubKey     : 전자책 키값. 
	 * @param detailSeq   : 상세일련번호
	 * @param detailTitle : 상세페이지 제목
	 * @param menuName    : 메뉴명
	 */
	public static void downFile(Activity activity, String fileName, String fileType, String drmType, String downloadUrl, String extraUrl, String epubKey, String detailSeq, String detailTitle, String menuName) {
		// Null or blank names stop here because the name is the lookup key for the download
		// database.
		if (fileName == null || fileName.trim().length() == 0) {
			return;
		}
		
		FileDbHelper dbHelper = FileDbHelper.getInstance(activity);
		
		// Download DB에 파일이 존재하는지 여부 확인
		int downCnt = dbHelper.getDownFileCount(fileName);
		// The record is fetched whatever the count is, but it is only used when the count is
		// positive; openFile returns without a message on a null record.
		DownloadCenterVO downloadVo = dbHelper.getDownloadFile(fileName);
		
		if (downCnt > 0) {
			// open Download file
			openFile(activity, downloadVo);
		} else {
			// download file
			if (fileName.contains(".mp3")) {
				// A name containing ".mp3" overrides the passed type, so "talk.mp3" with fileType
				// "etc" still takes the ordinary download branch below.
				fileType = "mp3";
			}
			
			// EPUBs are downloaded only for the one DRM name compared here and only with a
			// non-blank key, which is the task's sole argument; other DRM types are referred to
			// the website.
			if (fileType != null && fileType.equalsIgnoreCase("epub")) {
				if (drmType != null && drmType.equalsIgnoreCase("YES24")) {
					if (epubKey != null && epubKey.trim().length() != 0) {
						EpubDownloadAsynctask task = new EpubDownloadAsynctask(activity, menuName, fileName, detailSeq, detailTitle, drmType);
						task.execute(epubKey);
					}
					else {
						AppUtility.alert(activity, "알림", "전자책 키를 찾을 수 없습니다.", false);
					}
				}
				else {
					AppUtility.alert(activity, "알림", "해당 전자책은 웹 홈페이지에서 읽을 수 있습니다.", false);
				}
			} 
			else if (fileType != null && (fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("hwp") 
					|| fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("mp3"))) {
				// The download URL and the extra file name are passed together to
				// FileDownloadAsynctask; a blank URL gives an alert instead.
				if(downloadUrl != null && downloadUrl.trim().length() != 0){
					FileDownloadAsynctask task = new FileDownloadAsynctask(activity, menuName, fileName , fileType, detailSeq, detailTitle);
					task.execute(downloadUrl, extraUrl);
				}
				else{
					AppUtility.alert(activity, "알림", "다운로드 경로를 찾을 수 없습니다.", false);
				}
			} 
			else if (fileType != null && (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("png"))) {
				// For images only a missing URL is reported; no task is started from this branch.
				if (downloadUrl == null || downloadUrl.trim().length() == 0) {
					AppUtility.alert(activity, "알림", "다운로드 경로를 찾을 수 없습니다.", false);
				}
			}
			else if (fileType != null && (fileType.equalsIgnoreCase("avi") || fileType.equalsIgnoreCase("mpg"))) {
				// 동영상은 별도 처리 없음
			}
			else {
				// Any other type, including a null fileType, ends at this alert.
				AppUtility.alert(activity, "알림", "해당 파일은 웹 홈페이지에서 읽을 수 있습니다.", false);
			}
		}
	}
	
	/**
	 * 홈페이지에서 첨부파일 웹 파일 읽기
	 * 
	 * @param downloadVo : 다운로드 VO 
	 */
	public static void webViewFile(Activity activity, DownloadCenterVO downloadVo) {
		// Opens the record's web viewer link inside Html5ViewerActivity under the "url" extra,
		// without downloading anything.
		String downloadUrl = downloadVo.getWebViewerLink();
		Intent intent = new Intent(activity, Html5ViewerActivity.class);
		intent.putExtra("url", downloadUrl);
		activity.startActivity(intent);
	}
	
	/**
	 * 다운로드 한 파일 열기
	 * 
	 * @param downloadVo : 열 파일의 정보 
	 */
	public static void openFile(Activity activity, DownloadCenterVO downloadVo) {
		// The stored file name and type are both needed to build the path and choose a viewer, so
		// a record missing either is ignored without any message.
		if (downloadVo == null || downloadVo.getSdcardFileName() == null || downloadVo.getFileType() == null) {
			return;
		}
		
		String path;
		// EPUBs are looked up under the EPUB root from AppUtility. Every other type is looked up
		// under the app's internal files directory. In both cases the file_down_path string
		// resource is appended as a sub folder.
		if (downloadVo.getFileType().equalsIgnoreCase("EPUB")) {			
			path = AppUtility.getEpubRootPath(activity) + "/" + activity.getResources().getString(R.string.file_down_path);
		} else {
			path = activity.getFilesDir().getAbsolutePath() + "/" + activity.getResources().getString(R.string.file_down_path);
		}
		
		File targetFile = new File(path, downloadVo.getSdcardFileName());
		
		// A missing file gives the not-found alert in the else branch instead of a viewer error.
		if (targetFile.exists()) {
			try {
				
				// Type comparisons ignore case, so "PDF" and "pdf" take the same branch; a type
				// matched by no branch opens nothing.
				if (downloadVo.getFileType().equalsIgnoreCase("pdf")) {
					// pdf
					pdfView(activity, targetFile);
					
				}
				else if (downloadVo.getFileType().equalsIgnoreCase("hwp") || downloadVo.getFileType().equalsIgnoreCase("mp3")) {
					// hwp, mp3
					try {
						// openFileVersioning rethrows ActivityNotFoundException when no app
						// handles the file. Any exception here brings up a dialog whose OK button
						// opens a store page for a viewer app.
						openFileVersioning(activity, targetFile);
					} catch(Exception e) {
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
						builder.setTitle("알림");
						builder.setMessage("한글 뷰어가 설치되어 있지 않습니다.\n설치 페이지로 이동하시겠습니까?");
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								// 한글뷰어 설치 경로 
								Intent marketLaunch = new Intent(Intent.ACTION_VIEW, 
										Uri.parse("market://details?id=com.infraware.office.link"));
								activity.startActivity(marketLaunch);
							}
						});
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
							}
						});
						builder.create().show();
					}
				}
				else if (downloadVo.getFileType().equalsIgnoreCase("epub")) {
					// epub
					
					Book book = null;
					if (downloadVo.getDrmType() != null && downloadVo.getDrmType().equalsIgnoreCase("YES24")) {
						book = new Book();
						// The book row is read by the record's EPUB id, and its name is replaced
						// with the stored file name.
						book = DatabaseHelper.getInstance(activity).getBookById(String.valueOf(downloadVo.getEpubId()));
						book.setBookName(downloadVo.getSdcardFileName());
						
						// When the row has no viewer data, that data is built from the content id
						// and root path, Base64-encoded by EpubViewerParamUtil and written back,
						// so later opens reuse it. A failure is only logged.
						if (book.getBookData() == null || book.getBookData().trim().length() == 0) {
							EpubViewerParam viewerParam = EpubViewerParamUtil.createNewObject(String.valueOf(book.getContentId()), book.getRootPath());
							try {
								book.setBookData(EpubViewerParamUtil.createNewBase64FromObject(viewerParam));
								DatabaseHelper.getInstance(activity).updateBookById(String.valueOf(book.getContentId()), book.getBookData());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else if (downloadVo.getDrmType() != null && downloadVo.getDrmType().equalsIgnoreCase("FREE")) {
						// 책이 공개된
						book = DatabaseHelper.getInstance(activity).getBookById(String.valueOf(downloadVo.getEpubId()));
						// Same fill-in of missing viewer data for the free DRM type, without
						// renaming the book.
						if (book.getBookData() == null || book.getBookData().trim().length() == 0) {
							EpubViewerParam viewerParam = EpubViewerParamUtil.createNewObject(String.valueOf(book.getContentId()), book.getRootPath());
							try {
								book.setBookData(EpubViewerParamUtil.createNewBase64FromObject(viewerParam));
								DatabaseHelper.getInstance(activity).updateBookById(String.valueOf(book.getContentId()), book.getBookData());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// book stays null for any DRM type other than the two above, and then nothing
					// is opened.
					if (book != null) {
						if (downloadVo.getDrmType() != null && downloadVo.getDrmType().equalsIgnoreCase("YES24")) {
							// The first DRM type goes through PreloadAsyncTask with fixed id and
							// password strings as arguments; every other type starts EpubViewer
							// directly with the same values.
							PreloadAsyncTask asyncTask = new PreloadAsyncTask(activity, downloadVo.getSdcardFileName(), downloadVo.getDrmType(), book.getBookData(), activity.getResources().getString(R.string.file_down_path), null);
							asyncTask.execute("freebook", "freebook!");
						} else {
							// EpubViewer gets the book data as an intent extra, and the
							// credentials, DRM type, file name and download sub folder as bundle
							// extras.
							Bundle bun = new Bundle();
							Intent intent = new Intent(activity, EpubViewer.class);
							intent.putExtra("EPUB_BOOK_DATA", book.getBookData());
							bun.putString("id", "freebook");			
							bun.putString("pw", "freebook!");
							bun.putString("drmType", downloadVo.getDrmType());
							bun.putString("epubFileName", downloadVo.getSdcardFileName());
							bun.putString("filePath", activity.getResources().getString(R.string.file_down_path));
							
							intent.putExtras(bun);
							activity.startActivity(intent);
						}
					}
				}
				else if (downloadVo.getFileType().equalsIgnoreCase("doc") || downloadVo.getFileType().equalsIgnoreCase("ppt") || downloadVo.getFileType().equalsIgnoreCase("txt") || downloadVo.getFileType().equalsIgnoreCase("xls")) {
					// doc, ppt, txt, xls
					try {
						// 문서를 열 뷰어가 없으면 안내 메시지 표시
						String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(downloadVo.getFileType());
						// If the extension has no known MIME type, nothing is launched and no
						// message appears. If no app can handle the intent, the exception becomes
						// the install-viewer alert below.
						if (mimetype != null) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							File file = new File(path, downloadVo.getSdcardFileName());
							// The content URI comes from the FileProvider authority made of the
							// package name plus ".provider"; the target app can read it only
							// through the read-grant flag.
							intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file), mimetype);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(intent);
						}
					} catch (Exception e) {	
						AppUtility.alert(activity, "알림", "오피스 뷰어를 설치하세요.", false);
					}
				}
			} catch(Exception e) {
				// Catches exceptions not handled inside the branches and shows a short
				// unsupported-format toast.
				Toast.makeText(activity, "지원하지 않는 파일 형식입니다.", Toast.LENGTH_SHORT).show();
			}
			
		}
		else {
			AppUtility.alert(activity, "알림", "파일을 찾을 수 없습니다.", false);
			return;
		}
	}
	
	/**
	 * pdf viewer  
	 * 
	 * @param targetFile : 열 pdf 파일 
	 */
	private static void pdfView(Activity activity, File targetFile) {
		// Below API 21 an alert is shown and the viewer is not started.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			AppUtility.alert(activity, "알림", "안드로이드 OS 5.0부터 읽을 수 있습니다.", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			return;
		} 
		
		Intent intent = new Intent(activity, PdfViewerActivity.class);
		// The viewer activity receives the file's path string under INTENT_FILE_PATH.
		intent.putExtra("INTENT_FILE_PATH",targetFile.toString());
		activity.startActivity(intent);
	}
	
	/**
	 * 다운로드 받은 파일 열기 
	 * @param file : 열 파일 
	 * @throws ActivityNotFoundException
	 */
	public static void openFileVersioning(Activity activity, File file) throws ActivityNotFoundException {
		try {
			// Three API ranges are handled here. Below 23, a file URI is sent with a MIME type
			// guessed from the extension, falling back to "application/" plus the extension:
			// "x.hwp" with no mapping gives "application/hwp". At 23, a file URI is sent with the
			// mapped type. From 24 on, a FileProvider content URI with a read grant is used,
			// because the platform rejects file URIs shared with other apps from API 24.
			if (Build.VERSION.SDK_INT < 23)	{

				Uri mtPath = Uri.fromFile(file);
				Intent mtIntent = new Intent(Intent.ACTION_VIEW);

				String mtMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mtPath.toString()));
				mtIntent.setDataAndType(mtPath, mtMimeType != null ? mtMimeType : "application/" + MimeTypeMap.getFileExtensionFromUrl(mtPath.toString()));

				activity.startActivity(mtIntent);
			} else if (Build.VERSION.SDK_INT < 24) {
				Uri mtPath = Uri.fromFile(file);
				Intent mtIntent = new Intent(Intent.ACTION_VIEW);
				mtIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				mtIntent.setDataAndType(mtPath, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mtPath.toString())));
				activity.startActivity(mtIntent);
			} else {
				String vtFilePath = file.getAbsolutePath().replace("file://","");
				File vtFile = new File(vtFilePath);
				Uri vtFileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", vtFile);

				Intent vtIntent = new Intent(Intent.ACTION_VIEW);
				vtIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				vtIntent.setDataAndType(vtFileUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(vtFileUri.toString())));

				vtIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(vtIntent);
			}
		} catch (ActivityNotFoundException e) {
			// Rethrown so that callers such as openFile can show their install prompt.
			throw e;
		}
	}
	
	/**
	 * 폴더 제거 
	 * 
	 * @param dirFile : 제거할 폴터 
	 */
	public static boolean deleteFolder(File dirFile) {
		// A null or absent target counts as already deleted and returns true.
		if (dirFile == null || !dirFile.exists()) {
			return true;
		}
		
		if (dirFile.isDirectory()) {
			// Files are deleted directly and subdirectories recursively. The child results are
			// ignored, so the return value comes only from the final delete of this directory,
			// which fails if anything is left inside.
			File[] childFile = dirFile.listFiles();
			int size = 0;
			if(childFile != null){
				size = childFile.length;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						if (childFile[i].isFile()) {
							childFile[i].delete();
						} else {
							deleteFolder(childFile[i]);
						}
					}
				}
			}
			return dirFile.delete();
		} else {
			return dirFile.delete();
		}
	}
	
	/**
	 * 특정 패키지 설치 여부 
	 */
	public static boolean isPackageInstalled(String str, Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		try {
			// Looks the package up by name; NameNotFoundException means it is not installed and
			// gives false.
			pm.getPackageInfo(str, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e){
			return false;
		}
		return true;
	}
}
