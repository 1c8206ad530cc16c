/*
 * Retrofit interface for the donated-book service, covering the list, the detail view, reading
 * history and requests. Each method issues a GET to a path relative to the base URL of the
 * Retrofit instance that creates it. Each one sends its arguments as query parameters and yields a
 * Call whose response is read into ResultXML.
 */
package eco.app.courtlib.v2.common;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A request is sent only when its Call is executed or enqueued. A null String argument drops its
 * query parameter, while the int paging values are always sent.
 */
public interface EBookService {

    /**
     * READ(기증도서)  목록 가져오는 API
     */
    @GET("xml_hope_list.asp")
    Call<ResultXML> furnishBookList(
            @Query("currentPage") int currentPage,
            @Query("viewResultCount") int viewResultCount,
            @Query("mode") String mode,
            @Query("SearchOption") String SearchOption,
            @Query("strSearch") String SearchText,
            @Query("user_id") String id,
            @Query("mallid") String mallId,
            @Query("deviceType") String deviceType
    );

    /**
     * READ 기증도서 상세 API
     * @param goodsId 도서번호
     */
    @GET("xml_hope_detail.asp")
    Call<ResultXML> furnishBookDetail(
            @Query("goods_id") String goodsId,
            @Query("user_id") String id,
            @Query("mallid") String mallId
    );

    /**
     * 독서이력 API
     */
    @GET("xml_hope_library_list.asp")
    Call<ResultXML> furnishHistory(
            @Query("user_id") String user_id,
            @Query("mallid") String mallId,
            @Query("currentPage") int currentPage,
            @Query("viewResultCount") int viewResultCount
    );

    /**
     * 기증도서 신청 API
     */
    @GET("xml_hope_action.asp")
    Call<ResultXML> furnishBookRequest(
            @Query("goods_id") String itgnId,
            @Query("user_id") String id,
            @Query("mallid") String mallId
    );
}
