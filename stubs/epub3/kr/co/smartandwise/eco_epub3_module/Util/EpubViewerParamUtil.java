/*
 * Stand-in for the EPUB viewer module (eco_epub3_module): makes an EpubViewerParam and turns it
 * into Base64 text (Java serialisation) and back.
 */
package kr.co.smartandwise.eco_epub3_module.Util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;

public class EpubViewerParamUtil {

    public static EpubViewerParam createNewObject(String contentId, String bookRootPath) {
        EpubViewerParam param = new EpubViewerParam();
        param.setContentId(contentId);
        param.setBookRootPath(bookRootPath);
        return param;
    }

    public static String createNewBase64FromObject(EpubViewerParam param) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(param);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static EpubViewerParam createNewObjectFromBase64(String base64) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
        try {
            return (EpubViewerParam) in.readObject();
        } finally {
            in.close();
        }
    }
}
