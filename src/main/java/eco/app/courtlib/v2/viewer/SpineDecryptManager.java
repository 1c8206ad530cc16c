/*
 * Decrypts one EPUB chapter at a time in place. The constructor reads META-INF/container.xml to
 * find the OPF path, and for OPMS it first decrypts that file if it fails to parse. It then maps
 * each spine idref to its manifest href. decryptSpine moves the encrypted chapter aside under a
 * Base64-encoded name and writes the decrypted bytes at the chapter's own path. postProcess runs
 * at the start of each decryptSpine and can be called on its own: it deletes that plaintext and
 * renames the backup back, leaving one decrypted chapter on disk at most. The fields encrypted and
 * decrypted carry that pending state between calls.
 */
package eco.app.courtlib.v2.viewer;

import android.app.Activity;
import android.util.Base64;

import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.ebook.drm.opms.DrmOPMSRelease;
import eco.app.courtlib.v2.ebook.drm.yes24.IDSClientDecrypt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SpineDecryptManager {
	private Activity activity = null;
	// Base64 flags used to encode/decode the backup file names
	private final int FLAG = 1235;
	/**
	 * Trailing bytes dropped from an OPMS file before release, so a 100-byte file passes 84 bytes
	 * to DrmOPMSRelease.
	 */
	private final int OPMS_PADDING = 16;
	private String drmType = null;
	private String deviceId = null;
	private String libSeq = null;
	private String preIdref = null;
	private String opfPath = null;
	private EpubViewerParam ebookData = null;
	/**
	 * Maps each spine idref to the href of the manifest item with the same id; hrefs are relative
	 * to the OPF folder.
	 */
	private JSONObject spineJson = null;

	// YES24
	private IDSClientDecrypt YES24Api = null;
	private FileInputStream fis = null;
	private FileOutputStream fos = null;
	/**
	 * Backup holding the current chapter's encrypted bytes under its Base64 name; null when
	 * nothing is pending.
	 */
	private File encrypted = null;
	/**
	 * Chapter path currently holding plaintext, deleted by postProcess.
	 */
	private File decrypted = null;
	private boolean decryptSuccess = false;

	public SpineDecryptManager(Activity activity, String deviceId, String type, String userName, String contentName, String url, String contentId, String libSeq, EpubViewerParam ebookData) throws Exception {
		this.drmType = type;
		this.deviceId = deviceId;
		this.libSeq = libSeq;
		this.ebookData = ebookData;
		this.activity = activity;
		byte[] orgData = null;
		try {

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			if(type != null && type.trim().length() > 0 && type.equalsIgnoreCase("YES24")) {
				if (decryptSuccess == false) throw new Exception("DRM 해제 실패");
				AppUtility.alert(activity, "알림", "DRM 해제 성공", false);
				return;
			}

			if(spineJson == null) {
				spineJson = new JSONObject();
			}

			File container = new File(this.ebookData.getBookRootPath() + "/META-INF/container.xml");

			// DRM 확인 단계
			if(drmType !=null && drmType.equalsIgnoreCase("OPMS")) {
				// 복호화
				try {
					// A plain container.xml parses here; an OPMS-encrypted one throws SAXException
					// and is released below.
					builder.parse(container);
				} catch(SAXException se) {
					fis = new FileInputStream(container);

					int len = fis.available();
					if(len > 0) {
						// Drop the OPMS padding; for an empty file orgData stays null.
						orgData = new byte[len - OPMS_PADDING];
						fis.read(orgData, 0,  len - OPMS_PADDING);
					}

					orgData = DrmOPMSRelease.releaseDrm(orgData, deviceId, libSeq);

					builder.parse(new ByteArrayInputStream(orgData));

					// Overwrite container.xml with the plaintext so later opens parse it directly.
					fos = new FileOutputStream(container);
					fos.write(orgData);
					fos.close();
				} catch(IOException e) {
					throw e;
				}
			}

			Document d = builder.parse(container);

			Element root = d.getDocumentElement();
			NodeList itemrefs = root.getElementsByTagName("rootfile");

			// Only the first rootfile is used; its full-path is relative to the book root.
			opfPath = itemrefs.item(0)
					.getAttributes()
					.getNamedItem("full-path")
					.getNodeValue();

			d = builder.parse(new File(this.ebookData.getBookRootPath() + "/" + opfPath));

			root = d.getDocumentElement();

			Element manifestElem = (Element)root.getElementsByTagName("manifest").item(0);
			NodeList manifest = manifestElem.getElementsByTagName("item");
			Element spineElem = (Element)root.getElementsByTagName("spine").item(0);
			NodeList spine = spineElem.getElementsByTagName("itemref");
			NodeList guide = root.getElementsByTagName("guide");

			// Each itemref is compared with every manifest item, and a later item with the same id
			// overwrites the earlier href.
			for(int i = 0; i < spine.getLength(); ++i) {
				for(int j = 0; j < manifest.getLength(); ++j) {
					String idref = spine.item(i).getAttributes().getNamedItem("idref").getNodeValue();
					String mid = manifest.item(j).getAttributes().getNamedItem("id").getNodeValue();
					if(idref.equals(mid)) {
						spineJson.put(spine.item(i).getAttributes().getNamedItem("idref").getNodeValue(), manifest.item(j).getAttributes().getNamedItem("href").getNodeValue());
					}
				}
			}
		} catch(Exception e) {
			throw e;
		}
	}

	public void decryptSpine(String idref) throws Exception {
		postProcess();

		// The OPF file's folder with its slash, empty when the OPF sits in the book root.
		String opfFolder = opfPath.substring(0, opfPath.indexOf("/") + 1);
		// For example, opfPath OEBPS/content.opf and href text/ch1.xhtml give
		// root/OEBPS/text/ch1.xhtml.
		String fullPath = ebookData.getBookRootPath() + "/" + opfFolder + spineJson.get(idref);
		// The canonical check rejects hrefs such as ../../x that resolve outside the book root.
		if(!isInsideFolder(new File(ebookData.getBookRootPath()), new File(fullPath))) {
			throw new IOException("Spine path is outside the book folder: " + idref);
		}

		validateSpine(ebookData.getBookRootPath() + "/" + opfFolder, spineJson.getString(idref));

		// Last segment of the href, for example ch1.xhtml.
		String contentName = spineJson.get(idref).toString().split("/")[spineJson.get(idref).toString().split("/").length - 1];
		String encodedContentName = Base64.encodeToString(contentName.getBytes(), FLAG);

		// A leftover backup from an earlier run is moved back over the chapter path so decryption
		// reads encrypted bytes.
		File fc = new File(fullPath.replace(contentName, "") + encodedContentName);
		if(fc.exists()) {
			if(new File(fullPath).exists()) {
				new File(fullPath).delete();
				fc.renameTo(new File(fullPath));
			} else {
				fc.renameTo(new File(fullPath));
			}
		}

		byte[] source = null;
		// Decryption happens before the copy below. YES24 takes the path relative to the book root
		// and OPMS takes the absolute path.
		if(drmType != null && drmType.equalsIgnoreCase("YES24")) {
			source = getSpineYES24(opfFolder + spineJson.get(idref));
		} else if(drmType != null && drmType.equalsIgnoreCase("OPMS")) {
			source = getSpineOPMS(fullPath);
		} else {
			throw new RuntimeException("Unknown DRM TYPE");
		}

		encrypted = new File(fullPath);
		File dest = new File(encrypted.getParent(), encodedContentName);

		// Copy the encrypted bytes to the backup file in one read sized by available().
		fis = new FileInputStream(encrypted);
		fos = new FileOutputStream(dest);

		byte[] buffer = new byte[fis.available()];
		fis.read(buffer);
		fos.write(buffer);

		encrypted = new File(encrypted.getParent(), encodedContentName);
		decrypted = new File(fullPath);

		// Replace the chapter file with plaintext; postProcess later deletes it and renames the
		// backup back.
		fos = new FileOutputStream(decrypted);
		fos.write(source);

		if(fis != null) {
			fis.close();
		}

		if(fos != null) {
			fos.close();
		}

		preIdref = idref;
	}

	/**
	 * Drops the padding and releases the DRM; if reading or releasing fails, it logs the error and
	 * returns null.
	 */
	private byte[] getSpineOPMS(String fullPath) {
		byte[] orgData = null;
		byte[] retData = null;
		try {
			fis = new FileInputStream(new File(fullPath));

			int len = fis.available();
			if(len > 0) {
				orgData = new byte[len - OPMS_PADDING];
				fis.read(orgData, 0,  len - OPMS_PADDING);
			}

			retData = DrmOPMSRelease.releaseDrm(orgData, deviceId, libSeq);
		} catch(Exception e) {
			AppUtility.Log.d("exception", e.getMessage());
		}

		return retData;
	}

	private byte[] getSpineYES24(String fullPath) {
		byte[] retData = null;
		try {
			retData = YES24Api.getDecryptedContent(fullPath);
		} catch(Exception e) {
			AppUtility.Log.d("exception", e.getMessage());
		}

		return retData;
	}

	/**
	 * Does nothing when no chapter is pending. The plaintext is deleted first so that its name is
	 * free when the backup is renamed back to its decoded name.
	 */
	public void postProcess() {
		if(decrypted != null) {
			decrypted.delete();
			decrypted = null;
		}

		if(encrypted != null) {
			if(encrypted.exists()) {
				encrypted.renameTo(new File(encrypted.getParent() + "/"  + new String(Base64.decode(encrypted.getName(), FLAG))));
			}
			encrypted = null;
		}
	}

	/**
	 * Appending the separator stops /books/ab from counting as inside /books/a.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * When the chapter file is missing, looks for a Base64-named copy and renames it to its
	 * decoded name; a JSONException from the lookup is only logged.
	 */
	private void validateSpine(String parent, String element) {
		if(!new File(parent, element).exists()) {
			try {
				File c = new File(parent, Base64.encodeToString(spineJson.getString(element).getBytes(), FLAG));
				if(c.exists()) {
					c.renameTo(new File(parent, new String(Base64.decode(c.getName(), FLAG))));
				}
			} catch(JSONException je) {
				AppUtility.Log.d("exception", je.getMessage());
			}
		}
	}
}
