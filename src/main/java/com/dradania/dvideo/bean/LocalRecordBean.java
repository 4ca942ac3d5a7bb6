/*
 * Keeps a per-user list of locally saved camera recordings in SharedPreferences, stored as one
 * fastjson array string. addRecord reads the stored list, puts the new entry in front and writes
 * everything back through saveRecordList, so the list is newest first. updateRecordInfo copies
 * current camera names onto stored entries by serial number.
 */
package com.dradania.dvideo.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradania.dvideo.App;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalRecordBean {
    public String SerialName;
    public String SerialNo;
    public String fileName;
    public Date time;

    /**
     * A null list is saved as an empty array, so getRecordList returns an empty list afterwards,
     * not null.
     */
    public static void saveRecordList(List<LocalRecordBean> list){
        if(list == null){
            list = new ArrayList<>();
        }
        String strList = JSON.toJSONString(list);
        // The preferences file name includes the current userName, so each account sees only its
        // own list, and getRecordList must build the same name to read it.
        SharedPreferences sharedPref = App.getInstance().getSharedPreferences("cam_records_list_"+App.getInstance().getCurrentUser().userName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("cam_records_list", strList);
        // commit writes synchronously, so a getRecordList called right after sees the new list.
        editor.commit();
    }
    public static void addRecord(LocalRecordBean rec){
        // New record goes first, then the old ones: stored [B, A] plus C becomes [C, B, A].
        List<LocalRecordBean> list = new ArrayList<>();
        list.add(rec);
        List<LocalRecordBean> oldList = getRecordList();
        if((oldList != null)&&(oldList.size()>0)){
            list.addAll(oldList);
        }
        saveRecordList(list);
    }
    public static List<LocalRecordBean> getRecordList(){
        SharedPreferences sharedPref = App.getInstance().getSharedPreferences("cam_records_list_"+App.getInstance().getCurrentUser().userName, Context.MODE_PRIVATE);
        // Yields null, not an empty list, when nothing has been saved for this user yet.
        String strList = sharedPref.getString("cam_records_list", null);
        if(strList != null){
            List<LocalRecordBean> list = JSON.parseArray(strList, LocalRecordBean.class);
            return list;
        }
        return null;
    }

    public static void updateRecordInfo(List<CamInfo> listCam){
        if((listCam == null)||(listCam.size() == 0)){
            return;
        }
        List<LocalRecordBean> recordList = getRecordList();
        if((recordList == null)||(recordList.size() == 0)){
            return;
        }

        // If two cameras share a SerialNo, the later one's name wins.
        Map<String, String> nameMap = new HashMap<>();
        for(CamInfo cam : listCam){
            if((cam.SerialName != null)&&(cam.SerialNo != null)){
                nameMap.put(cam.SerialNo, cam.SerialName);
            }
        }

        boolean hasChanged = false;
        for(LocalRecordBean rec : recordList){
            String name = nameMap.get(rec.SerialNo);
            if((name != null)&&(!name.equals(rec.SerialName))){
                hasChanged = true;
                rec.SerialName = name;
            }
        }

        // Writes back only if a name changed: a record for A1 named "Door" with camera A1 now
        // "Gate" is renamed and saved.
        if(hasChanged){
            saveRecordList(recordList);
        }
    }
}
