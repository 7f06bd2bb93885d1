// Stand-in for the Flutter embedding (io.flutter), which no reachable registry serves.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's plugins: attaches each to the engine, and to the activity while one is attached.
 */
public class PluginRegistry {
    private final List<FlutterPlugin> mPlugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding mBinding;
    private ActivityPluginBinding mActivityBinding;

    public PluginRegistry(Context applicationContext, BinaryMessenger messenger) {
        mBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger);
    }

    public void add(FlutterPlugin plugin) {
        mPlugins.add(plugin);
        plugin.onAttachedToEngine(mBinding);
        if (mActivityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(mActivityBinding);
        }
    }

    public void attachToActivity(Activity activity) {
        mActivityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : mPlugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(mActivityBinding);
            }
        }
    }

    /**
     * Detaches every plugin from the activity, then from the engine.
     */
    public void removeAll() {
        for (FlutterPlugin plugin : mPlugins) {
            if (mActivityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(mBinding);
        }
        mActivityBinding = null;
        mPlugins.clear();
    }

    /**
     * A registrar over the engine for old (v1) plugins: its messenger, the application context and
     * the attached activity.
     */
    public io.flutter.plugin.common.PluginRegistry.Registrar registrar() {
        return new io.flutter.plugin.common.PluginRegistry.Registrar() {
            @Override
            public Context context() {
                return mBinding.getApplicationContext();
            }

            @Override
            public Activity activity() {
                return mActivityBinding == null ? null : mActivityBinding.getActivity();
            }

            @Override
            public BinaryMessenger messenger() {
                return mBinding.getBinaryMessenger();
            }
        };
    }
}
