/*
 * Drives the app's launch in a Robolectric JVM test. Every service listed in the package info is
 * bound through Host.bind before any activity is built, which registers its binder with the shadow
 * application so that binds made while the activities start up get an answer. The launcher
 * activities are then resolved by intent and handled one at a time: each is built, made visible,
 * has its view tree walked for texts, and is drawn into a bitmap. Native graphics mode lets draw
 * produce real pixels for the PNG.
 */
package com.quanevex.list.sounds.iphone5;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovo.Host;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, doing only the host's part: it finds the
 * manifest's launcher activities as a launcher does, binds the declared services as Android
 * would, starts each launcher activity, prints the texts on its screen and saves a screenshot of
 * it as target/NAME.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Without GET_SERVICES the package info leaves its services array null, and the loop would
        // throw a NullPointerException.
        for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            // The class comes from the manifest name through Class.forName, and asSubclass throws
            // ClassCastException if that class is not a Service.
            Host.bind(Class.forName(info.name).asSubclass(Service.class));
        }
        // ACTION_MAIN with CATEGORY_LAUNCHER is the match a home screen makes; setPackage keeps
        // the query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // Each activity gets its own copy of the launcher intent, made explicit with its class
            // name. setup() runs create, start, postCreate and resume, and visible() attaches the
            // window so the decor view is measured and laid out.
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(app, info.activityInfo.name)).setup().visible().get();
            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + info.activityInfo.name);
            printTexts(screen);
            // createBitmap throws if the width or height is zero, so the decor view must already
            // be laid out by visible() above.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The path is relative, so it resolves against the working directory, which is the
            // module root under Maven.
            String file = "target/" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file);
        }
    }

    /**
     * Walks the tree depth first, parent before children. Every child of a ViewGroup is visited
     * whatever its visibility, and isShown then filters out a TextView that is hidden itself or
     * under a hidden ancestor. Buttons are TextViews, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
