/*
 * Logs one line tagged app when created, then lets BaseWXEntryActivity handle everything else.
 */
package com.alranix.task.demo.wxapi;

import android.os.Bundle;

import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.wxapi.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
                // Logged before super.onCreate runs.
                QuqiLog.log("app", "onResp: ------------------------");
                super.onCreate(savedInstanceState);
        }
}
