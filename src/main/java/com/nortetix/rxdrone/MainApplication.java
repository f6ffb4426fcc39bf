package com.nortetix.rxdrone;

import android.app.Application;

public class MainApplication extends Application {
}
