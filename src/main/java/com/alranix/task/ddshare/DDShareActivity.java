/*
 * Adds nothing to BaseDDShareActivity, so every behavior comes from that base class.
 */
package com.alranix.task.ddshare;

import com.alranix.trunk.ddshare.BaseDDShareActivity;

public class DDShareActivity extends BaseDDShareActivity {

}
