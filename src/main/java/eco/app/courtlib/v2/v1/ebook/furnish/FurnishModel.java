/*
 * Fetches pages of the furnish book list and hands each page, parsed into FurnishBook objects, to
 * the registered APIListener. requestData starts a search at page 1, and requestPage stores its
 * mode, option and search text, so loadMore can ask for the next page with the same parameters.
 * Each page holds viewResultCount (10) items, and the last ResultXML with a body is kept for
 * getTotalCount. The listener must be set before a request, because a response that arrives with
 * no listener is dropped.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

import eco.app.courtlib.v2.common.APIListener;
import eco.app.courtlib.v2.common.EBookService;
import eco.app.courtlib.v2.common.ResultXML;
import eco.app.courtlib.v2.common.RetrofitClient;

import java.io.StringReader;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FurnishModel {

	private Retrofit retrofit = null;

	// 페이지
	private int currentPage = 1;
	// 한번에 표시할 매체 수
	private int viewResultCount = 10;

	// 검색 모드
	private String mode = null;
	// searchOption:
	// bTotal(통합검색) /
	// bBookTitle(서명) /
	// bAuthor(저자) / bPublish(발행자)
	private String searchOption = null;

	private String strSearch = null;
	// 로그인 아이디
	private String userId = null;

	// 몰 아이디 (고정값)
	private String mallId = "Y000000034";

	// 기기 구분
	private String deviceType = "Phone";

	private ResultXML resultXML = null;

	private APIListener<ArrayList<FurnishBook>> mListener = null;

	public FurnishModel() {
		retrofit = RetrofitClient.getClient();
	}

	/**
	 * Returns zero until the first response with a body, then the total reported by the latest
	 * such response.
	 */
	public int getTotalCount() {
		return resultXML == null ? 0 : resultXML.getTotalCount();
	}

	public void setApiCallback(APIListener listener) {
		this.mListener = listener;
	}

	/**
	 * After requestData, the first loadMore asks for page 2; if that request fails, onFailure
	 * steps back to page 1, so the next call retries page 2.
	 */
	public void loadMore() {
		this.currentPage++;
		requestPage(this.mode, this.searchOption, this.strSearch);
	}

	/**
	 * @param _mode
	 *            : 검색 모드
	 * @param _searchOption
	 *            : - bTotal(통합검색) / - bBookTitle(서명) / - bAuthor(저자) /
	 *            bPublish(발행자)
	 * @param _strSearch
	 *            : 검색어
	 */
	public void requestData(final String _mode, final String _searchOption,
							String _strSearch) {
		// 새 검색은 첫 페이지부터
		this.currentPage = 1;
		requestPage(_mode, _searchOption, _strSearch);
	}

	private void requestPage(final String _mode, final String _searchOption,
							String _strSearch) {
		this.mode = _mode;
		this.searchOption = _searchOption;
		this.strSearch = _strSearch;

		retrofit.create(EBookService.class)
				.furnishBookList(this.currentPage, this.viewResultCount,
						this.mode, this.searchOption, this.strSearch,
						this.userId, this.mallId, this.deviceType)
				.enqueue(new Callback<ResultXML>() {

					@Override
					public void onResponse(Call<ResultXML> call,
							Response<ResultXML> response) {

						// A null response or body is a failed request.
						if (response != null && response.body() != null) {
							resultXML = response.body();

							
						     ArrayList<String> contnets =  resultXML.getContent();
						     ArrayList<FurnishBook> lst = new ArrayList<FurnishBook>();

						     // Each content string becomes one item. A string that fails to parse
						     // still adds an empty FurnishBook, so 10 strings with one bad one
						     // give 10 items.
						     for(int i=0;i<contnets.size(); i++) {
						    	 FurnishBook book = null;								
					             Serializer serializer  = new Persister();
					             try {
					            	 book = serializer.read(FurnishBook.class, new StringReader(  encodeGtLt(contnets.get(i) )));
					             }catch(Exception e){
					            	 book = new FurnishBook();
					             }
							
								// 하나의 책정보를 담는다
								lst.add(book);
						     }							
							
							// 컬렉션을 넘겨준다
							 if (null != mListener) {
							 mListener.onSuccess(lst);
							 }
						} else {
							// Routing a response without a body through onFailure, with a null
							// throwable, also rolls back the page and notifies onFail.
							onFailure(call, null);
						}

					}

					@Override
					public void onFailure(Call<ResultXML> call, Throwable t) {
						// 서버 통신 에러시: the next loadMore asks for the same page again
						if (currentPage > 1) currentPage--;
						if (null != mListener) {
							mListener.onFail();
						}
					}
				});

	}
	
	
 
	

	/**
	 * Only the four short text fields are wrapped in CDATA here; for example, <pdName>A &
	 * B</pdName> becomes <pdName><![CDATA[A & B]]></pdName>. Other elements are parsed as plain
	 * XML.
	 */
	private String encodeGtLt(String text) {

		text = text.replace("<pdName>", "<pdName><![CDATA[");
		text = text.replace("</pdName>", "]]></pdName>");

		text = text.replace("<author>", "<author><![CDATA[");
		text = text.replace("</author>", "]]></author>");

		text = text.replace("<publisher>", "<publisher><![CDATA[");
		text = text.replace("</publisher>", "]]></publisher>");

		text = text.replace("<ebookYMD>", "<ebookYMD><![CDATA[");
		text = text.replace("</ebookYMD>", "]]></ebookYMD>");

		// 지금은 제외
		// <long_description></long_description>
		// <index_info></index_info>
		// <author_description></author_description>
		return text;
	}

}
