/*
 * Builds the left-hand menu: a user header, login buttons, buttons that open other screens, and an
 * optional weather line. The logged-in state lives in the shared mApplaction.mUserInfoUnit. QQ and
 * Weibo login both write to it and then call initUserInfoView, which onResume also calls to redraw
 * the header from it. Weather is a chain of two AsyncTasks. ReverseGeocodingTask turns
 * RmtApplaction.mLatitude/mLongitude into a city code, and its onPostExecute starts
 * WeatherInfoTask to fetch and show the forecast. Weibo login only works if sinaWeiboLogin has
 * created mSsoHandler before the host routes the login result into onActivityResult.
 */
package com.norvidor.commonapp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.activity.BuyActivity;
import com.norvidor.commonapp.activity.CloudActivity;
import com.norvidor.commonapp.activity.DemoActivity;
import com.norvidor.commonapp.activity.HelpActivity;
import com.norvidor.commonapp.activity.SettingActivity;
import com.norvidor.commonapp.activity.ShareAppDataActivity;
import com.norvidor.commonapp.activity.WifiConfigActivity;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.UserLoginUnit;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.net.data.WeatherTwo;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftFragment extends BaseFragment {
	
	private Button mUserIconView;
	
	private TextView mLoginHintView; 
	
	private TextView mUserNameView;
	
	private Button mQQButton;
	
	private Button mWeiXinButton;
	
	private Button mWeiBoButton;
	
	private Button mSetButton;
	
	private Button mBackUpButton;
	
	private Button mShareButton;
	
	private Button mBuyButton;
	
	private Button mActivityButton;
	
	private Button mFeedBackButton;
	
	private Button mHelpButton;
	
	private Button mDemoButton;
	
	private Button mAddDeviceButton;
	
	private LinearLayout mLoginLayout;
	
	/**
	 * Set only by sinaWeiboLogin, so it is null until the Weibo button is first pressed;
	 * onActivityResult checks for that before forwarding.
	 */
	private SsoHandler mSsoHandler;
	
	/**
	 * Loader for the remote avatar image, obtained once per inflated view and used by
	 * initUserInfoView.
	 */
	private BitmapUtils mBitmapUtils;
	
	/**
	 * The three weather views are only made visible and filled by WeatherInfoTask after a
	 * successful fetch; otherwise they keep their layout state.
	 */
	private TextView mWeatherPlaceView;
	
	private TextView mWeatherTemView; 
	
	private TextView mWeatherView;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_left_layout, container , false);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(getActivity());
		// findView must run before setListener, because every listener is attached to a field that
		// findView fills.
		findView(view);
		setListener();
		// The geocode-then-weather chain starts only when CommonUnit.isZh is true and
		// CommonUnit.isZh_TW is false; in every other case the weather views are never updated.
		if(CommonUnit.isZh(getActivity()) && !CommonUnit.isZh_TW(getActivity())){
			ReverseGeocodingTask g = new ReverseGeocodingTask();
			g.execute();
		}
		return view;
	}

	private void findView(View view) {
		mLoginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
		mQQButton = (Button) view.findViewById(R.id.btn_qq);
		mWeiBoButton = (Button) view.findViewById(R.id.btn_weibo);
		mBackUpButton = (Button) view.findViewById(R.id.btn_backups);
		mShareButton = (Button) view.findViewById(R.id.btn_share);
		mBuyButton = (Button) view.findViewById(R.id.btn_buy);
		mActivityButton = (Button) view.findViewById(R.id.btn_activity);
		mSetButton = (Button) view.findViewById(R.id.btn_set);
		mFeedBackButton = (Button) view.findViewById(R.id.btn_feedback);
		mHelpButton = (Button) view.findViewById(R.id.btn_help);
		mDemoButton = (Button) view.findViewById(R.id.btn_demo);
		mAddDeviceButton = (Button) view.findViewById(R.id.btn_add_device);
		mUserIconView = (Button) view.findViewById(R.id.user_icon);
		mWeiXinButton = (Button) view.findViewById(R.id.btn_weixin_control);
		mUserNameView = (TextView) view.findViewById(R.id.username);
		mLoginHintView = (TextView) view.findViewById(R.id.login_hint_view);
		mWeatherPlaceView = (TextView) view.findViewById(R.id.weather_place);
		mWeatherTemView = (TextView) view.findViewById(R.id.weather_tem);
		mWeatherView = (TextView) view.findViewById(R.id.weather);
	}

	private void setListener() {
		mAddDeviceButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(WifiConfigActivity.class);
			}
		});
		mQQButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qqLogin();
			}
		});
		mWeiBoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sinaWeiboLogin();
			}
		});
		mBackUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cloud backup needs a logged-in user: a null or empty user id shows a toast
				// instead of opening the screen.
				if(TextUtils.isEmpty(mApplaction.mUserInfoUnit.getUserId())){
					CommonUnit.toastShow(getActivity(), R.string.no_login_hint);
				} else {
					toActivity(CloudActivity.class);
				}
			}
		});
		mSetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(SettingActivity.class);
			}
		});
		mShareButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(ShareAppDataActivity.class);
			}
		});
		mHelpButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(HelpActivity.class);
			}
		});
		mBuyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toActivity(BuyActivity.class);
			}
		});
		mFeedBackButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");  
				Uri content_url;
				// The CommonUnit.isJP check picks one of two fixed pages, and the implicit VIEW
				// intent lets whatever browser handles it open the page; with no handler,
				// startActivity throws ActivityNotFoundException.
				if(CommonUnit.isJP(getActivity())){
					content_url = Uri.parse("http://www.vendor-jp.example/contact/");
					intent.setData(content_url); 
				} else {
					content_url = Uri.parse("http://www.vendor.example/bbs/forum.php");
					intent.setData(content_url); 
				}
				startActivity(intent);
			}
		});
		mDemoButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(DemoActivity.class);
			}
		});
	}

	private void qqLogin() {
		// Login is delegated to UserLoginUnit, and only success is handled. The user is stored
		// with the flag value 0 and the returned token, then the header is redrawn; on any other
		// outcome nothing here changes.
		UserLoginUnit unit = new UserLoginUnit(getActivity());
		unit.qqLogin(new UserLoginUnit.LoginListener() {
            @Override
            public void success(String userName, String userId, String userIconPath, String token) {
                mApplaction.mUserInfoUnit.loginUserInfo(userName, userId, userIconPath, 0, token);
                initUserInfoView();
            }
        });
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the header from mUserInfoUnit each time the fragment resumes, so it matches the
		// stored user even if that changed while the fragment was paused.
		initUserInfoView();
	}

    private void initUserInfoView() {
		// A non-empty user id counts as logged in: avatar and name are shown and the login buttons
		// hidden. Otherwise the reverse holds, and the hint becomes visible.
		if(!TextUtils.isEmpty(mApplaction.mUserInfoUnit.getUserId())){
			mUserIconView.setVisibility(View.VISIBLE);
			mUserNameView.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			mLoginHintView.setVisibility(View.INVISIBLE);
			// The avatar loads asynchronously. On success the bitmap is cut to a circle and set as
			// the button background; on failure the callback does nothing and the previous
			// background stays.
			mBitmapUtils.display(mUserIconView, mApplaction.mUserInfoUnit.getUserIcon(), new BitmapLoadCallBack<View>() {
	
				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					mUserIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
				}
	
				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
				}
	
			});
			mUserNameView.setText(mApplaction.mUserInfoUnit.getUserName());
		} else {
			mLoginHintView.setVisibility(View.VISIBLE);
			mUserNameView.setVisibility(View.GONE);
			mUserIconView.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	private <T> void toActivity( Class<T> clazz) {
		Intent i = new Intent();
		i.setClass(getActivity(), clazz);
		startActivity(i);
		// Must come right after startActivity so the roll_up/roll animations apply to this
		// transition.
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	public void sinaWeiboLogin() {
		// Weibo OAuth is configured with an app key, redirect URL and a comma-separated scope
		// list. The SsoHandler is kept in a field because its result comes back through
		// onActivityResult.
		WeiboAuth mWeiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
	}
	
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// A valid token leads to a profile lookup by the token's uid, handled by mListener.
			// Long.parseLong throws NumberFormatException if the uid is not numeric.
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				Toast.makeText(getActivity(), R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
				UsersAPI mUsersAPI= new UsersAPI(mAccessToken);
				mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
			} else {
				Toast.makeText(getActivity(), R.string.weibosdk_demo_toast_auth_failed, Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onCancel() {
			Toast.makeText(getActivity(), R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG)
					.show();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getActivity(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the activity result to the Weibo SDK so it can finish authorization and call
		// AuthListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the Weibo profile response. A parsed User is stored with the flag value 1 and an
	 * empty token, then the header is redrawn; if parsing yields null, the raw response is shown
	 * as a toast; an empty response is ignored.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
    			User user = User.parse(response);
    			if (user != null) {
     				mApplaction.mUserInfoUnit.loginUserInfo(user.screen_name, user.idstr, user.profile_image_url, 1, "");
     				initUserInfoView();
    			} else {
         			Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
    			}
            }
        }
		
        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            // Parses the exception message as an error structure and toasts its string form.
            Toast.makeText(getActivity(), info.toString(), Toast.LENGTH_LONG).show();
        }
    };
    
    private class ReverseGeocodingTask extends AsyncTask<Void, Void, String> {  
        @Override  
        @SuppressLint("NewApi")
		protected String doInBackground(Void... param) {
        	String returnCityCode = null;
        	// If either coordinate is exactly 0 there is no lookup (for example, latitude 0 with
        	// longitude 116), and the null result makes onPostExecute skip the weather fetch.
        	if (RmtApplaction.mLatitude == 0 || RmtApplaction.mLongitude == 0) {  
                return returnCityCode; 
            }
			String city = null;
			// A cached mApplaction.mCity is used as-is, skipping geocoding and the last-character
			// trim below.
			if(mApplaction.mCity != null){
				city = mApplaction.mCity;
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
				Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(RmtApplaction.mLatitude, RmtApplaction.mLongitude, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					Log.i("addressText", address.getLocality() + "");
					city = address.getLocality();
					// drop the last character of the locality name
					if (!TextUtils.isEmpty(city)) {
		                // For a locality of length 4, this keeps its first 3 characters before the
		                // code lookup.
		                city = city.substring(0, city.length() - 1);
					}
				}
			}else {
				// fall back to the Google geocoding web API
				JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), 2);
				jsonAccessor.setReturnString(true);
				String cityJson = jsonAccessor.execute(
						String.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=false&oe=utf8&language=zh-CN",
								RmtApplaction.mLatitude, RmtApplaction.mLongitude), null, String.class);
				if (cityJson != null) {
					try {
						city = parseJsonResult(new JSONObject(cityJson));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (city != null) {
				returnCityCode = findCityCode(city);
			}
            return returnCityCode;  
        }     
        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	if(result != null){
        		WeatherInfoTask task = new WeatherInfoTask();
        		task.execute(result);
        	}
        }
    }
    
    /**
     * Returns null unless status is "OK"; otherwise it scans the address_components of the first
     * result only and returns the short_name of the first component accepted by parseAddressJson.
     * Missing keys or a wrong type throw; the exception is logged and the method returns null.
     */
    private String parseJsonResult(JSONObject resultJsonObject) {  
        try {
            if (!resultJsonObject.getString("status").equals("OK")) {
                return null;
            }
            JSONArray resultArray = (JSONArray) resultJsonObject.get("results");
            if (resultArray != null && resultArray.length() > 0) {
                JSONArray addressArray = resultArray.getJSONObject(0).getJSONArray("address_components");
                if (addressArray != null && addressArray.length() > 0) {
                    int addressLength = addressArray.length();
                    for (int i = 0; i < addressLength; i++) {
                    	JSONObject addressJsonObject = addressArray.getJSONObject(i);
                        String locality = parseAddressJson(addressJsonObject);
                        if (locality != null) {
                            return locality;
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (Exception e) {

            Log.e("err", "parse geoApi result exception:" + e.toString());
        }
        return null;
    }  
    
    private String parseAddressJson(JSONObject jsonObject) throws JSONException {  
        JSONArray typeArray = jsonObject.getJSONArray("types");
        if (typeArray != null && typeArray.length() > 0) {
            // Only the first entry of types is checked, so a component that lists locality at a
            // later index is not matched.
            if (typeArray.getString(0).equals("locality")) {
            	return jsonObject.getString("short_name");
            }
        }
        return null;
    }  
    
    // citycode.txt holds lines of the form code=cityname
    private String findCityCode(String cityname){
    	// Scans the citycode.txt asset line by line and returns the code before '=' for the first
    	// line whose name equals cityname exactly; it returns null if nothing matches or reading
    	// fails.
    	String result = null;
    	if(TextUtils.isEmpty(cityname)){
     		return result;
		}
		try {
			InputStreamReader isr = new InputStreamReader(getResources().getAssets().open("citycode.txt")); 
			BufferedReader br = new BufferedReader(isr); 
			while (true) { 
				String line = br.readLine();
				if (line == null) 
					break; 
				// For "101=Foo" this gives ["101","Foo"]. A line like "a=b=c" gives three parts
				// and is skipped, and "101=" gives one part because split drops trailing empty
				// strings.
				String[] sz = line.split("="); 
				if(sz.length != 2 || sz[1] == null || "".equals(sz[1])){
					continue;
				}
				if(cityname.equals(sz[1])){
					result = sz[0];
					break;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    class WeatherInfoTask extends AsyncTask<String, Void, WeatherTwo>{

    	@Override
    	protected WeatherTwo doInBackground(String... params) {
    		// Fetches the forecast for the code in params[0] from weather.com.cn and maps the JSON
    		// straight onto WeatherTwo.
    		JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), 2);
    		jsonAccessor.enableJsonLog(true);
    		return jsonAccessor.execute("http://www.weather.com.cn/data/cityinfo/" + params[0] +".html", null, WeatherTwo.class);
    	}
    	
        @Override
        protected void onPostExecute(WeatherTwo result){
        	super.onPostExecute(result);
        	// A cancelled task or a null result leaves the weather views untouched. The try block
        	// keeps a missing weatherinfo or other field error from crashing the UI; it only logs.
        	if(!isCancelled() && result != null){
	           	try {
	           		mWeatherPlaceView.setVisibility(View.VISIBLE);
	           		mWeatherTemView.setVisibility(View.VISIBLE);
	           		mWeatherView.setVisibility(View.VISIBLE);
	           		mWeatherPlaceView.setText(result.getWeatherinfo().getCity());
	           		mWeatherView.setText(result.getWeatherinfo().getWeather());
	           		// The range is shown as temp2 then temp1, so temp2 "18" and temp1 "25" display
	           		// as "18~25".
	           		mWeatherTemView.setText(result.getWeatherinfo().getTemp2() + "~" +result.getWeatherinfo().getTemp1());
	           	} catch (Exception e) {
	           		Log.e("err", e.getMessage(), e);
	           	}
         	}  
        }
    }
}
