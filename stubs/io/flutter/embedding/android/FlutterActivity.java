// Stand-in for the Flutter embedding (io.flutter), which no reachable registry serves.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * An activity that owns one engine: it creates it, lets the subclass configure it, and attaches
 * itself to the engine's plugins until it is destroyed.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine mFlutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlutterEngine = new FlutterEngine(getApplicationContext());
        configureFlutterEngine(mFlutterEngine);
        mFlutterEngine.getPlugins().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        mFlutterEngine.getPlugins().removeAll();
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return mFlutterEngine;
    }
}
