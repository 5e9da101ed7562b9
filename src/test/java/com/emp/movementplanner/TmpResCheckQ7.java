package com.emp.movementplanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.emp.movementplanner.SharedPrefs.SharedPreference;
import com.emp.movementplanner.SignInForm.SignIn_Form_Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpResCheckQ7 {

    void shot(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void shots() throws Exception {
        Host.boot();
        Activity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        shot(a.getWindow().getDecorView(), "signup");
        a = Robolectric.buildActivity(SignIn_Form_Act.class).setup().get();
        shot(a.getWindow().getDecorView(), "form");
        new SharedPreference(a).WriteLoginStatus("Asha", "file:///nonexistent.png", "u1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shot(home.getWindow().getDecorView(), "home");
        ((DrawerLayout) home.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        shot(home.getWindow().getDecorView(), "drawer");
        ((DrawerLayout) home.findViewById(R.id.drawer)).closeDrawer(GravityCompat.START, false);
        int[] items = {R.id.car_details};
        for (int id : items) {
            home.onNavigationItemSelected(home.navigationView.getMenu().findItem(id));
            shot(home.getWindow().getDecorView(), home.getResources().getResourceEntryName(id));
        }
        int[] rows = {R.layout.single_car, R.layout.order_list, R.layout.single_marker, R.layout.single_route_detail, R.layout.dialogue_car_route_detail, R.layout.dialogue_markers_list};
        for (int l : rows) {
            View v = LayoutInflater.from(home).inflate(l, new FrameLayout(home), false);
            shot(v, home.getResources().getResourceEntryName(l));
        }
        View v = LayoutInflater.from(home).inflate(R.layout.single_car, new FrameLayout(home), false);
        v.findViewById(R.id.update_button).setVisibility(View.VISIBLE);
        v.findViewById(R.id.del_button).setVisibility(View.VISIBLE);
        v.findViewById(R.id.close_button).setVisibility(View.VISIBLE);
        ((android.widget.TextView) v.findViewById(R.id.car_name_text)).setText("Civic");
        ((android.widget.TextView) v.findViewById(R.id.average)).setText("15KM/L");
        shot(v, "single_car_open");
        View t = home.findViewById(R.id.frame_layout);
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(R.id.my_trips));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.ok_btn, R.id.cancel_btn, R.id.message_layout_target}) {
            home.findViewById(id).setVisibility(View.VISIBLE);
        }
        shot(home.getWindow().getDecorView(), "trips_pin");
    }
}
