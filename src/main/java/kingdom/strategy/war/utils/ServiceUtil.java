/*
 * Builds HTTP requests to the game server and returns the response body as a string. Each call
 * overload resolves the target URL and turns its parameters into query pairs for GET or a Bundle
 * for POST. It then appends the same session block: device ID, api key, language, version code and
 * an encrypted token made from the last request time and user id. openUrlHelper sends the request,
 * writing a multipart body for POST, and read collects the reply. arrangeUrl builds the same
 * GET-style URL without sending it, and the static lang and testParam fields feed every request.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kingdom.strategy.war.R;
import kingdom.strategy.war.ds.NameValueType;
import kingdom.strategy.war.enums.HTTPRequestType;
import kingdom.strategy.war.enums.WkService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceUtil {

    public static Map lastRequestResult;
    public static int TIMEOUT_MILLISEC = 5000;// = 5 seconds
    /**
     * Appended right after the device ID inside ses_key with no separator, so any non-empty value
     * becomes part of that parameter's value.
     */
    public static String testParam = "";
    /**
     * Read once when the class loads, so a locale change later in the same process does not change
     * the lang parameter.
     */
    private static String lang = Locale.getDefault().getLanguage();

    /**
     * Takes method type, URL and parameter names from the WkService entry. urlParameters are
     * positional values matched by index to its declared params. Returns the body only when the
     * service declares a return DTO, otherwise null. Any exception is logged and also gives null.
     */
    public static String call(Context context, WkService servicePath, String... urlParameters) {
        List<NameValuePair> nameValuePairs = null;
        try {
            String requestMethod;
            // Every method type other than POST is sent as GET.
            if (servicePath.getMethodType() == HTTPRequestType.POST) {
                requestMethod = "POST";
            } else {
                requestMethod = "GET";
            }

            String connectUrl;
            // A URL starting with http is used as is; any other path is appended to the
            // world-specific base from getBaseURL.
            if (servicePath.getUrl().startsWith("http"))
                connectUrl = servicePath.getUrl();
            else
                connectUrl = ServiceUtil.getBaseURL(context) + servicePath.getUrl();

            // The pairs are built before the method branch, but only POST moves them into a Bundle
            // and only GET writes them into the query.
            nameValuePairs = prepareParams(servicePath, urlParameters);

            Log.d("lang test", lang);

            if (requestMethod.equals("POST")) {

                String deviceID = PreferenceUtil.getDeviceID(context);
                // A missing device ID becomes an empty string, so ses_key is still present in the
                // query.
                if (deviceID == null) {
                    deviceID = "";
                }
                // Session fields travel in the query string even for POST, so a ? is ensured
                // first; the request parameters themselves go into the multipart body.
                if (connectUrl != null && !connectUrl.endsWith("?")) {
                    connectUrl = connectUrl + "?";
                }
                // sak joins last request time and user id as time_userId_, encrypts it with
                // MCrypt, hex-encodes it, then URL-encodes it so it is safe as a query value.
                connectUrl = connectUrl + "ses_key=" + deviceID + testParam + "&a_api=" + context.getString(R.string.api_key) + "&lang=" + lang + "&v=" + AccountUtil.getVersionCode(context) + "&sak=" + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt(PreferenceUtil.getLastRequestTime(context) + "_" + PreferenceUtil.getUserId(context) + "_")), "utf-8");

                Bundle postParameters = new Bundle();

                // The Bundle is keyed by name, so if two pairs share a name the later value
                // replaces the earlier one.
                for (int i = 0; i < nameValuePairs.size(); i++) {
                    postParameters.putString(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
                }

                String res = openUrlHelper(connectUrl, requestMethod, postParameters);
                String resTemp = res;
                // Logs the reply in 1024-character slices; for example a 2500-character body logs
                // as 0–1024, 1024–2048 and 2048–2500.
                for (int i = 0; i < Math.ceil((double) resTemp.length() / (double) 1024); i++) {
                    Log.d("service response", resTemp.substring(i * 1024, Math.min((i + 1) * 1024, resTemp.length())));
                }
                if (servicePath.getReturnDto() != null) {
                    return res;
                } else {
                    return null;
                }


            } else { //GET

                if (connectUrl != null && !connectUrl.endsWith("?")) {
                    connectUrl = connectUrl + "?";
                }

                if (nameValuePairs != null) {
                    for (int i = 0; i < nameValuePairs.size(); i++) {
                        // Names are written raw and values URL-encoded, each pair followed by &,
                        // so the session block can follow directly. For example (a,1),(b,"x y")
                        // gives ?a=1&b=x+y&ses_key=...
                        connectUrl = connectUrl + nameValuePairs.get(i).getName() + "=" + URLEncoder.encode(nameValuePairs.get(i).getValue());
                        connectUrl = connectUrl + "&";
                    }
                }

                String deviceID = PreferenceUtil.getDeviceID(context);
                if (deviceID == null) {
                    deviceID = "";
                }
                connectUrl = connectUrl + "ses_key=" + deviceID + testParam + "&a_api=" + context.getString(R.string.api_key) + "&lang=" + lang + "&v=" + AccountUtil.getVersionCode(context) + "&sak=" + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt(PreferenceUtil.getLastRequestTime(context) + "_" + PreferenceUtil.getUserId(context) + "_")), "utf-8");

                String res = openUrlHelper(connectUrl, requestMethod, null);

                String resTemp = res;
                for (int i = 0; i < Math.ceil((double) resTemp.length() / (double) 1024); i++) {
                    Log.d("service response", resTemp.substring(i * 1024, Math.min((i + 1) * 1024, resTemp.length())));
                }
                if (servicePath.getReturnDto() != null) {
                    return res;
                } else {
                    return null;
                }
            }

        } catch (Exception e) {
            Log.e("callservice", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Delegates with isWkUrl false, so relative URLs resolve against getBaseURL.
     */
    public static String call(Context context, String url, List<NameValuePair> nameValuePairs, HTTPRequestType methodType, Class<? extends Object> returnDto) {
        return call(context, url, nameValuePairs, methodType, returnDto, false);
    }

    /**
     * Same flow as the WkService overload, but the caller supplies URL, prepared pairs, method and
     * return type. Null nameValuePairs is accepted for both GET and POST.
     */
    public static String call(Context context, String url, List<NameValuePair> nameValuePairs, HTTPRequestType methodType, Class<? extends Object> returnDto, boolean isWkUrl) {
        Log.d("parameters", "::");
        if (nameValuePairs != null) {
            for (NameValuePair pair : nameValuePairs) {
                // Null entries in the list are skipped when logging.
                if (pair != null)
                    Log.d("" + pair.getName(), "" + pair.getValue());
            }
        }
        try {
            String requestMethod;
            if (methodType == HTTPRequestType.POST) {
                requestMethod = "POST";
            } else {
                requestMethod = "GET";
            }

            String connectUrl;
            if (url.startsWith("http"))
                connectUrl = url;
            else {
                // isWkUrl picks the fixed host for relative paths instead of the world-specific
                // base.
                if (!isWkUrl)
                    connectUrl = ServiceUtil.getBaseURL(context) + url;
                else
                    connectUrl = "https://gameserver.example/" + url;

            }
            Log.d("lang test", lang);

            if (requestMethod.equals("POST")) {

                String deviceID = PreferenceUtil.getDeviceID(context);
                if (deviceID == null) {
                    deviceID = "";
                }
                if (connectUrl != null && !connectUrl.endsWith("?")) {
                    connectUrl = connectUrl + "?";
                }
                connectUrl = connectUrl + "ses_key=" + deviceID + testParam + "&a_api=" + context.getString(R.string.api_key) + "&lang=" + lang + "&v=" + AccountUtil.getVersionCode(context) + "&sak=" + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt(PreferenceUtil.getLastRequestTime(context) + "_" + PreferenceUtil.getUserId(context) + "_")), "utf-8");

                Bundle postParameters = new Bundle();

                if (nameValuePairs != null) {
                    for (int i = 0; i < nameValuePairs.size(); i++) {
                        postParameters.putString(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
                    }
                }

                String res = openUrlHelper(connectUrl, requestMethod, postParameters);
                String resTemp = res;
                for (int i = 0; i < Math.ceil((double) resTemp.length() / (double) 1024); i++) {
                    Log.d("service response", resTemp.substring(i * 1024, Math.min((i + 1) * 1024, resTemp.length())));
                }
                if (returnDto != null) {
                    return res;
                } else {
                    return null;
                }


            } else { //GET

                if (connectUrl != null && !connectUrl.endsWith("?")) {
                    connectUrl = connectUrl + "?";
                }

                if (nameValuePairs != null) {
                    for (int i = 0; i < nameValuePairs.size(); i++) {
                        connectUrl = connectUrl + nameValuePairs.get(i).getName() + "=" + URLEncoder.encode(nameValuePairs.get(i).getValue());
                        connectUrl = connectUrl + "&";
                    }
                }

                String deviceID = PreferenceUtil.getDeviceID(context);
                if (deviceID == null) {
                    deviceID = "";
                }
                connectUrl = connectUrl + "ses_key=" + deviceID + testParam + "&a_api=" + context.getString(R.string.api_key) + "&lang=" + lang + "&v=" + AccountUtil.getVersionCode(context) + "&sak=" + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt(PreferenceUtil.getLastRequestTime(context) + "_" + PreferenceUtil.getUserId(context) + "_")), "utf-8");

                String res = openUrlHelper(connectUrl, requestMethod, null);

                String resTemp = res;
                for (int i = 0; i < Math.ceil((double) resTemp.length() / (double) 1024); i++) {
                    Log.d("service response", resTemp.substring(i * 1024, Math.min((i + 1) * 1024, resTemp.length())));
                }
                if (returnDto != null) {
                    return res;
                } else {
                    return null;
                }
            }

        } catch (Exception e) {
            Log.e("callservice", e.getMessage(), e);
        }
        return null;
    }

    /**
     * For any method other than GET, sends a multipart/form-data POST. String values in parameters
     * become named fields and byte[] values become file parts, so parameters must be non-null
     * then. Reads the body from the input stream, or from the error stream when the server answers
     * with an error status.
     */
    public static String openUrlHelper(String url, String httpMethod, Bundle parameters) throws MalformedURLException, IOException {
        // the query carries the session and api keys, so only the part before it is logged
        int queryStart = url == null ? -1 : url.indexOf('?');
        Log.d("call Service", "" + (queryStart < 0 ? url : url.substring(0, queryStart)));
        // Marks the boundary between parts and must not appear inside any field value or file
        // bytes.
        String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
        java.net.URL conn2 = new java.net.URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) conn2
                .openConnection();
        String response = null;
        // A read that waits longer than 10 seconds for data fails with an exception.
        urlConnection.setReadTimeout(10000);
        String UserAgent = "android_application:";
        urlConnection.setRequestProperty("User-Agent", UserAgent);
        if (!httpMethod.equals("GET")) {
            Bundle dataparams = new Bundle();

            // Byte arrays are collected separately because encodePostBody writes only String
            // values.
            for (String key : parameters.keySet()) {
                Object parameter = parameters.get(key);
                if (parameter instanceof byte[]) {
                    dataparams.putByteArray(key, (byte[]) parameter);
                }
            }
            // Puts the caller's method name into the body as a field, since the request line
            // itself is always POST here.
            if (!parameters.containsKey("method")) {
                parameters.putString("method", httpMethod);
            }

            // Every non-GET method is sent as POST.
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + strBoundary);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.connect();
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            // The body opens with a boundary line, and each part that follows ends with its own
            // boundary line.
            os.write(("--" + strBoundary + "\r\n").getBytes());
            os.write(encodePostBody(parameters, strBoundary).getBytes());
            os.write(("\r\n--" + strBoundary + "\r\n").getBytes());
            if (!dataparams.isEmpty()) {
                for (String key : dataparams.keySet()) {
                    // Each file part uses its Bundle key as the filename and a generic content
                    // type.
                    os.write(("Content-Disposition: form-data; filename=\"" + key +
                            "\"\r\n").getBytes());
                    os.write(("Content-Type: content/unknown\r\n\r\n").getBytes());
                    byte[] data = dataparams.getByteArray(key);
                    os.write(data);
                    os.write(("\r\n--" + strBoundary + "\r\n").getBytes());
                }
            }
            os.flush();
        }

        try {
            // An OutOfMemoryError while reading leaves response null, and null is returned.
            response = read(urlConnection.getInputStream());
        } catch (FileNotFoundException e) {
            // error responses such as 404: read the error body instead
            response = read(urlConnection.getErrorStream());
        } catch (OutOfMemoryError e) {
        }
        return response;
    }

    public static String getBaseURL(Context context) {
        String baseURL = PreferenceUtil.getLastWorld(context, context.getString(R.string.default_server_pre)) + "gameserver.example/";
        return "https://" + baseURL;
    }

    /**
     * Each String value becomes a Content-Disposition field followed by a boundary line, and
     * values of other types are skipped. Null parameters give an empty string.
     */
    public static String encodePostBody(Bundle parameters, String strBoundary) {
        if (parameters == null) return "";
        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            Object parameter = parameters.get(key);
            if (!(parameter instanceof String)) {
                continue;
            }
            sb.append("Content-Disposition: form-data; name=\"" + key +
                    "\"\r\n\r\n" + (String) parameter);
            sb.append("\r\n--" + strBoundary + "\r\n");
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Decodes with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        // Lines are joined with no separator, so line breaks in the reply are dropped. The stream
        // is closed once reading finishes.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    private static List<NameValuePair> prepareParams(WkService serviceUrl, String... urlParameters) {
        List<NameValuePair> nameValuePairs = null;
        if (urlParameters != null) {
            nameValuePairs = new ArrayList<NameValuePair>(2);
            int index = 0;
            for (NameValueType nameValueType : serviceUrl.getParams()) {
                String value = urlParameters[index];
                nameValuePairs.add(new BasicNameValuePair(nameValueType.getName(), value));
                index++;
            }
        }
        return nameValuePairs;
    }

    /**
     * Builds the full GET URL without sending it. isRelative true uses the fixed s1 host and false
     * uses getBaseURL. If building the session block throws, the URL is returned without it,
     * ending in ? or &.
     */
    public static String arrangeUrl(String url, boolean isRelative, List<NameValuePair> nameValuePairs, Context context) {
        if (!url.startsWith("http")) {
            if (!isRelative)
                url = ServiceUtil.getBaseURL(context) + url;
            else
                url = "https://s1.gameserver.example/" + url;
        }
        Log.d("lang test", lang);
        if (url != null && !url.endsWith("?")) {
            url = url + "?";
        }

        if (nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.size(); i++) {
                url = url + nameValuePairs.get(i).getName() + "=" + URLEncoder.encode(nameValuePairs.get(i).getValue());
                url = url + "&";
            }
        }

        String deviceID = PreferenceUtil.getDeviceID(context);
        if (deviceID == null) {
            deviceID = "";
        }
        try {
            url = url + "ses_key=" + deviceID + testParam + "&a_api=" + context.getString(R.string.api_key) + "&lang=" + lang + "&v=" + AccountUtil.getVersionCode(context) + "&sak=" + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt(PreferenceUtil.getLastRequestTime(context) + "_" + PreferenceUtil.getUserId(context) + "_")), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }
}
