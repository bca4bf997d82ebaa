package com.lannovia.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import busybox.BusyboxActivity;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.lannovia.about.AboutDialog;
import com.lannovia.about.AppsFragment;
import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileListFragment;
import com.lannovia.about.FileGridFragment;
import com.lannovia.adapter.TabsPagerAdapter;
import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.analytics.EventLogger;
import com.lannovia.core.common.AppState;
import com.lannovia.core.util.BackupTask;
import com.lannovia.core.util.ClipBoard;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.common.LockDialog;
import com.lannovia.core.util.PasteTask;
import com.lannovia.core.util.PrefsHelper;
import com.lannovia.core.util.ShellHelper;
import com.lannovia.core.base.SystemBarManager;
import com.lannovia.core.util.ThemeHelper;
import com.lannovia.dialogs.ChangelogDialog;
import com.lannovia.dialogs.CreateItemDialog;
import com.lannovia.dialogs.ExternalViewer;
import com.lannovia.dialogs.FileDeleter;
import com.lannovia.dialogs.OpenAsDialog;
import com.lannovia.dialogs.RenameDialog;
import com.lannovia.dialogs.TweakDialog;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.settings.AppPreferences;
import com.lannovia.utils.ActivityLauncher;
import com.lannovia.storage.FavoriteStore;
import com.lannovia.utils.FilePermissionReader;
import com.lannovia.utils.FilePermissions;
import com.lannovia.utils.FileUtils;
import com.lannovia.utils.MimeTypes;
import com.lannovia.utils.RatingDialog;
import com.lannovia.utils.RootUtils;
import com.lannovia.utils.StorageRatingDialog;
import com.lannovia.utils.UpdateChecker;
import com.extra.libs.PagerSlidingTabStrip;
import com.extra.libs.TransitionViewPager;

import historycleaner.ui.HistoryCleanerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import materialDialog.MaterialDialog;

import setcpu.UltraCPUManager;

public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener,
View.OnClickListener, MaterialIntroListener {

    public static boolean promoSuppressed = false;
    private static String promoPosterUrl = "http://developer.example/files/android/apps/root-power/promo_poster.jpg";
    private static String updateUrl = "https://www.developer.example/files/android/apps/root-power/appupdate.json";
    final String showcaseKey = "first_time_showcase";
    public static TransitionViewPager viewPager;
    String[] panelTitles = {"Dashboard", "Root panel", "Sdcard panel", "Apps Manager"};
    private final String logTag = "myLogs: " + getClass().getSimpleName();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences promoPrefs;
    private String lastPromoText;
    private boolean initialized = false, paused = false;
    private Handler handler = new Handler();
    private Runnable promoRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable()) {
                new ImageLoadTask().execute(System.getProperty("lannovia.promo.url", promoPosterUrl));
            }
        }
    };
    private static PagerSlidingTabStrip tabStrip;
    private boolean drawerOpen;
    private TabsPagerAdapter pagerAdapter;
    private ActionReceiver actionReceiver;
    private View launchAppsView;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Toolbar topToolbar;
    private Toolbar bottomToolbar;
    private ActionBarDrawerToggle drawerToggle;

    // Views
    private ImageView drawerIcon;
    private ImageView queuedIcon;
    private TextView noSelectionView;
    private TextView availSpaceView;
    private TextView totalSpaceView;

    // Vars
    private String freeSpaceText;
    private String totalSpaceText;
    private boolean exitPending;

    private int currentPanel;

    private ClipBoard clipBoard;

    private Button premiumButton, premiumButton2;

    private static String selectedOwner, selectedGroup;

    private static ArrayList<d.b_2> ownerList;

    public static synchronized MainActivity getInstance() {
        return instance;
    }

    private static MainActivity instance;

    public static boolean hasInstaller(Context ctx) {
        boolean hasInstaller;
        try {
            String installer = ctx.getPackageManager()
                    .getInstallerPackageName(ctx.getPackageName());

            hasInstaller = installer != null;

        } catch (Throwable e) {
            hasInstaller = false;
        }

        return hasInstaller;
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterActionReceiver();
        } catch (Exception ign) {

        }
        paused = true;
    }
    @Override
    protected void onResume() {
        super.onResume();

        applyWindowInsets();
        exitPending = false;
        if (!prefs.getString("VERSION", "0.0.0").equalsIgnoreCase(getString(R.string.appversion))) {
            prefsEditor.putString("VERSION", getString(R.string.appversion));
            prefsEditor.commit();
            // show change log dialog
            ChangelogDialog cl = new ChangelogDialog(this);
        }

        registerActionReceiver();
        FileListFragment.refreshKeepingScroll();
        FileGridFragment.refreshKeepingScroll();
        AppsFragment.refresh();
        CurrentFolderHolder.refreshKeepingScroll();

        if(!prefs.getBoolean(AppState.premiumKey, false)){
            premiumButton.setVisibility(View.VISIBLE);
            premiumButton2.setVisibility(View.VISIBLE);
        }else{
            premiumButton.setVisibility(View.GONE);
            premiumButton2.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.a.a.a.c_2.a(this, new com.c.a.a.a_2());

        setContentView(R.layout.activity_main);
        MainActivity.instance = this;
        MainActivity.promoSuppressed = false;

        AppState.prefsHelper = new PrefsHelper(this);
        initPrefs();
        checkForUpdates();
        bindViews();

        if (!isFirstRun()) {
            schedulePromo();
        }

        if (isFirstRun()) {
            clearFirstRun();
        }
        EventLogger.logEvent(this, "App launched");
        AnalyticsTracker.trackAppLaunch(this);
        markFirstLaunch();

        UpdateChecker checker= new UpdateChecker(this, new Handler());
        checker.setIgnoreCache(true);
        checker.start();

        // Favorites
        if (!FavoriteStore.isSeeded(this)) {
            FavoriteStore.seed(this);
            initPermissionHandler();
        }

        // remove the storage folder if present
        final String SD_CARD_PATH = Environment.getExternalStorageDirectory()+AppState.storageSuffix;
        if(new File(SD_CARD_PATH).exists()){
            FileUtils.deletePath(SD_CARD_PATH);
        }

        loadSettings();
        final RatingDialog rd = new RatingDialog(this);
        rd.setMinLaunches(0);
        rd.setDaysUntilPrompt(3);
        rd.configure(getResources().getString(R.string.rate_us),
                "Do you love the app?\n" +
                        "\n" +
                        "Show us your love and give the app\n5 star ratings.\n\n" +
                        "                           \u2605\u2605\u2605\u2605\u2605                         \n\n" +
                        "You have no idea how much that would make us happy. In case of any queries please feel free to contact us. We would be happy to help you. Thanks for the support :) ",
                "Rate Now"
                , "Not Now",
                "Never");
        rd.show();
        if (!prefs.getBoolean(AppState.premiumKey, false)){
            final StorageRatingDialog srd = new StorageRatingDialog(this);
            srd.setMinLaunches(0);
            srd.setDaysUntilPrompt(5);
            srd.configure("Rate Storage Booster", "Do you love the app?\n\n" +
                            "Show us your love and give the app 5 star ratings.\n\n                        \u2605\u2605\u2605\u2605\u2605\n\n" +
                            "You have no idea how much that would make us happy. In case of any queries please free to contact us. We would be happy to help you. Thanks for the support :) ",
                             "Rate Now"
                            , "Not Now",
                            "Never");
            srd.show();
        }
        ActivityLauncher l = new ActivityLauncher();

        setupActionBars();
        setupDrawer();
        // Load space information
        updateSpaceInfo();

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setTransitionEffedt(AppState.transitionEffect);

        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(AppState.panelNo);

        setupBottomBar();
        setupDrawerMenu();
        showDeviceName();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPanel = position;
                AnalyticsTracker.trackScreenView(instance, panelTitles[position]);
                EventLogger.logEvent(instance, panelTitles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < 4; i++) {
                    if (AppState.longClickFlags[i]) {
                        invalidateOptionsMenu();
                        break;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // install package tracking
        if (!hasInstaller(this)) {
            AnalyticsTracker.trackNonMarketInstall(this);
        } else {
            AnalyticsTracker.trackMarketInstall(this);
        }

    }

    public void schedulePromo() {
        handler.postDelayed(promoRunnable, 1000);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnectedOrConnecting());
        return isConnected;
    }

    private void loadSettings() {
        AppState.sortType = prefs.getInt("SORT_TYPE", 2);
        AppState.iconStyle = prefs.getInt("ICON", 0);
        AppState.showHidden = prefs.getBoolean("SHOW_HIDDEN", false);
        AppState.panelNo = Integer.parseInt(prefs.getString("PANEL_NO", "2"));
        AppState.colorStyle = prefs.getInt("COLOR_STYLE", 0xFF5161BC);
        AppState.listTransition = Integer.parseInt(prefs.getString("LIST_ANIM", "14"));
        AppState.actionAtTop = prefs.getBoolean("ACTION_AT_TOP", true);

        AppState.listType = prefs.getInt("LIST_TYPE", 2);
        AppState.sortType = prefs.getInt("SORT_TYPE", 3);

        AppState.screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(AppState.screenSize);

        AppState.initialize(this);
        AppState.activity = this;
        AppState.loadDefaults(this);

        ThemeHelper.apply(AppState.colorStyle, this);
        ThemeHelper.applyTo(this);
    }

    private void checkForUpdates() {
        com.shelwee.update.a_2.b_2 checker = new com.shelwee.update.a_2.b_2(this);
        checker.a(System.getProperty("lannovia.update.url", updateUrl))
                .a(true)
                .b(false)
                .a()
                .a();
    }

    private void initPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        promoPrefs = getSharedPreferences("Updater", Context.MODE_PRIVATE);
        lastPromoText = getPromoText();
    }

    private void setupDrawer() {
        if (!AppState.actionAtTop) {
            setSupportActionBar(toolbar);
            topToolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(topToolbar);
            toolbar.setVisibility(View.GONE);
        }
        actionBar = getSupportActionBar();
        applyThemeColor(AppState.colorStyle);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.settings) {
            @Override
            public void onDrawerClosed(View drawerView) {
                actionBar.setTitle("");
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View view) {
                actionBar.setTitle("");
                drawerOpen = true;
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void initPermissionHandler() {
        com.b.a.b_2.a().a(this, new com.b.a.c_2() {
            @Override
            public void a(String permission) {
                String msg = String.format(Locale.getDefault(),
                        getString(R.string.message_denied), permission);
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a() {
            }
        });
    }

    public void onSideClick(View v) {
        String action = null;
        switch (v.getId()){
            case R.id.get_premium_button:
                openPremium();
                action = "Unlock Premium";
                break;
            case R.id.facebook_button:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampledev")));
                action = "Facebook";
                break;
            case R.id.twitter_button:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampledev")));
                action = "Twitter";
                break;
            case R.id.gplus_button:
                showRateDialog();
                action = "Google Plus";
                break;
            case R.id.email_button:
                Intent intent = new Intent(Intent.ACTION_SEND);
                String[] recipients = {"support@developer.example"};
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name) + " Feedback");
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Contact Us"));
                action = "Email Us";
                break;
            case R.id.enable_root:
                showRootCheckDialog();
                action = "Check Root";
                break;
            case R.id.mount_system:
                Button btn = (Button) findViewById(R.id.mount_system);
                String path = Environment.getRootDirectory().getAbsolutePath();

                if (btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.mount_rw))) {
                    if (currentPanel == 1) {
                        path = FileListFragment.getCurrentFolder().getPath();
                    } else if (currentPanel == 2) {
                        path = FileGridFragment.getCurrentFolder().getPath();
                    }
                    boolean success =  d.a.a.a_2.a(path, "rw") || RootUtils.isMountAllowed();

                    if (success) {
                        Toast.makeText(this, "Mount Successful", Toast.LENGTH_SHORT).show();
                        btn.setText(getResources().getString(R.string.mount_ro));
                    } else {
                        Toast.makeText(this, "Cannot mount current directory", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    d.a.a.a_2.a(path, "ro");
                    btn.setText(getResources().getString(R.string.mount_rw));
                }
                action = "Mount RW";
                break;
            case R.id.get_premium_button2:
                openPremium();
                action = "Unlock Premium";
                break;
            case R.id.busybox_installer:
                if(prefs.getBoolean(AppState.premiumKey, false)){
                    try {
                        startActivity(new Intent(this, BusyboxActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }catch (Exception e){
                        Log.d("Busybox Installer" , e.getMessage().toString());
                    }
                    action = "Busybox Installer";
                }else{
                    openPremium();
                }
                break;
            case R.id.cpu_governor:
                if(prefs.getBoolean(AppState.premiumKey, false)){
                    try {
                        startActivity(new Intent(this, UltraCPUManager.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }catch (Exception e){
                        Log.d("CPU Governor" , e.getMessage().toString());
                    }
                    action = "CPU Governor";
                }else{
                    openPremium();
                }
                break;
            case R.id.duplicates_finder:
                if(prefs.getBoolean(AppState.premiumKey, false)){
                    try {
                        startActivity(new Intent(this, DuplicatesActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }catch (Exception e){
                        Log.d("Duplicates Finder" , e.getMessage().toString());
                    }
                    action = "Duplicates Finder";
                }else{
                    openPremium();
                }
                break;
            case R.id.history_cleaner:
                if(prefs.getBoolean(AppState.premiumKey, false)){
                    try {
                        startActivity(new Intent(this, HistoryCleanerActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }catch (Exception e){
                        Log.d("History Cleaner" , e.getMessage().toString());
                    }
                    action = "History Cleaner";
                }else{
                    openPremium();
                }
                break;
            case R.id.storage_booster_button:
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.ksharkapps.storage.cleanerlite"));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }catch (Exception e){
                    openStoreListing("com.ksharkapps.storage.cleanerlite");
                }
                action = "Alpha Cleaner";
                break;
            case R.id.bloatware_remover_button:
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.ksharkapps.appmanager.free"));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }catch (Exception e){
                    openStoreListing("com.ksharkapps.appmanager.free");
                }
                action = "Bloatware Remover";
                break;
            case R.id.root_checker_button:
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.advanced.rootchecker"));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }catch (Exception e){
                    openStoreListing("com.advanced.rootchecker");
                }
                action = "Root Checker";
                break;
            case R.id.ultra_explorer_button:
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.ksharkapps.filebrowserlite"));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }catch (Exception e){
                    openStoreListing("com.ksharkapps.filebrowserlite");
                }
                action = "Ultra Explorer";
                break;
        }

        if(action != null) {
            EventLogger.logEvent(instance, action);
            AnalyticsTracker.trackSidebarItemClick(getBaseContext(), action);
        }
    }
    public void openPremium(){
        try {
            startActivity(new Intent(MainActivity.this, InappPurchaseActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }catch (Exception e){
            Log.d("IAP Exception" , e.getMessage().toString());
        }
    }
    public void markFirstLaunch(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(AppState.premiumKey , true);
        editor.commit();
    }
    public void showRootCheckDialog() {
        final boolean has_root = eu.chainfire.libsuperuser.b_2.a_2.a();
        final boolean has_bb = RootUtils.isBusyboxAvailable();
        final ImageView su_result_icon, bb_result_icon;
        final TextView su_result_details, bb_result_details;
        final Button su_okay_button, dw_bb;
        final RelativeLayout su_background;

        View customContent = getLayoutInflater().inflate(R.layout.dialog_su_bb_result, null);
        su_result_icon = (ImageView) customContent.findViewById(R.id.su_result_icon);
        su_background = (RelativeLayout) customContent.findViewById(R.id.su_background);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(customContent).setCancelable(false).show();
        bb_result_icon = (ImageView) customContent.findViewById(R.id.bb_result_icon);
        su_result_details = (TextView) customContent.findViewById(R.id.su_result_details);
        bb_result_details = (TextView) customContent.findViewById(R.id.bb_result_details);
        su_okay_button = (Button) customContent.findViewById(R.id.su_okay_button);
        dw_bb = (Button) customContent.findViewById(R.id.dw_busybox);

        su_okay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dw_bb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        if (has_root) {
            su_result_icon.setImageResource(R.drawable.right_icon);
            su_result_details.setText(getResources().getString(R.string.root_available));
        } else {
            su_result_icon.setImageResource(R.drawable.wrong);
            su_result_details.setText(getResources().getString(R.string.root_unavailable));
        }

        if (has_bb) {
            bb_result_icon.setImageResource(R.drawable.right_icon);
            bb_result_details.setText(getResources().getString(R.string.busybox_available));
            dw_bb.setVisibility(View.GONE);
        } else {
            bb_result_icon.setImageResource(R.drawable.wrong);
            bb_result_details.setText(getResources().getString(R.string.busybox_unavailable));
            dw_bb.setVisibility(View.VISIBLE);
        }
    }

    private void setupActionBars() {
        // Setup regular action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setCustomView(R.layout.space_action_bar_hd);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Setup top action bar
        setSupportActionBar(topToolbar);
        getSupportActionBar().setCustomView(R.layout.space_action_bar_hd);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        if (!AppState.longClickFlags[viewPager.getCurrentItem()]) {
            menuInflater.inflate(R.menu.menu_main, menu);
            actionBar.setTitle("");
            drawerIcon = (ImageView) toolbar
                    .findViewById(R.id.open_drawer_menu);
            drawerIcon.setBackgroundColor(AppState.colorStyle);
            drawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));

            drawerIcon = (ImageView) topToolbar
                    .findViewById(R.id.open_drawer_menu);
            drawerIcon.setBackgroundColor(AppState.colorStyle);
            drawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));

            MenuItem qItem = menu.findItem(R.id.action_queued);
            queuedIcon = (ImageView) qItem.getActionView();
            showIntro(drawerIcon, "menuHomeIcon", "Hi there, press this icon to open options", FocusGravity.CENTER);
            noSelectionView = (TextView) topToolbar.findViewById(R.id.no_selection);
            noSelectionView.setText(R.string.internal_sd);

            noSelectionView = (TextView) toolbar.findViewById(R.id.no_selection);
            noSelectionView.setText(R.string.internal_sd);

            totalSpaceView = (TextView) topToolbar.findViewById(R.id.total_space);
            totalSpaceView.setText(totalSpaceText);

            totalSpaceView = (TextView) toolbar.findViewById(R.id.total_space);
            totalSpaceView.setText(totalSpaceText);

            availSpaceView = (TextView) topToolbar.findViewById(R.id.avail_space);
            availSpaceView.setText(freeSpaceText);

            totalSpaceView = (TextView) toolbar.findViewById(R.id.avail_space);
            totalSpaceView.setText(freeSpaceText);

            if (!clipBoard.hasItems()) {
                menu.findItem(R.id.action_queued).setVisible(false);
            } else {
                clipBoard.show(topToolbar, Gravity.TOP | Gravity.START);
            }
        } else {
            menuInflater.inflate(R.menu.menu_long_click_files, menu);
            sendBroadcast(new Intent("update_action_bar_long_click"));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onUserClicked(String materialIntroViewId) {
        switch (materialIntroViewId) {
            case "menuLaunchIcon":
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case "menuHomeIcon":
                drawerLayout.closeDrawer(Gravity.LEFT);
                showIntro(launchAppsView, "menuLaunchIcon", "Please press this icon to launch root utilities", FocusGravity.CENTER);
                break;
        }

    }

    public void showIntro(View view, String id, String text, FocusGravity position) {
        new MaterialIntroView.Builder(this)
                .b(false)
                .setFocusGravity(position)
                .setFocusType(Focus.MINIMUM)
                .a(100)
                .a(true)
                .c(true)
                .a(text)
                .a(view)
                .setListener(this)
                .b(id)
                .b();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        currentPanel = viewPager.getCurrentItem();
        switch (item.getItemId()) {
            case R.id.action_share:
                shareSelected();
                break;
            case R.id.action_delete:
                deleteSelected();
                break;
            case R.id.action_backup:
                ArrayList<ApplicationInfo> backupList = new ArrayList<>();
                backupList = AppsFragment.getSelectedApps();
                if (backupList.size() > 0) {
                    BackupTask backTask = new BackupTask(this, backupList);
                } else {
                    Toast.makeText(this, "Select apps to backup first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_setting:
                startActivity(new Intent(this, AppPreferences.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.action_about:
                AboutDialog about = AboutDialog.newInstance();
                about.show(this);
                break;
            case R.id.action_exit:
                finish();
                return true;
            case R.id.action_zip:
                if (FileListFragment.isInArchive()
                        || FileGridFragment.isInArchive()) {
                    Toast.makeText(this, R.string.zip_in_archive_err, Toast.LENGTH_SHORT).show();
                } else {
                    int mode = clipBoard.zipMode;
                    if (AppState.longClickFlags[currentPanel]) {
                        pasteSelected(currentPanel, mode);
                    }
                }
                break;
            case R.id.action_copy:
                if (FileListFragment.isInArchive()
                        || FileGridFragment.isInArchive()) {
                    Toast.makeText(this, R.string.cut_in_archive_err, Toast.LENGTH_SHORT).show();
                } else {
                    // update clipboard with selected items
                    int mode = clipBoard.copyMode;
                    pasteSelected(currentPanel, mode);
                }
                break;
            case R.id.action_cut:

                if (FileListFragment.isInArchive()
                        || FileGridFragment.isInArchive()) {
                    Toast.makeText(this, R.string.cut_in_archive_err, Toast.LENGTH_SHORT).show();
                } else {
                    // update clipboard with selected items
                    int mode = clipBoard.cutMode;
                    pasteSelected(currentPanel, mode);
                }
                break;
            case R.id.action_rename:
                renameSelected();
                break;

            case R.id.action_add_gesture:
                if (FileListFragment.isInArchive()
                        || FileGridFragment.isInArchive()) {
                    Toast.makeText(this, R.string.gesture_in_archive_err, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, AddGesture.class));
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                break;
            case R.id.action_permissions:
                changePermissions();
                break;
            case R.id.action_owner:
                changeOwnerSelected();
                break;
            case R.id.action_properties:
                startActivity(new Intent(this, FileProperties.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.action_openas:
                openWith();
                break;
            case R.id.action_queued:
                if (AppState.actionAtTop) {
                    clipBoard.show(topToolbar, Gravity.TOP | Gravity.START);
                } else {
                    clipBoard.show(topToolbar, Gravity.BOTTOM | Gravity.START);
                }
                break;
            case R.id.action_gesture:
                Intent gestureOpen = new Intent(this, GestureOpen.class);
                startActivityForResult(gestureOpen, 1);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.action_launch_apps:
                drawerLayout.openDrawer(Gravity.RIGHT);
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void shareSelected() {

        ArrayList<FileItem> s_files = new ArrayList<>();
        ArrayList<ApplicationInfo> s_apps = new ArrayList<>();

        if (currentPanel == 3) {
            s_apps = AppsFragment.getSelectedApps();
            if (s_apps.size() > 0) {
                shareApps(s_apps);
            } else {
                Toast.makeText(this, "Select apps to share first", Toast.LENGTH_SHORT).show();
            }
        } else if (currentPanel == 1 ? FileListFragment.isInArchive()
                : currentPanel == 2 && FileGridFragment.isInArchive()) {
            // items inside an archive have no file to send
            Toast.makeText(this, R.string.share_in_archive_err, Toast.LENGTH_SHORT).show();
        } else {
            s_files = currentPanel == 0 ? CurrentFolderHolder.getSelectedItems() : currentPanel == 1
                    ? FileListFragment.getSelectedItems() : FileGridFragment.getSelectedItems();
            shareFiles(s_files);
        }

    }

    public void changePermissions() {

        if (currentPanel == 0) {
            ArrayList<FileItem> files = CurrentFolderHolder.getSelectedItems();

            if (files.size() > 1) {
                Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showSetPermissions(files.get(0).getFile());
                } else {
                    showEditPermissions(files.get(0).getFile());
                }
            }
        } else if (currentPanel == 1) {
            ArrayList<FileItem> files = FileListFragment.getSelectedItems();

            if (files.size() > 1) {
                Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showSetPermissions(files.get(0).getFile());
                } else {
                    showEditPermissions(files.get(0).getFile());
                }
            }
        } else if (currentPanel == 2) {

            ArrayList<FileItem> files = FileGridFragment.getSelectedItems();

            if (files.size() > 1) {
                Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showSetPermissions(files.get(0).getFile());
                } else {
                    showEditPermissions(files.get(0).getFile());
                }
            }
        }

    }

    public void renameSelected() {
        if (AppState.longClickFlags[currentPanel]) {
            switch (currentPanel) {

                case 0:
                    ArrayList<FileItem> favorites = CurrentFolderHolder.getSelectedItems();
                    if (!CurrentFolderHolder.hasLockedItems()) {
                        new RenameDialog(this, favorites, currentPanel);
                    } else {
                        new LockDialog(this, null, prefs, AppState.ActionType.RENAME, null);
                    }
                    break;
                case 1:
                    if (FileListFragment.isInArchive()) {
                        Toast.makeText(this, R.string.rename_in_archive_err, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    ArrayList<FileItem> rootItems = FileListFragment.getSelectedItems();
                    if (!FileListFragment.hasLockedItems()) {
                        new RenameDialog(this, rootItems, currentPanel);
                    } else {
                        new LockDialog(this, null, prefs, AppState.ActionType.RENAME, null);
                    }
                    break;
                case 2:
                    if (FileGridFragment.isInArchive()) {
                        Toast.makeText(this, R.string.rename_in_archive_err, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }

                    ArrayList<FileItem> sdcardItems = FileGridFragment.getSelectedItems();
                    if (!FileGridFragment.hasLockedItems()) {
                        new RenameDialog(this, sdcardItems, currentPanel);
                    } else {
                        new LockDialog(this, null, prefs, AppState.ActionType.RENAME, null);
                    }
                    break;
            }
        }
    }

    private void showRateDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        final View rateDialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_rateus, null);
        final RelativeLayout checkBoxes = (RelativeLayout) rateDialogLayout.findViewById(R.id.checkBoxes);
        final CheckBox checkBox1 = (CheckBox) rateDialogLayout.findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = (CheckBox) rateDialogLayout.findViewById(R.id.checkBox2);
        final CheckBox checkBox3 = (CheckBox) rateDialogLayout.findViewById(R.id.checkBox3);
        final CheckBox checkBox4 = (CheckBox) rateDialogLayout.findViewById(R.id.checkBox4);

        final CheckBox[] checkBoxes1 = {checkBox1, checkBox2, checkBox3, checkBox4};
        final String[] reasons = {"Some functionality is broken", "A feature is missing",
                "Don't like App design & user experience", "App has performance issues. Needs fixes"};

        for (int i = 0; i < 4; i++) {
            checkBoxes1[i].setText(reasons[i]);
        }

        final RatingBar ratingBar = (RatingBar) rateDialogLayout.findViewById(R.id.ratingBar);
        ratingBar.setHovered(true);
        ratingBar.setFocusableInTouchMode(true);

        android.support.v7.app.AlertDialog d = dialogBuilder
                .setTitle(R.string.rate_us_title)
                .setView(rateDialogLayout).setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        float stars = ratingBar.getRating();
                        if (stars >= 4.0) {
                            openStoreListing(MainActivity.this.getApplicationContext().getPackageName());
                        } else {

                            List<String> checkedReasons = new ArrayList<>();
                            String result = "";

                            for (int i1 = 0; i1 < 4; i1++) {
                                if (checkBoxes1[i1].isChecked()) {
                                    result = result + " " + reasons[i1];
                                    checkedReasons.add(reasons[i1]);
                                }
                            }
                            AnalyticsTracker.trackRateAndReviewClick(instance, stars + " : " + result);
                        }
                    }
                }).create();

        final TextView introText = (TextView) rateDialogLayout.findViewById(R.id.text_content_intro);
        final TextView contentText = (TextView) rateDialogLayout.findViewById(R.id.text_content);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (rating < 4.0) {
                    checkBoxes.setVisibility(View.VISIBLE);
                } else {
                    checkBoxes.setVisibility(View.GONE);
                }

            }
        });
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                introText.setVisibility(View.GONE);
                contentText.setVisibility(View.VISIBLE);
                float rate = ratingBar.getRating();
                if (rate <= 1.0) {
                    contentText.setText("Oh no! Please tell us whats wrong!");
                } else if (rate <= 2.0) {
                    contentText.setText("Okay! This isn't good. How can we do better?");
                } else if (rate <= 3.0) {
                    contentText.setText("Hmm! We must do something about this. Tell us how!");
                } else if (rate <= 4.0) {
                    contentText.setText("This feels awesome! Please share the love on the Play Store!");
                } else {
                    contentText.setText("Yay! We love you too. Mind sharing the love on the Play Store?");
                }
                return false;
            }
        });

        d.show();

    }

    private void openStoreListing(String pkg) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public void deleteSelected() {

        switch (currentPanel) {

            case 0:
                ArrayList<FileItem> favorites = CurrentFolderHolder.getSelectedItems();
                if (!CurrentFolderHolder.hasLockedItems()) {
                    FileDeleter d = new FileDeleter(this, favorites, null);
                } else {
                    new LockDialog(this, null, prefs, AppState.ActionType.DELETE, favorites);
                }
                break;
            case 1:
                if (FileListFragment.isInArchive()) {
                    Toast.makeText(this, R.string.delete_in_archive_err, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                ArrayList<FileItem> rootItems = FileListFragment.getSelectedItems();

                if (!FileListFragment.hasLockedItems()) {
                    FileDeleter d = new FileDeleter(this, rootItems, null);
                } else {
                    new LockDialog(this, null, prefs, AppState.ActionType.DELETE, rootItems);
                }
                break;
            case 2:
                if (FileGridFragment.isInArchive()) {
                    Toast.makeText(this, R.string.delete_in_archive_err, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                ArrayList<FileItem> sdcardItems = FileGridFragment.getSelectedItems();
                if (!FileGridFragment.hasLockedItems()) {
                    FileDeleter d = new FileDeleter(this, sdcardItems, null);
                } else {
                    new LockDialog(this, null, prefs, AppState.ActionType.DELETE, sdcardItems);
                }
                break;
            case 3:
                ArrayList<ApplicationInfo> uninstallItems = new ArrayList<>();
                uninstallItems = AppsFragment.getSelectedApps();
                if (uninstallItems.size() > 0) {
                    uninstallApps(uninstallItems);
                } else {
                    Toast.makeText(this, "Select apps to uninstall first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void changeOwnerSelected() {
        if (currentPanel == 0) {
            ArrayList<FileItem> files = CurrentFolderHolder.getSelectedItems();

            if (files.size() > 1) {
                Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
            } else {
                showOwnerDialog(files.get(0).getFile());
            }
        } else if (currentPanel == 1) {
            ArrayList<FileItem> files = FileListFragment.getSelectedItems();

            if (files.size() > 1) {
                Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
            } else {
                showOwnerDialog(files.get(0).getFile());
            }
        } else if (currentPanel == 2) {
            ArrayList<FileItem> files = FileGridFragment.getSelectedItems();

            if (files.size() > 1) {
                Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
            } else {
                showOwnerDialog(files.get(0).getFile());
            }
        }
    }

    public void openWith() {

        switch (currentPanel) {

            case 0:
                ArrayList<FileItem> favorites = CurrentFolderHolder.getSelectedItems();
                if (favorites.size() > 1) {
                    Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
                } else {
                    OpenAsDialog newDialog = new OpenAsDialog(instance,
                            Uri.parse(favorites.get(0).getPath()));
                }
                break;
            case 1:

                ArrayList<FileItem> roots = FileListFragment.getSelectedItems();

                if (roots.size() > 1) {
                    Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
                } else {
                    OpenAsDialog newDialog = new OpenAsDialog(instance,
                            Uri.parse(roots.get(0).getPath()));
                }
                break;
            case 2:
                ArrayList<FileItem> files = FileGridFragment.getSelectedItems();

                if (files.size() > 1) {
                    Toast.makeText(this, "Select one item", Toast.LENGTH_SHORT).show();
                } else {
                    OpenAsDialog newDialog = new OpenAsDialog(instance,
                            Uri.parse(files.get(0).getPath()));
                }
                break;
        }
    }

    private void pasteSelected(int panel, int mode) {
        PasteTask task = null;
        switch (panel) {
            case 0:
                task = new PasteTask(CurrentFolderHolder.getSelectedItems(), mode,
                        CurrentFolderHolder.folderCount, CurrentFolderHolder.fileCount, CurrentFolderHolder.hasLockedItems());
                CurrentFolderHolder.clearSelection();
                break;
            case 1:
                task = new PasteTask(FileListFragment.getSelectedItems(), mode,
                        FileListFragment.selectedDirCount, FileListFragment.selectedFileCount, FileListFragment.hasLockedItems());
                FileListFragment.clearSelection();
                break;
            case 2:
                task = new PasteTask(FileGridFragment.getSelectedItems(), mode,
                        FileGridFragment.selectedDirCount, FileGridFragment.selectedFileCount, FileGridFragment.hasLockedItems());
                FileGridFragment.clearSelection();
                break;
        }
        // add it to queue
        Toast.makeText(this, R.string.added_to_ls, Toast.LENGTH_SHORT).show();
        AppState.longClickFlags[panel] = false;
        if (task != null) {
            task.setQueue(clipBoard.getPending());
            clipBoard.enqueue(task, task.getTitle());
        }
        invalidateOptionsMenu();
    }

    public void showOwnerDialog(File f) {
        final Spinner perm_owner, perm_group;
        Button set_perm_ok, set_perm_cancel;

        final String absPath = f.getAbsolutePath();
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_owner, null, false);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(f.getName());
        builder.icon(getResources().getDrawable(R.drawable.ic_permissions));

        builder.customView(view, false);
        builder.cancelable(true);
        final MaterialDialog d = builder.show();

        perm_owner = (Spinner) view.findViewById(R.id.perm_owner);
        perm_group = (Spinner) view.findViewById(R.id.perm_group);
        set_perm_ok = (Button) view.findViewById(R.id.set_perm_ok);
        set_perm_cancel = (Button) view.findViewById(R.id.set_perm_cancel);

        ownerList = new ArrayList<>();
        ownerList = FileUtils.listOwners(this);
        final ArrayList<String> ownerNameList = new ArrayList<String>();

        final String[] usersArray = new String[ownerList.size()];

        for (int i = 0; i < ownerList.size(); i++) {
            usersArray[i] = ownerList.get(i).a().toString() + " - " + ownerList.get(i).b().toString();
            ownerNameList.add(ownerList.get(i).b());
        }

        ArrayAdapter<String> usersList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, usersArray);
        int currentOwnerPos = ownerNameList.indexOf(this.readOwnerGroup(f)[0]);
        int currentGroupPos = ownerNameList.indexOf(this.readOwnerGroup(f)[1]);

        perm_owner.setAdapter(usersList);
        perm_owner.setSelection(currentOwnerPos);
        perm_group.setAdapter(usersList);
        perm_group.setSelection(currentGroupPos);

        perm_owner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                int index = perm_owner.getSelectedItemPosition();
                selectedOwner = ownerList.get(index).b();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        perm_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                int index = perm_group.getSelectedItemPosition();
                selectedGroup = ownerList.get(index).b();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        set_perm_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = !selectedOwner.equals(readOwnerGroup(f)[0]) ? RootUtils.changeOwner(selectedOwner, absPath) : true;
                success = !selectedGroup.equals(readOwnerGroup(f)[1]) ? RootUtils.changeGroup(selectedGroup, absPath) : success;
                success = success && selectedOwner.equals(readOwnerGroup(f)[0]) && selectedGroup.equals(readOwnerGroup(f)[1]);
                if (success) {
                    Toast.makeText(MainActivity.this, "Owner Change successfull", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Owner Change unsuccessfull", Toast.LENGTH_SHORT).show();
                }

                d.dismiss();
            }
        });
        set_perm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

    }

    // Quotes a path so it is passed to the shell as a single argument
    private static String shellQuote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }

    public String[] readOwnerGroup(File f) {


        BufferedReader stdin = f.canRead() ? ShellHelper.execShell("ls -ld " + shellQuote(f.getAbsolutePath()))
                : d.a.a.a_2.c() ? ShellHelper.execAsRoot("busybox ls -ld " + shellQuote(f.getAbsolutePath())) :
                ShellHelper.execAsRoot("ls -ld " + shellQuote(f.getAbsolutePath()));

        String owner = null, group = null;

        try (BufferedReader in = stdin) {
            String[] arr = in.readLine().split("\\s+");
            owner = arr[2];
            group = arr[3];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String[]{owner, group};
    }

    public void showSetPermissions(File f) {
        LayoutInflater li;
        final String[] bits = new String[9];
        final FilePermissions savedPerms = readPermissions(f);
        final String absPath = f.getAbsolutePath();
        final String name = f.getName();
        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_file_permissions, null, false);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(name);
        builder.icon(getResources().getDrawable(R.drawable.ic_permissions));
        builder.customView(view, false);
        builder.cancelable(true);
        final MaterialDialog d = builder.show();

        final CheckBox user_r = (CheckBox) view.findViewById(R.id.user_r);
        final CheckBox user_w = (CheckBox) view.findViewById(R.id.user_w);
        final CheckBox user_x = (CheckBox) view.findViewById(R.id.user_x);
        final CheckBox group_r = (CheckBox) view.findViewById(R.id.group_r);
        final CheckBox group_w = (CheckBox) view.findViewById(R.id.group_w);
        final CheckBox group_x = (CheckBox) view.findViewById(R.id.group_x);
        final CheckBox all_r = (CheckBox) view.findViewById(R.id.all_r);
        final CheckBox all_w = (CheckBox) view.findViewById(R.id.all_w);
        final CheckBox all_x = (CheckBox) view.findViewById(R.id.all_x);
        final CheckBox sp_su = (CheckBox) view.findViewById(R.id.sp_su);
        final CheckBox sp_sg = (CheckBox) view.findViewById(R.id.sp_sg);
        final CheckBox sp_t = (CheckBox) view.findViewById(R.id.sp_t);
        final Button set_perm_ok = (Button) view.findViewById(R.id.set_perm_ok);
        final Button set_perm_cancel = (Button) view.findViewById(R.id.set_perm_cancel);
        TextView chmod_text = (TextView) view.findViewById(R.id.permission_text);
        // chmod
        chmod_text.setText(FilePermissions.toDisplayString(savedPerms));

        if (savedPerms.userRead)
            user_r.setChecked(true);

        if (savedPerms.userWrite)
            user_w.setChecked(true);

        if (savedPerms.userExec)
            user_x.setChecked(true);

        if (savedPerms.groupRead)
            group_r.setChecked(true);

        if (savedPerms.groupWrite)
            group_w.setChecked(true);

        if (savedPerms.groupExec)
            group_x.setChecked(true);

        if (savedPerms.otherRead)
            all_r.setChecked(true);

        if (savedPerms.otherWrite)
            all_w.setChecked(true);

        if (savedPerms.otherExec)
            all_x.setChecked(true);

        set_perm_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (user_r.isChecked()) {
                    bits[0] = "r";
                } else {

                    bits[0] = "-";
                }

                if (user_w.isChecked()) {
                    bits[1] = "w";
                } else {
                    bits[1] = "-";
                }

                if (user_x.isChecked()) {
                    bits[2] = "x";
                } else {
                    bits[2] = "-";
                }

                if (group_r.isChecked()) {
                    bits[3] = "r";
                } else {

                    bits[3] = "-";
                }

                if (group_w.isChecked()) {
                    bits[4] = "w";
                } else {
                    bits[4] = "-";
                }

                if (group_x.isChecked()) {
                    bits[5] = "x";
                } else {
                    bits[5] = "-";
                }
                if (all_r.isChecked()) {
                    bits[6] = "r";
                } else {

                    bits[6] = "-";
                }

                if (all_w.isChecked()) {
                    bits[7] = "w";
                } else {
                    bits[7] = "-";
                }

                if (all_x.isChecked()) {
                    bits[8] = "x";
                } else {
                    bits[8] = "-";
                }

                if (sp_su.isChecked()) {
                    if (user_x.isChecked()) {
                        bits[2] = "s";
                    } else {
                        bits[2] = "S";
                    }
                }

                if (sp_sg.isChecked()) {
                    if (group_x.isChecked()) {
                        bits[5] = "s";
                    } else {
                        bits[5] = "S";
                    }
                }

                if (sp_t.isChecked()) {
                    if (all_x.isChecked()) {
                        bits[8] = "t";
                    } else {
                        bits[8] = "T";
                    }
                }

                StringBuilder builder = new StringBuilder();
                for (String s : bits)
                    builder.append(s);
                String chmodPerms = builder.toString();
                boolean success = RootUtils.applyPermissions(chmodPerms, absPath);
                success = success && readPermissionString(f).equals(chmodPerms);
                if (success) {
                    Toast.makeText(MainActivity.this, "Permissions change successful", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Permissions were not applied.\n" +
                            "Maybe the file system doesn't support Permission Changes", Toast.LENGTH_SHORT).show();
                }
                d.dismiss();
            }
        });

        set_perm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

    }

    public FilePermissions readPermissions(File f) {
        FilePermissions perm = null;
        String[] stat_op = FilePermissionReader.readRawPermissions(f);
        if (stat_op != null) {
            perm = new FilePermissions(stat_op[0]);
        }
        return perm;
    }

    public void showEditPermissions(File f) {
        LayoutInflater li;
        final String[] bits = new String[9];
        final String savedPerms = readPermissionString(f);
        final String absPath = f.getAbsolutePath();
        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_file_permissions, null, false);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(f.getName());
        builder.icon(getResources().getDrawable(R.drawable.ic_permissions));
        builder.customView(view, false);
        builder.cancelable(true);
        final MaterialDialog d = builder.show();

        final CheckBox user_r = (CheckBox) view.findViewById(R.id.user_r);
        final CheckBox user_w = (CheckBox) view.findViewById(R.id.user_w);
        final CheckBox user_x = (CheckBox) view.findViewById(R.id.user_x);
        final CheckBox group_r = (CheckBox) view.findViewById(R.id.group_r);
        final CheckBox group_w = (CheckBox) view.findViewById(R.id.group_w);
        final CheckBox group_x = (CheckBox) view.findViewById(R.id.group_x);
        final CheckBox all_r = (CheckBox) view.findViewById(R.id.all_r);
        final CheckBox all_w = (CheckBox) view.findViewById(R.id.all_w);
        final CheckBox all_x = (CheckBox) view.findViewById(R.id.all_x);
        final CheckBox sp_su = (CheckBox) view.findViewById(R.id.sp_su);
        final CheckBox sp_sg = (CheckBox) view.findViewById(R.id.sp_sg);
        final CheckBox sp_t = (CheckBox) view.findViewById(R.id.sp_t);
        final Button set_perm_ok = (Button) view.findViewById(R.id.set_perm_ok);
        final Button set_perm_cancel = (Button) view.findViewById(R.id.set_perm_cancel);
        TextView chmod_text = (TextView) view.findViewById(R.id.permission_text);

        // chmod
        chmod_text.setText(savedPerms);

        if (savedPerms.charAt(0) == 'r')
            user_r.setChecked(true);

        if (savedPerms.charAt(1) == 'w')
            user_w.setChecked(true);

        if (savedPerms.charAt(2) == 'x' || savedPerms.charAt(2) == 's')
            user_x.setChecked(true);

        if (savedPerms.charAt(3) == 'r')
            group_r.setChecked(true);

        if (savedPerms.charAt(4) == 'w')
            group_w.setChecked(true);

        if (savedPerms.charAt(5) == 'x' || savedPerms.charAt(5) == 's')
            group_x.setChecked(true);

        if (savedPerms.charAt(6) == 'r')
            all_r.setChecked(true);

        if (savedPerms.charAt(7) == 'w')
            all_w.setChecked(true);

        if (savedPerms.charAt(8) == 'x' || savedPerms.charAt(8) == 't')
            all_x.setChecked(true);

        if (savedPerms.charAt(2) == 'S' || savedPerms.charAt(2) == 's')
            sp_su.setChecked(true);

        if (savedPerms.charAt(5) == 'S' || savedPerms.charAt(5) == 's')
            sp_sg.setChecked(true);

        if (savedPerms.charAt(8) == 'T' || savedPerms.charAt(8) == 't')
            sp_t.setChecked(true);

        set_perm_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (user_r.isChecked()) {
                    bits[0] = "r";
                } else {

                    bits[0] = "-";
                }

                if (user_w.isChecked()) {
                    bits[1] = "w";
                } else {
                    bits[1] = "-";
                }

                if (user_x.isChecked()) {
                    bits[2] = "x";
                } else {
                    bits[2] = "-";
                }

                if (group_r.isChecked()) {
                    bits[3] = "r";
                } else {

                    bits[3] = "-";
                }

                if (group_w.isChecked()) {
                    bits[4] = "w";
                } else {
                    bits[4] = "-";
                }

                if (group_x.isChecked()) {
                    bits[5] = "x";
                } else {
                    bits[5] = "-";
                }
                if (all_r.isChecked()) {
                    bits[6] = "r";
                } else {

                    bits[6] = "-";
                }

                if (all_w.isChecked()) {
                    bits[7] = "w";
                } else {
                    bits[7] = "-";
                }

                if (all_x.isChecked()) {
                    bits[8] = "x";
                } else {
                    bits[8] = "-";
                }

                if (sp_su.isChecked()) {
                    if (user_x.isChecked()) {
                        bits[2] = "s";
                    } else {
                        bits[2] = "S";
                    }
                }

                if (sp_sg.isChecked()) {
                    if (group_x.isChecked()) {
                        bits[5] = "s";
                    } else {
                        bits[5] = "S";
                    }
                }

                if (sp_t.isChecked()) {
                    if (all_x.isChecked()) {
                        bits[8] = "t";
                    } else {
                        bits[8] = "T";
                    }
                }

                StringBuilder builder = new StringBuilder();
                for (String s : bits)
                    builder.append(s);
                String chmodPerms = builder.toString();
                boolean success = RootUtils.applyPermissions(chmodPerms, absPath);
                success = success && readPermissionString(f).equals(chmodPerms);
                if (success) {
                    Toast.makeText(MainActivity.this, "Permissions change successful", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Permissions were not applied.\n" +
                            "Maybe the file system doesn't support Permission Changes", Toast.LENGTH_SHORT).show();
                }
                d.dismiss();
            }
        });

        set_perm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

    }

    public String readPermissionString(File f) {
        String permissionString;

        BufferedReader stdin;
        if (f.canRead()) {
            try {
                stdin = ShellHelper.execShell("ls -ld " + shellQuote(f.getAbsolutePath()));
            } catch (Exception e) {
                stdin = ShellHelper.execAsRoot("busybox ls -ld " + shellQuote(f.getAbsolutePath()));
            }
        } else {
            stdin = d.a.a.a_2.c() ? ShellHelper.execAsRoot("busybox ls -ld " + shellQuote(f.getAbsolutePath())) :
                    ShellHelper.execAsRoot("ls -ld " + shellQuote(f.getAbsolutePath()));
        }

        try (BufferedReader in = stdin) {
            permissionString = in.readLine().split("\\s+")[0].substring(1, 10);
            if (permissionString == null) {
                permissionString = "";
            }
        } catch (IOException e1) {
            permissionString = "";
            e1.printStackTrace();
        }

        return permissionString;
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(15l);
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        String currentPath;
        switch (requestCode) {

            case 0:
                if (resultCode == RESULT_OK) {
                    currentPath = data.getExtras().getString("dir");
                    FileGridFragment.navigator.navigateTo(currentPath);
                    openPanel(2, new File(currentPath).getName());
                    FileGridFragment.openCurrentPath();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    currentPath = data.getStringExtra("gesture_path");
                    if (!AppState.prefsHelper.hasGesture(currentPath)) {
                        openPath(currentPath, currentPanel);
                    } else {
                        LockDialog dialog = new LockDialog(this, new FileItem(new File(currentPath),
                                null, null, null), prefs, AppState.ActionType.G_OPEN, null);
                    }
                }
                break;
        }
    }

    public static void openPath(String path, int panel) {
        File file = new File(path);

        if (file.isDirectory() && file.exists()) {
            switch (panel) {
                case 0:
                    if (file.canRead()) {
                        FileGridFragment.navigateTo(path);
                        openPanel(2, file.getName());
                        FileGridFragment.reloadList();
                    } else {
                        FileListFragment.navigateTo(path);
                        openPanel(1, file.getName());
                        FileListFragment.reloadList();
                    }
                    break;
                case 1:
                    FileListFragment.navigateTo(path);
                    openPanel(1, file.getName());
                    FileListFragment.reloadList();
                    break;
                case 2:
                    FileGridFragment.navigateTo(path);
                    openPanel(panel, file.getName());
                    FileGridFragment.reloadList();
                    break;
                case 3:
                    FileGridFragment.navigateTo(path);
                    openPanel(2, file.getName());
                    FileGridFragment.reloadList();
                    break;
            }
        } else if (file.exists()) {
            final String mimeType = MimeTypes.getMimeType(file.getName());
            ExternalViewer ev = new ExternalViewer(AppState.activity, Uri.parse(path), mimeType,
                    false);
        }
    }

    public void shareFiles(ArrayList<FileItem> files) {

        ArrayList<Uri> arrUri = new ArrayList<Uri>();
        for (int i = 0; i < files.size(); i++) {
            FileItem item = files.get(i);
            if (item != null) {
                arrUri.add(Uri.fromFile(files.get(i).getFile()));
            }
        }
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, arrUri);
        startActivity(Intent.createChooser(intent, "Send via.."));
    }

    public void shareApps(ArrayList<ApplicationInfo> apps) {
        ArrayList<Uri> arrUri = new ArrayList<Uri>();
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo info = apps.get(i);
            if (info != null) {
                arrUri.add(Uri.fromFile(new File(info.sourceDir)));
            }
        }
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/vnd.android.package-archive");
        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, arrUri);
        startActivity(Intent.createChooser(intent, "Send via.."));
    }

    public void uninstallApps(ArrayList<ApplicationInfo> apps) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo info = apps.get(i);
            Uri packageURI = Uri.parse("package:" + info.packageName);
            intent.setData(packageURI);
            startActivity(intent);
        }

    }

    public static int currentPanelIndex() {
        return viewPager.getCurrentItem();
    }

    private void applyThemeColor(int color) {
        toolbar.setBackgroundColor(color);
        topToolbar.setBackgroundColor(color);
        tabStrip.setBackgroundColor(color);
        tabStrip.setIndicatorColor(indicatorColorFor(color));
        bottomToolbar.setBackgroundColor(color);
        ((LinearLayout) findViewById(R.id.drawer_list)).setBackgroundColor(
                color);
        ((LinearLayout) findViewById(R.id.drawer_list_right))
                .setBackgroundColor(color);
    }

    private int indicatorColorFor(int color) {
        int red = getResources().getColor(R.color.red);
        int violet = getResources().getColor(R.color.violet);
        int orange = getResources().getColor(R.color.pink);
        int grey = getResources().getColor(R.color.grey);
        int green = getResources().getColor(R.color.green);
        int blue = getResources().getColor(R.color.blue);

        if (color == violet) {
            return getResources().getColor(R.color.indicator_color_violet);
        } else if (color == red) {
            return getResources().getColor(R.color.indicator_color_red);
        } else if (color == orange) {
            return getResources().getColor(R.color.indicator_color_orange);
        } else if (color == green) {
            return getResources().getColor(R.color.indicator_color_green);
        } else if (color == grey) {
            return getResources().getColor(R.color.indicator_color_grey);
        } else if (color == blue) {
            return getResources().getColor(R.color.indicator_color_blue);
        } else {
            return getResources().getColor(R.color.semi_white);
        }
    }

    private void bindViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip1);
        viewPager = (TransitionViewPager) findViewById(R.id.view);
        drawerLayout = (DrawerLayout) findViewById(R.id.sliding_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.bottom_options);
        topToolbar = (Toolbar) findViewById(R.id.toolbar_top);
        clipBoard = new ClipBoard(this);
        premiumButton = (Button) findViewById(R.id.get_premium_button);
        premiumButton2 = (Button) findViewById(R.id.get_premium_button2);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        launchAppsView = findViewById(R.id.action_launch_apps);
                        if (launchAppsView != null) {
                            int[] location = new int[2];
                            launchAppsView.getLocationInWindow(location);
                        }
                    }
                });
        prefsEditor = prefs.edit();

    }

    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            drawerLayout.closeDrawers();
        } else if (clipBoard.isOpen()) {
            clipBoard.close();
        } else {
            int index = viewPager.getCurrentItem();
            if (AppState.longClickFlags[index]) {
                sendBroadcast(new Intent("inflate_normal_menu"));
            } else {
                if (index == 0) {
                    if (CurrentFolderHolder.canGoBack()) {
                        CurrentFolderHolder.goBack();
                    } else {
                        if (index == AppState.panelNo) {
                            confirmExit();
                        } else if (index != AppState.panelNo) {
                            viewPager.setCurrentItem(AppState.panelNo);
                        }
                    }
                } else if (index == 1) {
                    if (FileListFragment.isAtRoot()
                            && index != AppState.panelNo) {
                        viewPager.setCurrentItem(AppState.panelNo);
                    } else if (FileListFragment.isAtRoot()) {
                        confirmExit();
                    } else {
                        FileListFragment.navigateUp();
                    }
                } else if (index == 2) {
                    if (FileGridFragment.isAtRoot()
                            && index != AppState.panelNo) {
                        viewPager.setCurrentItem(AppState.panelNo);
                    } else if (FileGridFragment.isAtRoot()) {
                        confirmExit();
                    } else {
                        FileGridFragment.navigateUp();
                    }
                } else if (index == 3) {
                    if (index == AppState.panelNo) {
                        confirmExit();
                    } else {
                        viewPager.setCurrentItem(AppState.panelNo);
                    }
                } else {
                    viewPager.setCurrentItem(AppState.panelNo);
                }
            }
        }

    }

    private void confirmExit() {
        if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.pressbackagain, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openPanel(int panel, String title) {
        setTabTitle(panel, title);
        viewPager.setCurrentItem(panel);
    }

    public static void setTabTitle(int panel, String title) {
        TabsPagerAdapter.setTitle(panel, (panel == 1 && title.equalsIgnoreCase("") ? "/" : title));
        tabStrip.setTabUpdated(true);
        tabStrip.notifyDataSetChanged();
    }

    private void applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarManager mTintManager = new SystemBarManager(this);
            // enable status bar tint
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(AppState.colorStyle);
            boolean isNavBarTranslucent = mTintManager.getConfig().hasNavigationBar();
            if (isNavBarTranslucent) {
                mTintManager.setNavigationBarTintEnabled(true);
                mTintManager.setNavigationBarTintColor(AppState.colorStyle);
            }

            LinearLayout drawerListParent = (LinearLayout) findViewById(R.id.drawer_list);
            LinearLayout frameContainerParent = (LinearLayout) findViewById(R.id.frame_container);

            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                frameContainerParent.setPadding(0, getStatusBarHeight(), 0, isNavBarTranslucent ? getNavigationBarHeight() : 0);
                drawerListParent.setPadding(0, getStatusBarHeight(), 0, isNavBarTranslucent ? getNavigationBarHeight() : 0);
            } else {
                frameContainerParent.setPadding(0, getStatusBarHeight(), isNavBarTranslucent ? getNavigationBarHeight() : 0, 0);
                drawerListParent.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }

    }

    // IF WIDTH == HEIGHT THEN DEVICE IS SQUARE (3)
    // IF WIDTH < HEIGHT THEN IT IS PORTRAIT (1)
    // OTHERWISE IT IS LANDSCAPE (2)
    public int getScreenOrientation() {
        Display d = instance.getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (d.getWidth() == d.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else if (d.getWidth() < d.getHeight()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setupBottomBar() {
        bottomToolbar.inflateMenu(R.menu.menu_bottom);

        if (!AppState.actionAtTop) {
            bottomToolbar.setNavigationIcon(R.drawable.ic_up_action);
        } else {
            bottomToolbar.setNavigationIcon(R.drawable.ic_down_action);
        }

        bottomToolbar
                .setOnMenuItemClickListener(this);

        if (AppState.listType == 2) {
            bottomToolbar.getMenu().findItem(
                    R.id.detail_ls).setChecked(true);
        } else {
            bottomToolbar.getMenu().findItem(
                    R.id.simple_ls).setChecked(true);
        }

        switch (AppState.sortType) {
            case 1:
                bottomToolbar.getMenu().findItem(R.id.sort_az).setChecked(true);
                break;
            case 2:
                bottomToolbar.getMenu().findItem(R.id.sort_za).setChecked(true);
                break;
            case 3:
                bottomToolbar.getMenu().findItem(R.id.size_smaller)
                        .setChecked(true);
                break;
            case 4:
                bottomToolbar.getMenu().findItem(R.id.size_bigger)
                        .setChecked(true);
                break;
            case 5:
                bottomToolbar.getMenu().findItem(R.id.date_new).setChecked(true);
                break;
            case 6:
                bottomToolbar.getMenu().findItem(R.id.date_old).setChecked(true);
                break;
        }

        bottomToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppState.actionAtTop) {
                    bottomToolbar.setNavigationIcon(R.drawable.ic_down_action);
                    topToolbar.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);
                    setSupportActionBar(topToolbar);
                } else {
                    bottomToolbar.setNavigationIcon(R.drawable.ic_up_action);
                    topToolbar.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    setSupportActionBar(toolbar);
                }
                invalidateOptionsMenu();
                actionBar = getSupportActionBar();
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                AppState.actionAtTop = !AppState.actionAtTop;
                prefsEditor.putBoolean("ACTION_AT_TOP",
                        AppState.actionAtTop);
                prefsEditor.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int panelIndex = viewPager.getCurrentItem();

            if (action.equalsIgnoreCase("inflate_long_click_menu")) {

                AppState.longClickFlags[panelIndex] = true;
                invalidateOptionsMenu();

            } else if (action.equalsIgnoreCase("inflate_normal_menu")) {

                AppState.longClickFlags[panelIndex] = false;
                if (panelIndex == 2) {
                    FileGridFragment.clearSelection();
                } else if (panelIndex == 1) {
                    FileListFragment.clearSelection();
                } else if (panelIndex == 3) {
                    AppsFragment.clearSelection();
                } else if (panelIndex == 0) {
                    CurrentFolderHolder.clearSelection();
                }
                invalidateOptionsMenu();
                viewPager.setCurrentItem(panelIndex);

            } else if (action.equalsIgnoreCase("update_action_bar_long_click")) {
                if (AppState.longClickFlags[panelIndex]) {
                    drawerIcon = (ImageView) toolbar
                            .findViewById(R.id.open_drawer_menu);
                    drawerIcon.setBackgroundColor(AppState.colorStyle);
                    drawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.long_click_check));

                    drawerIcon = (ImageView) topToolbar
                            .findViewById(R.id.open_drawer_menu);
                    drawerIcon.setBackgroundColor(AppState.colorStyle);
                    drawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.long_click_check));

                    switch (panelIndex) {
                        case 0:

                            noSelectionView = (TextView) topToolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(CurrentFolderHolder.selectedCount
                                    + " selected");

                            noSelectionView = (TextView) toolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(CurrentFolderHolder.selectedCount
                                    + " selected");

                            totalSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(CurrentFolderHolder.folderCount + " folder");

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(CurrentFolderHolder.folderCount + " folder");

                            availSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.avail_space);
                            availSpaceView.setText(CurrentFolderHolder.fileCount + " file ");

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.avail_space);
                            totalSpaceView.setText(CurrentFolderHolder.fileCount + " file ");

                            break;
                        case 1:
                            noSelectionView = (TextView) topToolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(FileListFragment.selectedCount
                                    + " selected");

                            noSelectionView = (TextView) toolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(FileListFragment.selectedCount
                                    + " selected");

                            totalSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(FileListFragment.selectedDirCount + " folder");

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(FileListFragment.selectedDirCount + " folder");

                            availSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.avail_space);
                            availSpaceView.setText(FileListFragment.selectedFileCount + " file ");

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.avail_space);
                            totalSpaceView.setText(FileListFragment.selectedFileCount + " file ");

                            break;
                        case 2:
                            noSelectionView = (TextView) topToolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(FileGridFragment.selectedCount
                                    + " selected");

                            noSelectionView = (TextView) toolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(FileGridFragment.selectedCount
                                    + " selected");

                            totalSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(FileGridFragment.selectedDirCount + " folder");

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(FileGridFragment.selectedDirCount + " folder");

                            availSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.avail_space);
                            availSpaceView.setText(FileGridFragment.selectedFileCount + " file ");

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.avail_space);
                            totalSpaceView.setText(FileGridFragment.selectedFileCount + " file ");

                            break;
                        case 3:
                            noSelectionView = (TextView) topToolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(AppsFragment.selectedCount + " selected");

                            noSelectionView = (TextView) toolbar
                                    .findViewById(R.id.no_selection);
                            noSelectionView.setText(AppsFragment.selectedCount + " selected");

                            totalSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(totalSpaceText);

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.total_space);
                            totalSpaceView.setText(totalSpaceText);

                            availSpaceView = (TextView) topToolbar
                                    .findViewById(R.id.avail_space);
                            availSpaceView.setText(freeSpaceText);

                            totalSpaceView = (TextView) toolbar
                                    .findViewById(R.id.avail_space);
                            totalSpaceView.setText(freeSpaceText);
                            break;
                    }
                }
            } else if (action.equalsIgnoreCase("list_view_anim_changed")) {
                CurrentFolderHolder.updateListAnimation();
                FileListFragment.attachScrollHelper();
                FileGridFragment.attachScrollHelper();
                AppsFragment.updateListAnimation();
            } else if (action.equalsIgnoreCase("RP_DELETE")) {
                AppState.longClickFlags[panelIndex] = false;
                invalidateOptionsMenu();
                updateSpaceInfo();
            } else if (action.endsWith("UPDATE_SPACE")) {
                updateSpaceInfo();
            } else if (action.equalsIgnoreCase("RP_ZIP_OPEN")) {
                navigateToItem(panelIndex, 1);
            } else if (action.equalsIgnoreCase("RP_RAR_OPEN")) {
                navigateToItem(panelIndex, 2);
            } else if (action.equalsIgnoreCase("RP_TAR_OPEN")) {
                navigateToItem(panelIndex, 3);
            }
        }
    }

    private void navigateToItem(int index, int archiveType) {
        switch (index) {
            case 0:
                viewPager.setCurrentItem(2);
                FileGridFragment.openArchive(archiveType);
                break;
            case 1:
                FileListFragment.openArchive(archiveType);
                break;
            case 2:
                FileGridFragment.openArchive(archiveType);
                break;
        }
    }

    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter(
                "inflate_long_click_menu");
        filter.addAction("inflate_normal_menu");
        filter.addAction("update_action_bar_long_click");
        filter.addAction("list_view_anim_changed");
        filter.addAction("pager_anim_changed");
        filter.addAction("RP_DELETE");
        filter.addAction("UPDATE_SPACE");
        filter.addAction("RP_RAR_OPEN");
        filter.addAction("RP_ZIP_OPEN");
        filter.addAction("RP_TAR_OPEN");
        registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        unregisterReceiver(actionReceiver);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        currentPanel = viewPager.getCurrentItem();

        String action = String.valueOf(item.getTitle());
        AnalyticsTracker.trackFileMenuClick(instance, action);

        switch (item.getItemId()) {
            case R.id.search_file:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case R.id.new_folder:
                switch (currentPanel) {
                    case 0:
                        Toast.makeText(this, R.string.cant_create_here, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        new CreateItemDialog(this, FileListFragment.getCurrentFolder(),
                                currentPanel, true);
                        break;
                    case 2:
                        new CreateItemDialog(this, FileGridFragment.getCurrentFolder(),
                                currentPanel, true);
                        break;
                    case 3:
                        Toast.makeText(this, R.string.cant_create_here, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case R.id.new_file:
                switch (currentPanel) {
                    case 0:
                        Toast.makeText(this, R.string.cant_create_here, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        new CreateItemDialog(this, FileListFragment.getCurrentFolder(),
                                currentPanel, false);
                        break;
                    case 2:
                        new CreateItemDialog(this, FileGridFragment.getCurrentFolder(),
                                currentPanel, false);
                        break;
                    case 3:
                        Toast.makeText(this, R.string.cant_create_here, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case R.id.grey:
                AppState.colorStyle = getResources().getColor(R.color.grey);
                refreshTheme();
                break;
            case R.id.red:
                AppState.colorStyle = getResources().getColor(R.color.red);
                refreshTheme();
                break;
            case R.id.pink:
                AppState.colorStyle = getResources().getColor(R.color.pink);
                refreshTheme();
                break;
            case R.id.green:
                AppState.colorStyle = getResources().getColor(R.color.green);
                refreshTheme();
                break;
            case R.id.blue:
                AppState.colorStyle = getResources().getColor(R.color.blue);
                refreshTheme();
                break;
            case R.id.violet:
                AppState.colorStyle = getResources().getColor(R.color.violet);
                refreshTheme();
                break;
            case R.id.action_refresh:

                Toast.makeText(this, "Refreshing..", Toast.LENGTH_SHORT).show();

                if (!AppState.longClickFlags[currentPanel]) {

                    switch (currentPanel) {
                        case 0:
                            CurrentFolderHolder.refreshKeepingScroll();
                            FavoriteStore.refreshCache();
                            break;
                        case 1:
                            FileListFragment.refreshKeepingScroll();
                            break;
                        case 2:
                            FileGridFragment.refreshKeepingScroll();
                            break;
                        case 3:
                            AppsFragment.refresh();
                            break;

                    }
                }
                break;
            case R.id.simple_ls:
                applyListType(1, viewPager.getCurrentItem());
                bottomToolbar.getMenu().findItem(R.id.simple_ls).setChecked(true);
                bottomToolbar.getMenu().findItem(R.id.detail_ls).setChecked(false);
                break;
            case R.id.detail_ls:
                applyListType(2, viewPager.getCurrentItem());
                bottomToolbar.getMenu().findItem(R.id.simple_ls).setChecked(false);
                bottomToolbar.getMenu().findItem(R.id.detail_ls).setChecked(true);
                break;
            case R.id.sort_az:
                applySort(1, currentPanel);
                break;
            case R.id.sort_za:
                applySort(2, currentPanel);
                break;
            case R.id.size_smaller:
                applySort(3,
                        currentPanel);
                break;
            case R.id.size_bigger:
                applySort(4,
                        currentPanel);
                break;
            case R.id.date_new:
                applySort(5,
                        currentPanel);
                break;
            case R.id.date_old:
                applySort(6,
                        currentPanel);
                break;
        }
        return true;
    }

    private void applySort(int sortType, int currentPanel) {
        AppState.sortType = sortType;
        prefsEditor.putInt("SORT_TYPE", AppState.sortType);
        prefsEditor.commit();

        bottomToolbar.getMenu().findItem(R.id.sort_az).setChecked(false);

        bottomToolbar.getMenu().findItem(R.id.sort_za).setChecked(false);

        bottomToolbar.getMenu().findItem(R.id.size_smaller).setChecked(false);

        bottomToolbar.getMenu().findItem(R.id.size_bigger).setChecked(false);

        bottomToolbar.getMenu().findItem(R.id.date_new).setChecked(false);

        bottomToolbar.getMenu().findItem(R.id.date_old).setChecked(false);

        switch (AppState.sortType) {
            case 1:
                bottomToolbar.getMenu().findItem(R.id.sort_az).setChecked(true);
                break;
            case 2:
                bottomToolbar.getMenu().findItem(R.id.sort_za).setChecked(true);
                break;
            case 3:
                bottomToolbar.getMenu().findItem(R.id.size_smaller)
                        .setChecked(true);
                break;
            case 4:
                bottomToolbar.getMenu().findItem(R.id.size_bigger)
                        .setChecked(true);
                break;
            case 5:
                bottomToolbar.getMenu().findItem(R.id.date_new).setChecked(true);
                break;
            case 6:
                bottomToolbar.getMenu().findItem(R.id.date_old).setChecked(true);
                break;
        }

        switch (currentPanel) {
            case 0:
                if (!AppState.longClickFlags[0]) {
                    CurrentFolderHolder.reloadList();
                }
                break;
            case 1:
                if (!AppState.longClickFlags[1]) {
                    FileListFragment.reloadList();
                }
                break;
            case 2:
                if (!AppState.longClickFlags[2]) {
                    FileGridFragment.reloadList();
                }
                break;
            case 3:
                if (!AppState.longClickFlags[3]) {
                    AppsFragment.reloadList();
                }
                break;
        }

        for (int i = 0; i < 4; i++) {
            if (i != currentPanel) {
                switch (i) {
                    case 0:
                        if (!AppState.longClickFlags[0]) {
                            CurrentFolderHolder.reloadList();
                        }
                        break;
                    case 1:
                        if (!AppState.longClickFlags[1]) {
                            FileListFragment.reloadList();
                        }
                        break;
                    case 2:
                        if (!AppState.longClickFlags[2]) {
                            FileGridFragment.reloadList();
                        }
                        break;
                    case 3:
                        if (!AppState.longClickFlags[3]) {
                            AppsFragment.reloadList();
                        }
                        break;
                }
            }
        }

    }

    private void applyListType(int value, int currentPanel) {
        AppState.listType = value;
        prefsEditor.putInt("LIST_TYPE", AppState.listType);
        prefsEditor.commit();

        switch (currentPanel) {
            case 0:
                if (!AppState.longClickFlags[0]) {
                    CurrentFolderHolder.reloadList();
                }
                break;
            case 1:
                if (!AppState.longClickFlags[1]) {
                    FileListFragment.reloadList();
                }
                break;
            case 2:
                if (!AppState.longClickFlags[2]) {
                    FileGridFragment.reloadList();
                }
                break;
            case 3:
                if (!AppState.longClickFlags[3]) {
                    AppsFragment.reloadList();
                }
                break;
        }

        for (int i = 0; i < 4; i++) {
            if (i != currentPanel) {
                switch (i) {
                    case 0:
                        if (!AppState.longClickFlags[0]) {
                            CurrentFolderHolder.reloadList();
                        }
                        break;
                    case 1:
                        if (!AppState.longClickFlags[1]) {
                            FileListFragment.reloadList();
                        }
                        break;
                    case 2:
                        if (!AppState.longClickFlags[2]) {
                            FileGridFragment.reloadList();
                        }
                        break;
                    case 3:
                        if (!AppState.longClickFlags[3]) {
                            AppsFragment.reloadList();
                        }
                        break;
                }
            }
        }

    }

    private void refreshTheme() {
        applyThemeColor(AppState.colorStyle);
        applyWindowInsets();
        ThemeHelper.apply(AppState.colorStyle, this);
        ThemeHelper.applyTo(this);
        ThemeHelper.applyPanel(viewPager.getCurrentItem());

        prefsEditor.putInt("COLOR_STYLE", AppState.colorStyle);
        prefsEditor.putInt("ICON", AppState.iconStyle);
        prefsEditor.commit();

        drawerIcon = (ImageView) toolbar
                .findViewById(R.id.open_drawer_menu);
        drawerIcon.setBackgroundColor(AppState.colorStyle);
        drawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));

        drawerIcon = (ImageView) topToolbar
                .findViewById(R.id.open_drawer_menu);
        drawerIcon.setBackgroundColor(AppState.colorStyle);
        drawerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));
    }

    public void setupDrawerMenu() {

        ExpandableListView drawerMenuList = (ExpandableListView) drawerLayout.findViewById(R.id.drawer_menu_list);
        DrawerAdapter drawerAdapter = new DrawerAdapter();
        drawerMenuList.setAdapter(drawerAdapter);
        drawerMenuList.setSelector(R.drawable.while_list_selector_hd);
        drawerMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent;

                switch (groupPosition) {
                    case 0:
                        EventLogger.logEvent(instance, " Screen Storage Analytics");
                        intent = new Intent(MainActivity.this, GraphAnalysis.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        break;
                    case 1:
                        EventLogger.logEvent(instance, "File Cleaner");
                        break;
                    case 2:
                        EventLogger.logEvent(instance, "File Mover");
                        break;
                    case 3:
                        EventLogger.logEvent(instance, "File Zipper");
                        break;
                    case 4:
                        EventLogger.logEvent(instance, "Check for update");
                        checkForUpdate();
                        break;
                }

                return false;
            }
        });

        drawerMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                int group = 0;
                String groupName = null;
                switch (childPosition) {
                    case 0:
                        groupName = " favorite ";
                        group = 0;
                        break;
                    case 1:
                        groupName = " music ";
                        group = 1;
                        break;
                    case 2:
                        groupName = " apps ";
                        group = 2;
                        break;
                    case 3:
                        groupName = " photos ";
                        group = 3;
                        break;
                    case 4:
                        groupName = " videos ";
                        group = 4;
                        break;
                    case 5:
                        groupName = " documents ";
                        group = 5;
                        break;
                    case 6:
                        groupName = " archives ";
                        group = 6;
                        break;
                    case 7:
                        groupName = " unknown ";
                        group = 7;
                        break;
                }

                TweakDialog tweak = new TweakDialog(MainActivity.this, groupPosition, groupName, group);

                return false;
            }
        });

    }

    private void checkForUpdate() {

        UpdateChecker checker= new UpdateChecker(this, new Handler());
        checker.setIgnoreCache(true);
        checker.setShowProgress(true);
        checker.start();

    }

    class DrawerAdapter extends BaseExpandableListAdapter {

        String[] groupNames = getResources().getStringArray(R.array.drawer_ls);

        String[] cleanerItems = getResources().getStringArray(R.array.cleaner);
        String[] moverItems = getResources().getStringArray(R.array.mover);
        String[] zipperItems = getResources().getStringArray(R.array.ziper);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_item_intent, parent, false);

            DrawerViewHolder holder = new DrawerViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iconImage2);
            holder.label = (TextView) view.findViewById(R.id.directoryName2);

            view.setPadding(30, 0, 0, 0);
            view.setTag(holder);

            switch (groupPosition) {
                case 1:
                    holder.label.setText(cleanerItems[childPosition]);
                    break;
                case 2:
                    holder.label.setText(moverItems[childPosition]);
                    break;
                case 3:
                    holder.label.setText(zipperItems[childPosition]);
                    break;
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int len = 0;
            switch (groupPosition) {
                case 1:
                    len = cleanerItems.length;
                    break;
                case 2:
                    len = moverItems.length;
                    break;
                case 3:
                    len = zipperItems.length;
                    break;
            }

            return len;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupNames.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_item_intent, parent, false);

            DrawerViewHolder holder = new DrawerViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iconImage2);
            holder.label = (TextView) view.findViewById(R.id.directoryName2);

            view.setTag(holder);

            switch (groupPosition) {
                case 0:
                    holder.icon.setBackgroundResource(R.drawable.graph_analysis_hd);
                    break;
                case 1:
                    holder.icon.setBackgroundResource(R.drawable.file_cleaner_hd);
                    break;
                case 2:
                    holder.icon.setBackgroundResource(R.drawable.file_mover_hd);
                    break;
                case 3:
                    holder.icon.setBackgroundResource(R.drawable.file_zipper_hd);
                    break;
                case 4:
                    holder.icon.setBackgroundResource(R.drawable.update_check_hd);
                    break;
            }
            holder.label.setText(groupNames[groupPosition]);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class DrawerViewHolder {
            ImageView icon;
            TextView  label;
        }
    }

    private void showDeviceName() {
        TextView devName = (TextView) findViewById(R.id.dev_id);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.length() == 0 || model == null) {
            model = getString(R.string.unknown);
        } else {
            if (!model.contains(manufacturer)) {
                model = manufacturer + " " + model;
            }
            char[] arr = model.toCharArray();
            if (!Character.isUpperCase(arr[0])) {
                arr[0] = Character.toUpperCase(arr[0]);
            }
            model = String.valueOf(arr);
        }
        devName.setText(model);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_drawer_menu:
                if (!AppState.longClickFlags[viewPager
                        .getCurrentItem()]) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
        }
    }

    private void updateSpaceInfo() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                freeSpaceText = getString(R.string.free);
                totalSpaceText = getString(R.string.total);
            }

            @Override
            protected Void doInBackground(Void... params) {
                File root = Environment.getExternalStorageDirectory();

                long total = root.getTotalSpace();
                long available = root.getFreeSpace();

                if (available > AppState.gbThreshold) {
                    freeSpaceText = freeSpaceText + " "
                            + String.format(AppState.gbFormat,
                            (double) available / AppState.gbThreshold);
                } else if (available > AppState.mbThreshold) {
                    freeSpaceText = freeSpaceText + " "
                            + String.format(AppState.mbFormat,
                            (double) available / AppState.mbThreshold);
                } else if (available > 1024) {
                    freeSpaceText = freeSpaceText + " "
                            + String.format(AppState.kbFormat,
                            (double) available / 1024);
                } else {
                    freeSpaceText = freeSpaceText + " "
                            + String.format(AppState.byteFormat,
                            (double) available);
                }

                if (total > AppState.gbThreshold) {
                    totalSpaceText = totalSpaceText + " "
                            + String.format(AppState.gbFormat, (double) total
                            / AppState.gbThreshold);
                } else if (total > AppState.mbThreshold) {
                    totalSpaceText = totalSpaceText + " "
                            + String.format(AppState.mbFormat, (double) total
                            / AppState.mbThreshold);
                } else if (total > 1024) {
                    totalSpaceText = totalSpaceText + " "
                            + String.format(AppState.kbFormat, (double) total / 1024);
                } else {
                    totalSpaceText = totalSpaceText + " "
                            + String.format(AppState.byteFormat, (double) total);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                TextView avail = (TextView) toolbar.findViewById(R.id.avail_space);
                TextView total = (TextView) toolbar.findViewById(R.id.total_space);
                avail.setText(freeSpaceText);
                total.setText(totalSpaceText);

                TextView availTop = (TextView) topToolbar.findViewById(R.id.avail_space);
                TextView totalTop = (TextView) topToolbar.findViewById(R.id.total_space);
                availTop.setText(freeSpaceText);
                totalTop.setText(totalSpaceText);
            }
        }.execute();
    }

    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            Log.i("ImageLoadTask", "Loading image...");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.i("ImageLoadTask", "Attempting to load image URL: " + params[0]);
            Bitmap bitmap;
            try {
                bitmap = downloadBitmap(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap) {
            if (resultBitmap != null) {
                if (!paused && !promoSuppressed) {
                    showPromo(resultBitmap);
                }
            } else {
                Log.e("ImageLoadTask", "Failed to load  image");
            }
        }
    }
    public static Bitmap downloadBitmap(String url) {

        Bitmap bitmap;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoInput(true);
            con.connect();
            try (InputStream in = con.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
    private void showPromo(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.promotion_dialog, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.promo_text);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.promo_banner);
        imageView.setImageBitmap(bitmap);
        textView.setText(getPromoText());
        AlertDialog alert = builder.setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("Try Now!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openStoreListing(getPromoPackage());
                        AnalyticsTracker.trackPromoClick(instance, getPromoPackage());
                        EventLogger.logEvent(instance, "Promo Click"+getPromoPackage());
                        disablePromo();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        disablePromo();
                    }
                })
                .create();
        if (MainActivity.getInstance() != null && shouldShowPromo() || !lastPromoText.equals(getPromoText())) {
            alert.show();
            AnalyticsTracker.trackPromoImpression(instance, getPromoPackage());
            EventLogger.logEvent(instance, "Promo Impression"+getPromoPackage());
        }
    }

    private String getPromoText() {
        return promoPrefs.getString("promoText", "");
    }

    private String getPromoPackage() {
        return promoPrefs.getString("promoPackage", "com.ksharkapps.storage.cleanerlite");
    }

    public void disablePromo() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("displayPromo", false);
        editor.commit();
    }

    public boolean shouldShowPromo() {
        return prefs.getBoolean("displayPromo", true);
    }

    public boolean isFirstRun() {
        return prefs.getBoolean("firstRun", true);
    }

    public void clearFirstRun() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstRun", false);
        editor.commit();
    }
}
