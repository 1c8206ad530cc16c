/*
 * Runs one HTTPS request off the UI thread and reports a JSON result to an HttpListener, which
 * must be set with setHttpListener before execute because every outcome calls it. doInBackground
 * reads the body of a 200 response as one string. onPostExecute then routes it: empty or null text
 * goes to onNetworkError, a Result.ResultCode of Y goes to onSuccess, any other code goes to
 * onFail with Result.ResultMessage, and unparseable JSON goes to onError. The optional dialog and
 * isRunning both span from onPreExecute until the result or cancellation arrives.
 */
package eco.app.courtlib.v2.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequestAsyncTask extends AsyncTask<String, Integer, String>{

    private final String url;
    private final String method;
    private HttpListener listener;
    private boolean isRunning = false;
    private CustomProgressDialog dialog = null;

    public DataRequestAsyncTask(String url, String method){
        this.url = url;
        this.method = method;
    }

    public DataRequestAsyncTask(String url, String method, CustomProgressDialog dialog){
        this.url = url;
        this.method = method;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRunning = true;

        if( dialog != null )
            dialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isRunning = false;

        if(dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;

        StringBuffer buffer = new StringBuffer();

        // Replaces the process-wide default on every run, so HttpsURLConnections opened elsewhere
        // afterwards also get the bundled-certificate trust.
        HttpsURLConnection.setDefaultSSLSocketFactory(CourtSSLSocketFactory.getSslSocketFactory());

        try {
            urlConnection = (HttpsURLConnection) new URL(url.replace("http://", "https://")).openConnection();

            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);

            int readTimieout = AppEnvironment.READ_TIMEOUT;
            int connTimeout = AppEnvironment.CONNECT_TIMEOUT;
            //연결설정 확인
            urlConnection.setReadTimeout(readTimieout);
            urlConnection.setConnectTimeout(connTimeout);
            urlConnection.connect();

            int responseStatusCode = urlConnection.getResponseCode();

            if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Lines are appended without separators, so a body with lines a and b becomes ab,
                // which JSON parsing tolerates.
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
            } else {
                // A non-200 status returns null, which onPostExecute reports as a network error,
                // as it does for a read or connect timeout.
                return null;
            }
        } catch (MalformedURLException e) {
            if(dialog != null)
                dialog.dismiss();

            cancel(true);
            listener.onError(e.getMessage());
        } catch (SocketTimeoutException e) {
            return null;
        } catch (final IOException e) {
            AppUtility.Log.d("onError", e.getMessage());
            // Cancelling triggers onCancelled on the UI thread, which dismisses the dialog and
            // clears isRunning.
            cancel(true);
            // onPostExecute does not run after cancel, so the listener hears of this on the UI
            // thread through a post.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e.getMessage());
                }
            });
            AppUtility.Log.d("onError", e.getMessage());
        } catch (Exception e){
            if(dialog != null)
                dialog.dismiss();
            AppUtility.Log.d("exception", e.getMessage());
        } finally {
            // Runs on every path, including the early returns.
            if( urlConnection != null)
                urlConnection.disconnect();
        }

        // After the general catch, whatever text was read is returned. If nothing was read it is
        // empty and is reported as a network error.
        return buffer.toString();
    }

    @Override
    protected void onPostExecute(String result) {

        AppUtility.Log.d("url",url);
        if(dialog != null)
            dialog.dismiss();

        super.onPostExecute(result);
        isRunning = false;

        if(result == null || result.trim().length() == 0){
            listener.onNetworkError();
            return;
        }

        try{
            JSONObject jsonObj = new JSONObject(result);
            // A missing Result object or ResultCode throws JSONException and is reported through
            // onError, not onFail.
            String successCode = jsonObj.getJSONObject("Result").getString("ResultCode");

            if(successCode != null && successCode.equalsIgnoreCase("Y")){
                listener.onSuccess(jsonObj);
            } else {
                String message = jsonObj.getJSONObject("Result").getString("ResultMessage");
                listener.onFail(message);
            }
        } catch(JSONException e){
            listener.onError(e.getMessage());
        }

    }
    public boolean isRunning(){
        return isRunning;
    }
    public void setHttpListener(HttpListener listener){
        this.listener = listener;
    }

}
