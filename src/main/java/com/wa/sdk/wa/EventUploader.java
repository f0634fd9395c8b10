/*
 * Sends a single tracking event as a POST to the trackingUrl inherited from BaseTrackingCommand
 * and turns the HTTP reply into a WAResult. track opens the connection, writes event.toString() as
 * a UTF-8 body and reads the whole response. It then sets the result code from the HTTP status,
 * with a message from the status line or from the errmsg field of a JSON error body. The streams
 * and the connection are released in finally whether or not the call succeeded.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts one event as JSON to the tracking URL held in trackingUrl. Failures are thrown rather than
 * returned in the result.
 */
public class EventUploader extends BaseTrackingCommand {

    /**
     * Connect timeout in milliseconds, as passed to setConnectTimeout; the read timeout is fixed
     * separately at 8 seconds.
     */
    private int timeout;

    public EventUploader(int timeout) {
        this.timeout = timeout;
    }


    @Override
    public WAResult track(Event event) throws WASdkException, WrappedSdkException{
        WAResult<Object> waResult = new WAResult<Object>();

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream responseDataOut = null;
        try {
            // A malformed trackingUrl surfaces as WASdkException. Every other failure is wrapped in
            // WrappedSdkException.
            URL url = new URL(trackingUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(8*1000);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf8");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            String eventBody = event.toString();
            LogUtil.v(SdkConstants.sdkTag,"WASdkTrack--url:"+BaseTrackingCommand.trackingUrl+"\nEventName:"+event.getEvent()+"\nRequest data: "+ eventBody);
            outputStream = connection.getOutputStream();
            outputStream.write(eventBody.getBytes("UTF-8"));
            outputStream.flush();

            // HttpURLConnection.getInputStream throws for error statuses such as 404 or 500, so
            // those calls end as WrappedSdkException and do not reach the errmsg branch.
            inputStream = connection.getInputStream();
            // The body is copied in 16 KB chunks until read returns -1, then decoded as UTF-8.
            byte[] buffer = new byte[16*1024];
            int length = 0;
            responseDataOut = new ByteArrayOutputStream();
            while ((length=inputStream.read(buffer))!=-1){
                responseDataOut.write(buffer,0,length);
            }
            responseDataOut.flush();
            byte[] responseData = responseDataOut.toByteArray();
            String responseStr = new String(responseData, "UTF-8");
            waResult.setCode(connection.getResponseCode());
            if(HttpURLConnection.HTTP_OK == waResult.getCode()){
                waResult.setMessage(connection.getResponseMessage());
            }else {
                // A non-200 status that still delivers a body, such as 201, must carry JSON here;
                // a non-JSON body makes JSONObject throw, and that is wrapped like any other
                // failure.
                JSONObject realWaResult = new JSONObject(responseStr);
                waResult.setMessage(realWaResult.optString("errmsg"));
            }
        } catch (MalformedURLException e) {
            waResult.setCode(0);
            waResult.setMessage(e.getMessage());
            throw new WASdkException(waResult.getMessage(),e);
        } catch (Exception e) {
            waResult.setCode(0);
            waResult.setMessage(e.getMessage());
            throw new WrappedSdkException(waResult.getMessage(),e);
        } finally {
            // Each close failure is printed and ignored, so the remaining streams and the
            // connection are still released.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (responseDataOut != null) {
                try {
                    responseDataOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(connection !=null) {
                connection.disconnect();
            }
        }

        return waResult;
    }

}
