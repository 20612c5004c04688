/*
 * Shows the confirmation screen by inflating a fixed layout; it reads no extras and keeps no
 * state.
 */
package com.pelvarex.soltaoleao.principal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelvarex.soltaoleao.R;

public class FinishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
    }
}
