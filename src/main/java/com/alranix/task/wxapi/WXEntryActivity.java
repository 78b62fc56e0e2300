/*
 * An empty subclass; all behavior is inherited from BaseWXEntryActivity.
 */
package com.alranix.task.wxapi;

import com.alranix.trunk.wxapi.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

}
