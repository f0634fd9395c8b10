/*
 * Sends blocking HTTP POST and GET requests over HttpURLConnection and returns the status code,
 * status message and UTF-8 body text as an HttpResult. Both request methods encode their
 * parameters through getParamsString and read the body with readFromStream. EOF and file-not-found
 * failures become a result that carries the server's error status and error body where they can be
 * read. Other IOExceptions reach the caller. Each call opens and disconnects its own connection,
 * so the class holds no state beyond its constants.
 */
package com.wa.sdk.common.http;

import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Http请求工具类。
 */

public final class HttpRequest {

    /**
     * Charset used to encode the POST body and parameter values, and to decode every response and
     * error body.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * http连接超时，单位ms（毫秒）
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * 读响应超时，单位ms（毫秒）
     */
    private static final int READ_TIMEOUT = 10000;
    /**
     * http连接buffer size
     */
    private static final int HTTP_BUFFER_SIZE = 8 * 1024;

    /**
     * 发送http post请求
     *
     * @param tag    日志tag
     * @param url    请求url
     * @param params post请求参数，可为空
     * @return 服务器返回结果
     * @throws IOException
     */
    public static HttpResult<String> httpPostRequest(String tag, String url, Map<String, ?> params) throws IOException {
        // A null or empty tag falls back to the SDK's fixed log tag, so every log line has one.
        if (StringUtil.isEmpty(tag)) {
            tag = "WA_INTERFACE_4.6.0";
        }
        // Prefix repeated in each log line for this request, so the request, params and response
        // lines can be matched.
        String postDataString = "HttpRequest-POST\nUrl: " + url + "\n";
        URL postUrl = new URL(url);
        HttpURLConnection conn = null;
        OutputStream outputStream = null;
        HttpResult<String> result = null;
        try {
            conn = (HttpURLConnection) postUrl.openConnection();

            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body is written after connect(). With null or empty params nothing is written,
            // so the POST goes out with an empty body.
            conn.connect();
            if (params == null || params.isEmpty()) {
                LogUtil.d(tag, postDataString + "Params:None");
            } else {
                // Parameters are sorted by key, URL-encoded and joined as key=value pairs with &.
                // A null value is kept as the text "null".
                String paramsString = getParamsString(params, true, true);
                LogUtil.d(tag, postDataString + "Params: " + paramsString);
                outputStream = conn.getOutputStream();
                outputStream.write(paramsString.getBytes(DEFAULT_CHARSET));
                outputStream.flush();
            }

            // For error statuses such as 404, HttpURLConnection throws FileNotFoundException here
            // instead of returning a stream, and the catch below handles it.
            String resp = readFromStream(conn.getInputStream());
            // The response may be long, so it goes through logLarge, which splits it into
            // 4000-character log lines.
            logLarge(tag, postDataString + "Resp-Data:" + resp);
            result = new HttpResult<>(conn.getResponseCode(), conn.getResponseMessage());
            result.setResponseData(resp);
        } catch (EOFException e) {
            LogUtil.e(tag, postDataString + "EOFException:" + LogUtil.getStackTrace(e));
            // errorHttpResult prefers the real status and error body from the connection. The 500
            // code and this message are used only when that read fails.
            result = errorHttpResult(conn, HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal server error:" + e.getMessage());
        } catch (FileNotFoundException e) {
            LogUtil.e(tag, postDataString + "FileNotFoundException:" + LogUtil.getStackTrace(e));
            result = errorHttpResult(conn, HttpURLConnection.HTTP_NOT_FOUND, "Page not found:" + e.getMessage());
        } finally {
            // result stays null when any other IOException escapes. In that case nothing is logged
            // here, and the exception propagates after cleanup.
            if (result != null) {
                if (result.getResponseCode() != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(result.getResponseData())) {
                    LogUtil.e(tag, "WINGSDK Request Error --> Http Code:" + result.getResponseCode() + " ,Response Message:" + result.getResponseMessage() + " ,Response Data:" + result.getResponseData());
                }
            }
            // Cleanup runs on both success and failure. The connection is disconnected because it
            // is never reused across calls.
            if (outputStream != null) {
                outputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private static void logLarge(String tag, String data) {
        // Splits data into slices of at most 4000 characters per log call. Example: for 9000
        // characters, group is 2. The loop logs 0-4000, then 4000-8000, and finally
        // substring(8000), which is the last 1000 characters.
        if (data.length() > 4000) {
            int group = data.length() / 4000;
            for (int i = 0; i <= group; i++) {
                if ((i + 1) * 4000 >= data.length()) {
                    LogUtil.d(tag, data.substring(i * 4000));
                } else
                    LogUtil.d(tag, data.substring(i * 4000, (i + 1) * 4000));
            }
        } else {
            LogUtil.d(tag, data);
        }
    }

    /**
     * Builds a result for a failed request. If the connection exists, it reads the error body and
     * the server's own code and message. Any exception during that read is swallowed, and the
     * given responseCode and responseMessage are used instead, with no response data.
     */
    private static HttpResult<String> errorHttpResult(HttpURLConnection con, int responseCode, String responseMessage) {
        HttpResult<String> result = null;
        try {
            if (con != null) {
                InputStream inputStream = con.getErrorStream();
                String resp = readFromStream(inputStream);
                result = new HttpResult<>(con.getResponseCode(), con.getResponseMessage());
                result.setResponseData(resp);
            }
        } catch (Exception e1) {
            // ignore
        }
        if (result == null) {
            result = new HttpResult<>(responseCode, responseMessage);
        }
        return result;
    }


    /**
     * 发送http get请求
     *
     * @param tag    日志tag
     * @param url    请求url
     * @param params 请求参数，可为空
     * @return 服务器返回结果
     * @throws IOException
     */
    public static HttpResult<String> httpGetRequest(String tag, String url, Map<String, ?> params) throws IOException {
        if (StringUtil.isEmpty(tag)) {
            tag = "WA_INTERFACE_4.6.0";
        }
        String getDataString = "HttpRequest-GET\nUrl: " + url + "\n";
        LogUtil.d(tag, "HttpRequest-GET\nStart-url: " + url);
        String requestUrl = url;
        if (params != null && !params.isEmpty()) {
            String paramsString = getParamsString(params, true, true);
            LogUtil.d(tag, getDataString + "Param: " + paramsString);
            if (url.contains("?")) {
                requestUrl = url + '&' + paramsString;
            } else {
                requestUrl = url + '?' + paramsString;
            }
        }
        URL getUrl = new URL(requestUrl);
        HttpURLConnection conn = null;
        HttpResult<String> result;
        try {
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoInput(true);
            // GET sends no body, so output is disabled.
            conn.setDoOutput(false);
            conn.connect();
            String resp = readFromStream(conn.getInputStream());
            LogUtil.d(tag, getDataString + "Resp-data:" + resp);
            result = new HttpResult<>(conn.getResponseCode(), conn.getResponseMessage());
            result.setResponseData(resp);
        } catch (EOFException e) {
            LogUtil.e(tag, getDataString + "Exception:" + LogUtil.getStackTrace(e));
            if (conn != null) {
                // An IOException thrown while reading the error stream or the status here is not
                // caught; it reaches the caller after the finally block disconnects.
                String resp = readFromStream(conn.getErrorStream());
                result = new HttpResult<>(conn.getResponseCode(), conn.getResponseMessage());
                result.setResponseData(resp);
            } else {
                result = new HttpResult<>(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal server error:" + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(tag, getDataString + "Exception:" + LogUtil.getStackTrace(e));
            if (conn != null) {
                String resp = readFromStream(conn.getErrorStream());
                result = new HttpResult<>(conn.getResponseCode(), conn.getResponseMessage());
                result.setResponseData(resp);
            } else {
                result = new HttpResult<>(HttpURLConnection.HTTP_NOT_FOUND, "Page not found:" + e.getMessage());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * @param paramsMap :请求参数
     * @param urlEncode :是否对值进行urlEncode
     * @param needNull  :value为null时，key是否包含请求参数
     * @return 参数字符串
     * @throws UnsupportedEncodingException
     */
    public static String getParamsString(Map<String, ?> paramsMap, boolean urlEncode, boolean needNull) throws UnsupportedEncodingException {
        // Returns null, not an empty string, for a null or empty map. Both request methods check
        // params before calling.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            StringBuilder query = new StringBuilder();
            // Copying into a TreeMap sorts keys alphabetically, so the output order does not
            // depend on the input map. Example: {b=2, a="x y"} with urlEncode true gives
            // "a=x+y&b=2".
            Map<String, Object> params = new TreeMap<>(paramsMap);
            Set<String> keysSet = params.keySet();
            for (String key : keysSet) {
                Object value = params.get(key);
                if (value == null && !needNull) {
                    continue;
                }
                // String.valueOf turns a null value into the text "null", so valueStr is never
                // null. With needNull false, the check below drops only empty strings.
                String valueStr = String.valueOf(value);
                if ((valueStr == null || valueStr.length() < 1) && !needNull) {
                    continue;
                }
                // The separator goes before every pair except the first.
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(key).append("=");
                if (urlEncode) {
                    // Only values are encoded; keys are appended as given.
                    query.append(URLEncoder.encode(valueStr, DEFAULT_CHARSET));
                } else {
                    query.append(valueStr);
                }
            }
            return query.toString();
        }
        return null;
    }

    /**
     * Drains the whole stream into memory in 8 KB reads and decodes it as UTF-8. A null stream,
     * such as an absent error stream, yields an empty string.
     */
    private static String readFromStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream baos = null;
        try {
            byte[] buffer = new byte[HTTP_BUFFER_SIZE];
            int bytesRead;
            baos = new ByteArrayOutputStream(1);
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            baos.flush();
            byte[] responseData = baos.toByteArray();
            return new String(responseData, DEFAULT_CHARSET);
        } finally {
            if (baos != null) {
                baos.close();
            }
        }
    }

}
