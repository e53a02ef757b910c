/*
 * Builds one HttpTaskRequest per server call from the constants in RequestParams. Every method
 * fills a new list of name/value pairs, usually starting with the client id followed by either the
 * client secret or the user's access token, then adds that call's own fields and hands the list to
 * HttpTaskRequest together with an endpoint. Calls that carry binary data also pass a second list
 * of NameByteValuePair. The class keeps no fields, so calls do not affect one another and the
 * order in which they are made does not matter.
 */
package com.torbelio.android.cityguide.http.request;

import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.request.NameByteValuePair;
import com.torbelio.lib.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements RequestParams only to reach its constants without qualification; every method is
 * static.
 */
public class RequestUtil implements RequestParams {

	
	/**
	 * Sends the client id and secret, grant_type "password", the user's name and password as
	 * given, and account_s derived from those same two values by MD5Util.getAccountS. user is
	 * dereferenced directly, so it must not be null.
	 */
	public static HttpTaskRequest getLogin(User user){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_GRANT_TYPE, VAL_GRANT_TYPE));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_USERNAME, user.getUserName()));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_PASSWORD, user.getPassWord()));
		// Computed when the request is built, so account_s always matches the name and password
		// sent with it.
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCOUNT_S, MD5Util.getAccountS(user.getUserName(), user.getPassWord())));
		return new HttpTaskRequest(URL_LOGIN, lstNameValuePairs);
	}	
	
	/**
	 * Same credential and account_s scheme as getLogin, but without grant_type and with the user's
	 * email added.
	 */
	public static HttpTaskRequest getRegister(User user){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_USERNAME, user.getUserName()));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_PASSWORD, user.getPassWord()));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_EMAIL, user.getEmail()));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCOUNT_S, MD5Util.getAccountS(user.getUserName(), user.getPassWord())));
		return new HttpTaskRequest(URL_REGISTER, lstNameValuePairs);
	}
	
	/**
	 * Carries only the q query; no app credentials are sent.
	 */
	public static HttpTaskRequest getYahooWeather(){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_YAHOO_WEATHER_Q, VAL_YAHOO_WEATHER_SELECT));
		return new HttpTaskRequest(URL_YAHOO_WEATHER, lstNameValuePairs);
	}

	/**
	 * modified is the current time in milliseconds, taken at build time as a decimal string. Only
	 * the client id is sent, without the secret, and the device id is whatever string the caller
	 * passes as imei.
	 */
	public static HttpTaskRequest getFeedBack(String content, String imei){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_DEVICE_ID, imei));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CONTENT, content));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_MODIFIED, String.valueOf(System.currentTimeMillis())));
		return new HttpTaskRequest(URL_FEEDBACK, lstNameValuePairs);
	}
	
	/**
	 * Sends exactly the same parameters as getRecommendApp; the two differ only in endpoint.
	 */
	public static HttpTaskRequest getQyerMoreApp(){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		return new HttpTaskRequest(URL_QYER_MORE_APP, lstNameValuePairs);
	}
	
	public static HttpTaskRequest getRecommendApp(){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		return new HttpTaskRequest(URL_RECOMMEND_APP, lstNameValuePairs);
	}
	
	/**
	 * device_type is always the fixed android code, and the caller supplies the device number and
	 * the app version string.
	 */
	public static HttpTaskRequest getPushMessage(String imei, String version){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_DEVICE_TYPE, VAL_DEVICE_TYPE_ANDROID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_DEVICE_NUMBER, imei));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_APP_VERSION, version));
		return new HttpTaskRequest(URL_GET_PUSH, lstNameValuePairs);
	}
	
	/**
	 * count and grade are fixed strings, "20" and "8"; only poiId varies. For example, poiId 123
	 * becomes "123" through String.valueOf.
	 */
	public static HttpTaskRequest getPoiNearHotel(int poiId){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POI_ID, String.valueOf(poiId)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_COUNT, "20"));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_GRADE, "8"));
		return new HttpTaskRequest(URL_GET_NEAR_HOTEL, lstNameValuePairs);
	}
	
	/**
	 * Authenticates with the user's access token instead of the client secret, and sends the id
	 * under the "poiid" key.
	 */
	public static HttpTaskRequest getUserPoiStatus(String accessToken, int poiId){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POIID, String.valueOf(poiId)));
		return new HttpTaskRequest(URL_GET_USER_FEELING, lstNameValuePairs);
	}

	public static HttpTaskRequest getRecommendPoiCovers(){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CITY_GUIDE_ID, VAL_CITY_GUIDE_ID));
		return new HttpTaskRequest(URL_GET_RECOMMEND_POICOVERS, lstNameValuePairs);
	}
	
	/**
	 * Page-based paging: page and count are passed through unchanged as decimal strings. Compare
	 * getPoiPhotosByMaxId, which hits the same endpoint with max_id instead.
	 */
	public static HttpTaskRequest getPoiPhotos(int poiId, int page,int count){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POI_ID, String.valueOf(poiId)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_PAGE, String.valueOf(page)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_COUNT, String.valueOf(count)));
		return new HttpTaskRequest(URL_GET_POI_PHOTO, lstNameValuePairs);
	}
	
	/**
	 * Same endpoint as getPoiPhotos, but positions the list by max_id and sends no page or count.
	 */
	public static HttpTaskRequest getPoiPhotosByMaxId(int poiId, int maxId) {
		List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();
		lstNVPs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNVPs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNVPs.add(new BasicNameValuePair(REQ_POI_ID, String.valueOf(poiId)));
		lstNVPs.add(new BasicNameValuePair(REQ_POI_PHOTO_MAX_ID, String.valueOf(maxId)));
		return new HttpTaskRequest(URL_GET_POI_PHOTO, lstNVPs);
	}
	
	/**
	 * Builds exactly what getPoiPhotosByMaxId(poiId, 0) builds: the same endpoint and keys, with
	 * max_id fixed to "0".
	 */
	public static HttpTaskRequest getPoiImageCounHttpTask(int poiId) {
		List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();
		lstNVPs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNVPs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNVPs.add(new BasicNameValuePair(REQ_POI_ID, String.valueOf(poiId)));
		lstNVPs.add(new BasicNameValuePair(REQ_POI_PHOTO_MAX_ID, "0"));
		return new HttpTaskRequest(URL_GET_POI_PHOTO, lstNVPs);
	}

	/**
	 * Sends oper "planto" to add_feeling; opt is "2" when isAdd is true and "1" otherwise.
	 */
	public static HttpTaskRequest getEditPoiWantgoTask(String accessToken, int poiId, boolean isAdd){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID,VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POIID , String.valueOf(poiId)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_OPER, VAL_OPER_WANTGO));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_OPT, isAdd ? VAL_OPT_ADD : VAL_OPT_CANCEL));
		return new HttpTaskRequest(URL_ADD_FEELING, lstNameValuePairs);
	}
	
	/**
	 * Sends the caller's uid as given, together with the city id fixed in the configuration.
	 */
	public static HttpTaskRequest getFeelingTask(String accessToken, String uid){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID,VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_UID , uid));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CITYID , VAL_CITY_ID));
		return new HttpTaskRequest(URL_GET_FEELING, lstNameValuePairs);
	}

	/**
	 * Identical to getEditPoiWantgoTask except that oper is "beento".
	 */
	public static HttpTaskRequest getEditPoiBeenTask(String accessToken, int poiId, final boolean isAdd){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID,VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POIID , String.valueOf(poiId)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_OPER, VAL_OPER_BEENTO));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_OPT, isAdd ? VAL_OPT_ADD : VAL_OPT_CANCEL));
		return new HttpTaskRequest(URL_ADD_FEELING, lstNameValuePairs);
	}
	
	/**
	 * Combines the beento mark, a comment and a star rating in one multipart request to the
	 * three_in_one endpoint. Unlike getEditPoiBeenTask, it sends the id under "poi_id". The photo
	 * bytes always go in as a single "photo" part, whatever the caller passes.
	 */
	public static HttpTaskRequest getEditPoiBeenTask3In1(String accessToken, int poiId, final boolean isAdd, String comment, int star, byte[] photo){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID,VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POI_ID , String.valueOf(poiId)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_OPER, VAL_OPER_BEENTO));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_OPT, isAdd ? VAL_OPT_ADD : VAL_OPT_CANCEL));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_COMMENT , comment));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_STAR , String.valueOf(star)));
		List<NameByteValuePair> lstByteValuePairs = new ArrayList<NameByteValuePair>();
		lstByteValuePairs.add(new NameByteValuePair(REQ_PHOTO, photo));
		return new HttpTaskRequest(URL_ADD_FEELING_3IN1, lstNameValuePairs, lstByteValuePairs);
	}
	
	/**
	 * star is sent as its decimal string, for example 4 becomes "4", with no range check in this
	 * code.
	 */
	public static HttpTaskRequest getPoiCommentEditTask(String accessToken, int poiId, String content, int star){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID,VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_POI_ID , String.valueOf(poiId)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_COMMENT , content));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_STAR ,String.valueOf(star)));
		return new HttpTaskRequest(URL_POI_COMMENT_EDIT, lstNameValuePairs);
	}
	
	/**
	 * Text fields identify the client, the user and the POI, and the image bytes travel as the
	 * single "photo" byte part.
	 */
	public static HttpTaskRequest getUploadTask(int poiId, String accessToken, byte[] data){
		List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();
		lstNVPs.add(new BasicNameValuePair(REQ_CLIENT_ID,VAL_CLIENT_ID));
		lstNVPs.add(new BasicNameValuePair(REQ_ACCESS_TOKEN, accessToken));
		lstNVPs.add(new BasicNameValuePair(REQ_POI_ID , String.valueOf(poiId)));
		List<NameByteValuePair> lstByteValuePairs = new ArrayList<NameByteValuePair>();
		lstByteValuePairs.add(new NameByteValuePair(REQ_PHOTO, data));
		return new HttpTaskRequest(URL_POI_UPLOAD_PHOTO, lstNVPs, lstByteValuePairs);
	}

	/**
	 * 分享微博
	 */
	public static HttpTaskRequest updateWeibo(final String accessToken, final String comment){
		// Talks to Weibo directly, using that service's own literal field names rather than REQ_
		// constants; no client id or secret is sent.
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		lstNameValuePairs.add(new BasicNameValuePair("status", comment));
		return new HttpTaskRequest("https://api.weibo.com/2/statuses/update.json",lstNameValuePairs);
	}

	/**
	 * 分享带图片微博
	 */
	public static HttpTaskRequest updateWeibo(final String accessToken, final String comment, final byte[] img){
		// A null img falls back to the text-only overload and its endpoint. Any non-null array,
		// even an empty one, takes the upload endpoint with a "pic" byte part.
		HttpTaskRequest task = null;
		if(img == null){
			task = updateWeibo(accessToken, comment);
		}else{
			List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
			lstNameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
			lstNameValuePairs.add(new BasicNameValuePair("status", comment));
			List<NameByteValuePair> lstByteValuePairs = new ArrayList<NameByteValuePair>();
			lstByteValuePairs.add(new NameByteValuePair("pic", img));
			task = new HttpTaskRequest("https://upload.api.weibo.com/2/statuses/upload.json",lstNameValuePairs,lstByteValuePairs);
		}
		return task;
	}

	/**
	 * Posts to the QQ share endpoint with ten literal fields in fixed order. imageUrl goes under
	 * "images" and fromUrl under "fromurl", and none of the app's own credentials are included.
	 */
	public static HttpTaskRequest qzoneShare(final String accessToken,final String oauth_consumer_key,
			final String openId,final String title,final String url,
			final String comment,final String summary,final String imageUrl,final String site,
			final String fromUrl){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		lstNameValuePairs.add(new BasicNameValuePair("oauth_consumer_key", oauth_consumer_key));
		lstNameValuePairs.add(new BasicNameValuePair("openid", openId));
		lstNameValuePairs.add(new BasicNameValuePair("title", title));
		lstNameValuePairs.add(new BasicNameValuePair("url", url));
		lstNameValuePairs.add(new BasicNameValuePair("comment", comment));
		lstNameValuePairs.add(new BasicNameValuePair("summary", summary));
		lstNameValuePairs.add(new BasicNameValuePair("images", imageUrl));
		lstNameValuePairs.add(new BasicNameValuePair("site", site));
		lstNameValuePairs.add(new BasicNameValuePair("fromurl", fromUrl));
		return new HttpTaskRequest("https://graph.qq.com/share/add_share",lstNameValuePairs);
	}
	
	/**
	 * The city always comes from the configuration, and grade is the same fixed "8" as in
	 * getPoiNearHotel; page and count are passed through as decimal strings.
	 */
	public static HttpTaskRequest getCityHotelList(int page,int count){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CITY_ID, VAL_CITY_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_COUNT, String.valueOf(count)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_PAGE, String.valueOf(page)));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_GRADE, "8"));
		return new HttpTaskRequest(URL_POI_CITY_HOTEL, lstNameValuePairs);
	}
	
	
	/**
	 * Sends only the client id and secret; the server chooses the pictures.
	 */
	public static HttpTaskRequest getRecommendTopPics(){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		return new HttpTaskRequest(URL_POI_RECOMMEND_TOP_PIC, lstNameValuePairs);
	}
	
	/**
	 * Adds VAL_ID, the configured package id, under the "id" key alongside the client credentials.
	 */
	public static HttpTaskRequest getMapUrl(){
		List<NameValuePair> lstNameValuePairs = new ArrayList<NameValuePair>();
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_ID, VAL_CLIENT_ID));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_CLIENT_SECRET, VAL_CLIENT_SECRET));
		lstNameValuePairs.add(new BasicNameValuePair(REQ_ID, VAL_ID));
		return new HttpTaskRequest(URL_GET_MAP_URL, lstNameValuePairs);
	}
	
}
