package com.obsavel.videoeditor.activity;

import android.app.Activity;

/** Opened only in the editor's demo testing mode, which nothing turns on. */
public class TestAddBGMActivity extends Activity {
}
