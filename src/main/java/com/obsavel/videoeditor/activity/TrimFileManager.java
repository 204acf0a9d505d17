package com.obsavel.videoeditor.activity;

import android.app.Activity;

// SKELETON: to be implemented
public class TrimFileManager extends Activity {
}
