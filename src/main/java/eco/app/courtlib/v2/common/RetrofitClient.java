package eco.app.courtlib.v2.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import eco.app.courtlib.v2.MainActivity;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.v1.ebook.MainTabMenu;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * 전자책 서비스(EBookService)용 Retrofit.
 * 기본 주소는 R.string.url_yes24 + "/" 이고, 응답 XML 은 Simple XML 로 ResultXML 에 읽는다.
 */
public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // 앱 첫 화면(MainActivity)의 컨텍스트, 없으면 전자책 탭 화면의 컨텍스트로 주소를 읽는다.
            Context context = MainActivity.getAppContext();
            if (context == null) {
                context = MainTabMenu.self;
            }

            // 응답 콜백은 화면을 다루므로 메인 스레드에서 실행한다.
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.url_yes24) + "/")
                    .callbackExecutor(main::post)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
