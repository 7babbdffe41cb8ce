/*
 * Abstract base activity that caches three JSON datasets (sites, companies and phone information)
 * kept as strings in the default SharedPreferences, along with each string's md5 value. It also
 * offers HTTP POST requests, file downloads and a stored location-sending flag. Each dataset has a
 * getter that re-parses the stored string when the cache is empty, an md5 getter that hashes the
 * stored string once and then reuses the result, and a setter that hashes, parses and saves the
 * new string. Subclasses must implement OnRequestExecuted, because SendRequest can pass the
 * activity itself as the response callback.
 */
package com.zalbenex.ezguard_android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zalbenex.ezguard_android.data_structions.CompanysData;
import com.zalbenex.ezguard_android.data_structions.PhoneInformationData;
import com.zalbenex.ezguard_android.data_structions.SitesData;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseEzguardFragmentActivity extends FragmentActivity implements OnRequestExecuted {
	
	public static final String SiteInfoData = "SiteInfoData";
	public static final String CompanyInfoData = "CompanyInfoData";
	public static final String PhoneInformationData = "PhoneInformationData";
	public static final String LogoFileName = "logo.png";
	public static final String MainLogoFileName = "main_logo.png";
	public static final String PanicFileName = "panic.mp3"; 
	public static final String BackUpUrl = "BackUpUrl";
	
	private SitesData				sitesData;
	private CompanysData			companiesData;
	private PhoneInformationData 	informationData;
	
	private String					siteDataMD5 = "";
	private String					companiesDataMD5 = "";
	private String					informationDataMD5 = "";
		
	protected void SendRequest(String URL, String request, String MessageTitle, String MessageBody, Boolean bShowLoading, Boolean bNotify, int requestType, Object customObjectForResponse){

		// The two branches differ only in the sixth argument: the activity itself (as
		// OnRequestExecuted) when bNotify is true, or null when it is false. The request body is
		// always sent under the parameter name appRequest.
		if (bNotify == true) {
			AsyncHttpPostExecutor asyncHttpPost = new AsyncHttpPostExecutor(new BasicNameValuePair("appRequest", request), this, MessageTitle, MessageBody, bShowLoading, this, requestType, null, customObjectForResponse);
			asyncHttpPost.execute(URL);
		}
		else	{
			AsyncHttpPostExecutor asyncHttpPost = new AsyncHttpPostExecutor(new BasicNameValuePair("appRequest", request), this, MessageTitle, MessageBody, bShowLoading, null, requestType, null, customObjectForResponse);
			asyncHttpPost.execute(URL);
		}
		}
	protected void DownloadFileByUrl(String Url, String FileName){
		
		// Null or empty URLs are skipped silently and no download task is created.
		if (Url!=null && !Url.equals("")){
			DownloadTask dt = new DownloadTask(this, FileName);
			dt.execute(new String[]{Url});
		}
	}
	
	protected  SitesData GetSiteData(){
		try{
			
			// The cache counts as empty when it is null, has no results, or its first result has
			// no functions; in that case the stored string is parsed again. Any exception, such as
			// a null results list, is caught and the method returns null.
			if (sitesData == null || sitesData.results.size() < 1 || sitesData.results.get(0).functions.size() < 1 ) {
					
					Gson gson = new Gson();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String decodeValue = pref.getString(SiteInfoData,"");
					sitesData = gson.fromJson(decodeValue, SitesData.class);
			}
			
		}catch(Exception ex){
			ex.printStackTrace(); 
			sitesData=null;
		}

		return sitesData; 
	}
	
	protected  String  GetMD5SiteData(){
			try{

				// An empty string means not yet computed, so the hash of the stored string is
				// calculated only on the first call and cached after that.
				if (!siteDataMD5.equals("")){
					return 	siteDataMD5;
					
				}else {
							
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					String decodeValue = pref.getString(SiteInfoData,"");
					siteDataMD5=Utils.md5(decodeValue);
						
					return 	siteDataMD5;
				}
				
			}catch(Exception ex){
				siteDataMD5="";
				return siteDataMD5;
			}
	}
	
	protected  void SetSiteData(String _sitesData){

		Gson gson = new Gson();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		
		try{
			// The hash is updated before parsing. If parsing throws, the method returns before
			// saving, so the preference keeps its previous string.
			siteDataMD5=Utils.md5(_sitesData);
			sitesData = gson.fromJson(_sitesData, SitesData.class);
			
		}catch(Exception ex){ 
			sitesData=null;
			return;
		}
		
		editor.putString(SiteInfoData, _sitesData);
		// commit() writes synchronously, so the stored string is on disk before the method
		// returns.
		editor.commit();
	}
	
	protected  CompanysData GetComapiesData(){
		try{
			
			if (companiesData == null || companiesData.results.size() < 1) {
					
					Gson gson = new Gson();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String decodeValue = pref.getString(CompanyInfoData,"");
					companiesData = gson.fromJson(decodeValue, CompanysData.class);
			}
			
		}catch(Exception ex){
			ex.printStackTrace(); 
			companiesData=null;
		}
		return companiesData; 
	}
	
	protected  String  GetComapiesMD5Data(){
		try{

			// Same caching rule as GetMD5SiteData, applied to the company data string.
			if (!companiesDataMD5.equals("")){
					return companiesDataMD5;
			}else{
			
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
				String decodeValue = pref.getString(CompanyInfoData,"");
				companiesDataMD5=Utils.md5(decodeValue);
				
				return 	companiesDataMD5;
			}
			
		}catch(Exception ex){
			companiesDataMD5="";
			return companiesDataMD5;
		}
	}
	
	protected  void SetCompaynData(String _companiesData){
		
		Gson gson = new Gson();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		
		try{
			companiesDataMD5=Utils.md5(_companiesData);
			companiesData = gson.fromJson(_companiesData, CompanysData.class);
			
		}catch(Exception ex){ 
			companiesData=null;
			return;
		}
		
		editor.putString(CompanyInfoData, _companiesData);
		editor.commit();
	}
	
	protected  PhoneInformationData	GetPhoneInformationData(){
		try{
			
			// Unlike the site check, only the results list is tested here; here the name
			// PhoneInformationData resolves to the String key constant, because Java prefers a
			// variable over a type when a simple name is ambiguous. PhoneInformationData.class
			// still names the imported type.
			if (informationData == null || informationData.results.size() < 1) {
			
					Gson gson = new Gson();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String decodeValue = pref.getString(PhoneInformationData,"");
					informationData = gson.fromJson(decodeValue, PhoneInformationData.class);
			}
			
		}catch(Exception ex){
			ex.printStackTrace(); 
			informationData=null;
		}
		
		return informationData; 
	}


	protected  String  GetPhoneInformationMD5Data(){
		try{
			if (!informationDataMD5.equals("")){
				return informationDataMD5;
			}else{
				
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
				String decodeValue = pref.getString(PhoneInformationData,"");
				informationDataMD5=Utils.md5(decodeValue);
				
				return 	informationDataMD5;
			}
			
		}catch(Exception ex){
			informationDataMD5="";
			return informationDataMD5;
		}

	}
	
	protected  void SetPhoneInformationData(String _informationData){
		
		Gson gson = new Gson();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		
		try{
			informationDataMD5=Utils.md5(_informationData);
			informationData = gson.fromJson(_informationData, PhoneInformationData.class);
			
		}catch(Exception ex){ 
			informationData=null;
			return;
		}
		
		editor.putString(PhoneInformationData, _informationData);
		editor.commit();
	}
	
	protected Boolean GetLocationSendingState(){
		// The flag defaults to false when it has never been set.
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("LocationSending", false);
	}
	
	protected void SetLocationSendingState(boolean state){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("LocationSending", state);
		editor.commit();
	}
}
