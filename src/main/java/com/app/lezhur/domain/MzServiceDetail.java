/*
 * Wraps a service parsed from "fuwu" together with an array of album pictures, and most getters
 * forward to the wrapped MzService. restMzService replaces the service, after which every
 * forwarded getter reflects the new one while the pictures stay unchanged.
 */
package com.app.lezhur.domain;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MzServiceDetail {
    private MzService mService;
    private CustomPic[] mPices;

    public MzServiceDetail(JSONObject jsonObject) throws Exception {
        // Both "fuwu" and "albumimages" are required; getJSONObject and getJSONArray throw when
        // their key is missing.
        mService = new MzService(jsonObject.getJSONObject("fuwu"));

        JSONArray jsonArray = jsonObject.getJSONArray("albumimages");

        // An empty array yields a zero-length picture array rather than null.
        if (null == jsonArray || 0 == jsonArray.length()) {
            mPices = new CustomPic[0];
        } else {
            mPices = new CustomPic[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must hold an "img" object; a single bad entry fails the whole
                // constructor.
                mPices[i] = new CustomPic(jsonArray.getJSONObject(i).getJSONObject("img"));
            }
        }
    }

    public MzService getService() {
        return mService;
    }

    public void restMzService(MzService newService) {
        mService = newService;
    }

    public String getMzServiceId() {
        return mService.getId();
    }

    public float getPrice() {
        return mService.getPrice();
    }

    public int getCostTime() {
        return mService.getCostTime();
    }

    public String getName() {
        return mService.getName();
    }

    public String getBrands() {
        return mService.getBrands();
    }

    /**
     * Always returns an empty string; no tags are read from the JSON.
     */
    public String getTags() {
        return "";
    }

    public String getDesDetail() {
        return mService.getDetail();
    }

    public String getMzTypeId() {
        return mService.getTypeId();
    }

    public boolean isSelling() {
        return mService.isSelling();
    }

    public String getId() {
        return mService.getId();
    }


    /**
     * Collects the medium URI of each picture in album order into a new list on every call; the
     * list is empty when there are no pictures.
     */
    public List<String> getPicUries() {
        List<String> picUries = new LinkedList<String>();
        if (null != mPices) {
            for (CustomPic customPic : mPices) {
                picUries.add(picUries.size(), customPic.getUriM());
            }
            return picUries;
        } else {
            return picUries;
        }
    }

}
