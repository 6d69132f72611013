/*
 * Static helpers that report device and app facts (model, brand, OS release, API level, storage
 * and memory sizes, device id, app label), read a two-layer key-value settings file, hash strings
 * to MD5 hex, schedule a relaunch of the app and use the clipboard. Most of them reach the system
 * through the Unity player's current activity. Shared static state ties them together: the first
 * GetAppConfig call loads both settings maps once and sets the _isLog flag. Until that call has
 * run and found printJavaLog set to true, Logger stays silent in every method.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ToolActivity {

    /**
     * Gate for Logger; false until GetAppConfig sets it from the printJavaLog setting.
     */
    private static boolean _isLog=false;
    /**
     * Set at the start of the first GetAppConfig call, before parsing, so the files are read at
     * most once per process even if parsing fails part way.
     */
    private static boolean _isInitConfig=false;
    /**
     * Entries parsed from AppConfig.json in the app's external directory; for the same key they
     * win over the asset map.
     */
    private static HashMap<String,String> _localconfig=null;
    /**
     * Entries parsed from the AppConfig.json asset, used only when the external map lacks the key.
     */
    private static HashMap<String,String> _assetconfig=null;


    /**
     * Reads the telephony device id through the current activity; any exception yields a string
     * starting with "error" followed by the exception message instead of an id.
     */
    public static String GetIMEI() {
        String imei = null;
        try{
            Activity currentActivity = GetActivity();
            TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            imei= telephonyManager.getDeviceId();
        }
        catch (Exception e){
            imei=String.format("error： %s",e.getMessage());
        }
        return  imei;
    }

    /**
     * Returns the device model, the same value as GetSystemModel, not an OS version.
     */
    public static String GetPlatformVersion(){
        String model = null;
        try{
            model= Build.MODEL;
        }
        catch (Exception e){
            model=String.format("error： %s",e.getMessage());
        }
        return  model;
    }

    /**
     * -1 is returned only if reading SDK_INT throws.
     */
    public static int GetAPILevel(){
        int apilevel = -1;        //API level
        try{
        	apilevel = Build.VERSION.SDK_INT;  
        }
        catch (Exception e){

        }
        return  apilevel;
    }

    /**
     * Same value as GetSystemVersion: the user-visible release string.
     */
    public static String GetAndroidVersion(){
        String androidversion = null;  
        try{
        	androidversion = Build.VERSION.RELEASE;
        }
        catch (Exception e){
        	androidversion=String.format("error： %s",e.getMessage());
        }
        return  androidversion;
    }

    /**
     * May be null before the Unity player holds an activity; callers wrapped in try turn the
     * resulting exception into their fallback value.
     */
    public static Activity GetActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * Result is in bytes; -1 means the call threw.
     */
    public static long GetROMFreeSpace()
    {
        long romfreesize=-1;
        try {
        	// Free space of the data partition.
        	romfreesize = Environment.getDataDirectory().getFreeSpace();
		} catch (Exception e) {
		}
        return romfreesize;
    }


    public static long GetROMTotalSpace()
    {
        long rommemsize=-1;
        try {
            // Total size of the data partition.
            rommemsize = Environment.getDataDirectory().getTotalSpace();
        } catch (Exception e) {
        }
        return rommemsize;
    }

    /**
     * Available RAM in bytes from ActivityManager.MemoryInfo; -1 if the activity is missing or the
     * query throws.
     */
    public static long GetRAMFreeSpace()
    {
        long rammemsize=-1;
        try {
            ActivityManager am = (ActivityManager) GetActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            rammemsize=mi.availMem;
        } catch (Exception e) {
        }
        return rammemsize;
    }


    /**
     * Total RAM in bytes from the same kind of MemoryInfo snapshot, with the same -1 fallback.
     */
    public static long GetRAMTotalSpace()
    {
        long rammemsize=-1;
        try {
            ActivityManager am = (ActivityManager) GetActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            rammemsize=mi.totalMem;

        } catch (Exception e) {
        }
        return rammemsize;
    }


    public static String GetSystemModel()
    {
        String model = null;
        try{
            model = Build.MODEL;
        }
        catch (Exception e){
            model=String.format("error： %s",e.getMessage());
        }
        return  model;
    }

    public static String GetDeviceBrand()
    {
        String brand = null;
        try{
            brand = Build.BRAND;
        }
        catch (Exception e){
            brand=String.format("error： %s",e.getMessage());
        }
        return  brand;
    }
    
    public static String GetSystemVersion()
    {
    	String androidversion = null;
        try{
        	androidversion = Build.VERSION.RELEASE;
        }
        catch (Exception e){
        	androidversion=String.format("error： %s",e.getMessage());
        }
        return  androidversion;
    }

    /**
     * Resolves the label resource id from the app's own PackageInfo to text, using
     * MainActivity.mContext rather than the Unity activity; returns "" when that context is null
     * or the lookup fails.
     */
    public static String GetAppname(){

        try {
            Context context= MainActivity.mContext;
            if (context!=null){
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int labelRes = packageInfo.applicationInfo.labelRes;
                return context.getResources().getString(labelRes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" ;
    }

    /**
     * Asks for only the most recent task and compares its top activity's fully qualified class
     * name with the argument. There is no try block, so a null activity or argument throws to the
     * caller.
     */
    public static boolean isActivityRunning(String ActivityName) {

        ActivityManager activityManager = (ActivityManager) GetActivity().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if (info != null && info.size() > 0) {
            ComponentName component = info.get(0).topActivity;
            if (ActivityName.equals(component.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only checks that the asset opens; the stream is closed at once without reading.
     */
    public static boolean CheckOpenAssetFile(String name ){
        try {
            InputStream cis= UnityPlayer.currentActivity.getAssets().open(name);
            cis.close();
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * Counts bytes by reading one at a time until read returns -1, so a 3-byte asset gives 3; an
     * IOException gives -1, even after partial counting.
     */
    public static int  GetAssetFileLength(String name ){
        int length=0;
        try {
            InputStream cis= UnityPlayer.currentActivity.getAssets().open(name);
            while (cis.read()>=0){
                length++;
            }
            cis.close();

        } catch (IOException e) {
            length=-1;
        }

        return  length;
    }

    /**
     * Same counting as the overload above, but uses the given context's assets; GetAppConfig calls
     * this one to size its buffer.
     */
    public static int  GetAssetFileLength(Context context,String name ){
        int length=0;
        try {
            InputStream cis= context.getAssets().open(name);
            while (cis.read()>=0){
                length++;
            }
            cis.close();

        } catch (IOException e) {
            length=-1;
        }

        return  length;
    }

    public static void Logger(String s){
        if (_isLog){
            Log.i("com.norsatia.yjzx",s);
        }

    }

    /**
     * Prints regardless of _isLog, at info level like Logger.
     */
    public static void LoggerErr(String s){
        Log.i("com.norsatia.yjzx",s);
    }

    /**
     * Strips every "/files" substring from the external files directory, so
     * ".../Android/data/<package>/files" becomes ".../Android/data/<package>".
     */
    public static String GetLocalFile(Context context){
        return context.getExternalFilesDir("").toString().replaceAll("/files","");
    }


    /**
     * Returns the external value for key, else the asset value, else def; any exception also
     * yields def. Only the first call parses the files; later calls just look up.
     */
    public static  String GetAppConfig(Context context,String key,String  def){
        String target=def;
        try {
            if (_isInitConfig==false){

                _isInitConfig=true;

                _localconfig=new HashMap<String, String>();
                _assetconfig=new HashMap<String, String>();
                // Forced on while loading so the load messages below print; it is reset once both
                // files are read.
                _isLog=true;
                String path=GetLocalFile(context)+"/AppConfig.json";
                File file=new File(path);

                if (file.exists()){
                    FileInputStream fis=new FileInputStream(file);
                    // Buffer sized to the file length; bytes are decoded with the platform default
                    // charset.
                    byte[] buffer = new byte[(int)file.length()];
                    new DataInputStream(fis).readFully(buffer);
                    fis.close();
                    String temp=new String(buffer);
                    String newline=System.getProperty("line.separator");
                    // A line ending in \r\n keeps a trailing \r after splitting, which trim below
                    // removes.
                    String []strings=temp.split(newline);
                    for (int i=0;i<strings.length;i++){

                        String one=strings[i].trim();
                        if (one.startsWith("#")){
                            continue;
                        }
                        if (one.equals("")){
                            continue;
                        }
                        // Split on every colon with only the first two parts kept, so "a:b:c"
                        // stores a -> b and "a : b" stores "a " -> " b". Lines with no colon, an
                        // empty key or an empty value are skipped; a later duplicate key
                        // overwrites an earlier one.
                        String[] stringsrow=one.split(":");
                        if (stringsrow.length>=2){
                            String key1=stringsrow[0];
                            String value1=stringsrow[1];
                            if (key1.equals("")||value1.equals("")){
                                continue;
                            }
                            _localconfig.put(key1,value1);
                        }
                    }
                    Logger("Appconfig 读取外部文件成功");
                }

                // A missing asset leaves only the external settings; printJavaLog below still applies.
                try {
                    InputStream cis = context.getAssets().open("AppConfig.json");
                    // Length comes from a separate full read of the same asset; readFully then
                    // fills exactly that many bytes from the stream opened above.
                    int  length=GetAssetFileLength(context,"AppConfig.json");
                    byte[] buffer = new byte[length];
                    new DataInputStream(cis).readFully(buffer,0,length);
                    cis.close();
                    String temp=new String(buffer);
                    String newline=System.getProperty("line.separator");
                    String []strings=temp.split(newline);
                    for (int i=0;i<strings.length;i++){

                        String one=strings[i].trim();
                        if (one.startsWith("#")){
                            continue;
                        }
                        if (one.equals("")){
                            continue;
                        }
                        // Same parsing rules as the external file, stored in the asset map.
                        String[] stringsrow=one.split(":");
                        if (stringsrow.length>=2){
                            String key1=stringsrow[0];
                            String value1=stringsrow[1];
                            if (key1.equals("")||value1.equals("")){
                                continue;
                            }
                            _assetconfig.put(key1,value1);
                        }
                    }

                    Logger("Appconfig 读取内部文件成功");
                } catch (IOException e) {
                    Logger(e.toString());
                }

                // Final state: off, then the asset's printJavaLog, then the external one
                // overriding it. Boolean.valueOf is true only for "true" ignoring case, so "1" or
                // "yes" mean off.
                _isLog=false;

                if(_assetconfig.containsKey("printJavaLog")){
                    _isLog=Boolean.valueOf(_assetconfig.get("printJavaLog"));
                }
                Boolean b=_localconfig.containsKey("printJavaLog");
                // Printed once at load through Log.i directly, bypassing the _isLog gate.
                Log.i("com.norsatia.yjzx",String.format("本地是否已加printJavaLog:%s 打印是否开启: %s",b.toString(),_localconfig.get("printJavaLog") ));
                if (b){
                    _isLog=Boolean.valueOf(_localconfig.get("printJavaLog"));
                }
            }

            // External map checked first so a device-side file can override shipped values key by
            // key.
            if (_localconfig.containsKey(key)){
                Logger(String.format("外部配置表包含key=%s,value=%s",key,_localconfig.get(key)));
                target=_localconfig.get(key);
            }
            else if(_assetconfig.containsKey(key)){
                Logger(String.format("内部配置表包含key=%s,value=%s",key,_assetconfig.get(key)));
                target=_assetconfig.get(key);
            }
            else {
                Logger(String.format("配置表不包含key：%s",key));
            }
        }
        catch (Exception e){
            Logger(e.toString());
        }
        return target;
    }


    /**
     * Hashes the message's UTF-8 bytes and returns 32 lowercase hex digits; a null message or any
     * failure returns "".
     */
    public static String StringToMd5(String message){
        String back="";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(message.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0-255, so -1 becomes ff; one-digit
                // results get a leading zero, so 10 becomes 0a, keeping two digits per byte.
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {

                    hexString.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
            return back;
        }
    }

    /**
     * Expects JSON whose "delay" is milliseconds: {"delay":"2000"} sets an RTC alarm two seconds
     * ahead that fires this package's launch intent, then ends the process so the alarm relaunches
     * the app. Bad JSON or a non-numeric delay is only logged and the process keeps running.
     */
    public static void DoRestart(String jsonstring){
        try {

           JSONObject jsonObject= new JSONObject(jsonstring);
            String s=jsonObject.getString("delay");
            long nTime=Long.valueOf(s);

            Intent mStartActivity = GetActivity().getPackageManager().getLaunchIntentForPackage(GetActivity().getPackageName());
            PendingIntent mPendingIntent = PendingIntent.getActivity(GetActivity(), 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager)GetActivity().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + nTime, mPendingIntent);
            Logger(String.format("doRestart by delay time=%s",s));
            // The alarm is set before killProcess, since nothing runs after the process is killed.
            GetActivity().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception ex){
        Logger(String.format("doRestart false:%s",ex.toString()));
        }
    }
    /**
     * Posts to the UI thread and returns at once; clipboard errors inside are only logged. A null
     * activity throws here on the calling thread.
     */
    public static void CopyTextToClipboard(final String text) {

        final Activity act = ToolActivity.GetActivity();
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    ClipboardManager clipboard = (ClipboardManager)act.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("playerId",text);
                    clipboard.setPrimaryClip(clip);
                }
                catch(Exception ex){
                    ToolActivity.Logger(String.format("CopyTextToClipboard false:%s",ex.toString()));
                }
            }
        });

    }
    /**
     * Returns the first clip item's text; an empty clipboard, a missing activity or an item with
     * no text, whose toString call throws and is caught, all give "".
     */
    public static String GetClipboardText() {
        String back="";
        try {
          ClipboardManager clipboardManager=   (ClipboardManager)GetActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipdata=   clipboardManager.getPrimaryClip();
            if(clipdata!=null&&clipdata.getItemCount()>0){
                ClipData.Item item =clipdata.getItemAt(0);
                if (item!=null){
                    return item.getText().toString();
                }
            }
            return back;
        }
        catch(Exception ex) {
        }

        return back;
    }
}
