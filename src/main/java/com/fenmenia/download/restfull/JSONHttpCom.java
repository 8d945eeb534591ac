/*
 * Sends a form-encoded POST to one URL on an AsyncTask worker and reports the reply through the
 * Handler it extends. The caller adds form pairs, sets a listener and calls execute. The worker
 * stores the reply text and parsed object, then posts a message whose code names the outcome.
 * handleMessage, on the handler's thread, fills errorCode and errorMsg, parsing status fields when
 * a JSON object arrived, and Fire hands the command to the listener. executeRequest adds this
 * command to a static list, and both Fire and cancel remove it.
 */
package com.fenmenia.download.restfull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.fenmenia.download.R;
import com.fenmenia.download.common.MyJson;
import com.fenmenia.download.utils.NetUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHttpCom extends TestCom implements Command.OnComListener, Runnable {


    /**
     * Message code for a JSON object that is ready to parse; it is kept apart from the 3000-range
     * error codes, which also serve as message codes.
     */
    public final static int MSG_ID_TEST_RESULT = 4000;

    public static final String TAG = "JSONHttpCom";

    String url;
    /**
     * Form fields in the order added; duplicate names are kept and sent twice. Each value is cast
     * to String when the form is built.
     */
    ArrayList<Pair<String, Object>> postBody = new ArrayList<Pair<String, Object>>();

    String fileName;

    Context context;
    /**
     * status, code and errorMsg are filled by parseResponseData; errorMsg is also set from string
     * resources on connection or format errors.
     */
    String status;
    int code;
    String errorMsg;

    String responseText;
    JSONObject responseBody;
    JSONObject testResponseData;

    int mSendtype = 0;

    /**
     * Shared by every instance; it holds commands from executeRequest until Fire or cancel removes
     * them.
     */
    static ArrayList<JSONHttpCom> requestingJSONHttpComs = new ArrayList<JSONHttpCom>();

    public JSONHttpCom(Context ctx, String aUrl) {
        context = ctx;
        url = aUrl;
        mSendtype = 0;
    }

    public void sendGetType() {
        mSendtype = 1;
    }


    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void addPostBody(String name, String value) {
        postBody.add(new Pair(name, value));
    }

    public void addBitmap(String name, Bitmap bit) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        stream.toByteArray();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public JSONObject getBody() {
        return responseBody;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setTestResultData(JSONObject aData) {
        testResponseData = aData;
    }

    /**
     * Each call starts a new task, so calling twice sends the request twice and can fire the
     * listener twice.
     */
    @Override
    public void execute() {
        (new MyAsyncTask()).execute();

    }

    /**
     * Only doInBackground does work; the other overrides just call the superclass, and results
     * travel as handler messages, not through onPostExecute.
     */
    public class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new client for each request, shut down at the end of doInBackground on both the
            // success and the error path.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            try {
                // Each value is sent as given; the form encoding escapes it, e.g. "a+b" is sent as
                // "a%2Bb".
                for (int i = 0; i < postBody.size(); i++) {
                    NameValuePair data = new BasicNameValuePair(
                            postBody.get(i).first, (String) postBody.get(i).second);
                    postParameters.add(data);
                }
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
                        postParameters, "UTF-8");
                httpPost.setEntity(formEntity);
            } catch (UnsupportedEncodingException e1) {
                Log.e("Insert Log", e1.toString());
            }
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    responseText = EntityUtils.toString(httpEntity);
                    // The reply goes back to the handler 10 ms later, so parsing and the listener
                    // callback run on the handler's thread. Other text than JSON is reported as an
                    // invalid format.
                    if (isJSONValid(responseText)) {
                        responseBody = new JSONObject(responseText);
                        if (responseBody != null) {
                            sendMessageDelayed(obtainMessage(MSG_ID_TEST_RESULT),
                                    10L);
                        }
                    } else {
                        sendMessageDelayed(obtainMessage(ERR_JSON_INVALID_FORMAT), 10L);

                    }
                }

            } catch (IOException e) {
                // Also covers ClientProtocolException and MalformedURLException.
                e.printStackTrace();
                sendMessageDelayed(obtainMessage(ERR_JSON_NO_CONNECTION), 10L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            return true;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Boolean result) {


            super.onPostExecute(result);
        }


        @Override
        protected void onProgressUpdate(Integer... values) {


            super.onProgressUpdate(values);
        }


        @Override
        protected void onCancelled(Boolean result) {


            super.onCancelled(result);
        }

    }


    /**
     * Blocking GET that reads the reply as UTF-8 lines and appends "\n" after each, so a body
     * "a\r\nb" comes back as "a\nb\n"; any exception is printed and an empty string is returned.
     */
    public static String sendget(String addr) {
        String result = "";
        try {
            URL url = new URL(addr);
            URLConnection connection = url.openConnection();

            InputStream in = connection.getInputStream();
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((line = rd.readLine()) != null) {
                sb.append(line + "\n");
            }
            rd.close();
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("msg", "no");
        }
        return result;
    }

    /**
     * These codes double as message codes in handleMessage: 3000 and 3002 are set there, and 5000
     * comes from parseResponseData.
     */
    public final static int ERR_JSON_NO_CONNECTION = 3000;
    public final static int ERR_JSON_SERVER_ERROR = 3001;
    public final static int ERR_JSON_INVALID_FORMAT = 3002;
    public static final int ERR_JSON_API_FAILED = 5000;
    public static final int ERR_JSON_INVALID_SESSION = 5001;

    @Override
    public void cancel() {
        // Drops a pending no-connection message and the listener, so a reply still on its way
        // reaches no one, and removes this command from the in-flight list.
        removeMessages(ERR_JSON_NO_CONNECTION);
        onComListener = null;
        requestingJSONHttpComs.remove(this);
    }

    /**
     * Notifies the listener first, then drops this command from the in-flight list.
     */
    @Override
    public void Fire() {
        super.Fire();
        requestingJSONHttpComs.remove(this);
    }


    /**
     * Marks this command as in flight. It then posts a no-connection error when NetUtil reports no
     * network, or a result message when a body is already held, and otherwise posts nothing.
     */
    void executeRequest() {
        requestingJSONHttpComs.add(this);

        if (!NetUtil.isInternetConnected(context)) {
            sendMessageDelayed(obtainMessage(ERR_JSON_NO_CONNECTION),
                    10L);
            return;
        }
        if (responseBody != null) {
            sendMessageDelayed(obtainMessage(MSG_ID_TEST_RESULT),
                    10L);
            return;
        }
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as an array: "{}" and "[1]"
     * pass, while "OK" or "<html>" fail.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Lets this command listen to another one: it copies that command's error code and fires its
     * own listener, so the outcome is passed on unchanged.
     */
    @Override
    public void respComCompleted(Command cmd) {
        errorCode = cmd.getErrorCode();

        Fire();
    }


    /**
     * Logs the body and reads status, code and message through MyJson. errorCode becomes
     * ERR_SUCCESS only when status equals "ok" exactly; any other value, null included, gives
     * ERR_JSON_API_FAILED, e.g. "status":"error" gives 5000.
     */
    void parseResponseData(JSONObject aRespBody) throws JSONException {
        responseBody = aRespBody;
        String msg = "resp" + " " + responseBody;
        Log.d("sooNetwork", msg + "\r\n");


        status = MyJson.getJsonString(responseBody, "status", "ok");
        code = MyJson.getJsonInt(responseBody, "code", 0);
        errorMsg = MyJson.getJsonString(responseBody, "message", null);
        errorCode = "ok".equals(status) == true ? ERR_SUCCESS
                : ERR_JSON_API_FAILED;


    }

    @Override
    public void run() {

    }

    /**
     * Each of the three codes sets the error fields and then calls Fire, so the listener hears
     * once for each message handled.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ERR_JSON_NO_CONNECTION: {
                errorCode = ERR_JSON_NO_CONNECTION;
                errorMsg = context.getResources().getString(
                        R.string.json_err_no_connection);

                Fire();
            }
            break;

            case ERR_JSON_INVALID_FORMAT: {
                errorCode = ERR_JSON_INVALID_FORMAT;
                errorMsg = context.getResources()
                        .getString(R.string.json_err_invalid_format);
                Fire();
            }
            break;

            case MSG_ID_TEST_RESULT: {
                try {
                    // If parsing throws, the result is reported as an invalid format instead of
                    // being dropped.
                    parseResponseData(responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCode = ERR_JSON_INVALID_FORMAT;
                    errorMsg = context.getResources()
                            .getString(R.string.json_err_invalid_format);
                }
                Fire();
            }
            break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

}
