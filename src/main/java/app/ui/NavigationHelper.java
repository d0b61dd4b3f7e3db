/*
 * Wires up the drawer of a BaseActivity in one of two layouts chosen by G.isCustomApp(): a custom
 * menu button, a gradient drawer background and a user icon, or a standard toolbar with an
 * optional drawer toggle. Both layouts then fill the menu list from the static menus field, which
 * must be assigned before setupDrawer for the list to get an adapter.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MenuAdapter;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class NavigationHelper {
    public static ArrayList<LayoutCore.Menu> menus;

    public static void setupDrawer(BaseActivity activity, boolean needsTogglers) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (G.isCustomApp()) {
            // Opens the drawer from the START edge, which follows the layout direction.
            activity.findViewById(R.id.activityMainCustomMenuButton).setOnClickListener(v -> openDrawer(drawer, v));

            ViewGroup navigationView = activity.findViewById(R.id.nav_view);

            // Top-to-bottom gradient between the two configured drawer background colours.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ToolsCore.fromHtml(G.getConfiguration().colors.menu_bg1),
                            ToolsCore.fromHtml(G.getConfiguration().colors.menu_bg2)});
            navigationView.setBackground(gd);

            ImageView menu_icon = activity.findViewById(R.id.activityMainCustomDrawerMenuUserIcon);
            CartImageLoader.loadCustomIcon("drawer_menu", menu_icon, G.getConfiguration().colors.menu_fg);
            // Opens the account screen and then closes any open drawer.
            menu_icon.setOnClickListener(v -> openUserMenu(activity, drawer, v));

        } else {
            Toolbar toolbar =  activity.findViewById(R.id.toolbar);
            // The toolbar has to be the support action bar before the toggle and
            // getSupportActionBar can use it.
            activity.setSupportActionBar(toolbar);

            if(needsTogglers){
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                // syncState matches the toggle icon to the drawer's current open or closed state.
                toggle.syncState();
            }

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // When menus is null, the list is left without an adapter or layout manager.
        if (menus != null) {
            RecyclerView menu = activity.findViewById(R.id.mainMenu);
            MenuAdapter adapter = new MenuAdapter(activity, drawer, menus);
            if (G.isCustomApp())
                menu.addItemDecoration(new SpacingItemDecoration(1, 0, 0));
            menu.setAdapter(adapter);
            menu.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
    }

    private static void openDrawer(DrawerLayout drawer, View v) {
        drawer.openDrawer(GravityCompat.START);
    }

    private static void openUserMenu(BaseActivity activity, DrawerLayout drawer, View v) {
        activity.openAccount();
        drawer.closeDrawers();
    }
}
