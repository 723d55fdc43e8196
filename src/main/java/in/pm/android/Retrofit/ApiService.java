/*
 * Declares the server's HTTP API as a Retrofit interface, which RetrofitClient turns into a
 * working object against its base URL. Every method is an asynchronous POST. The caller passes a
 * prepared TypedInput as the raw request body and a Callback that later receives either the
 * converted reply or a RetrofitError. Calls that take a token string send it as the "token"
 * request header, and methods without that parameter send no header at all. The declared reply
 * type decides parsing: model classes and lists go through the adapter's converter, while Response
 * hands over the raw body.
 */
package in.pm.android.Retrofit;

import in.pm.android.model.AddAppointmentResponse;
import in.pm.android.model.AddCustomerResponse;
import in.pm.android.model.BrokerProfileResponse;
import in.pm.android.model.CloseCustomerResponse;
import in.pm.android.model.ConnectBrokerResponse;
import in.pm.android.model.ConnectStatusResponse;
import in.pm.android.model.ConnectionsResponse;
import in.pm.android.model.FetchAppointmentResponse;
import in.pm.android.model.FetchBroadcastResponse;
import in.pm.android.model.FetchClosedCustomerResponse;
import in.pm.android.model.FetchCustomers2Response;
import in.pm.android.model.FetchPropertyResponse;
import in.pm.android.model.FilterFeedsResponse;
import in.pm.android.model.ForgotPwdOtpResponse;
import in.pm.android.model.GetVersionCodeResponse;
import in.pm.android.model.LoginResponse;
import in.pm.android.model.LogoutResponse;
import in.pm.android.model.ProfileData;
import in.pm.android.model.RSSFeedResponse;
import in.pm.android.model.SearchResponse;
import in.pm.android.model.ShareCustomerResponse;
import in.pm.android.model.SharePropPojo;
import in.pm.android.model.SharedPropDetailsResponse;
import in.pm.android.model.UpdatePropStatusResponse;
import in.pm.android.model.UpdatePwdResponse;
import in.pm.android.model.UploadPropertyResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedInput;

public interface ApiService {

    /**
     * Sends no token, and the reply is parsed as UpdatePwdResponse, the same type used by sign-up,
     * username validation and both profile and password updates.
     */
    @POST("/prop/user/user_numcheck_post")
    public void sendOtp(@Body TypedInput body, Callback<UpdatePwdResponse> callback);

    /**
     * Unlike the other user-path calls around it, logout sends the token header along with the
     * body, so the caller must still hold a token when signing out.
     */
    @POST("/prop/user/user_logout")
    public void logout(@Header("token") String auth_token, @Body TypedInput body, Callback<LogoutResponse> callback);

    /**
     * The raw Response means nothing is parsed, so the caller reads the body bytes itself; only a
     * non-2xx status reaches the failure side.
     */
    @POST("/api/broker_search/updatemobileid")
    public void sendMobileId(@Body TypedInput body, Callback<Response> callback);

    /**
     * This and requestNewPwdSms share ForgotPwdOtpResponse and differ only in path, so the caller
     * must pick the path for the recovery step it is on.
     */
    @POST("/prop/user/user_passreset_post")
    public void forgotPasswordOtp(@Body TypedInput body, Callback<ForgotPwdOtpResponse> callback);

    @POST("/prop/user/user_pass_confirm")
    public void requestNewPwdSms(@Body TypedInput body, Callback<ForgotPwdOtpResponse> callback);

    /**
     * login and loginV2 post to different paths but parse into the same LoginResponse, so the body
     * the caller builds must match the path it calls.
     */
    @POST("/prop/user/user_login_post")
    public void login(@Body TypedInput body, Callback<LoginResponse> callback);

    @POST("/prop/user/login")
    public void loginV2(@Body TypedInput body, Callback<LoginResponse> callback);

    @POST("/prop/user/user_register_post")
    public void signUpUser(@Body TypedInput body, Callback<UpdatePwdResponse> callback);

    /**
     * Lives under /api rather than /prop and replies with ProfileData, unlike the neighbouring
     * validate call, which uses UpdatePwdResponse.
     */
    @POST("/api/user/checkusername")
    public void getUsername(@Body TypedInput body, Callback<ProfileData> callback);

    @POST("/prop/user/user_validate")
    public void checkForUsername(@Body TypedInput body, Callback<UpdatePwdResponse> callback);

    @POST("/prop/broker/broker_profile")
    public void getProfile(@Header("token") String auth_token, @Body TypedInput body, Callback<BrokerProfileResponse> callback);

    @POST("/prop/newsfeed")
    public void fetchRssFeed(@Header("token") String auth_token, @Body TypedInput body, Callback<RSSFeedResponse> callback);

    @POST("/prop/user/user_profileup_post")
    public void updateProfile(@Header("token") String auth_token, @Body TypedInput body, Callback<UpdatePwdResponse> callback);

    @POST("/prop/user/user_passchange_post")
    public void updatePwd(@Header("token") String auth_token, @Body TypedInput body, Callback<UpdatePwdResponse> callback);

    @POST("/prop/property/add_new")
    public void addProperty(@Header("token") String auth_token, @Body TypedInput body, Callback<UploadPropertyResponse> callback);

    /**
     * The reply is typed as a List, so the server must answer with a JSON array at top level; an
     * object reply makes conversion fail and the callback's failure side runs.
     */
    @POST("/prop/user/fetchProperties")
    public void fetchProperty(@Header("token") String auth_token, @Body TypedInput body, Callback<List<FetchPropertyResponse>> callback);

    @POST("/prop/user/fetch_appointments")
    public void fetchAppointments(@Header("token") String auth_token, @Body TypedInput body, Callback<FetchAppointmentResponse> callback);

    /**
     * Kept as a raw Response, so success only means an HTTP 2xx status; any result flag in the
     * body must be read by the caller.
     */
    @POST("/api/broker_search/update_appointment")
    public void changeAptmntStatus(@Header("token") String auth_token, @Body TypedInput body, Callback<Response> callback);

    @POST("/prop/broker/addAppointment")
    public void addAppointment(@Header("token") String auth_token, @Body TypedInput body, Callback<AddAppointmentResponse> callback);

    @POST("/prop/property/status")
    public void updatePropStatus(@Header("token") String auth_token, @Body TypedInput body, Callback<UpdatePropStatusResponse> callback);

    @POST("/prop/broker/addCustomer")
    public void addCustomer(@Header("token") String auth_token, @Body TypedInput body, Callback<AddCustomerResponse> callback);

    @POST("/prop/user/fetchCustomers2")
    public void fetchCustomers2(@Header("token") String auth_token, @Body TypedInput body, Callback<List<FetchCustomers2Response>> callback);

    /**
     * getBroadcasts and getShortlistedFeed both parse into FetchBroadcastResponse, so one reply
     * handler can serve either list.
     */
    @POST("/prop/broker/feeds2")
    public void getBroadcasts(@Header("token") String auth_token, @Body TypedInput body, Callback<FetchBroadcastResponse> callback);

    @POST("/prop/broker/myshortfeeds")
    public void getShortlistedFeed(@Header("token") String auth_token, @Body TypedInput body, Callback<FetchBroadcastResponse> callback);

    @POST("/prop/broker/filterfeeds")
    public void getFilteredFeeds(@Header("token") String auth_token, @Body TypedInput body, Callback<FilterFeedsResponse> callback);

    /**
     * send_req and send_req2 share ConnectBrokerResponse with disconnectBrokerRequest further
     * down.
     */
    @POST("/prop/broker/send_req")
    public void connectWithBroker(@Header("token") String auth_token, @Body TypedInput body, Callback<ConnectBrokerResponse> callback);

    @POST("/prop/broker/send_req2")
    public void reconnectWithBroker(@Header("token") String auth_token, @Body TypedInput body, Callback<ConnectBrokerResponse> callback);

    /**
     * Posts to the bare /prop/broker path itself and parses the reply as GetVersionCodeResponse.
     */
    @POST("/prop/broker")
    public void getVersionCode(@Header("token") String auth_token, @Body TypedInput body, Callback<GetVersionCodeResponse> callback);

    @POST("/prop/broker/sharedDetails")
    public void getPropDetails(@Header("token") String auth_token, @Body TypedInput body, Callback<SharedPropDetailsResponse> callback);

    @POST("/prop/broker/connections")
    public void getConnections(@Header("token") String auth_token, @Body TypedInput body, Callback<ConnectionsResponse> callback);

    @POST("/prop/broker/connectStatus")
    public void sendConnectStatus(@Header("token") String auth_token, @Body TypedInput body, Callback<ConnectStatusResponse> callback);

    @POST("/prop/broker/disconnectBroker")
    public void disconnectBrokerRequest(@Header("token") String auth_token, @Body TypedInput body, Callback<ConnectBrokerResponse> callback);

    /**
     * Another array reply, like fetchProperty and fetchCustomers2, so the server must return a
     * JSON list here too.
     */
    @POST("/prop/user/fetchClosedCustomers")
    public void getClosedCustomer(@Header("token") String auth_token, @Body TypedInput body, Callback<List<FetchClosedCustomerResponse>> callback);

    @POST("/prop/broker/closeCustomer")
    public void closeCustomer(@Header("token") String auth_token, @Body TypedInput body, Callback<CloseCustomerResponse> callback);

    @POST("/prop/broker/shareprop")
    public void sendShareProperty(@Header("token") String auth_token, @Body TypedInput body, Callback<SharePropPojo> callback);

    @POST("/prop/broker/fetch_brokers")
    public void getSearchResponse(@Header("token") String auth_token, @Body TypedInput body, Callback<SearchResponse> callback);

    @POST("/prop/broker/sharecustomer")
    public void shareCustomer(@Header("token") String auth_token, @Body TypedInput body, Callback<ShareCustomerResponse> callback);

    /**
     * Both this and shortlistFeed take a raw Response, leaving any outcome in the body for the
     * caller to decode.
     */
    @POST("/prop/broker/insertfeed2")
    public void sendBroadcast(@Header("token") String auth_token, @Body TypedInput body, Callback<Response> callback);

    @POST("/prop/broker/isShortlist")
    public void shortlistFeed(@Header("token") String auth_token, @Body TypedInput body, Callback<Response> callback);

    /**
     * The only path outside /prop and /api, and it sends no token; the raw Response leaves parsing
     * of the PHP script's output to the caller.
     */
    @POST("/broker/Services/user.php")
    public void fetchListings(@Body TypedInput body, Callback<Response> callback);
}
