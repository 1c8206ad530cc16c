/*
 * Stand-in for the EPUB viewer module (eco_epub3_module): the viewer screen. It reads the book's
 * folder from the extra EPUB_BOOK_DATA (Base64 of an EpubViewerParam), finds the OPF through
 * META-INF/container.xml and shows the book's title and its spine (reading order) as a list.
 * Tapping a spine entry calls onPrepareSpine with its idref. The callbacks below are the ones a
 * viewer subclass may override; here only onErrorActivityFinish, onExitBackPressed and
 * onPrepareSpine are called.
 */
package kr.co.smartandwise.eco_epub3_module.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;
import kr.co.smartandwise.eco_epub3_module.Util.EpubViewerParamUtil;

public class EpubViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        scroll.addView(list);
        setContentView(scroll);

        try {
            EpubViewerParam param = EpubViewerParamUtil.createNewObjectFromBase64(getIntent().getStringExtra("EPUB_BOOK_DATA"));
            File root = new File(param.getBookRootPath());

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document container = builder.parse(new File(root, "META-INF/container.xml"));
            Element rootfile = (Element) container.getElementsByTagNameNS("*", "rootfile").item(0);
            String opfPath = rootfile.getAttribute("full-path");
            Document opf = builder.parse(new File(root, opfPath));

            NodeList titles = opf.getElementsByTagNameNS("*", "title");
            String title = titles.getLength() > 0 ? titles.item(0).getTextContent().trim() : opfPath;
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(20);
            titleView.setPadding(0, 0, 0, 24);
            list.addView(titleView);

            Map<String, String> hrefs = new HashMap<String, String>();
            NodeList items = opf.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            }

            NodeList itemrefs = opf.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < itemrefs.getLength(); i++) {
                final String idref = ((Element) itemrefs.item(i)).getAttribute("idref");
                String href = hrefs.get(idref);
                TextView spineView = new TextView(this);
                spineView.setText((i + 1) + ". " + (href != null ? href : idref));
                spineView.setTextColor(Color.DKGRAY);
                spineView.setTextSize(16);
                spineView.setPadding(0, 12, 0, 12);
                spineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPrepareSpine(idref);
                    }
                });
                list.addView(spineView);
            }
        } catch (Exception e) {
            onErrorActivityFinish("전자책을 열 수 없습니다. " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onExitBackPressed();
        finish();
    }

    public void onErrorActivityFinish(String errorMessage) {
    }

    public void onExitBackPressed() {
    }

    protected void onDataUpdate(String contentId, String modifiedDate) {
    }

    /**
     * Called before a spine document (by its idref) is shown.
     */
    public void onPrepareSpine(String idref) {
    }

    public void onObserver_AddHighlight(Context context, int pageIndex, String selectedText, String selectedRange,
                                        String selectedColor, String selectedMemo, Date selectedDate) {
    }

    public void onObserver_DeleteHighlight(Context context, int pageIndex) {
    }

    public void onObserver_ModifyHighlight(Context context, int pageIndex, String selectedColor,
                                           String selectedMemo, Date selectedDate) {
    }

    public void onObserver_AddBookMark(Context context, int pageIndex, String selectedText, String selectedRange,
                                       String pageNumber, Date selectedDate) {
    }

    public void onObserver_DeleteBookMark(Context context, int pageIndex) {
    }
}
