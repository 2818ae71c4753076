package com.caldarel.uav.tools;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import cloud.CloudServer;
import io.moquette.broker.Server;

/**
 * The app's start under Robolectric, from its manifest: mvn -q test -Dtest=LaunchApp
 * <p>
 * Starts the cloud stand-in and the MQTT broker on 127.0.0.1, opens the manifest's launcher activity, draws it
 * into target/screen.png and writes its view tree to target/screen-views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // Created with no extra devices, so only its default user exists.
        CloudServer cloud = LoginEncoder.cloud();
        cloud.start();
        Server broker = MqttBroker.start();
        try {
            // setPackage limits resolution to this app's own launcher activities, and the first
            // match is the one started.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0);
            String name = found.get(0).activityInfo.name;
            launcher.setClassName(RuntimeEnvironment.getApplication(), name);
            // The class is loaded by name because the activity is chosen from the manifest rather
            // than fixed in code.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                    .setup().get();
            View decor = activity.getWindow().getDecorView();
            assertNotNull(decor);
            // Native graphics mode and the fixed screen qualifiers give the decor view a real size
            // after setup; a zero width or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The paths are relative, so the files land in target/ under the directory the tests
            // run from.
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter views = new PrintWriter("target/screen-views.txt", "UTF-8")) {
                dump(views, decor, "");
            }
            System.out.println("Started " + name + ": target/screen.png, target/screen-views.txt");
        } finally {
            // The broker is stopped first and then the cloud, in the reverse order of their start.
            broker.stopServer();
            cloud.stop();
        }
    }

    /** One line a view: class, id, visibility and place, and a text view's text. */
    private static void dump(PrintWriter out, View view, String indent) {
        String id = "";
        try {
            // A view without an id has View.NO_ID, which is -1, so only positive ids are looked
            // up.
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // An id with no resource entry throws, and its number is printed instead.
            id = String.valueOf(view.getId());
        }
        // Produces lines such as Button #btn_skip [16,40 120x48] "…". A visible view gets no tag,
        // and left and top are relative to the parent.
        out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible")
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]"
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented two more spaces per level, so the text shows the nesting.
                dump(out, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
