package pro.rennotec.onevpnandroid.controller;

import android.support.v7.app.AppCompatActivity;

// This is the class that the app's screens share

public abstract class BaseActivity extends AppCompatActivity {
}
