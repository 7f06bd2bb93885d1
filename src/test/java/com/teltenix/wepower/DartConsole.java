/*
 * Runs MainActivity under Robolectric and lets a person play the Dart side from standard input.
 * main runs this class's single test through JUnitCore, so the Android classes get Robolectric's
 * runner. run reads lines until end of input and sends each one as a call. It then idles the main
 * looper and prints the answer, every activity started since the last line, and any dialog that is
 * newer than the one seen before the call.
 */
package com.teltenix.wepower;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The start (not a test): launches MainActivity under Robolectric, the Android host here, and
 * plays the Dart side. Each line of standard input, "<channel> <method>", is sent through the
 * engine's messenger; what came back and what the call put on the screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class DartConsole {

    public static void main(String[] args) {
        // The exit status is 0 only when run passed, and the failure traces go to standard error.
        Result result = JUnitCore.runClasses(DartConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Writing to descriptor 1 rather than System.out sends output straight to the process's
        // standard output. Autoflush shows each answer as soon as it is printed.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String line;
        while ((line = in.readLine()) != null) {
            // For example, "com.teltenix/permission openGPS" gives two words. A blank line trims
            // to one empty word and gets the usage hint.
            String[] words = line.trim().split("\\s+");
            if (words.length != 2) {
                out.println("type: <channel> <method>");
                continue;
            }
            // The dialog that was latest before the call is remembered, so a dialog from an
            // earlier line is not reported again.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            out.println(DartCall.send(activity.getFlutterEngine().getBinaryMessenger(), words[0], words[1]));
            // Runs the work the call posted to the main looper, so its starts and dialogs are
            // recorded before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started;
            // Drains every recorded start, so each one is printed exactly once.
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                Intent intent = started.intent;
                // A request code below zero marks a plain start with no result requested, so it is
                // left out.
                out.println("started activity: action " + intent.getAction()
                        + (intent.getData() == null ? "" : ", data " + intent.getData())
                        + (intent.getPackage() == null ? "" : ", package " + intent.getPackage())
                        + (started.requestCode < 0 ? "" : ", request code " + started.requestCode));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before) {
                // Prints the message, then the negative and positive labels, for example "dialog:
                // Location is off... [Cancel] [Open]".
                out.println("dialog: " + shadowOf(dialog).getMessage()
                        + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]"
                        + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            }
        }
    }
}
