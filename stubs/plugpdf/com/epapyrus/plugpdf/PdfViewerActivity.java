/*
 * Stand-in for the PlugPDF viewer library: a screen that shows the name of the PDF file given in
 * the extra INTENT_FILE_PATH and its page count. The count comes from android.graphics.pdf.PdfRenderer;
 * where that cannot open the file, the page objects ("/Type /Page") in the file are counted.
 */
package com.epapyrus.plugpdf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfViewerActivity extends Activity {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(24, 24, 24, 24);

        TextView nameView = new TextView(this);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(20);
        TextView pageView = new TextView(this);
        pageView.setTextColor(Color.DKGRAY);
        pageView.setTextSize(16);
        layout.addView(nameView);
        layout.addView(pageView);
        setContentView(layout);

        String path = getIntent().getStringExtra("INTENT_FILE_PATH");
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            nameView.setText(path == null ? "" : file.getName());
            pageView.setText("파일을 찾을 수 없습니다.");
            return;
        }

        nameView.setText(file.getName());
        int pages = countPages(file);
        pageView.setText(pages < 0 ? "PDF 파일을 읽을 수 없습니다." : "전체 " + pages + " 페이지");
    }

    /**
     * The page count, or -1 when the file cannot be read as a PDF.
     */
    private static int countPages(File file) {
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            try {
                return renderer.getPageCount();
            } finally {
                renderer.close();
            }
        } catch (Exception | LinkageError e) {
            // fall back to counting the page objects
        }
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } finally {
                in.close();
            }
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) {
                return -1;
            }
            Matcher m = PAGE_OBJECT.matcher(text);
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return -1;
        }
    }
}
