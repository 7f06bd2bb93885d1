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
 * The engine's plugins: attaches each to the engine, and to the activity while one is attached,
 * as the host does; an engine kept across activities goes through the config-change calls.
 */
public class PluginRegistry {
    private final List<FlutterPlugin> mPlugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding mBinding;
    private ActivityPluginBinding mActivityBinding;
    private boolean mWaitingForReattachment;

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

    /**
     * Attaches the plugins to an activity; after detachFromActivityForConfigChanges, to the
     * recreated activity, as a reattachment.
     */
    public void attachToActivity(Activity activity) {
        mActivityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : mPlugins) {
            if (!(plugin instanceof ActivityAware)) {
                continue;
            }
            if (mWaitingForReattachment) {
                ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(mActivityBinding);
            } else {
                ((ActivityAware) plugin).onAttachedToActivity(mActivityBinding);
            }
        }
        mWaitingForReattachment = false;
    }

    /**
     * The activity is being recreated for a configuration change; the engine stays.
     */
    public void detachFromActivityForConfigChanges() {
        for (FlutterPlugin plugin : mPlugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            }
        }
        mActivityBinding = null;
        mWaitingForReattachment = true;
    }

    /**
     * The activity is gone for good; the engine and its channels stay.
     */
    public void detachFromActivity() {
        for (FlutterPlugin plugin : mPlugins) {
            if (mActivityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        mActivityBinding = null;
    }

    /**
     * Detaches every plugin from the activity, then from the engine.
     */
    public void removeAll() {
        detachFromActivity();
        for (FlutterPlugin plugin : mPlugins) {
            plugin.onDetachedFromEngine(mBinding);
        }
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
