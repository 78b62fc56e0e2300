/*
 * Application object that keeps itself in a static field. On creation it makes one shared Gson,
 * builds the MIME tables, logs its settings and pre-initializes the Umeng SDK. MultiDex is
 * installed earlier, in attachBaseContext.
 */
package com.alranix.trunk;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.gson.Gson;
import com.alranix.trunk.filetype.MimeTypes;
import com.alranix.trunk.util.QuqiLog;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    public boolean isColdStart = true;

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static MyApplication instance;
    private Gson gson;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        gson = new Gson();

        MimeTypes.initTables();
        
        QuqiLog.log("app", "onCreate: umeng_appKey:" + getString(R.string.umeng_appkey));
        QuqiLog.log("app", "onCreate: umeng_channel:" + getString(R.string.umeng_channel));
        QuqiLog.log("app", "onCreate: API_HOST:https://api.example");

        UMConfigure.preInit(this, getString(R.string.umeng_appkey), getString(R.string.umeng_channel));
        QuqiLog.log("app", "onCreate: MyApplication----------------------");
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes from secondary dex files can load during
        // startup.
        MultiDex.install(this);

        QuqiLog.log("app", "attachBaseContext: MyApplication----------------------");
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Gson getGson(){
        return gson;
    }

    public int getAppTypeId(){
        // Maps the app_type string to an id: task gives 3, pan gives 1, and any other value falls
        // back to 3.
        switch (getString(R.string.app_type)){
            case "task" : return 3;
            case "pan" : return 1;
        }
        return 3;
    }

    public String getAppType(){
        return getString(R.string.app_type);
    }
}
