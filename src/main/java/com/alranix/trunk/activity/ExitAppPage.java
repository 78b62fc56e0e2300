/*
 * Finishes itself in onCreate, so starting it closes at once without showing anything.
 */
package com.alranix.trunk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ExitAppPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
