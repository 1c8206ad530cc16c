package eco.app.courtlib.v2.v1;

import android.app.Activity;

import btworks.drm.client.XMLUtil;
import btworks.util.Base64;

import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;
import eco.app.courtlib.v2.ebook.drm.yes24.AndroidZipUtil4IDS;
import eco.app.courtlib.v2.ebook.drm.yes24.IDSClientApiImpl;
import eco.app.courtlib.v2.ebook.drm.yes24.IDSClientDecrypt;
import eco.app.courtlib.v2.ebook.parser.ImageXMLHandler;
import eco.app.courtlib.v2.ebook.parser.MetaXMLHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 내서재 YES24(IDS) 전자책 다운로드. The same IDS exchange as HomepageEpubDownloader (whose
 * message methods it uses), but with the member's id and password, and the book is stored under
 * <root>/<sdcard_dir_name>/<file>/<file>.
 */
public class EBookDownloadYES24 {

	private Activity activity = null;
	private String sdcardDirName = null;
	private String userId = null;
	private String password = null;
	private String epubId = null;
	/**
	 * Always ends with "/", so names added after it form paths below the sdcard folder.
	 */
	private String ebookFileFolderName = null;

	/** IDS 메시지 송수신 */
	private HomepageEpubDownloader ids = null;

	public EBookDownloadYES24(Activity activity, String sdcardDirName, String userId, String password, String epubId) {
		this.activity = activity;
		this.sdcardDirName = sdcardDirName;
		this.userId = userId;
		this.password = password;
		this.epubId = epubId;

		// The IDS helper gets the member's credentials here, before any message exchange.
		ids = new HomepageEpubDownloader(activity, epubId);
		ids.g_userId = userId;
		ids.g_passwd = password;

		ebookFileFolderName = AppUtility.getEpubRootPath(activity) + "/" + sdcardDirName + "/";
		File ebookDirectory = new File(ebookFileFolderName);
		if (!ebookDirectory.exists()) {
			ebookDirectory.mkdir();
		}
	}

	/**
	 * Returns the stored file name, or null when the licence service refuses a step before the
	 * download.
	 */
	public String epubFileDownload(EBookDownloadAsyncTask task, MyHorizontalDialogHomepage progressDialog) throws Exception {
		// Progress points are 1, 3, 5, 15, 20, then 25 to 80 during the download, then 85, 87, 90
		// and 100.
		task.onProgressUpdate(1);
		IDSClientApiImpl apiObj = new IDSClientApiImpl(activity);
		String sysInfo = apiObj._getAndroidDeviceInfo();

		Object[] list = ids.handshakeInit();
		// list[0] holds the result code and list[2] holds the step's data. Any code other than
		// "000", or a cancelled task, ends the run with null before anything is stored.
		if (!"000".equals(list[0]) || task.isCancelled()) return null;
		String[] params = (String[]) list[2];
		task.onProgressUpdate(3);

		list = ids.handshakeKex(params[0], params[1]);
		if (!"000".equals(list[0]) || task.isCancelled()) return null;
		task.onProgressUpdate(5);

		// 사용자 로그인 및 프로파일 저장
		list = ids._userLogin_v1_5(userId, password, 14, sysInfo);
		if ((!"000".equals(list[0]) && !"001".equals(list[0])) || task.isCancelled()) return null;
		String[] user = (String[]) list[2];
		// The profile XML is built from the login fields, encrypted, and saved as <userId>.xml.
		byte[] profile = ids._makeProfile(HomepageEpubDownloader.g_serviceVersion, HomepageEpubDownloader.g_serviceName,
				userId, user[0], user[3], user[1], user[2]).getBytes("UTF-8");
		profile = apiObj.encryptProfile(1, 14, userId, profile);
		EpubFreeDownManager.writeXmlFile(activity, profile, userId + ".xml");
		task.onProgressUpdate(15);

		// 대출 중인 라이선스에서 이 책 찾기
		list = ids.selectLicenseInfo("STATUS in (2, 3, 4)");
		if (!"000".equals(list[0]) || task.isCancelled()) return null;
		String licenseId = null;
		for (Element ele : (Element[]) list[2]) {
			if (epubId != null && epubId.equals(ele.element("eBookId").getText())) {
				licenseId = ele.element("licenseId").getText();
				break;
			}
		}
		if (licenseId == null) return null;
		task.onProgressUpdate(20);

		list = ids.getDownloadUri(licenseId);
		if (!"000".equals(list[0]) || task.isCancelled()) return null;
		String fileName = ((String[]) list[2])[0];
		String downloadUri = ((String[]) list[2])[1];
		task.onProgressUpdate(25);

		downloadEBook(task, downloadUri, fileName);
		// Once the file has been stored, a later cancellation or refusal returns fileName instead
		// of null.
		if (task.isCancelled()) return fileName;

		list = ids.getDownloadInfo(licenseId);
		if (!"000".equals(list[0]) || task.isCancelled()) return fileName;
		String[] info = (String[]) list[2];
		task.onProgressUpdate(85);

		// 암호화 키(encryption.xml)와 권한(rights.xml)을 넣어 다시 압축
		File tmpDir = HomepageEpubDownloader.resolveInside(new File(ebookFileFolderName), fileName + "/" + fileName + "__tmp");
		if (!tmpDir.exists() && !tmpDir.mkdir()) {
			throw new IOException("mkdir failed : " + tmpDir.getPath());
		}
		AndroidZipUtil4IDS.decompressFile(new File(ebookFileFolderName, fileName + "/" + fileName), tmpDir);
		task.onProgressUpdate(87);

		String encryptionXml = tmpDir.getPath() + "/META-INF/encryption.xml";
		Document doc = XMLUtil.decodeDocument(EpubFreeDownManager.readFile(encryptionXml));
		// info[0] is Base64 XML whose root element is added under the root of the existing
		// encryption.xml. info[1] becomes META-INF/rights.xml.
		doc.getRootElement().add(XMLUtil.decodeDocument(Base64.decode(info[0])).getRootElement());
		EpubFreeDownManager.writeFile(XMLUtil.encodeXmlObject(doc), encryptionXml);
		EpubFreeDownManager.writeFile(Base64.decode(info[1]), tmpDir.getPath() + "/META-INF/rights.xml");

		Map<String, String> updFiles = new HashMap<String, String>();
		// The mimetype entry is written uncompressed, as the EPUB container format requires. The
		// new zip replaces the downloaded file.
		updFiles.put("/mimetype", "METHOD.STORED");
		AndroidZipUtil4IDS.compressFile(updFiles, tmpDir, new FileOutputStream(new File(ebookFileFolderName, fileName + "/" + fileName)));
		EpubFreeDownManager.deleteFiles(tmpDir);
		task.onProgressUpdate(90);

		// The licence is marked activated only after the file has been zipped again.
		ids.setLicenseAsActivated(licenseId);
		task.onProgressUpdate(100);
		return fileName;
	}

	/**
	 * Unpacks <file>/<file> into <file>/<name before the first dot> and decrypts every manifest
	 * item in place.
	 */
	public boolean setImageWithoutDrm(EBookImageDrmAsyncTask task, String fileName, MyHorizontalDialogHomepage progressDialog) throws Exception {
		task.onProgressUpdate(0);

		File bookDir = HomepageEpubDownloader.resolveInside(new File(ebookFileFolderName), fileName + "/" + fileName.split("\\.")[0]);
		if (!bookDir.exists() && !bookDir.mkdir()) {
			throw new IOException("mkdir failed : " + bookDir.getPath());
		}
		// A .nomedia file keeps the Android media scanner from listing the book's images.
		File noMedia = new File(bookDir, ".nomedia");
		if (!noMedia.exists()) {
			noMedia.createNewFile();
		}
		AndroidZipUtil4IDS.decompressFile(HomepageEpubDownloader.resolveInside(new File(ebookFileFolderName), fileName + "/" + fileName), bookDir);
		task.onProgressUpdate(5);

		ArrayList<String> items = manifestItems(bookDir);
		// With no container, no OPF file or no manifest, nothing is decrypted and false is
		// returned.
		if (items == null) {
			return false;
		}

		IDSClientDecrypt decryptUtil = new IDSClientDecrypt(activity, sdcardDirName, fileName, userId, password);
		for (int i = 0; i < items.size(); i++) {
			File itemFile = HomepageEpubDownloader.resolveInside(bookDir, items.get(i));
			// An item is rewritten only when decryption gives a non-empty result. Otherwise the
			// unpacked file stays as it was.
			byte[] decrypted = decryptUtil.getDecryptedContent(items.get(i));
			if (decrypted != null && decrypted.length != 0) {
				EpubFreeDownManager.writeFile(decrypted, itemFile.getPath());
			}
			// Example with 4 items: after the first item the progress is 5 + 95/4 = 28, and after
			// the fourth it is 5 + 95 = 100.
			task.onProgressUpdate(5 + (i + 1) * 95 / items.size());
		}
		return true;
	}

	/**
	 * The manifest items of an unpacked book as paths inside bookDir (container.xml names the OPF
	 * file, whose folder holds the items), or null when the book has no OPF file or manifest.
	 */
	public static ArrayList<String> manifestItems(File bookDir) throws Exception {
		// The handlers match on localName, which a namespace-aware parser fills.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader parser = factory.newSAXParser().getXMLReader();
		// Every external entity resolves to empty input, so DTDs named in the XML are never
		// loaded.
		parser.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		File container = new File(bookDir, "META-INF/container.xml");
		if (!container.exists()) {
			return null;
		}
		MetaXMLHandler metaHandler = new MetaXMLHandler();
		parser.setContentHandler(metaHandler);
		parse(parser, container);
		String opfPath = metaHandler.getOpfPath();
		if (opfPath == null) {
			return null;
		}
		File opf = HomepageEpubDownloader.resolveInside(bookDir, opfPath);
		if (!opf.exists()) {
			return null;
		}
		// Manifest items are relative to the OPF file's folder. For example, "OEBPS/content.opf"
		// gives the prefix "OEBPS/", and "content.opf" gives "".
		String contentPath = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf("/") + 1) : "";

		ImageXMLHandler imageHandler = new ImageXMLHandler();
		parser.setContentHandler(imageHandler);
		parse(parser, opf);
		ArrayList<String> items = imageHandler.getImagesPath();
		if (items == null) {
			return null;
		}
		ArrayList<String> paths = new ArrayList<String>();
		for (String item : items) {
			paths.add(contentPath + item);
		}
		return paths;
	}

	/**
	 * The file is always read as UTF-8, whatever its XML declaration says, and the reader is
	 * closed even when parsing throws.
	 */
	private static void parse(XMLReader parser, File file) throws Exception {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			parser.parse(new InputSource(reader));
		} finally {
			reader.close();
		}
	}

	/**
	 * Saves the e-book as <file>/<file> in a newly made folder; progress 25..80.
	 */
	private void downloadEBook(EBookDownloadAsyncTask task, String uri, String fileName) throws IOException {
		File folder = HomepageEpubDownloader.resolveInside(new File(ebookFileFolderName), fileName);
		File target = HomepageEpubDownloader.resolveInside(new File(ebookFileFolderName), fileName + "/" + fileName);
		// The book's folder must not exist yet. An existing folder, or a failed mkdir, throws
		// before anything is downloaded.
		if (folder.exists() || !folder.mkdir()) {
			throw new IOException("folder exists : " + folder.getPath());
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		// getContentLength gives -1 when the length is unknown. Progress is then not reported
		// during the transfer.
		int length = conn.getContentLength();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			long total = 0;
			int read;
			// Cancelling stops the copy, and the bytes already written stay in the target file.
			while ((read = is.read(buffer)) != -1 && !task.isCancelled()) {
				fos.write(buffer, 0, read);
				total += read;
				if (length > 0) {
					// Maps the bytes read onto 25 to 80. Example: 500 of 1000 bytes gives
					// 500*55/1000 + 25 = 52.
					task.onProgressUpdate((int) (total * 55 / length) + 25);
				}
			}
		} finally {
			fos.close();
			is.close();
			conn.disconnect();
		}
	}
}
