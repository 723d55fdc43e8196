/*
 * Builds the photo-upload request: the user and property ids go into the JSON part and the single
 * picture path into the package. HttpManager.getDataMultiPart posts it and returns the reply body
 * or null.
 */
package in.pm.android.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActions {



  public static final String BASE_URL = "https://service.example/";
  public static final String DEV_BASE_URL = "http://dev.service.example/";
  public static final String ROOMYS_APP_KEY = "APP_KEY_PLACEHOLDER";
  public static final String USER_ID = "user_id";


  public String uploadPhoto(String logid, String property_id, String path) {
    RequestPackage rp_multipart = new RequestPackage();
    rp_multipart.addPic(path);
    JSONObject object = new JSONObject();
    try {

      //user details
      object.put(USER_ID, logid);
      object.put("property_id", property_id);
      Log.d("uploadPhoto","user id is = "+logid+", property id is= "+property_id);

    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    Log.i("uploaded json object", object.toString());

    rp_multipart.setJsonParam(object);
    rp_multipart.setMethod("POST");
    // The target address can be replaced by the pm.photo.upload.url system property; when unset
    // the built-in default is used.
    rp_multipart.setUri(System.getProperty("pm.photo.upload.url", "https://service.example/prop/ppic/propertyPic"));

    return HttpManager.getDataMultiPart(rp_multipart);


  }

}
