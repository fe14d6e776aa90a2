/*
 * A Robolectric test that doubles as a runnable demo, together with the helpers host, extras, open
 * and settle that DetailsViewTest reuses. start takes its inputs from system properties, clicks
 * each named view in order and prints the visible views after every step. At the end it draws the
 * decor view into a bitmap and writes a PNG. open and settle share one rule: the screen gets
 * window focus only through windowFocusChanged, so open sends it once and settle sends it again
 * after a dialog closes.
 */
package com.zenvavia.go7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.zenvavia.go7.constants.Constants;
import com.zenvavia.go7.constants.UtilityMethods;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ListingServer;

/**
 * The start: does the host's part and no more. It starts the server of stubs/, launches
 * DetailsView with the extras of a properties file, clicks the named views in order and prints
 * what the screen shows. Options: -Dextras=FILE -Dlng=1|2 -Dclick=id,id,back -DaudioLength=MS
 * -Dpng=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        host();
        // The language defaults to "1" when -Dlng is not given.
        UtilityMethods.SavePreferencesString("lng", System.getProperty("lng", "1"), RuntimeEnvironment.getApplication());
        ActivityController<DetailsView> controller = open(extras(System.getProperty("extras", "stubs/listing.properties")));
        print(controller, "opened");
        // The default "" splits into one empty name, which is skipped, as are the gaps in "a,,b".
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals("back")) {
                controller.get().onBackPressed();
            } else {
                // Ids are looked up by resource name in the app package. getIdentifier gives 0 for
                // an unknown name, no view is found, and the run fails on performClick.
                controller.get().findViewById(controller.get().getResources().getIdentifier(name, "id", "com.zenvavia.go7")).performClick();
            }
            // Settles before printing, so the output shows the screen after the click's requests
            // are answered.
            settle(controller);
            print(controller, "after " + name);
        }
        View window = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/details.png"))) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The host's services: the server of stubs/, Picasso's provider, and a media player that plays any URL. */
    static void host() throws IOException {
        // The port comes from BASEURL, so -Dgo7.baseurl moves the app's requests and the server
        // together.
        ListingServer.start(URI.create(Constants.BASEURL).getPort());
        // Registers Picasso's provider by hand, under the app id plus Picasso's suffix, so that
        // Picasso can obtain a context in the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zenvavia.go7.com.squareup.picasso");
        int length = Integer.getInteger("audioLength", 180000);
        // Every data source reports the same length, 180000 ms unless -DaudioLength is given, with
        // a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));
    }

    static Properties extras(String file) throws IOException {
        Properties extras = new Properties();
        // Reads as UTF-8 so accented values such as Montréal load intact; Properties.load on a
        // byte stream would decode them as ISO-8859-1.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            extras.load(reader);
        }
        return extras;
    }

    /** Starts DetailsView as the list screen would, and gives it the window focus when it shows. */
    static ActivityController<DetailsView> open(Properties extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsView.class);
        for (String key : extras.stringPropertyNames()) {
            // Every property becomes a String extra; none are typed.
            intent.putExtra(key, extras.getProperty(key));
        }
        // setup takes the activity through create, start, postCreate, resume and visible.
        ActivityController<DetailsView> controller = Robolectric.buildActivity(DetailsView.class, intent).setup();
        controller.windowFocusChanged(true);
        settle(controller);
        return controller;
    }

    /** Runs the main looper in rounds until the requests are answered, giving the window focus back when a dialog closes. */
    static void settle(ActivityController<DetailsView> controller) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        // Runs 20 rounds normally. If a dialog was showing on entry, it runs up to 100 rounds
        // until that dialog closes. Example: the dialog closes in round 35, so the loop stops
        // before round 36. A dialog that opens during the loop is not waited for.
        for (int round = 0; round < 20 || dialogShown && round < 100; round++) {
            // Real time lets the server and the background network threads answer; the paused main
            // looper alone cannot give them that.
            Thread.sleep(50);
            // Moves the looper's clock 100 ms ahead and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (dialogShown && !dialog.isShowing()) {
                dialogShown = false;
                // Gives focus back once, right after the dialog that was waited on closes.
                controller.windowFocusChanged(true);
            }
        }
    }

    private void print(ActivityController<DetailsView> controller, String step) {
        Activity activity = controller.get();
        System.out.println("== " + step + (activity.isFinishing() ? " (finishing)" : ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog showing");
        }
        print(activity.getWindow().getDecorView());
        // Drains every started intent, so a later getNextStartedActivity on this activity finds
        // none of them.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + started + " " + started.getExtras());
        }
    }

    private void print(View view) {
        // Skips hidden views together with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Prints only ids whose top byte is 0x7f, the app's own resources: 0x7f0a0012 >>> 24 is
        // 0x7f. Framework ids and views with no id are left out, but their children are still
        // walked.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(view instanceof TextView ? name + ": " + ((TextView) view).getText()
                    : view instanceof SeekBar ? name + ": " + ((SeekBar) view).getProgress() + "%" : name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
