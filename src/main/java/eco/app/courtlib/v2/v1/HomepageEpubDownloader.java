package eco.app.courtlib.v2.v1;

import android.app.Activity;

import btworks.drm.client.XMLUtil;
import btworks.drm.message.ReqMessage;
import btworks.drm.message.RespMessage;
import btworks.drm.util.SecurityHelper;
import btworks.util.Base64;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.MyHorizontalDialogHomepage;
import eco.app.courtlib.v2.ebook.drm.yes24.AndroidZipUtil4IDS;
import eco.app.courtlib.v2.ebook.drm.yes24.IDSClientApiImpl;
import eco.app.courtlib.v2.ebook.drm.yes24.IDSClientDecrypt;
import eco.app.courtlib.v2.ebook.drm.yes24.IOUtil4Demo;
import eco.app.courtlib.v2.ebook.parser.ImageXMLHandler;
import eco.app.courtlib.v2.ebook.parser.MetaXMLHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * Downloads DRM-protected e-books from the IDS license server
 * and prepares them for reading.
 */
public class HomepageEpubDownloader {
    /** Carriage-return & Line-feed */
    public static final String CRLF = "\r\n";
    /** Service Name */
    public static String g_serviceName = "IDS-demo";
    /** Service Version */
    public static String g_serviceVersion = "1.5";
    private String ebookFileFolderName = null;

    public static int ids_port = 8080;
    public static String service_uri = "/license/service.jsp";
    /** IDS host-name */
    public String ids_host = null;

    /** Currently logined-in User-ID */
    public String g_userId = null;
    /** Currently logined-in User's Password */
    public String g_passwd = null;
    /** Id of the e-Book to download */
    private String epubId = null;

    /**
     * Activity used for resources and file access
     */
    private Activity activity = null;

    /**
     * Socket for IDS-host connection
     */
    private Socket socket = null;

    /**
     * Response input-stream
     */
    private InputStream is = null;

    /**
     * Request output-stream
     */
    private OutputStream os = null;

    /**
     * Session-Id
     */
    private String m_sessionId = null;

    /**
     * Current User-Id
     */
    private String m_userId = null;

    /**
     * Current SecretKey
     */
    private byte[] m_sKeyInfo = null;

    private EpubDownloadAsynctask task = null;

    private String sdCardDirName = null;

    /**
     * Constructor
     */
    public HomepageEpubDownloader(Activity context, String epubId) {
        this.ids_host = context.getResources().getString(R.string.url_yes24_ebook);
        this.activity = context;
        this.g_userId = "demo_user";
        this.g_passwd = "YOUR_PASSWORD";
        this.epubId = epubId;
        this.sdCardDirName = context.getResources().getString(R.string.file_down_path);

        this.ebookFileFolderName =  AppUtility.getEpubRootPath(context) + "/" + this.sdCardDirName + "/";
        File ebookDirectory = new File(this.ebookFileFolderName);
        if(!ebookDirectory.exists()) {
            ebookDirectory.mkdir();
        }
    }

    public String epubFileDownload(EpubDownloadAsynctask task, MyHorizontalDialogHomepage progressDialog) throws Exception {

        this.task = task;

        this.task.onProgressUpdate(1);
        IDSClientApiImpl apiObj = new IDSClientApiImpl(activity);

        String sysInfo = apiObj._getAndroidDeviceInfo();
        final String user_id = g_userId;
        final String passwd = g_passwd;

        String profileFileName	= g_userId+".xml";

        this.task.onProgressUpdate(2);

        Object[] list;
        String code;
        String msg;

        list = handshakeInit();

        if(this.task.isCancelled()){
            return null;
        }

        this.task.onProgressUpdate(3);

        code = (String) list[0];
        msg  = (String) list[1];
        String[] params = (String[])list[2];
        if (!code.equals("000")) return null;

        list = handshakeKex(params[0], params[1]);

        this.task.onProgressUpdate(4);

        code = (String) list[0];
        msg  = (String) list[1];
        String[] params2 = (String[])list[2];
        if (!code.equals("000")) return null;
        if(task.isCancelled()){
            return null;
        }
        task.onProgressUpdate(5);

        // Getting user information
        {
            Object[] list1 = _userLogin_v1_5(user_id, passwd, 14, sysInfo);

            if(task.isCancelled()){
                return null;
            }

            task.onProgressUpdate(7);

            String code11 = (String) list1[0];
            String msg11  = (String) list1[1];
            String[] params11 = (String[])list1[2];
            if (!code11.equals("000") && !code11.equals("001")) return null;

            String passwdHash = params11[0];
            String kekPub = params11[1];
            String kekPriv = params11[2];
            String signPubKid = params11[3];

            task.onProgressUpdate(10);

            byte[] data0 = _makeProfile(g_serviceVersion, g_serviceName, user_id,
                    passwdHash, signPubKid, kekPub, kekPriv).getBytes("UTF-8");
            data0 = new IDSClientApiImpl(activity).encryptProfile(1, 14, user_id, data0);
            EpubFreeDownManager.writeXmlFile(activity ,data0, profileFileName);
        }

        this.task.onProgressUpdate(15);

        Object[] list6 = selectLicenseInfo("STATUS in (2, 3, 4)");

        String code6 = (String) list6[0];
        String msg6  = (String) list6[1];
        Element[] eles = (Element[]) list6[2];
        if (!code6.equals("000")) return null;
        if(task.isCancelled()){
            return null;
        }

        if (eles.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < eles.length; i++) {
                sb.append(" -> licenseInfo["+i+"] "+new String(
                        XMLUtil.encodeXmlObject(eles[i]),"UTF-8"
                )+"\n\n");
            }
        } else {
            return null;
        }
        task.onProgressUpdate(20);

        int index = -1;
        for( int i=0 ; i<eles.length ; i++ ){
            if(epubId != null
                    && epubId.equals(eles[i].element("eBookId").getText()) ){
                index = i;
                break;
            }
        }
        if(index == -1){
            return null;
        }

        String licenseId = eles[index].element("licenseId").getText();

        /****************** getDownloadUri ******************/
        Object[] list8 = getDownloadUri(licenseId);
        String code8 = (String) list8[0];
        String msg8  = (String) list8[1];
        String[] params8 = (String[])list8[2];

        if (!code8.equals("000")) return null;

        if(task.isCancelled()){
            return null;
        }
        task.onProgressUpdate(25);

        String fileName = params8[0];
        String downloadUri = params8[1];
        resolveInside(new File(ebookFileFolderName), fileName + "/" + fileName);
        _downloadEBook(downloadUri, fileName);

        if(task.isCancelled()){
            return fileName;
        }

        Object[] list9 = getDownloadInfo(licenseId);
        String code9 = (String) list9[0];
        String msg9  = (String) list9[1];
        String[] params9 = (String[])list9[2];

        if (!code9.equals("000")) return fileName;

        if(task.isCancelled()){
            return fileName;
        }


        task.onProgressUpdate(85);

        // set enckey to encryption.xml

        String encKeyData = params9[0];
        String rightsData = params9[1];

        byte[] encKeyDataBytes = Base64.decode(encKeyData);
        byte[] rightsDataBytes = Base64.decode(rightsData);

        //attach meta-infos to E-Book & re-compress it
        String tmpDirName = fileName+"__tmp";
        //디코딩 작업 폴더 folder/fileName/fileName(zip)/tmp
     File tmpDir = resolveInside(new File(ebookFileFolderName), fileName+"/"+tmpDirName);
       if(!tmpDir.exists()) {
            if(tmpDir.mkdir() == false){
                throw new RuntimeException("mkdir failed : "+tmpDir.getPath());
            }
        }
        task.onProgressUpdate(86);
        AndroidZipUtil4IDS.decompressFile(new File(ebookFileFolderName, fileName+"/"+fileName), tmpDir);
        task.onProgressUpdate(87);

        String encryptionXml = tmpDir.getPath()+"/META-INF/encryption.xml";
        Document doc0 = XMLUtil.decodeDocument(EpubFreeDownManager.readFile(encryptionXml));
        Document encKeyDoc = XMLUtil.decodeDocument(encKeyDataBytes);
        Element encKeyEle = encKeyDoc.getRootElement();
        doc0.getRootElement().add(encKeyEle);
        EpubFreeDownManager.writeFile(
                XMLUtil.encodeXmlObject(doc0),
                encryptionXml
        );

        // set rights to rights.xml
        EpubFreeDownManager.writeFile(rightsDataBytes, tmpDir.getPath()+"/META-INF/rights.xml");

        // compress it
        task.onProgressUpdate(88);
        Map<String, String> updFiles = new HashMap<String, String>();
        updFiles.put("/mimetype", "METHOD.STORED");
        AndroidZipUtil4IDS.compressFile(updFiles, tmpDir,
                new FileOutputStream(new File(ebookFileFolderName, fileName+"/"+fileName)));

        // clean
        task.onProgressUpdate(89);
        EpubFreeDownManager.deleteFiles(tmpDir);


        task.onProgressUpdate(90);
        Object[] list10 = setLicenseAsActivated(licenseId);
        String code10 = (String) list10[0];
        String msg10  = (String) list10[1];
        if (!code10.equals("000")) return fileName;
            task.onProgressUpdate(100);

        return fileName;
    }

   public boolean setImageWithoutDrm(EpubImageAsyncTask task, String fileName,MyHorizontalDialogHomepage epubDownloadDialog) throws Exception {
        boolean isImageFlag = true;
        task.onProgressUpdate(0);

        String tmpDirName = null;
        if( fileName.contains(".epub")) {
           tmpDirName = fileName.substring(0, fileName.indexOf(".epub"));
        } else {
            tmpDirName = fileName;
        }
        File tmpDir = resolveInside(new File(ebookFileFolderName), fileName+"/"+tmpDirName);
        if(!tmpDir.exists()) {
            if(tmpDir.mkdir() == false){
                throw new RuntimeException("mkdir failed : "+tmpDir.getPath());
            }
        }

        File file = new File(tmpDir.getAbsolutePath(), ".nomedia");

        if(!file.exists()){
            file.createNewFile();
        }
     File ebookFile = resolveInside(new File(ebookFileFolderName), fileName+"/"+fileName);

        task.onProgressUpdate(2);
        AndroidZipUtil4IDS.decompressFile(ebookFile, tmpDir);
        task.onProgressUpdate(5);
        IDSClientDecrypt decryptUtil = new IDSClientDecrypt(this.activity, sdCardDirName, fileName, this.g_userId, this.g_passwd);
        XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // do not resolve external entities referenced by the e-book's XML files
        parser.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        // 1. parse container.xml
        File container = new File(tmpDir.getAbsolutePath()+"/META-INF","container.xml");
        if(!container.exists()){
            return false;
        }
        MetaXMLHandler metaHandler = new MetaXMLHandler();
        parser.setContentHandler(metaHandler);
        parser.parse(new InputSource(new InputStreamReader(new FileInputStream(container))));

        String opfPath = metaHandler.getOpfPath();
        if(opfPath == null ){
            return false;
        }
        String contentPath = opfPath.substring(0, opfPath.indexOf("/") + 1);
        File opf = resolveInside(tmpDir.getAbsoluteFile(), opfPath);

        if(!opf.exists()){
            return false;
        }

        // 2. parse .opf file
        ImageXMLHandler imageHandler = new ImageXMLHandler();
        parser.setContentHandler(imageHandler);
        parser.parse(new InputSource(new InputStreamReader(new FileInputStream(opf))));

        ArrayList<String> imagesPath = imageHandler.getImagesPath();


        double piece = (double) 95 / (double) imagesPath.size();

        double progress = 0;
        // 3. decrypt all image files in place
        byte[] decryptedData = null;

        for(int i=0; i<imagesPath.size(); i++) {
            File imageFile = resolveInside(tmpDir.getAbsoluteFile(), contentPath + imagesPath.get(i));
            decryptedData = decryptUtil.getDecryptedContent(contentPath+imagesPath.get(i));
            if (decryptedData != null && decryptedData.length != 0) {
                EpubFreeDownManager.writeFile(decryptedData, imageFile.getPath());
            }
            progress = progress + piece;
            task.onProgressUpdate((int) progress);
        }

        return isImageFlag;
    }

    public Object[] handshakeInit() throws Exception {
        _sendMessage(new ReqMessage(null, "handshake-init", null));
        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000")) return new Object[] {code, msg, null};

        return new Object[] {
                code,
                msg,
                new String[] {reply.getParamValue("ids.km.cert"), reply.getParamValue("ids.secure.nonce")},
        };
    }

    public Object[] handshakeKex(String km_cert, String nonce) throws Exception {
        List<String[]> params = new ArrayList<String[]>();
        String[] ids_secure_nonce	= {"ids.secure.nonce", nonce};
        params.add(ids_secure_nonce);

        ReqMessage req = new ReqMessage(null, "handshake-kex", params);
        m_sKeyInfo = req.applyEnvelop(km_cert);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000")) return new Object[] {code, msg, null};

        reply.applyDecrypt(m_sKeyInfo);
        return new Object[] {
                code,
                msg,
                new String[] {reply.getParamValue("ids.hnd.finished")},
        };
    }

    public Object[] userLogin(String user_id, String passwd, int sysType, String sysInfo) throws Exception {
        String passwd_hash = SecurityHelper.makeHMACPasswd(user_id, passwd);

        String[] ids_user_id			= { "ids.user.id", 			user_id					};
        String[] ids_user_passwd_hash	= { "ids.user.passwd-hash",	passwd_hash				};
        String[] ids_user_sys_type		= { "ids.user.sys-type",	sysType+""			    };
        String[] ids_user_sys_info		= { "ids.user.sys-info",	sysInfo	};

        List<String[]> params = new ArrayList<String[]>();
        params.add(ids_user_id);
        params.add(ids_user_passwd_hash);
        params.add(ids_user_sys_type);
        params.add(ids_user_sys_info);

        ReqMessage req = new ReqMessage(user_id, "user-login", params);
        req.applyEncrypt(m_sKeyInfo);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000") && !code.equals("001")) return new Object[] {code, msg, null};

        m_userId = user_id;
        reply.applyDecrypt(m_sKeyInfo);
        String[] symmetricKey = new String[4];
        symmetricKey[0] = passwd_hash;
        symmetricKey[1] = reply.getParamValue("ids.user.kek-pub");
        symmetricKey[2] = reply.getParamValue("ids.user.kek-pbe-priv");
        symmetricKey[3] = reply.getParamValue("ids.server.sign-pub.kid");
        return new Object[] {
                code,
                msg,
                symmetricKey,
        };
    }

    Object[] _userLogin_v1_5(String user_id, String passwd, int sysType, String sysInfo) throws Exception {
        String[] ids_user_id			= { "ids.user.id", 			user_id					};
        String[] ids_user_passwd_ext	= { "ids.user.passwd-ext",	passwd	       			};
        String[] ids_user_sys_type		= { "ids.user.sys-type",   	sysType+""       		};
        String[] ids_user_sys_info		= { "ids.user.sys-info",	sysInfo 		        };


        List<String[]> params = new ArrayList<String[]>();
        params.add(ids_user_id);
        params.add(ids_user_passwd_ext);
        params.add(ids_user_sys_type);
        params.add(ids_user_sys_info);

        ReqMessage req = new ReqMessage(user_id, "user-login-v1_5", params);
        req.applyEncrypt(m_sKeyInfo);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000") && !code.equals("001")) return new Object[] {code, msg, null};

        m_userId = user_id;
        reply.applyDecrypt(m_sKeyInfo);
        String[] symmetricKey = new String[5];
        symmetricKey[0] = SecurityHelper.makeHMACPasswd(g_userId, g_passwd);
        symmetricKey[1] = reply.getParamValue("ids.user.kek-pub");
        symmetricKey[2] = reply.getParamValue("ids.user.kek-pbe-priv");
        symmetricKey[3] = reply.getParamValue("ids.server.sign-pub.kid");
        symmetricKey[4] = reply.getParamValue("ids.user.unique-id ");
        return new Object[] {
                code,
                msg,
                symmetricKey,
        };
    }

    public Object[] selectLicenseInfo(String licenseCondStatus) throws Exception {
        List<String[]> params = new ArrayList<String[]>();
        if (licenseCondStatus == null) {
            String[] ids_license_cond_status = {"ids.license-cond.status", "ALL"};
            params.add(ids_license_cond_status);
        } else {
            String[] ids_license_cond_status = {"ids.license-cond.status", licenseCondStatus};
            params.add(ids_license_cond_status);
        }

        ReqMessage req = new ReqMessage(m_userId, "select-license-info", params);
        req.applyEncrypt(m_sKeyInfo);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000")) return new Object[] {code, msg, null};

        reply.applyDecrypt(m_sKeyInfo);

        List<Element> eles = new ArrayList<Element>();
        for (int i = 0;; i++) {
            String infoXmlStr = reply.getParamValue("ids.license.info", i+"");
            if (infoXmlStr == null) break;
            Document document = XMLUtil.decodeDocument(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+CRLF+CRLF+infoXmlStr
            ).getBytes("UTF-8"));
            eles.add(document.getRootElement());
        }
        return new Object[] {
                code,
                msg,
                eles.toArray(new Element[eles.size()]),
        };
    }

    public Object[] getDownloadUri(String licenseId) throws Exception {
        List<String[]> params = new ArrayList<String[]>();
        String[] ids_license_id = { "ids.license.id", licenseId	};
        params.add(ids_license_id);

        ReqMessage req = new ReqMessage(m_userId, "get-download-uri-v1_5", params);
        req.applyEncrypt(m_sKeyInfo);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000")) return new Object[] {code, msg, null};

        reply.applyDecrypt(m_sKeyInfo);
        String ids_ebook_filename = reply.getParamValue("ids.ebook.filename", 0+"");
        String ids_ebook_download_uri = reply.getParamValue("ids.ebook.download-uri", 0+"");
        String ids_ebook_id = reply.getParamValue("ids.ebook.id", 0+"");
        reply.getParamValue("ids.license.id", 0+"");
        return new Object[] {
                code,msg,
                new String[] {ids_ebook_filename, ids_ebook_download_uri, ids_ebook_id,licenseId},
        };
    }

    public Object[] getDownloadInfo(String licenseId) throws Exception {
        List<String[]> params = new ArrayList<String[]>();
        String[] ids_license_id = { "ids.license.id", licenseId	};
        params.add(ids_license_id);

        ReqMessage req = new ReqMessage(m_userId, "get-download-info", params);
        req.applyEncrypt(m_sKeyInfo);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        String code = reply.getResultCode();
        String msg = reply.getResultMessage();
        if (!code.equals("000")) return new Object[] {code, msg, null};

        reply.applyDecrypt(m_sKeyInfo);

        String ids_ebook_enckey_data = reply.getParamValue("ids.ebook.enckey-data", 0+"");
        String ids_ebook_rights_data = reply.getParamValue("ids.ebook.rights-data", 0+"");
        String ids_ebook_id = reply.getParamValue("ids.ebook.id", 0+"");
        reply.getParamValue("ids.license.id", 0+"");
        return new Object[] {
              code, msg,
                new String[] {ids_ebook_enckey_data, ids_ebook_rights_data, ids_ebook_id,licenseId},
        };
    }

    public Object[] setLicenseAsActivated(String licenseId) throws Exception {
        List<String[]> params = new ArrayList<String[]>();
        String[] ids_license_id = { "ids.license.id", licenseId	};
        params.add(ids_license_id);

        ReqMessage req = new ReqMessage(m_userId, "set-license-as-activated", params);
        req.applyEncrypt(m_sKeyInfo);
        _sendMessage(req);

        RespMessage reply = _receiveMessage();
        return new Object[] {
                reply.getResultCode(),
                reply.getResultMessage(),
                null,
        };
    }

    private void _sendMessage(ReqMessage message) throws Exception {
        socket = new Socket(ids_host, ids_port);
        os = new BufferedOutputStream(socket.getOutputStream());
        is = new BufferedInputStream(socket.getInputStream());

        byte[] body = message.encode();

        String header = "POST "+service_uri+" HTTP/1.1"+CRLF+
                "Host: "+ids_host+(ids_port != 80 ? ":"+ids_port : "")+CRLF+
                "Connection: Close"+CRLF+
                "Content-Type: text/xml"+CRLF+
                "Content-Length: "+body.length+CRLF+
                (m_sessionId != null ? "Cookie: "+m_sessionId+CRLF : "")+
                CRLF;
        os.write(header.getBytes());
        os.write(body);
        os.flush();
    }

    private RespMessage _receiveMessage() throws Exception {
        Map<String, Object> headerMap = IOUtil4Demo.readHeader(is);
        String respHeader = (String) headerMap.get("resp.header");
        Integer contentLength = (Integer) headerMap.get("content.length");
        if (headerMap.containsKey("session.id")) {
            m_sessionId = (String) headerMap.get("session.id");
        }
        byte[] body = new byte[contentLength];
        for (int pos = 0; pos < contentLength; ) {
            int l = is.read(body, pos, contentLength - pos);
            if (l < 0) throw new EOFException("illegal eof reached");
            pos += l;
        }
        is.close();
        socket.close();
        RespMessage reply = new RespMessage(body);
        return reply;
    }

    private int _downloadEBook(String uri, String fileName) throws IOException {
        if (!uri.startsWith("http://")) throw new IllegalArgumentException("invalid protocol: "+uri);
        String target = uri.substring("http://".length());
        int end_idx = target.indexOf("/");
        String host = target.substring(0, end_idx);
        String u = target.substring(end_idx);
        int p = host.indexOf(":");
        int port = 80;
        if (p > 0) {
            port = Integer.parseInt(host.substring(p+1));
            host = host.substring(0, p);
        }
        Socket s_tmp = new Socket(host, port);
        OutputStream os = new BufferedOutputStream(s_tmp.getOutputStream());
        InputStream is = new BufferedInputStream(s_tmp.getInputStream());
        String header = "GET "+u+" HTTP/1.1"+CRLF+
                "Host: "+host+(port != 80 ? ":"+port : "")+CRLF+
                "Connection: Close"+CRLF+
                CRLF;
        os.write(header.getBytes());
        os.flush();
        Map<String, Object> headerMap = IOUtil4Demo.readHeader(is);
        Integer contentLength = (Integer) headerMap.get("content.length");
        if (contentLength == null) throw new IllegalArgumentException("content-length required");

        // read the body
        byte[] body = new byte[contentLength];
        for (int pos = 0; pos < contentLength; ) {
            if(task.isCancelled()){
                break;
            }

            int l = is.read(body, pos, contentLength - pos);
            if (l < 0) throw new EOFException("illegal eof reached");
            pos += l;
            // the download covers progress 25..80
            task.onProgressUpdate((int) ((long) pos * 55 / contentLength) + 25);

        }
        is.close();
        s_tmp.close();

        // the e-book is only written into a newly created folder
        File file = resolveInside(new File(ebookFileFolderName), fileName);
        resolveInside(new File(ebookFileFolderName), fileName + "/" + fileName);
        boolean success = !file.exists() && file.mkdir();
        if(success) {
            String fileUrl = ebookFileFolderName +fileName+"/"+ fileName;
            EpubFreeDownManager.writeEbookFile(activity,body, fileUrl);
        }

        return contentLength.intValue();
    }

    public static File resolveInside(File base, String relative) throws IOException {
        File file = new File(base, relative);
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
            throw new IOException("path outside of base folder: " + relative);
        }
        return file;
    }


    String _makeProfile(String serviceVersion, String serviceName, String userId, String passwdHash, String signPubkid, String kekPub, String kekPriv) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+CRLF+CRLF+
                "<ViewerProfile version=\""+serviceVersion+"\">"+CRLF+
                "  <ServiceName>"+serviceName+"</ServiceName>"+CRLF+
                "  <UserID>"+userId+"</UserID>"+CRLF+
                "  <PasswdHash>"+passwdHash+"</PasswdHash>"+CRLF+
                "  <SignPubKid>"+signPubkid+"</SignPubKid>"+CRLF+
                "  <KekPub>"+kekPub+"</KekPub>"+CRLF+
                "  <KekPriv>"+kekPriv+"</KekPriv>"+CRLF+
                "</ViewerProfile>"+CRLF;
    }

}
