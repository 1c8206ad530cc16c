/*
 * Shows the detail of one book that can be requested for furnishing, and lets a logged-in member
 * submit that request. onCreate reads the goodsId extra and binds the shared booklistdetail
 * layout. It hides that layout's lending controls, wires three tabs, a back button and the request
 * button, and then fetches the detail asynchronously. The fetched XML is wrapped with CDATA by
 * encodeGtLt, parsed by Simple XML into the book field, and shown. The tab handlers read that same
 * field. Each request-button tap checks the member ID and then enqueues a new request whose server
 * message is shown in an alert.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.EBookService;
import eco.app.courtlib.v2.common.ImageManager;
import eco.app.courtlib.v2.common.ResultXML;
import eco.app.courtlib.v2.common.RetrofitClient;

import java.io.StringReader;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit 2 적용
 * Simple xml 적용
 */
public class FurnishBookDetailActivity extends AppCompatActivity {

	TextView textviewer;
	ImageButton ivIntroduce, ivIndex, ivAuthor;
	ImageView bigpic;
	ImageButton btnback;
	
	TextView tvtitle, tvauthor, tvPublisher, tvlentcnt, tvreservecnt,
			tvvolumecnt;
	ImageButton btnLend;

	/**
	 * 도서 상세 모델 객체
	 */
	private FurnishBookDetail book = new FurnishBookDetail();


    Button btnRequest;

	private String goodsId;

	// 신청하기 Call
	private Call<ResultXML> furnishSubmitCall = null;


	/**
	 * 도서 상세정보 가져오기
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklistdetail);

		// goodsId comes from the launching intent and is sent unchanged in both the detail call
		// and the request call; without the extra it is null.
		goodsId = getIntent().getStringExtra("goodsId");
		btnback = (ImageButton) findViewById(R.id.tableftbtn);
		textviewer = (TextView) findViewById(R.id.textviewer);

		ivIntroduce = (ImageButton) findViewById(R.id.ivintroduce);
		ivIndex = (ImageButton) findViewById(R.id.ivindex);
		ivAuthor = (ImageButton) findViewById(R.id.ivauthor);
		bigpic = (ImageView) findViewById(R.id.bigimg);
		btnLend = (ImageButton) findViewById(R.id.btnlend);
		tvtitle = (TextView) findViewById(R.id.title);
		tvauthor = (TextView) findViewById(R.id.author);
		tvPublisher = (TextView) findViewById(R.id.provider);
		tvvolumecnt = (TextView) findViewById(R.id.volumecnt);
		tvlentcnt = (TextView) findViewById(R.id.lending);
		tvreservecnt = (TextView) findViewById(R.id.reserve);
		btnRequest = (Button)findViewById(R.id.btnRequest);


		// The layout is shared with a lending screen, so here only the request button is shown,
		// and the lend button and the volume, lending and reserve counts are hidden.
		btnRequest.setVisibility(View.VISIBLE);
		btnLend.setVisibility(View.GONE);
		tvvolumecnt.setVisibility(View.GONE);
		tvlentcnt.setVisibility(View.GONE);
		tvreservecnt.setVisibility(View.GONE);


		// The introduce tab starts selected, which matches the long description that the detail
		// response later puts into textviewer.
		ivIntroduce.setSelected(true);
		ivIndex.setSelected(false);
		ivAuthor.setSelected(false);

		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Tab clicks keep exactly one tab selected and show that field's markup through
		// Html.fromHtml. Before the detail arrives, `book` is still the empty model, whose fields
		// are null and show as empty text.
		ivIntroduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivIntroduce.setSelected(true);
				ivIndex.setSelected(false);
				ivAuthor.setSelected(false);

				textviewer.setText(Html.fromHtml(book.getLongDescription() == null ? "" : book.getLongDescription()));
			}
		});

		ivIndex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivIntroduce.setSelected(false);
				ivIndex.setSelected(true);
				ivAuthor.setSelected(false);
				textviewer.setText(Html.fromHtml(book.getIndexInfo() == null ? "" : book.getIndexInfo()));

			}
		});

		ivAuthor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivIntroduce.setSelected(false);
				ivIndex.setSelected(false);
				ivAuthor.setSelected(true);

				textviewer.setText(Html.fromHtml(book.getAuthorDesc() == null ? "" : book.getAuthorDesc()));

			}
		});




		// The submit call is built here and again on each tap, with the member ID as read at that
		// moment, as the member may log in meanwhile. Each tap sends a clone of it.
		furnishSubmitCall = RetrofitClient.getClient()
				.create(EBookService.class)
				.furnishBookRequest(goodsId, AppUtility.getMemberID(this), "Y000000034");


		btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty member ID means the member has not logged in, so only an alert is shown
				// and no request is sent.
				if (AppUtility.getMemberID(getApplicationContext()).equals("")) {
					AppUtility.alert(FurnishBookDetailActivity.this, "알림", "로그인 해주세요", null);
				} else {

					furnishSubmitCall = RetrofitClient.getClient()
							.create(EBookService.class)
							.furnishBookRequest(goodsId, AppUtility.getMemberID(getApplicationContext()), "Y000000034");
					// a Call can only be executed once, so each request uses a copy
					furnishSubmitCall.clone().enqueue(new Callback<ResultXML>() {
						@Override
						public void onResponse(Call<ResultXML> call, Response<ResultXML> response) {
							// Only a response with a body shows the server's result message; a
							// response without a body shows nothing at all.
							if (response != null && response.body() != null) {
								ResultXML xml = response.body();
								String message = xml.getResultMessage();
								AppUtility.alert(FurnishBookDetailActivity.this, "알림", message, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
							}
						}


						@Override
						public void onFailure(Call<ResultXML> call, Throwable t) {
							// Network or conversion failures show a fixed cannot-communicate
							// message from string resources.
							AppUtility.alert(FurnishBookDetailActivity.this, "알림", getString(R.string.msg_homepage_can_not_communication), null);
						}
					});

				}
			}
		});





        // The detail is fetched once per onCreate, with the same fixed mall value as the request
        // call. Its callback replaces book, and after that the tab handlers show the fetched
        // fields.
        RetrofitClient.getClient()
                .create(EBookService.class)
                .furnishBookDetail(goodsId, AppUtility.getMemberID(this), "Y000000034")
                .enqueue(new Callback<ResultXML>() {
                    @Override
                    public void onResponse(Call<ResultXML> call, Response<ResultXML> response) {
                        ResultXML resultXML = response.body();

                        Serializer serializer  = new Persister();
                        try {
                            // Only the first content string is parsed. A null body, a null or
                            // empty content list, or malformed XML all throw inside this try and
                            // land in the catch.
                            book = serializer.read(FurnishBookDetail.class, new StringReader(  encodeGtLt(resultXML.getContent().get(0)) ));
                        }catch(Exception e){
                            // Falling back to an empty model lets the rest of the callback run,
                            // and its null fields give empty text views.
                            book = new FurnishBookDetail();
                        }


                        // The image manager is a static field shared with other screens and is
                        // created lazily on first use.
                        if ( AppUtility.imageManager== null ){
                            AppUtility.imageManager = new ImageManager(getBaseContext());
                        }
                        bigpic.setTag(book.getThumbnail());
                        AppUtility.imageManager.displayImage(book
                                .getThumbnail(), FurnishBookDetailActivity.this, bigpic);
                        tvtitle.setText(book.getPdName());
                        tvauthor.setText(book.getAuthor());
                        tvPublisher.setText(book.getPublisher());

                        textviewer.setText(book.getLongDescription());
                    }

                    // On failure, book stays the empty model and the views keep their layout
                    // defaults.
                    @Override
                    public void onFailure(Call<ResultXML> call, Throwable t) {
                        // 서버 통신 에러시
                    }
                });

	}


    /**
     * Wraps the text of seven known elements in CDATA, so that characters such as & or < inside
     * titles or HTML descriptions don't break the parse. For example, <author>A & B</author>
     * becomes <author><![CDATA[A & B]]></author>. Each replace matches exact tag text, so a tag
     * with attributes or other spacing is left unwrapped.
     */
    private String encodeGtLt(String text){
        text = text.replace("<pdName>", "<pdName><![CDATA[");
        text = text.replace("</pdName>", "]]></pdName>");
        text = text.replace("<author>","<author><![CDATA[");
        text = text.replace("</author>", "]]></author>");
        text = text.replace("<publisher>", "<publisher><![CDATA[");
        text = text.replace("</publisher>", "]]></publisher>");
        text = text.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
        text = text.replace("</ebookYMD>", "]]></ebookYMD>");

        // Unlike the list model's version, this one also wraps the three HTML fields that the tabs
        // render.
        text = text.replace("<long_description>", "<long_description><![CDATA[");
        text = text.replace("</long_description>", "]]></long_description>");
        text = text.replace("<index_info>", "<index_info><![CDATA[");
        text = text.replace("</index_info>", "]]></index_info>");
        text = text.replace("<author_description>", "<author_description><![CDATA[");
        text = text.replace("</author_description>", "]]></author_description>");

        return text;
    }

}
