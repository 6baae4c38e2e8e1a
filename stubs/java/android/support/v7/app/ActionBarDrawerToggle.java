// Stands in for the support library's ActionBarDrawerToggle: the toolbar's navigation button opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        openDescription = openDrawerContentDescRes;
        closeDescription = closeDrawerContentDescRes;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * Sets a fixed platform icon that never animates with the slide, unlike
     * ActionBarDrawerToggle's drawn icon.
     */
    public void syncState() {
        toolbar.setNavigationIcon(activity.getDrawable(android.R.drawable.ic_menu_sort_by_size));
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        toolbar.setNavigationContentDescription(open ? closeDescription : openDescription);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toolbar.setNavigationContentDescription(closeDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toolbar.setNavigationContentDescription(openDescription);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
