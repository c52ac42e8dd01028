/*
 * Shows live readings from an air-monitoring device and, for Chinese locales other than zh_TW,
 * local weather on one screen. On create it reads the shared control device, fills the dials from
 * its last cached reading and starts the weather lookup. While resumed, a timer polls the device
 * every three seconds off the UI thread and posts each parsed reading back to the UI. Weather uses
 * a city code stored per device; without one, a background task turns the device's coordinates
 * into a city name, maps it to a code from an asset file, stores it, then fetches weather. A
 * background picture cross-fades between two drawables in an endless animation chain.
 */
package com.norvidor.commonapp.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.net.data.WeatherInfo;
import com.norvidor.commonapp.net.data.WeatherOne;
import com.norvidor.commonapp.net.data.WeatherTwo;
import com.norvidor.commonapp.view.CircleProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A1HomeFragment extends BaseFragment {
	private BLNetworkDataParse mBroadLinkNetworkData;
	private TextView mAirText;
	private TextView mHumText;
	private TextView mTemText;
	private TextView mLightText;
	private TextView mVoiceText;
	private TextView mGetWeatherHintText;

	/**
	 * Label tables indexed directly by the device's light, voice and air-condition codes in
	 * initView, so each code must lie within its array's bounds.
	 */
	private String[] mLightValues;
	private String[] mVoicesValues;
	private String[] mAirValues;
	
	private View mEairScanView;

	private CircleProgress mAirProgress;
	private CircleProgress mHumProgress;
	private CircleProgress mTemProgress;
	private CircleProgress mLightProgress;
	private CircleProgress mVoiceProgress;

	private ImageView mEairHomeBgView;

	private Animation mScanAnim;
	private Animation mFadeIn;
	private Animation mFadeInScale;

	private TextView mCurrentTemp;
	private TextView mCurrentCity;
	private TextView mCurrentHum;
	private TextView mCurrentWeather;
	private TextView mCurrentWind;

	/**
	 * Non-null only between onResume and onPause; the null check in onResume keeps a second poller
	 * from being started.
	 */
	private Timer mGetA1InfoTimer;

	/**
	 * Taken from the application object; each polled reading is written back into it, so the
	 * latest reading stays on that shared device.
	 */
	private ManageDevice mControlDevice;

	private Drawable mPicture_1,mPicture_2;

	/**
	 * Row loaded in getWeatherInfo and reused by ReverseGeocodingTask, so a newly found city code
	 * updates this row instead of creating another; null when no row is stored.
	 */
	private DeviceRelateData mDeviceRadiusData;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a1_layout, container, false);
		
		// initView, the poller and both background tasks all read this device, so it must be set
		// before any of them run.
		mControlDevice = RmtApplaction.mControlDevice;
		mBroadLinkNetworkData = new BLNetworkDataParse();
		mLightValues = getResources().getStringArray(R.array.light_array);
		mVoicesValues = getResources().getStringArray(R.array.voice_array);
		mAirValues = getResources().getStringArray(R.array.air_array);
		
		initPicture();
		findView(view);
		initView();
		loadAnmin();
		// The fade chain's swap compares the current drawable with the two cached ones, so the
		// view must start on one of them for the pictures to alternate.
		mEairHomeBgView.setImageDrawable(mPicture_1);		
		
		// Weather is only shown for Chinese locales other than zh_TW
		if(CommonUnit.isZh(getActivity()) && !CommonUnit.isZh_TW(getActivity())) {
			mGetWeatherHintText.setVisibility(View.VISIBLE);
			getWeatherInfo();
		}
			
			
		return view;
	}

	private void initPicture() {
		mPicture_1 = getResources().getDrawable(R.drawable.homelife1);
		mPicture_2 = getResources().getDrawable(R.drawable.homelife2);
	}

	private void findView(View view) {
		mAirProgress = (CircleProgress) view.findViewById(R.id.eair_progress);
		mHumProgress = (CircleProgress) view.findViewById(R.id.hum_progress);
		mTemProgress = (CircleProgress) view.findViewById(R.id.tem_progress);
		mLightProgress = (CircleProgress) view.findViewById(R.id.light_progress);
		mVoiceProgress = (CircleProgress) view.findViewById(R.id.voice_progress);
		mAirText = (TextView) view.findViewById(R.id.air_text);
		mHumText = (TextView) view.findViewById(R.id.hum_text);
		mTemText = (TextView) view.findViewById(R.id.tem_text);
		mLightText = (TextView) view.findViewById(R.id.light_text);
		mVoiceText = (TextView) view.findViewById(R.id.voice_text);
		mCurrentTemp = (TextView) view.findViewById(R.id.current_temp);
		mCurrentCity = (TextView) view.findViewById(R.id.current_city);
		mCurrentHum = (TextView) view.findViewById(R.id.current_hum);
		mCurrentWeather = (TextView) view.findViewById(R.id.current_weather);
		mCurrentWind = (TextView) view.findViewById(R.id.current_wind);
		mGetWeatherHintText = (TextView) view.findViewById(R.id.get_weather);
		mEairHomeBgView = (ImageView) view.findViewById(R.id.eair_home_bg);
		mEairScanView = view.findViewById(R.id.eair_scan_view);
	}

	
	/**
	 * Copies the device's cached reading into the text labels and circular dials; called on create
	 * and again on the UI thread after every successful poll.
	 */
	private void initView() {
		if(mControlDevice.getbLeAir1Info() != null){
			try{
			// Any exception here, such as a code outside its label array, skips the remaining
			// updates for this pass while the fields already set keep their new values.
			mAirText.setText(mAirValues[mControlDevice.getbLeAir1Info().air_condition]);
			mTemText.setText(mControlDevice.getbLeAir1Info().temperature + "");
			mHumText.setText(getString(R.string.format_tem_percent, mControlDevice.getbLeAir1Info().humidity));
			mLightText.setText(mLightValues[mControlDevice.getbLeAir1Info().light]);
			mVoiceText.setText(mVoicesValues[mControlDevice.getbLeAir1Info().voice]);
	
			mHumProgress.setMainProgress((int)mControlDevice.getbLeAir1Info().humidity);
			mTemProgress.setMainProgress((int)mControlDevice.getbLeAir1Info().temperature);
			mVoiceProgress.setMainProgress(mControlDevice.getbLeAir1Info().voice);
			mLightProgress.setMainProgress(mControlDevice.getbLeAir1Info().light);
			// The air dial runs opposite to the code: code 1 shows 4, code 5 shows 0.
			mAirProgress.setMainProgress(5-mControlDevice.getbLeAir1Info().air_condition);
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Builds two loops: the scan view shows while its animation runs, and the background
	 * alternates fade-in (1 s) and fade-in-scale (6 s), each end starting the other.
	 */
	private void loadAnmin() {
		mFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.v5_0_1_guide_welcome_fade_in);
		mFadeIn.setDuration(1000);

		mFadeInScale = AnimationUtils.loadAnimation(getActivity(), R.anim.v5_0_1_guide_welcome_fade_in_scale);
		mFadeInScale.setDuration(6000);

		mScanAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.eair_anim);
		
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mEairScanView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				mEairScanView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mEairScanView.setVisibility(View.INVISIBLE);
			}
		});
		
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Handing off to the scale animation at the end of each fade keeps the chain going
				// without a repeat count.
				mEairHomeBgView.startAnimation(mFadeInScale);
			}
		});

		mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When neither cached picture matches, no swap happens but the fade still
				// restarts.
				if (mEairHomeBgView.getDrawable().equals(mPicture_1)) {
					mEairHomeBgView.setImageDrawable(mPicture_2);
				} else if (mEairHomeBgView.getDrawable().equals(mPicture_2)) {
					mEairHomeBgView.setImageDrawable(mPicture_1);
				}

				mEairHomeBgView.startAnimation(mFadeIn);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Animations start here and are cleared in onPause, so they run only while the screen is
		// visible.
		mEairScanView.startAnimation(mScanAnim);
		mEairHomeBgView.startAnimation(mFadeIn);
		if (null == mGetA1InfoTimer) {
			// The refresh command is built once and reused by every tick.
			final byte[] refreshData = mBroadLinkNetworkData.BLeAirRefreshBytes();
			mGetA1InfoTimer = new Timer();
			// The first run is immediate, then every 3000 ms on the timer's own thread, so
			// getA1Info must hand view work to the UI thread.
			mGetA1InfoTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getA1Info(refreshData);
				}
			}, 0, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		mEairScanView.clearAnimation();
		mEairHomeBgView.clearAnimation();
		if (null != mGetA1InfoTimer) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// onResume creates a fresh one.
			mGetA1InfoTimer.cancel();
			mGetA1InfoTimer = null;
		}
	}

	/**
	 * Sends the refresh command to the device by MAC, parses the reply and, on success, stores the
	 * reading and redraws it.
	 */
	private void getA1Info(byte[] refreshData) {
		try {
			SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(), refreshData, 1, 2, 1);
			// Only a result code of 0 with a non-null parsed reading updates the device; otherwise
			// the previous reading stays on screen.
			if (null != resultData && resultData.resultCode == 0) {
				BLeAir1Info bLeAir1Info = mBroadLinkNetworkData.BLeAirRefreshResultParse(resultData.data);
				if (null != bLeAir1Info) {
					mControlDevice.setbLeAir1Info(bLeAir1Info);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initView();
						}
					});
				}
			}
		} catch (Exception e) {
			// Failures are only logged; the next timer tick simply tries again.
			Log.i("A1 home fragment",e.getMessage(),e);
		}
	}
	
	/**
	 * Chooses the weather path: a stored, non-empty city code goes straight to the weather fetch,
	 * anything else starts reverse geocoding.
	 */
	private void getWeatherInfo(){
		try {
			DeviceRelateDao dao = new DeviceRelateDao(getHelper());
			// The row is keyed by the device id, and its data1 column holds the city code saved by
			// an earlier lookup.
			DeviceRelateData deviceRadiusData = mDeviceRadiusData = dao.queryForId(mControlDevice.getId());
			if(deviceRadiusData != null && !TextUtils.isEmpty(deviceRadiusData.getData1())){
				new WeatherInfoTask().execute(deviceRadiusData.getData1());
			}else{
				new ReverseGeocodingTask().execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Fetches current conditions and city details for one city code in the background and fills
	 * the weather labels.
	 */
	class WeatherInfoTask extends AsyncTask<String, Void, WeatherInfo>{

		@Override
		protected WeatherInfo doInBackground(String... params) {
			WeatherInfo weatherInfo = null;
			
			JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), 2);
			jsonAccessor.enableJsonLog(true);
			WeatherOne weatherOne = jsonAccessor.execute("http://www.weather.com.cn/data/sk/"+params[0]+".html", null, WeatherOne.class);
			WeatherTwo weatherTwo = jsonAccessor.execute("http://www.weather.com.cn/data/cityinfo/"+params[0]+".html", null, WeatherTwo.class);
			// Both replies are needed; if either request fails the task returns null and the
			// labels stay untouched.
			if(weatherOne != null && weatherTwo != null){
				weatherInfo = new WeatherInfo();
                // The wind text is the WD value followed directly by the WS value, with no
                // separator.
                weatherInfo.setWind(new StringBuilder().append(weatherOne.getWeatherinfo().getWD()).append(weatherOne.getWeatherinfo().getWS()).toString());
                weatherInfo.setHum(weatherOne.getWeatherinfo().getSD());
                weatherInfo.setTemp(weatherOne.getWeatherinfo().getTemp());
                weatherInfo.setCity(weatherTwo.getWeatherinfo().getCity());
                weatherInfo.setWeather(weatherTwo.getWeatherinfo().getWeather());
			}
			return weatherInfo;
		}

		@Override
		protected void onPostExecute(WeatherInfo result) {
			super.onPostExecute(result);
			// A cancelled task drops its result instead of writing to the views.
			if(isCancelled()){
				return;
			}
			if (result != null) {
				try {
					// The hint is hidden only on success, so a failed fetch leaves it showing.
					mGetWeatherHintText.setVisibility(View.GONE);
	                mCurrentTemp.setText(getString(R.string.format_tem_unit, result.getTemp()));
	                mCurrentCity.setText(result.getCity());
	                mCurrentHum.setText(getString(R.string.format_hum, result.getHum()));
	                mCurrentWeather.setText(result.getWeather());
	                mCurrentWind.setText(result.getWind());
				} catch (Exception e) {
					 Log.e("err", e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Resolves the device's coordinates to a city code, saves it on the device's row and then
	 * starts the weather fetch.
	 */
	private class ReverseGeocodingTask extends AsyncTask<Void, Void, String>{
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Void... params) {
			String cityCode = null;
			
			// A latitude or longitude of exactly 0 is treated as no location, which ends the
			// lookup and hides the hint.
			if(mControlDevice.getLatitude() == 0 || mControlDevice.getLongitude() == 0){
				return cityCode;
			}
			String city = null;
	        // The platform geocoder is tried first and only its first address is used.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()) {
	            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
	            List<Address> addresses = null;
	            try {
	                addresses = geocoder.getFromLocation(mControlDevice.getLatitude(), mControlDevice.getLongitude(), 1);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					Log.i("addressText", address.getLocality()+"");
					city = address.getLocality();
					// Drop the last character of the locality name; fall back to the web lookup when there is none
					city = TextUtils.isEmpty(city) ? null : city.substring(0, city.length()-1);
	            }
	        }
	        // The web geocoding service is the fallback when the platform geocoder is missing or
	        // found no locality; its name is used as returned, without the trimming above.
	        if(city == null){
	        	JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), 2);
	        	jsonAccessor.setReturnString(true);
	        	String cityJson = jsonAccessor.execute(String.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=false&oe=utf8&language=zh-CN", mControlDevice.getLatitude(),mControlDevice.getLongitude()), null, String.class);
	            if (cityJson != null) {
	            	try {
		        		 city = parseJsonResult(new JSONObject(cityJson));
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
	            }
	        }
	        // A name that matches no line in the asset file yields null, so nothing is saved.
	        if (city != null) {
	        	cityCode = findCityCode(city);
	        	if(cityCode != null){
	        		try {
						// Without an existing row a new one is made for this device, so
						// createOrUpdate inserts it rather than updating.
						if(mDeviceRadiusData == null){
							mDeviceRadiusData = new DeviceRelateData();
							mDeviceRadiusData.setDeviceId(mControlDevice.getId());
						}
						mDeviceRadiusData.setData1(cityCode);
						
						DeviceRelateDao dao = new DeviceRelateDao(getHelper());
	        			dao.createOrUpdate(mDeviceRadiusData);
					} catch (SQLException e) {
						e.printStackTrace();
					}
	        	}
	        }
			return cityCode;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Without a code no weather can be fetched, so the hint is hidden instead of left
			// waiting.
			if(result != null){
				new WeatherInfoTask().execute(result);
			}else {
				mGetWeatherHintText.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Scans the citycode.txt asset line by line for an exact name match and returns the code on
	 * that line; an empty name or a read error gives null.
	 */
	private String findCityCode(String cityname){
		 String cityCode = null;
		 if(!TextUtils.isEmpty(cityname)){
			 try {
		    	 InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("citycode.txt"));
		    	 BufferedReader bufReader = new BufferedReader(inputReader);
		    	 String line="";
		    	 while((line = bufReader.readLine()) != null){
		    		 // A line "code=name" splits into two parts; a line with a second '=' gives
		    		 // three parts and a line ending in '=' gives one, and both are skipped.
		    		 String[] cityMap = line.split("=");
		    		 if (cityMap.length == 2) {
		                 if (cityMap[1] != null && !"".equals(cityMap[1])){
		                	 // Matching is exact and case-sensitive, and the first matching line
		                	 // wins.
		                	 if(cityname.equals(cityMap[1])){
		                		 cityCode = cityMap[0];
		                		 break;
		                	 }
		                 }
		             }
		    	 }
		     } catch (Exception e) {
		    	 e.printStackTrace();
		     }
		 }
		 return cityCode;
	}
	
	/**
	 * Extracts the locality name from a geocoding JSON reply, returning null on a non-OK status,
	 * empty results or any parse error.
	 */
	private String parseJsonResult(JSONObject resultJsonObject){

       try {
           // A reply without a status key throws here, and the catch below turns that into null.
           if (!resultJsonObject.getString("status").equals("OK"))
               return null;
           JSONArray resultArray = (JSONArray) resultJsonObject.get("results");
           if (null != resultArray && resultArray.length() > 0) {
               JSONObject firstJsonObject = resultArray.getJSONObject(0);
               JSONArray jsonAddressArray = firstJsonObject.getJSONArray("address_components");

               if (null != jsonAddressArray && jsonAddressArray.length() > 0) {
                   int jsonAddressLength = jsonAddressArray.length();
                   // Components are checked in order and the first one whose first type is
                   // locality wins.
                   for (int i = 0; i < jsonAddressLength; i++) {
                       JSONObject addressJsonObject = jsonAddressArray.getJSONObject(i);
                       String locality = parseAddressJson(addressJsonObject);
                       if(locality != null){
                    	   return locality;
                       }
                   }
               }
           }
       } catch (Exception e) {
           Log.e("err", "parse geoApi result exception:" + e.toString());
       }

       return null;
   }

   /**
    * Returns the short name only when the component's first listed type is locality; later types
    * in the array are not checked.
    */
   private String parseAddressJson(JSONObject jsonAddressObject) throws JSONException {

       JSONArray jsonArray = jsonAddressObject.getJSONArray("types");
       if(null != jsonArray && jsonArray.length() > 0){
           if (jsonArray.getString(0).equals("locality")) {
               return jsonAddressObject.getString("short_name");
           }
       }
       return null;
   }

}
