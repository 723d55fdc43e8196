/*
 * Collects what one request needs: an address, a method that starts as GET, JSON parameters and a
 * list of picture paths. getEncodedParams turns the JSON parameters into a URL query string.
 */
package in.pm.android.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * One request for HttpManager: its address, method, JSON parameters and the picture paths that
 * go with it.
 */
public class RequestPackage {

    private String uri;
    private String method = "GET";
    private JSONObject jsonParam = new JSONObject();
    /**
     * New paths are appended, so the pictures keep the order in which addPic was called.
     */
    private List<String> pics = new ArrayList<>();

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public JSONObject getJsonParam() {
        return jsonParam;
    }

    public void setJsonParam(JSONObject jsonParam) {
        this.jsonParam = jsonParam;
    }

    public List<String> getPics() {
        return pics;
    }

    public void addPic(String path) {
        pics.add(path);
    }

    /**
     * The JSON parameters as a query string, e.g. "user_id=a%40b&property_id=12", for GET.
     */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the iteration order of the JSONObject's keys, which need not be the order
        // in which they were put.
        Iterator<String> keys = jsonParam.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // An ampersand goes before every pair except the first, so the result has no
                // leading or trailing separator.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(jsonParam.optString(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
