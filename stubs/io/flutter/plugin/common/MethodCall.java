// Stand-in for the Flutter embedding (io.flutter), which no reachable registry serves.
package io.flutter.plugin.common;

/**
 * One call from the Dart side: the method's name.
 */
public class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
