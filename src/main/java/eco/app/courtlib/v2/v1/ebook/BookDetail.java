/*
 * Shows one e-book's details and lets a signed-in member borrow or reserve it, talking to a server
 * over HTTP POST with XML replies. onCreate reads the book id from the Intent and calls
 * showBookDetail, whose worker thread posts the result to handler on the main thread. That reply
 * is parsed in two passes: parsingData finds the detail block in an outer envelope, and bookCut
 * plus parsingBook fill the fields. drawBookDetail then chooses between a loan and a reservation
 * button. A click runs doLend, whose reply parsingLentData reads into ResultCode and Message
 * before lendhandler reacts.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.CustomAlertDialog;
import eco.app.courtlib.v2.common.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BookDetail extends Activity {

    /**
     * Apart from seq, which comes from the Intent, these start empty and are filled by parsingBook
     * on the worker thread, then read on the main thread by drawBookDetail and the tab listeners.
     */
    String seq = "", strcategory = "", img = "", name = "", author = "";
    String company = "", pdate = "", page = "", comcode = "";
    String BookIntroduce = "", AboutAuthor = "", BookIndex="";
    /**
     * Counts are kept as strings: volumeCNT comes from the server reply, while lentCNT and
     * reserveCNT come only from the Intent extras.
     */
    String volumeCNT = "", lentCNT = "", reserveCNT = "";
    boolean lending = false, reserve = false;
    /**
     * Reset and filled by parsingLentData, then read by lendhandler. The field named Message does
     * not clash with the android.os.Message type used below, because Java keeps type names and
     * variable names apart.
     */
    String ResultCode = "", Message = "";

    TextView textviewer;
    ImageButton btnback, btnLend;
    ImageButton ivIntroduce, ivIndex, ivAuthor;
    ImageView bigpic;
    CustomProgressDialog pd;
    TextView tvvolumecnt, tvlentcnt, tvreservecnt;
    /**
     * Shared by both request threads; each thread replaces it with a new client and shuts down
     * that client's connection manager in its finally block.
     */
    HttpClient http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklistdetail);

        Intent intent = getIntent();
        // The seq and imgURL extras must be present, but the two counts fall back to a single
        // space. drawBookDetail shows such a count as "0", since trimming leaves it empty.
        seq = intent.getExtras().getString("seq");
        img = intent.getExtras().getString("imgURL");
        lentCNT = intent.getExtras().getString("lentcnt", " ");
        reserveCNT = intent.getExtras().getString("reservecnt", " ");

        btnback = (ImageButton) findViewById(R.id.tableftbtn);
        textviewer = (TextView) findViewById(R.id.textviewer);

        ivIntroduce = (ImageButton) findViewById(R.id.ivintroduce);
        ivIndex = (ImageButton) findViewById(R.id.ivindex);
        ivAuthor = (ImageButton) findViewById(R.id.ivauthor);

        bigpic = (ImageView) findViewById(R.id.bigimg);
        btnLend = (ImageButton) findViewById(R.id.btnlend);

        tvvolumecnt = (TextView) findViewById(R.id.volumecnt);
        tvlentcnt = (TextView) findViewById(R.id.lending);
        tvreservecnt = (TextView) findViewById(R.id.reserve);
        // Hidden until drawBookDetail has the server's counts and flags and decides which action,
        // if any, to offer.
        btnLend.setVisibility(View.GONE);

        // The introduction tab starts selected, matching drawBookDetail, which puts BookIntroduce
        // into textviewer.
        ivIntroduce.setSelected(true);
        ivIndex.setSelected(false);
        ivAuthor.setSelected(false);

        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The three tab buttons behave as a radio group: each selects itself, clears the other two
        // and renders its HTML field. Before the reply arrives those fields are still empty, so
        // the viewer shows nothing.
        ivIntroduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ivIntroduce.setSelected(true);
                ivIndex.setSelected(false);
                ivAuthor.setSelected(false);

                textviewer.setText(Html.fromHtml(BookIntroduce));
            }
        });

        ivIndex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ivIntroduce.setSelected(false);
                ivIndex.setSelected(true);
                ivAuthor.setSelected(false);

                textviewer.setText(Html.fromHtml(BookIndex));
            }
        });


        ivAuthor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ivIntroduce.setSelected(false);
                ivIndex.setSelected(false);
                ivAuthor.setSelected(true);

                textviewer.setText(Html.fromHtml(AboutAuthor));
            }
        });

        btnLend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty member ID means nobody is signed in. That prompt's title is not the
                // success title, so showCustomAlert's OK opens Setting instead of moving tabs.
                if (AppUtility.getMemberID(getApplicationContext()).equals("")) {

                    showCustomAlert(BookDetail.this, "인증확인",
                            "회원인증 정보가 없습니다. 인증화면으로 이동하시겠습니까?", "확인",
                            "취소");
                } else {
                    doLend();
                }
            }
        });


        // The cover is drawn at once from the Intent's URL; parsingBook may later overwrite img,
        // but the image is not drawn again.
        showBookDetail();
        AppUtility.imageManager.displayImage(img, BookDetail.this, bigpic);
    }

    private void showBookDetail() {

        // Runs on the worker thread inside http.execute. It parses the body and posts only a
        // success or failed flag to handler, since parsingData already stored the parsed values in
        // fields.
        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response)
                    throws IOException {

                HttpEntity entity = response.getEntity();
                String result = parsingData(entity.getContent());
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                if (result.equals("success")) {
                    data.putString("RESULT", "success");
                } else {
                    data.putString("RESULT", "failed");
                }
                msg.setData(data);
                handler.sendMessage(msg);
                return result;
            }
        };

        // Pressing back dismisses the progress dialog; returning false lets the dialog continue
        // its normal key handling as well.
        pd = CustomProgressDialog.show(this, "", "", true, true, null);
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    pd.dismiss();
                }
                return false;
            }
        });

        // The request runs off the main thread, and every UI change goes through handler.
        new Thread() {

            public void run() {
                final String URL = getResources().getString(R.string.url_yes24)
                        + getResources().getString(R.string.url_detail);
                http = new DefaultHttpClient();
                try {

                    ArrayList<BasicNameValuePair> pairs;

                    pairs = new ArrayList<>();
                    // goods_id is always sent; user_id and login_key are added only when a member
                    // ID is stored, so guests still get details.
                    pairs.add(new BasicNameValuePair("goods_id", seq));
                    if (!AppUtility.getMemberID(getApplicationContext()).equals("")) {
                        pairs.add(new BasicNameValuePair("user_id", AppUtility.getMemberID(getApplicationContext())));
                        pairs.add(new BasicNameValuePair("login_key", AppUtility.getSharedData(getApplicationContext(), "loginKey")));
                    }
                    HttpParams httpParams = http.getParams();
                    // Connect and read each time out after 10000 ms; a timeout lands in the catch
                    // block and is reported as failed.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpConnectionParams.setSoTimeout(httpParams, 10000);
                    HttpPost hp = new HttpPost(URL);
                    // This form is encoded as EUC-KR, whereas the lend request in doLend uses
                    // UTF-8.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs,
                            "EUC-KR");
                    hp.setEntity(entity);
                    http.execute(hp, responseHandler);
                } catch (Exception e) {
                    // Reports failed when building or sending the request throws.
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("RESULT", "failed");
                    msg.setData(data);
                    handler.sendMessage(msg);
                } finally {
                    // Runs on success and failure alike, releasing the connections of this
                    // thread's client.
                    http.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("RESULT");

            // The session check comes before the result check. A CheckSession value of "999" from
            // the last parse sends the user to Setting and closes this screen, whatever the
            // result.
            if (checkSession != null && checkSession.equals("999")) {
                // session expire.
                AppUtility.sessionExpire(BookDetail.this);
                AppUtility.alert(BookDetail.this, "알림",
                        "세션이 만료되었습니다. 다시 로그인 해 주세요.",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(BookDetail.this, Setting.class);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        });
                return;
            }

            // Only a successful parse draws the details; any other result shows an error alert.
            if (result.equalsIgnoreCase("success")) {
                drawBookDetail();
            } else {
                AppUtility.alert(BookDetail.this, "오류", "시스템 장애입니다.", false);
            }

            pd.dismiss();
        }
    };

    /**
     * tagName is shared by both reply parsers, each clearing it before it starts; checkSession is
     * written only by parsingData.
     */
    String tagName = "";
    private String checkSession = "";

    /**
     * Walks the outer reply. A Parameter element whose Name is odp.detail.info switches on
     * insideOdpElement, a ParameterValue start tag leaves it as it is, and any other start tag
     * switches it off. Text under an active ParameterValue is a nested XML document handed to
     * bookCut and then parsingBook. Any event other than a start tag or text clears tagName, so
     * text after an end tag is ignored. Any exception, including one from parsingBook, makes the
     * result "failed".
     */
    public String parsingData(InputStream in) {

        try {
            Boolean insideOdpElement = false;

            XmlPullParserFactory parserCreator;
            parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(new InputStreamReader(in));

            tagName = "";

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    if (tagName.equals("Parameter")) {
                        // If a Parameter element has no Name attribute, getAttributeValue returns
                        // null. The equals call then throws, and the whole parse reports failed.
                        if (parser.getAttributeValue(null, "Name").equals(
                                "odp.detail.info")) {
                            insideOdpElement = true;
                        }
                    } else if (tagName.equals("ParameterValue")) {
                    } else {
                        insideOdpElement = false;
                    }
                } else if (!tagName.equals("") && eventType == XmlPullParser.TEXT) {

                    if (insideOdpElement
                            && tagName.equals("ParameterValue")) {
                        // getText returns the unescaped text, so the nested document arrives here
                        // as a markup string.
                        parsingBook(bookCut(parser.getText()));
                    } else if (tagName.equals("CheckSession")) {
                        checkSession = parser.getText();
                    }
                } else {
                    tagName = "";
                }
                eventType = parser.next();
            }
            // Success only means the reply parsed; if no detail block was present, the fields keep
            // their earlier values.
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        }
    }

    // Wraps the free-text fields in CDATA so they can be parsed as XML
    private String bookCut(String str) {
        // The server's thumbnamil tag is renamed to thumbnail here, which is the name parsingBook
        // matches. Wrapping the content means text such as "A & B" inside pdName becomes
        // "<pdName><![CDATA[A & B]]></pdName>", so the ampersand no longer breaks the parser.
        // volume_cnt, lending_flag and reserve_flag are not wrapped, so their text must already be
        // well-formed.
        str = str.replace("<thumbnamil>", "<thumbnail><![CDATA[");
        str = str.replace("</thumbnamil>", "]]></thumbnail>");

        str = str.replace("<pdName>", "<pdName><![CDATA[");
        str = str.replace("</pdName>", "]]></pdName>");

        str = str.replace("<author>", "<author><![CDATA[");
        str = str.replace("</author>", "]]></author>");
        str = str.replace("<publisher>", "<publisher><![CDATA[");
        str = str.replace("</publisher>", "]]></publisher>");

        str = str.replace("<long_description>", "<long_description><![CDATA[");
        str = str.replace("</long_description>", "]]></long_description>");

        str = str.replace("<author_description>", "<author_description><![CDATA[");
        str = str.replace("</author_description>", "]]></author_description>");
        str = str.replace("<index_info>", "<index_info><![CDATA[");
        str = str.replace("</index_info>", "]]></index_info>");

        str = str.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
        str = str.replace("</ebookYMD>", "]]></ebookYMD>");

        str = str.replace("<page>", "<page><![CDATA[");
        str = str.replace("</page>", "]]></page>");

        str = str.replace("<comcode>", "<comcode><![CDATA[");
        str = str.replace("</comcode>", "]]></comcode>");

        return str;
    }

    /**
     * Copies each element's text into the matching field. With next(), CDATA sections come through
     * as TEXT events. An end tag clears tagName, so whitespace between elements is skipped, and
     * unknown tags are ignored. Parse errors propagate to parsingData's catch.
     */
    private void parsingBook(String xml) throws XmlPullParserException,
            IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xml));

        String tagName = "";

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {
                tagName = xpp.getName();

            } else if (eventType == XmlPullParser.END_TAG) {
                tagName = "";
            } else if (!tagName.equals("")) {
                if (eventType == XmlPullParser.TEXT) {
                    if (tagName.equals("thumbnail")) {
                        img = xpp.getText();
                    } else if (tagName.equals("pdName")) {
                        name = xpp.getText();
                    } else if (tagName.equals("author")) {
                        author = xpp.getText();
                    } else if (tagName.equals("publisher")) {
                        company = xpp.getText();
                    } else if (tagName.equals("ebookYMD")) {
                        pdate = xpp.getText();
                    } else if (tagName.equals("page")) {
                        page = xpp.getText();
                    } else if (tagName.equals("volume_cnt")) {
                        volumeCNT = xpp.getText();
                    } else if (tagName.equals("lending_flag")) {
                        // Only an exact "Y" counts as true; any other text, lower-case "y"
                        // included, gives false.
                        lending = xpp.getText().equals("Y");
                    } else if (tagName.equals("reserve_flag")) {
                        reserve = xpp.getText().equals("Y");
                    }else if (tagName.equals("long_description")) {
                        BookIntroduce = xpp.getText();
                    }else if (tagName.equals("author_description")) {
                        AboutAuthor = xpp.getText();
                    }else if (tagName.equals("index_info")) {
                        BookIndex = xpp.getText();
                    }
                    else if (tagName.equals("comcode")) {
                        comcode = xpp.getText();
                    }
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Called from handler on the main thread once parsing has succeeded.
     */
    private void drawBookDetail() {

        TextView tvname, tvauthor, tvcomcode;

        tvname = (TextView) findViewById(R.id.title);
        tvauthor = (TextView) findViewById(R.id.author);
        tvcomcode = (TextView) findViewById(R.id.provider);

        tvname.setText(name);
        tvname.setSelected(true);
        tvauthor.setText(author);
        tvcomcode.setText(comcode);
        textviewer.setText(Html.fromHtml(BookIntroduce));
        // A null, empty or whitespace-only count is shown as "0".
        tvvolumecnt.setText(volumeCNT != null && volumeCNT.trim().length() != 0 ? volumeCNT : "0");
        tvlentcnt.setText(lentCNT != null && lentCNT.trim().length() != 0 ? lentCNT : "0");
        tvreservecnt.setText((reserveCNT != null && reserveCNT.trim().length() != 0 ? reserveCNT : "0"));

        // Example: with volume 3, lent 1 and not already lending, the loan button shows. With
        // volume 2, lent 2, reserve 1 and neither flag set, the reservation button shows instead.
        // With volume 2, lent 2 and reserve 2, neither shows. parseInt sees the raw strings, so a
        // count of " " or "" throws, both flags stay false and the button is hidden.
        boolean showLendBtn = false, showReserveBtn = false;
        try {
            int iVolume = Integer.parseInt(volumeCNT);
            int iLent = Integer.parseInt(lentCNT);
            int iReserve = Integer.parseInt(reserveCNT);
            showLendBtn = !lending && iLent < iVolume;
            showReserveBtn = !lending && !reserve && iLent >= iVolume && iReserve < iVolume;

        } catch (NumberFormatException e) {
        }

        // The tag set in each branch tells doLend which mode to send; the button becomes visible
        // only together with a tag.
        if (showLendBtn) {
            btnLend.setVisibility(View.VISIBLE);
            tvvolumecnt.setVisibility(View.VISIBLE);
            tvlentcnt.setVisibility(View.VISIBLE);
            btnLend.setImageResource(R.drawable.btn_loan_selector);
            btnLend.setTag("대출");
        } else if (showReserveBtn) {
            btnLend.setVisibility(View.VISIBLE);
            tvvolumecnt.setVisibility(View.VISIBLE);
            tvreservecnt.setVisibility(View.VISIBLE);
            btnLend.setImageResource(R.drawable.btn_reservation_selector);
            btnLend.setTag("예약");
        } else {
            btnLend.setVisibility(View.GONE);
            tvvolumecnt.setVisibility(View.VISIBLE);
            tvlentcnt.setVisibility(View.VISIBLE);
            tvreservecnt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a loan or reservation request for the current book and posts the parse status to
     * lendhandler.
     */
    private void doLend() {

        pd = CustomProgressDialog.show(this, "", "", true, true, null);

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response)
                    throws IOException {

                HttpEntity entity = response.getEntity();
                // The result only says whether the reply parsed; the server's actual outcome is in
                // ResultCode and Message, which lendhandler reads after this message arrives.
                String result = parsingLentData(entity.getContent());
                Message msg = lendhandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("RESULT", result);
                msg.setData(data);
                lendhandler.sendMessage(msg);
                return result;
            }
        };

        new Thread() {

            public void run() {
                final String URL = getResources().getString(R.string.url_yes24)
                        + getResources().getString(R.string.url_my_library_action);

                String myID = AppUtility.getMemberID(getApplicationContext());
                String mode = "";

                // The tag placed on the button by drawBookDetail maps to mode lent or reserve; any
                // other tag would leave the mode empty.
                if (btnLend.getTag().toString().equals("대출")) {
                    mode = "lent";
                } else if (btnLend.getTag().toString().equals("예약")) {
                    mode = "reserve";
                }


                try {
                    ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("mode", mode));
                    pairs.add(new BasicNameValuePair("goods_id", seq));
                    pairs.add(new BasicNameValuePair("user_id", myID));
                    pairs.add(new BasicNameValuePair("login_key", AppUtility.getSharedData(BookDetail.this, "loginKey")));

                    http = AppUtility.getThreadSafeClientWithTimeOut();

                    HttpPost hp = new HttpPost(URL);
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
                    hp.setEntity(entity);
                    http.execute(hp, responseHandler);
                } catch (Exception e) {
                    // The failed message is handled by lendhandler, which dismisses the same
                    // dialog again.
                    pd.dismiss();
                    Message msg = lendhandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("RESULT", "failed");
                    msg.setData(data);
                    lendhandler.sendMessage(msg);
                } finally {
                    http.getConnectionManager().shutdown();
                }

            }
        }.start();
    }

    /**
     * Clears ResultCode and Message first, so values from an earlier attempt cannot appear if the
     * new reply lacks them. It keeps the text of the ResultCode and Message elements, returns
     * success if the XML parses and failed on any exception.
     */
    public String parsingLentData(InputStream body) {

        ResultCode = "";
        Message = "";

        try {
            XmlPullParserFactory parserCreator;
            parserCreator = XmlPullParserFactory.newInstance();

            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(new InputStreamReader(body));

            tagName = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    tagName = "";
                } else if (!tagName.equals("")) {
                    if (eventType == XmlPullParser.TEXT) {

                        if (tagName.equals("ResultCode")) {
                            ResultCode = parser.getText();
                        } else if (tagName.equals("Message")) {
                            Message = parser.getText();
                        }
                    }
                }
                eventType = parser.next();
            }
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        }
    }

    /**
     * failed means the request or its parsing broke down. Otherwise a ResultCode of Y, in either
     * case, opens a dialog titled to trigger moveTab, and any other code shows the server's
     * Message as a failure.
     */
    private final Handler lendhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("RESULT");
            if (result.equalsIgnoreCase("failed")) {
                AppUtility.alert(
                        BookDetail.this,
                        "처리 오류",
                        "신청한 도서에 대한 처리가 이루어지지 않았습니다.",
                        false);
            } else {
                if (ResultCode.equalsIgnoreCase("Y")) {
                    showCustomAlert(BookDetail.this, "처리완료", Message
							+ "내서재로 이동하시겠습니까?", "확인", "취소");
                } else {
                    AppUtility.alert(BookDetail.this, "처리실패", Message, false);
                }
            }
            pd.dismiss();
        }
    };

    /**
     * The positive button is chosen by title: lendhandler's success title moves to another tab via
     * moveTab, and any other title opens Setting with loadedFromTab set to "false". The negative
     * button only closes the dialog.
     */
    public void showCustomAlert(Context context, String title, String msg,
                                String okBtnText, String cancelBtnText) {

        final CustomAlertDialog.Builder alert = new CustomAlertDialog.Builder(
                context);

        alert.setTitle(title);
        alert.setMessage(msg);

        alert.setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (alert.getTitle().equals("처리완료")) {
                    moveTab();
                    dialog.dismiss();
                } else {
                    Intent i = new Intent().setClass(getBaseContext(),
                            Setting.class);
                    i.putExtra("loadedFromTab", "false");
                    startActivity(i);
                    dialog.dismiss();
                }
            }
        });

        alert.setNegativeButton(cancelBtnText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    /**
     * Sets RESULT_OK with MoveTab "3" as the result, then leaves through onBackPressed, which is
     * not overridden here and so finishes the activity, letting the caller receive that result.
     */
    public void moveTab() {
        Intent i = new Intent();
        i.putExtra("MoveTab", "3");
        setResult(RESULT_OK, i);
        onBackPressed();
    }
}
