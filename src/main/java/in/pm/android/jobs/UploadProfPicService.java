/*
 * Uploads a user's profile picture as a multipart POST in the background. actionUploadProfPic
 * records the caller's context in a static field and starts the service with the user name, signup
 * id and file path. onHandleIntent passes these to uploadProfPic, which builds a RequestPackage
 * holding the file and a JSON parameter object and sends it through HttpManager. When the reply's
 * RSVP.status is "1", it broadcasts "show.dialog". HttpManager receives the static context, so
 * actionUploadProfPic must run before the upload does.
 */
package in.pm.android.jobs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.pm.android.network.HttpManager;
import in.pm.android.network.RequestPackage;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProfPicService extends IntentService {

    private static final String UPLOAD_PROF_PIC = "in.pm.android.upload.prof.pic";
    /**
     * Shared by all instances and set only by actionUploadProfPic, then handed to HttpManager.
     */
    private static Context mContext;

    public UploadProfPicService() {
        super("UploadProfPicService");
    }


    public static void actionUploadProfPic(Context context, String uname, String signup_id
    , String prof_pic) {
       mContext = context;
        Intent intent = new Intent(context, UploadProfPicService.class);
        intent.setAction(UPLOAD_PROF_PIC);
        intent.putExtra("username",uname);
        intent.putExtra("signup_id",signup_id);
        intent.putExtra("pic",prof_pic);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Only intents carrying the profile-picture action are handled.
            if (intent.getAction().equals(UPLOAD_PROF_PIC)){
                final String id = intent.getStringExtra("signup_id");
                final String uname = intent.getStringExtra("username");
                final String prof_pic = intent.getStringExtra("pic");
                uploadProfPic(uname,id,
                        prof_pic);
            }
        }
    }


    private void uploadProfPic(String uname,String id,String uploadFilePath){
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.addPic(uploadFilePath);
        JSONObject object = new JSONObject();
        try {
            // The type field labels this upload as a profile picture alongside the signup id and
            // user name.
            object.put("type","profile_pic");
            object.put("App_Key", "YOUR_APP_KEY");
            object.put("signup_id", id);
            object.put("username", uname);
            Log.d("uploadProfPic","sign up id is = "+id+", uname is= "+uname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPackage.setJsonParam(object);
        requestPackage.setMethod("POST");
        // The target URL comes from the pm.profile.upload.url system property, falling back to the
        // default given here.
        requestPackage.setUri(System.getProperty("pm.profile.upload.url", "https://app.example/prop/ppic/userPic"));
        String response =  HttpManager.getDataMultiPartProfilePic(requestPackage,mContext) ;
        // A null response ends the call silently, and no broadcast is sent.
        if (response!=null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject rsvp = jsonObject.getJSONObject("RSVP");
                String status = rsvp.getString("status");
                // The status is compared as the string "1". Any other value, or a missing RSVP or
                // status key (caught as JSONException), sends no broadcast.
                if (status.equals("1")){
                    Log.d("true","true");
                    sendBroadcast(new Intent("show.dialog"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    }
