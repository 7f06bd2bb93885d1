package com.teltenix.wepower;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher activity: its engine carries the three native plugins.
 */
public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        MyPluginRegistrant.registerWith(flutterEngine);
    }
}
