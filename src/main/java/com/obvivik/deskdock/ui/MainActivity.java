/*
 * Hosts the main screen: a navigation drawer that swaps the main, settings and about fragments
 * into one container. It also holds a binding to DeskDockService, which fragments reach through
 * getService and a ServiceListener. onCreate sets up logging and state. When isProInstalled holds
 * and DebugState is not active, onCreate runs a ValidationTask behind a dialog, and onResult then
 * decides whether the screen stays. onPause drops the binding and onResume renews it if the
 * service is running. While unbound, a local broadcast of the service's start also triggers a
 * bind.
 */
package com.obvivik.deskdock.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvivik.deskdock.DeskDockService;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.config.ConfigManager;
import com.obvivik.deskdock.helpers.AdBanner;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.helpers.IntentHelper;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.MultiInstallDialog;
import com.obvivik.deskdock.helpers.ValidationTask;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
                                               ValidationTask.ResultListener {
    /**
     * Set while validation runs and cleared by onResult.
     */
    private ValidationTask verificationTask;
    private VerificationDialogFragment loadingDialog;
    private MainFragment mainFragment;
    private Fragment settingsFragment;
    private Fragment aboutFragment;
    /**
     * Non-null only between a connect and either a disconnect or onPause, so every caller of
     * getService must handle null.
     */
    private DeskDockService service;
    private AdBanner adBanner;
    /**
     * Passes each connect and disconnect on to the current serviceListener, if one is set.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((DeskDockService.LocalBinder)iBinder).getService();
            if(serviceListener != null) {
                serviceListener.onConnected(service);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
            if(serviceListener != null) {
                serviceListener.onDisconnected();
            }
        }
    };
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Binds only while no service is held, so repeated start broadcasts do not stack
            // bindings.
            if("com.example.deskdock.service.STARTED".equals(intent.getAction())) {
                if(service == null) {
                    connectService();
                }
            }
        }
    };
    /**
     * Holds one listener at a time: setServiceListener replaces any earlier one, and null stops
     * the callbacks.
     */
    private ServiceListener serviceListener;

    static {
        // Runs when the class loads, before k() or s() can be called.
        System.loadLibrary("deskdock");
    }

    private native static String k();
    private native static byte[] s();

    public interface ServiceListener {
        void onConnected(DeskDockService service);
        void onDisconnected();
    }

    public void connectService() {
        Intent serviceIntent = new Intent(this, DeskDockService.class);
        // BIND_ABOVE_CLIENT ranks the service above this activity. Without BIND_AUTO_CREATE, the
        // bind connects only once the service has been started, which is why a start broadcast or
        // onResume triggers it.
        bindService(serviceIntent, serviceConnection, BIND_ABOVE_CLIENT);
    }

    /**
     * When unbound, the service is started with the enable extra. When bound and active, control
     * stops and the link stays idle. When bound and inactive, the service stops.
     */
    public void toggleService() {
        if(getService() == null) {
            startServiceIntent();
        } else if(getService().isActive()) {
            getService().disable();
        } else {
            getService().stopService();
        }
    }

    public void enableControl() {
        // Starts the service while none is bound, else starts control.
        if(getService() != null) {
            getService().enable();
        } else {
            startServiceIntent();
        }
    }

    public DeskDockService getService() {
        return service;
    }

    public void setServiceListener(ServiceListener listener) {
        this.serviceListener = listener;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An unknown item ID falls through the switch, and the drawer still closes and the item is
        // reported as handled.
        switch(item.getItemId()) {
            case R.id.nav_instructions:
                showInstructions();
                break;
            case R.id.nav_status:
                showStatus();
                break;
            case R.id.nav_settings:
                showSettings();
                break;
            case R.id.nav_about:
                showAbout();
                break;

        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResult(int result) {
        // 3 shows a failure toast and closes this activity, 2 ends the whole process, 1 dismisses
        // the dialog. Any other value leaves the dialog as it is.
        verificationTask = null;
        if(result == 3) {
            Toast.makeText(MainActivity.this, R.string.verification_dialog_failure,
                    Toast.LENGTH_LONG).show();
            finish();
        } else if(result == 2) {
            System.exit(-1);
        } else if(result == 1) {
            // loadingDialog is set in onCreate together with verificationTask, so it is non-null
            // whenever this callback runs.
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the settings fragment, and only after showSettings has created it.
        if(settingsFragment != null) {
            settingsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        AppPreferences prefs = new AppPreferences(this);
        if(prefs.getBoolean(R.string.pref_key_logging)) {
            Logger.setLogging(this, true);
        }
        Logger.init(this);
        if(!AppInfo.isProInstalled(this)) {
            ConfigManager.initialize(this);
        }
        // Guarded so the name, data and init are applied only while DebugState reports itself
        // uninitialized.
        if(!DebugState.isInitialized()) {
            DebugState.setName(k());
            DebugState.setData(s());
            DebugState.init(this);
        }
        // The dialog is shown under tag L, and the task's outcome comes back through onResult on
        // this activity.
        if(AppInfo.isProInstalled(this) && !DebugState.isActive()) {
            verificationTask = new ValidationTask(this);
            loadingDialog = new VerificationDialogFragment();
            loadingDialog.show(getSupportFragmentManager(), "L");
            verificationTask.setResultListener(this);
            verificationTask.execute();
        }

        // The fragment manager and preferences are handed over together; the changelog is shown
        // while the shown flag reads false.
        if(!prefs.getBoolean(R.string.pref_key_changelog_shown)) {
            IntentHelper.showChangelog(getFragmentManager(), prefs);
        }
        // Fresh installs open on the instructions page and others on the status page, both through
        // MainFragment. commit schedules the transaction instead of running it at once, so the
        // container from setContentView exists when it runs.
        if(!prefs.isFreshInstall()) {
            showStatus();
        } else {
            showInstructions();
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer opens, focus moves into the navigation view, and its menu list lets its
        // items take focus before the list itself, so keys can step through them.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                NavigationView view = findViewById(R.id.nav_view);
                if (view.requestFocus()) {
                    NavigationMenuView nav = (NavigationMenuView) view.getFocusedChild();
                    nav.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }

            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 shows the version name.
        TextView version = navigationView.getHeaderView(0).findViewById(R.id.version);
        version.setText(AppInfo.getVersionName(this));
        FrameLayout layout = findViewById(R.id.ad_container);
        adBanner = new AdBanner(layout);
        MultiInstallDialog.checkMultipleInstallations(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu exists only while isProInstalled is false, and any item in it opens the
        // upgrade dialog.
        if(!AppInfo.isProInstalled(this)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugState.reset(this);
        if(adBanner != null) {
            adBanner.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!AppInfo.isProInstalled(this)) {
            UpgradeDialogFragment dialog = new UpgradeDialogFragment();
            dialog.show(getSupportFragmentManager(), "U");
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the service's listener and then unbinds. An unbind error is ignored, and the
        // field is nulled either way.
        if(service != null) {
            service.setListener(null);
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
            service = null;
        }
        try {
            // Registered with the local broadcast manager in onResume, so it is removed there.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        } catch (Exception e) {
        }
        if(adBanner != null) {
            adBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds only if the service reports it is running. Otherwise the start broadcast,
        // registered next, triggers the bind later.
        if(DeskDockService.isRunning() && service == null) {
            connectService();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, new IntentFilter("com.example.deskdock.service.STARTED"));
        if(adBanner != null) {
            adBanner.resume();
        }
    }

    private void showAbout() {
        if(aboutFragment == null) {
            aboutFragment = new AboutFragment();
            // Created once and reused on later visits; setRetainInstance keeps it across
            // configuration changes.
            aboutFragment.setRetainInstance(true);
        }
        showFragment(aboutFragment, "ABOUT");
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container holds. The transaction is not added to
        // the back stack, so back leaves the activity instead of returning to the previous page.
        transaction.replace(R.id.container, fragment, tag);
        transaction.commit();
    }

    private void showInstructions() {
        showMain();
        // showMain runs first so mainFragment exists before a page is chosen on it.
        mainFragment.showInstructionsPage();
    }

    private void showMain() {
        if(mainFragment == null) {
            mainFragment = new MainFragment();
            mainFragment.setRetainInstance(true);
        }
        showFragment(mainFragment, "MAIN");
    }

    private void showSettings() {
        if(settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            settingsFragment.setRetainInstance(true);
        }
        showFragment(settingsFragment, "SETTINGS");
    }

    private void showStatus() {
        showMain();
        mainFragment.showStatusPage();
    }

    private void startServiceIntent() {
        Intent intent = new Intent(this, DeskDockService.class);
        // Starts the service with the enable extra set to true. The binding then follows through
        // the start broadcast or onResume.
        intent.putExtra("com.example.deskdock.service.ENABLE", true);
        startService(intent);
    }
}
