/*
 * Keeps in-memory lists of city and type items, first filled from a JSON copy stored in
 * SharedPreferences and then rebuilt when LzStore delivers fresh items, which are saved back as
 * the next copy. Both lists start with a catch-all entry whose id is "0", and the city list ends
 * with an entry whose id is "other"; the lookup methods depend on these entries for their
 * fallbacks. startup must be called once before get.
 */
package com.app.lezhur.constitem;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.lezhur.domain.web.LzStore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstItemsManager {
	private Context mContext;
	/**
	 * Name of the SharedPreferences file; the JSON string is stored inside it under the key
	 * "constItem".
	 */
	private String CONSTITEM_BAK_FILE = "constItem";
	private List<MzCity> mCities = new LinkedList<MzCity>();
	private List<MzType> mMzTypes = new LinkedList<MzType>();

	private static ConstItemsManager mSingleton = null;
	/**
	 * assert is only checked when assertions are enabled, so calling get before startup returns
	 * null rather than failing here.
	 */
	public static ConstItemsManager get(){
		assert mSingleton != null;
		return mSingleton;
	}
	
	public static void startup(Context context){
		assert mSingleton == null;
		mSingleton = new ConstItemsManager(context);
	}

	public ConstItemsManager(Context context){
		mContext = context;
		
		try{
			// The stored copy is loaded first so the lists are usable before the network reply
			// arrives; if it throws part way through, the lists keep whatever was added before the
			// throw.
			loadBakConstItems();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// On success both lists are rebuilt from scratch and the cached entries are discarded; on
		// error the cached lists stay as they are.
		LzStore.get().FetchConstItems(new LzStore.FetchConstItemsHandler() {
			
			@Override
			public void onFetchConstItemsOk(ConstItem[] items) {
				mCities.clear();
				mMzTypes.clear();
				//add 全国,不限 into list
				mCities.add(new MzCity("全国", "0"));
				mMzTypes.add(new MzType("不限", "0"));
				for(ConstItem eachItem : items){
					if(eachItem instanceof MzCity){
						// add at index size() appends, keeping server order after the catch-all
						// entry.
						mCities.add(mCities.size(), (MzCity)eachItem);
					}
					else if(eachItem instanceof MzType){
						mMzTypes.add(mMzTypes.size(), (MzType)eachItem);
					}
				}
				//add 其他城市 into list
				mCities.add(mCities.size(), new MzCity("其他城市", "other"));
				
				try{
					// Only the raw server items are saved, without the catch-all and "other"
					// entries, because loadBakConstItems adds those back; save failures are
					// ignored.
					saveConstItems(items);
				}catch(Exception e){}
			}
			
			@Override
			public void onFetchConstItemsError(String reason) {
			}
		});
	}
	
	public List<MzCity> getMzCities(){
		return mCities;
	}
	
	public List<MzType> getMzTypes(){
		return mMzTypes;
	}
	
	/**
	 * Names not in the list map to "0", which counts as available, while the trailing city's id
	 * "other" is not all digits and returns false.
	 */
	public boolean isAvailableCity(String cityName){
		return TextUtils.isDigitsOnly(findCityId(cityName));
	}
	
	public String findCityId(String cityname){
		for(MzCity mzCity : mCities){
			if(mzCity.getName().equals(cityname))
				return mzCity.getId();
		}
		
		return "0";
	}
	
	/**
	 * Matches by prefix in either direction and returns the first hit in list order; input "Abcd"
	 * matches an entry "Ab", and an empty input matches the first entry.
	 */
	public MzCity findCityNameLike(String cityname){
		for(MzCity mzCity : mCities){
			if(mzCity.getName().startsWith(cityname))
				return mzCity;
			else if(cityname.startsWith(mzCity.getName())){
				return mzCity;
			}
		}
		
		// The list is never empty here, because the catch-all city is added before anything in the
		// constructor can throw.
		return mCities.get(0);
	}
	
	public String findMzTypeId(String typeName){
		for(MzType t : mMzTypes){
			if(t.getName().equals(typeName))
				return t.getId();
		}
		
		return "0";
	}
	
	public String findMzTypeName(String id){
		for(MzType t : mMzTypes){
			if(t.getId().equals(id))
				return t.getName();
		}
		
		return "不限";
	}
	
	private void loadBakConstItems() throws Exception{
		mCities.add(new MzCity("全国", "0"));
		mMzTypes.add(new MzType("不限", "0"));
		
		SharedPreferences sp = mContext.getSharedPreferences(CONSTITEM_BAK_FILE, Context.MODE_PRIVATE);
		// With no saved copy the default is "", JSONObject throws, and the lists hold only the
		// catch-all entries.
		String constItemStr = sp.getString("constItem", "");
		JSONObject constItemJson = new JSONObject(constItemStr);
		JSONArray mzTypes = constItemJson.getJSONArray("mztypes");
		JSONArray mzCities = constItemJson.getJSONArray("mzcities");
		for(int i=0; i < mzTypes.length(); i++){
			mMzTypes.add(mMzTypes.size(), new MzType(mzTypes.getJSONObject(i)));
		}
		for(int i=0; i < mzCities.length(); i++){
			mCities.add(mCities.size(), new MzCity(mzCities.getJSONObject(i)));
		}
		//add 其他城市 into list
		mCities.add(mCities.size(), new MzCity("其他城市", "other"));
	}
	
	private void saveConstItems(ConstItem[] items) throws Exception{
		JSONArray mzTypes = new JSONArray();
		JSONArray mzCities = new JSONArray();
		for(ConstItem eachItem : items){
			if(eachItem instanceof MzCity){
				mzCities.put(mzCities.length(), eachItem.toJson());
			}
			else if(eachItem instanceof MzType){
				mzTypes.put(mzTypes.length(), eachItem.toJson());
			}
		}
		
		JSONObject constItemJson = new JSONObject();
		constItemJson.put("mztypes", mzTypes);
		constItemJson.put("mzcities", mzCities);
		
		SharedPreferences sp = mContext.getSharedPreferences(CONSTITEM_BAK_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear drops any other keys in the file before the single string is written.
		editor.clear();
		editor.putString("constItem", constItemJson.toString());
		// commit writes synchronously before returning.
		editor.commit();
	}
}
