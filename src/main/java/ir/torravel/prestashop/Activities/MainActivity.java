/*
 * Runs the shop's main screen in one of two layouts, chosen by G.isCustomApp(): the custom layout
 * binds its views in setPage, the standard one in initStandardViews, and later steps only touch
 * the views of the layout in use. Home page data comes from the get_home_page action and is kept
 * in the static shopInfo, so a later instance renders straight from it without fetching.
 * renderHomePage then builds the drawer, the body, the header and the floating buttons from that
 * data. The drawer header shows the signed-in customer and can swap the menu for a list of user
 * shortcuts, whose hooks start account requests here; each request's title waits in
 * pendingRequests under its action name until handleResponse passes it to AccountOptionsActivity.
 * On resume and on logout the header text and icon are refreshed, and the home page is reloaded
 * when the customer has changed and the configuration asks for a dynamic home page.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.AccountOptionsAdapter;
import app.ui.CartActivity;
import app.ui.CartImageLoader;
import app.ui.DeepLinkHandler;
import app.ui.FabMenu;
import app.ui.HomeLayoutBuilder;
import app.ui.NavigationHelper;
import app.ui.UiHelper;
import app.ui.WebServiceClient;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity.PageType;
import ir.torravel.prestashop.CoreClasses.BottomRibbonCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.NotificationTopicCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;

import java.util.Date;
import java.util.HashMap;

public class MainActivity extends CartActivity
{
    private DrawerLayout drawerLayout;
    private TextView customerDisplay;
    private TextView arrowView;
    private View menuView;
    private CustomButton userButton;
    private CustomButton searchButton;
    private ViewGroup toolbar;
    private RecyclerView userShortcutsList;
    private ConstraintLayout navHeaderContainer;
    /**
     * Set to true in onCreate and to false in onDestroy; being static, it holds whatever the last
     * instance to run one of those set.
     */
    public static boolean isActivityVisible;
    /**
     * Home page data shared by all instances: onCreate renders from it when it is non-null and
     * fetches only when it is null, and onHomePageLoaded replaces it only with a response that
     * decoded and has data.
     */
    public static WebServiceCore.GetShopInfoResponse shopInfo;
    /**
     * Customer id the home page was last built for, read from the cookie when the activity is
     * constructed; refreshHomePageIfCustomerChanged compares the cookie against it to decide
     * whether to reload.
     */
    private Integer customerId = G.getCookie().id_customer;

    /**
     * Shows the account icon only when the configuration has an icon with a non-empty URL and a
     * customer is signed in (id_customer not 0), and hides it in every other case; the null check
     * lets this run on a layout that has no such view.
     */
    private void updateNavHeaderIcon()
    {
        ImageView imgHeaderIcon = findViewById(R.id.navHeaderMainIconImageView);
        if (imgHeaderIcon == null)
        {
            return;
        }
        ImageCore.Image ic = G.getConfiguration().account_icon;
        if (ic != null && !ToolsCore.isNullOrEmpty(ic.url) && G.getCookie().id_customer != 0)
        {
            CartImageLoader.loadImage(this, ic.url, imgHeaderIcon);
            imgHeaderIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            imgHeaderIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Standard layout only. When the drawer header is enabled, tapping it toggles the shortcut
     * list; otherwise the header is hidden. The header buttons take the header_icons colour, and
     * the cart button is set up or its container hidden, depending on display_cart_in_header.
     */
    private void setupHeader()
    {
        ImageView appBarMainShopLogo = findViewById(R.id.appBarMainShopLogo);
        CartImageLoader.loadImage(this, G.getConfiguration().logo.url, appBarMainShopLogo);
        if (G.getConfiguration().display_drawer_menu_header == 1)
        {
            navHeaderContainer.setOnClickListener(this::onHeaderClick);
            navHeaderContainer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
            updateHeaderText();
        }
        else
        {
            navHeaderContainer.setVisibility(View.GONE);
        }
        userButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        searchButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        if (G.getConfiguration().display_cart_in_header == 1)
        {
            setupToolbarCartButton();
        }
        else
        {
            findViewById(R.id.toolbarButtonCartContainer).setVisibility(View.GONE);
        }
    }

    private void setupCustomLogo()
    {
        ImageView logo = findViewById(R.id.activityMainCustomShopLogo);
        // Aligns the logo to the start of the reading direction: to the right in right-to-left
        // locales, to the left otherwise.
        logo.setScaleType(G.isRtl() ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);
        CartImageLoader.loadImage(this, G.getConfiguration().logo.url, logo);
        updateBadges();
    }

    /**
     * Standard-layout header text. It does nothing when the drawer header is disabled. A signed-in
     * customer gets the display name and identity on two lines; a guest gets a translated login
     * prompt, and the shortcut list is collapsed so the menu shows again.
     */
    private void updateHeaderText()
    {
        if (G.getConfiguration().display_drawer_menu_header == 0)
            return;

        if (G.hasCustomerDisplay())
        {
            String str = G.getCookie().context_customer_display + "\r\n" + G.getCookie().context_customer_identity;
            customerDisplay.setText(str);
        }
        else
        {
            customerDisplay.setText(Tr.trans("Login and register"));
            setShortcutsVisible(false);
        }
    }

    /**
     * Custom-layout counterpart of updateHeaderText: it has no header-enabled check and does not
     * touch the shortcut list, and a guest sees the configured guest_text instead of the login
     * prompt.
     */
    private void refreshCustomerText()
    {
        if (G.hasCustomerDisplay())
        {
            String str = G.getCookie().context_customer_display + "\r\n" + G.getCookie().context_customer_identity;
            customerDisplay.setText(str);
        }
        else
        {
            customerDisplay.setText(G.getConfiguration().guest_text);
        }
    }

    /**
     * The arrow's text doubles as the open or closed state: hiding sets it to the value that
     * toggleShortcutsOrDrawer compares with, so a change to either glyph here must be matched
     * there. Asking to show shortcuts when none are configured opens the account screen and closes
     * the drawer instead.
     */
    private void setShortcutsVisible(boolean visible)
    {
        if (visible)
        {
            if (G.getConfiguration().user_shortcuts != null && G.getConfiguration().user_shortcuts.size() > 0)
            {
                menuView.setVisibility(View.GONE);
                userShortcutsList.setVisibility(View.VISIBLE);
                arrowView.setText("\ue809");
            }
            else
            {
                openAccount();
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
        else
        {
            menuView.setVisibility(View.VISIBLE);
            userShortcutsList.setVisibility(View.GONE);
            arrowView.setText("\ue80a");
        }
    }

    private void setupFloatingButtons()
    {
        // Needs shopInfo to be loaded. Floating buttons appear only when show_fabs is 1; their
        // definitions are saved through FabMenu.saveFabs before a new FabMenu populates the
        // screen.
        WebServiceCore.GetShopInfoData data = shopInfo.data;
        if (data.show_fabs == 1)
        {
            FabMenu.saveFabs(data.fabs);
            new FabMenu(this).populate();
        }
    }

    private void processIntentExtras(Bundle extras)
    {
        // Called from both onCreate and onNewIntent, so deep-link extras are acted on whether the
        // activity is freshly created or reused.
        new DeepLinkHandler(this, extras).handle();
    }

    private void refreshHomePageIfCustomerChanged()
    {
        // Example: customerId is 0 and a login makes the cookie id 42. With dynamic_home_page 1,
        // customerId becomes 42 and the page reloads; storing it first stops the next resume from
        // reloading again. With dynamic_home_page 0 nothing happens and customerId stays 0.
        // Passing false keeps the toolbar visible during the reload.
        if (customerId != G.getCookie().id_customer && G.getConfiguration().dynamic_home_page == 1)
        {
            customerId = G.getCookie().id_customer;
            loadHomePage(false);
        }
    }

    private void addHeaderSearchBar()
    {
        ViewGroup bar = findViewById(R.id.mainAppBarLayout);
        // Inflated without attaching to the app bar so it takes the bar's layout parameters, then
        // added explicitly at the end; its rounded inner box (radius 4) opens search when tapped.
        View searchBar = getLayoutInflater().inflate(R.layout.layer_search, bar, false);
        searchBar.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        View layerSearchInnerContainer = searchBar.findViewById(R.id.layerSearchInnerContainer);
        layerSearchInnerContainer.setBackground(UiHelper.createCornerBackground(G.getConfiguration().colors.h_search_in_header_bg, 4));
        layerSearchInnerContainer.setOnClickListener(this::onHeaderSearchClick);
        TextView tvSearch = searchBar.findViewById(R.id.layerSearchText);
        tvSearch.setText(G.getConfiguration().h_search_in_header_text);
        tvSearch.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.h_search_in_header_fg));
        TextView tvIcon = searchBar.findViewById(R.id.layerSearchIcon);
        tvIcon.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.h_search_in_header_fg));
        bar.addView(searchBar);
    }
    // Create - Standard
    private void initStandardViews()
    {
        // Binds the standard layout's views; setupHeader, updateHeaderText and setShortcutsVisible
        // rely on these fields, so this must run before them.
        drawerLayout = findViewById(R.id.drawer_layout);
        progressBar = findViewById(R.id.commonProgressBar);
        userButton = findViewById(R.id.appBarMainUser);
        // Each header button is wired only when its display flag is 1; otherwise it is hidden and
        // gets no listener.
        if (G.getConfiguration().display_account_in_header == 1)
            userButton.setOnClickListener(this::onUserButtonClick);
        else
            userButton.setVisibility(View.GONE);
        searchButton = findViewById(R.id.appBarMainSearch);
        if (G.getConfiguration().display_search_in_header == 1)
            searchButton.setOnClickListener(this::onSearchButtonClick);
        else
            searchButton.setVisibility(View.GONE);
        customerDisplay = findViewById(R.id.navHeaderMainCustomerDisplay);
        customerDisplay.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        customerDisplay.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        arrowView = findViewById(R.id.navHeaderMainArrow);
        arrowView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        menuView = findViewById(R.id.mainMenu);
        toolbar = findViewById(R.id.toolbar);
        navHeaderContainer = findViewById(R.id.navHeaderMainContainer);
        userShortcutsList = findViewById(R.id.mainUserShortcuts);
        // The shortcut list gets an adapter only when shortcuts are configured, which matches
        // setShortcutsVisible, which shows the list only in that case.
        if (G.getConfiguration().user_shortcuts != null && G.getConfiguration().user_shortcuts.size() > 0)
        {
            AccountOptionsAdapter adapter = new AccountOptionsAdapter(this, G.getConfiguration().user_shortcuts);
            userShortcutsList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            userShortcutsList.setLayoutManager(layoutManager);
        }
        if (G.getConfiguration().display_h_search_in_header == 1)
            addHeaderSearchBar();
    }

    private void onHeaderSearchClick(View view)
    {
        openSearch();
    }
    private void onUserButtonClick(View view)
    {
        openAccount();
    }

    private void onSearchButtonClick(View view)
    {
        openSearch();
    }

    /**
     * Custom layout: tapping the customer line opens the account screen and closes every open
     * drawer.
     */
    private void onCustomerDisplayClick(View view)
    {
        openAccount();
        drawerLayout.closeDrawers();
    }

    private void onSearchIconClick(View view)
    {
        // The custom layout opens SearchActivityCustom with a fade, while openSearch, used by the
        // standard header, opens SearchActivity.
        startActivity(new Intent(this, SearchActivityCustom.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    @Override
    public void confirmLogout()
    {
        // Logging out happens only when the user answers yes, through onLogoutConfirmed.
        ToolsCore.showDialogYesNo(this, Tr.trans("Are you sure you want to log out?"), this::onLogoutConfirmed);
    }

    private void onLogoutConfirmed(DialogInterface d, int w)
    {
        // The cookie is cleared first so the steps that follow see a guest: the header text and
        // icon revert, the id change triggers a home reload when dynamic home pages are on, and
        // the badges are refreshed.
        CookieCore.logout();
        if (G.isCustomApp()) refreshCustomerText();
        else updateHeaderText();
        updateNavHeaderIcon();
        refreshHomePageIfCustomerChanged();
        updateBadges();
        ToolsCore.displayInfo(Tr.trans("You have been logged out."));
    }

    /**
     * The drawer's user shortcuts reach these hooks through AccountOptionCore, as the account
     * screen's options do: they open the same screens from here.
     */
    @Override
    public void openPassword(String title)
    {
        PasswordActivity.pageName = title;
        startActivity(new Intent(this, PasswordActivity.class));
    }

    @Override
    public void openIdentity(String title)
    {
        IdentityActivity.pageTitle = title;
        startActivity(new Intent(this, IdentityActivity.class));
    }

    @Override
    public void requestCustomerAddresses(String title)
    {
        // Each request hook starts a request with a progress indicator and stores the title under
        // the action name, and handleResponse reads it back. A second request for the same action
        // before the reply replaces the stored title.
        currentRequest = WebServiceClient.requestWithProgress(this, "get_customer_addresses", null);
        pendingRequests.put("get_customer_addresses", title);
    }

    @Override
    public void requestCustomerCartRules(String title)
    {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_customer_cart_rules", null);
        pendingRequests.put("get_customer_cart_rules", title);
    }

    @Override
    public void requestKeyuppsavedcarts(String title)
    {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_keyuppsavedcarts", null);
        pendingRequests.put("get_keyuppsavedcarts", title);
    }

    @Override
    public void requestKfasupportThreads(String title)
    {
        // The title is stored like the others, but handleResponse opens the support threads
        // without reading it.
        currentRequest = WebServiceClient.requestWithProgress(this, "get_kfasupport_threads", null);
        pendingRequests.put("get_kfasupport_threads", title);
    }

    @Override
    public void requestLoyalty(String title)
    {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_loyalty", null);
        pendingRequests.put("get_loyalty", title);
    }

    @Override
    public void requestPrepayment(String title)
    {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_prepayment", null);
        pendingRequests.put("get_prepayment", title);
    }

    @Override
    public void requestReferralbyphone(String title)
    {
        currentRequest = WebServiceClient.requestWithProgress(this, "get_referralbyphone", null);
        pendingRequests.put("get_referralbyphone", title);
    }

    private void onHeaderClick(View view)
    {
        toggleShortcutsOrDrawer();
    }

    private void toggleShortcutsOrDrawer()
    {
        // A signed-in customer flips the shortcut list, opening it when the arrow shows the closed
        // value; a guest instead gets the drawer closed and the account screen opened.
        if (G.hasCustomerDisplay())
        {
            setShortcutsVisible(arrowView.getText().equals("\ue80a"));
        }
        else
        {
            drawerLayout.closeDrawer(GravityCompat.START);
            openAccount();
        }
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response)
    {
        // The progress bar for the home page is hidden before the base class checks the response,
        // so it disappears even when that check rejects the reply.
        if (action.equals("get_home_page"))
        {
            hideProgressBar();
        }
        // A rejection from the base class is passed on as false and no handler runs; actions not
        // listed below still return true.
        if (!super.handleResponse(success, requestId, action, response))
        {
            return false;
        }
        if ("get_home_page".equals(action))
        {
            onHomePageLoaded(response);
        }
        else if ("get_customer_addresses".equals(action))
        {
            AccountOptionsActivity.handleAddressesResponse(this, response, pendingRequests.get(action));
        }
        else if ("get_customer_cart_rules".equals(action))
        {
            AccountOptionsActivity.handleCartRulesResponse(this, response, pendingRequests.get(action));
        }
        else if ("get_keyuppsavedcarts".equals(action))
        {
            AccountOptionsActivity.handleKeyuppsavedcartsResponse(this, response, pendingRequests.get(action));
        }
        else if ("get_loyalty".equals(action))
        {
            AccountOptionsActivity.handleLoyaltyResponse(this, response, pendingRequests.get(action));
        }
        else if ("get_prepayment".equals(action))
        {
            AccountOptionsActivity.handlePrepaymentResponse(this, response, pendingRequests.get(action));
        }
        else if ("get_referralbyphone".equals(action))
        {
            AccountOptionsActivity.handleReferralResponse(this, response, pendingRequests.get(action));
        }
        else if ("get_kfasupport_threads".equals(action))
        {
            AccountOptionsActivity.openSupportThreads(this);
        }
        return true;
    }

    // region Home page
    private void renderHomePage()
    {
        // The menus are handed to NavigationHelper before the drawer is built from them. The body
        // container is cleared so that a re-render, such as a reload after a customer change, does
        // not stack a second layout. Showing the toolbar undoes the hiding done by
        // loadHomePage(true).
        NavigationHelper.menus = shopInfo.data.menus;
        NavigationHelper.setupDrawer(this, true);
        LinearLayout container = G.isCustomApp() ? findViewById(R.id.mainPageBodyCustomContainer) : findViewById(R.id.content_main_container);
        container.removeAllViews();
        HomeLayoutBuilder builder = new HomeLayoutBuilder(shopInfo.data.layouts, this, container);
        builder.scheduleMeasure();
        UiHelper.styleToolbar(this);
        toolbar.setVisibility(View.VISIBLE);
        if (G.isCustomApp())
        {
            setupCustomLogo();
            setupFloatingButtons();
        }
        else
        {
            setupHeader();
            setupFloatingButtons();
            BottomRibbonCore.setSettings(shopInfo.data.ribbon);
            BottomRibbonCore.initBottomRibbon(this, "home");
        }

        // Preferences are loaded before the first-use flag is read. Notification topics are asked
        // for once, and the flag is written back to the cookie so later launches skip the
        // question.
        G.loadPreferences();
        if (!G.getCookie().user_preferences.first_use_passed)
        {
            NotificationTopicCore.askUserTopics(this, true);
            G.getCookie().user_preferences.first_use_passed = true;
            G.getCookie().write();
        }
    }

    private void onHomePageLoaded(String response)
    {
        // A reply that does not decode or has no data is dropped: shopInfo keeps its previous
        // value, and a toolbar hidden by loadHomePage stays hidden. The cookie is updated from the
        // reply before the page is rendered.
        WebServiceCore.GetShopInfoResponse result = ToolsCore.jsonDecode(response, WebServiceCore.GetShopInfoResponse.class);
        if (result == null || result.data == null)
            return;
        CookieCore.update(result);
        shopInfo = result;
        renderHomePage();
    }

    private void loadHomePage(boolean hideToolbar)
    {
        // With hideToolbar true the toolbar stays hidden until renderHomePage shows it again; the
        // request carries no parameters.
        if (hideToolbar && toolbar != null)
        {
            toolbar.setVisibility(View.GONE);
        }

        showProgressBar();
        HashMap<String, String> params = new HashMap<>();
        currentRequest = WebServiceClient.requestSilently(this, "get_home_page", params);
    }
    // endregion

    private void openSearch()
    {
        startActivity(new Intent(this, SearchActivity.class));
    }

    // region Events
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does it offer
        // the rating prompt and leave.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            maybeAskForReview();
            super.onBackPressed();
        }
    }
    // endregion

    // region Exit review
    private void maybeAskForReview()
    {
        int reviewOnExit = G.getConfiguration().review_on_exit;
        long now = new Date().getTime();
        long lastReview = G.getCookie().user_preferences.last_review;
        // review_on_exit -2 always asks, -1 asks only if it has never asked (last_review 0), 0
        // never asks, and n above 0 asks once n days have passed. Example: n = 7 gives 7 ×
        // 86,400,000 = 604,800,000 ms, so a last_review eight days old asks. The time of asking is
        // saved before the store's rating screen opens.
        if (reviewOnExit == -2 || (reviewOnExit == -1 ? lastReview == 0 : (reviewOnExit != 0 && lastReview + reviewOnExit * 24L * 60 * 60 * 1000 < now)))
        {
            G.getCookie().user_preferences.last_review = now;
            G.getCookie().write();
            ToolsCore.openCafebazaarReview(this);
        }
    }
    // endregion

    // region Activity events
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isActivityVisible = true;
        UiHelper.applyRtlLocale(this);
        UiHelper.applyTaskDescription(this);

        // The custom branch binds its views through setPage and the standard branch through
        // initStandardViews; both must finish before loadHomePage or renderHomePage touch the
        // toolbar and header.
        if (G.isCustomApp())
        {
            setContentView(R.layout.activity_main_custom);
            this.setPage(PageType.Main);
        }
        else
        {
            setContentView(R.layout.activity_main);
            initStandardViews();
        }
        // A cached shopInfo renders at once; otherwise the toolbar is hidden until the fetched
        // page arrives.
        if (shopInfo == null)
        {
            loadHomePage(true);
        }
        else
        {
            renderHomePage();
        }

        processIntentExtras(getIntent().getExtras());
        ToolsCore.addDevice();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isActivityVisible = false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reused instance receives new extras here rather than through onCreate, so deep links
        // are handled again.
        processIntentExtras(intent.getExtras());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each time the screen resumes, the text and icon follow the current cookie, and a change
        // of customer can trigger a home reload.
        if (G.isCustomApp())
        {
            refreshCustomerText();
        }
        else
        {
            updateHeaderText();
        }
        updateNavHeaderIcon();
        refreshHomePageIfCustomerChanged();
    }
// endregion

    @Override
    protected void setPage(PageType page)
    {
        super.setPage(page);
        // Binds the custom layout's views. The toolbar field points at the custom header, and the
        // customer line takes the menu_fg colour, where the standard layout uses header_icons.
        drawerLayout = findViewById(R.id.drawer_layout);
        progressBar = findViewById(R.id.commonProgressBar);
        customerDisplay = findViewById(R.id.navHeaderMainCustomerDisplay);
        customerDisplay.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.menu_fg));
        customerDisplay.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        customerDisplay.setOnClickListener(this::onCustomerDisplayClick);
        menuView = findViewById(R.id.mainMenu);
        toolbar = findViewById(R.id.activityMainCustomHeader);
        ImageView search = findViewById(R.id.activityMainCustomSearchButton);
        search.setColorFilter(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        search.setOnClickListener(this::onSearchIconClick);
    }
}
