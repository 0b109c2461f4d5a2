package com.obvivik.deskdock.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obvivik.deskdock.DeskDockService;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.RatePrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen to show current status of and controls for DeskDockService
 */
public class StatusFragment extends Fragment {

  // ui
  private TextView statusText, descriptionText;
  private Button connectButton;
  private Button wirelessButton;
  private GridView shortcutsGrid;

  // current state
  private int serviceState = DeskDockService.STATE_DISCONNECTED;
  private String connectLabel;

  // connection start
  private long connectedSince;

  // list of shortcuts
  private List<Shortcut> shortcuts = new ArrayList<>();

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup layout, Bundle savedInstanceState) {

    // create view
    View view = inflater.inflate(R.layout.fragment_status, layout, false);

    // get views
    statusText = view.findViewById(R.id.status);
    descriptionText = view.findViewById(R.id.description);
    connectButton = view.findViewById(R.id.connect);
    wirelessButton = view.findViewById(R.id.wireless);
    shortcutsGrid = view.findViewById(R.id.shortcuts);

    // initially hidden
    shortcutsGrid.setVisibility(View.INVISIBLE);

    // click on pro features
    shortcutsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // show pro upgrade dialog when clicking on a pro feature
        if (!AppInfo.isProInstalled(getActivity()) && position > 1) {
          new UpgradeDialogFragment().show(getFragmentManager(), "U");
        }
      }
    });

    addShortcuts();

    // shortcut adapter using the shortcut_item layout
    shortcutsGrid.setAdapter(
      new BaseAdapter() {

        @Override
        public int getCount() {
          // One extra row for the title at position 0. A shortcut row at position p shows
          // shortcuts.get(p - 1).
          return shortcuts.size() + 1;   // + title row
        }

        @Override
        public Object getItem(int position) {
          return position;
        }

        @Override
        public long getItemId(int position) {
          return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          LayoutInflater inflater = LayoutInflater.from(getActivity());
          View rowView = inflater.inflate(R.layout.shortcut_item, parent, false);
          TextView descriptionView = rowView.findViewById(R.id.description);
          TextView proBadgeView = rowView.findViewById(R.id.proBadge);
          TextView keyView1 = rowView.findViewById(R.id.key1);
          TextView keyView2 = rowView.findViewById(R.id.key2);
          TextView keyView3 = rowView.findViewById(R.id.key3);

          // title row
          if (position == 0) {
            descriptionView.setTypeface(null, Typeface.BOLD);
            descriptionView.setText(R.string.status_shortcuts_title);
            keyView1.setVisibility(View.GONE);
            keyView2.setVisibility(View.GONE);
            keyView3.setVisibility(View.GONE);
            proBadgeView.setVisibility(View.GONE);

            // return here
            return rowView;
          }

            // else shortcuts row
          else {

            // show shortcut
            Shortcut shortcut = shortcuts.get(position - 1);
            descriptionView.setText(getString(shortcut.getDescriptionRes()));
            keyView1.setText(getString(shortcut.getKey1Res()));
            if (shortcut.hasKey2()) {
              keyView2.setText(getString(shortcut.getKey2Res()));
            } else {
              // Rows are inflated fresh on every call (convertView is not reused), so keys hidden
              // here never carry over to another row.
              keyView2.setVisibility(View.GONE);
            }
            if (shortcut.hasKey3()) {
              keyView3.setText(getString(shortcut.getKey3Res()));
            } else {
              keyView3.setVisibility(View.GONE);
            }

            // pro feature badge?
            if (shortcut.isPro() && !AppInfo.isProInstalled(getActivity())) {
              // The badge appears only for pro shortcuts while pro is not installed.
              proBadgeView.setVisibility(View.VISIBLE);
            } else {
              proBadgeView.setVisibility(View.GONE);
            }

          }

          return rowView;
        }
      }
    );

    // initial status
    statusText.setText(R.string.status_disabled);
    descriptionText.setText(R.string.status_disabled_description);
    setConnectLabel(R.string.status_connect);

    // get service
    ((MainActivity)getActivity()).setServiceListener(new MainActivity.ServiceListener() {

      @Override
      public void onDisconnected() {
        // 42 matches no case in onStateChanged, so it falls to default and shows the disabled
        // state with the connect label.
        serviceListener.onStateChanged(42, false);
      }

      @Override
      public void onConnected(DeskDockService service) {
        // The service reports to serviceListener once bound. If it was bound before this view was
        // created, the listener is set just below.
        service.setListener(serviceListener);
      }
    });

    // set listener if service already running
    if (((MainActivity)getActivity()).getService() != null) {
      ((MainActivity)getActivity()).getService().setListener(serviceListener);
    }

    // click listener
    connectButton.setOnClickListener(connectClickListener);
    wirelessButton.setOnClickListener(wirelessClickListener);

    return view;
  }

  /**
   * Set the list of keyboard shortcuts to be shown on the screen
   */
  private void addShortcuts () {

      // The view is built again when the fragment comes back, so the list starts empty each time.
      shortcuts.clear();
      // Add keyboard shortcuts
      shortcuts.add(new Shortcut(R.string.status_shortcut_multitouch,
              R.string.status_shortcut_ctrl,
              R.string.status_shortcut_move,
              0,
              false));
      shortcuts.add(new Shortcut(R.string.status_shortcut_screen_off,
              R.string.status_shortcut_ctrl,
              R.string.status_shortcut_exit,
              0,
              true));
      shortcuts.add(new Shortcut(R.string.status_shortcut_volume,
              R.string.status_shortcut_ctrl,
              R.string.status_shortcut_scroll,
              0,
              true));
      // Added only on API 18 and up, so the positions of the shortcuts after it shift with the API
      // level.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        shortcuts.add(new Shortcut(R.string.status_shortcut_brightness,
                R.string.status_shortcut_ctrl,
                R.string.status_shortcut_alt,
                R.string.status_shortcut_scroll,
                true));
      }
      shortcuts.add(new Shortcut(R.string.status_shortcut_horizontal_scroll,
              R.string.status_shortcut_alt,
              R.string.status_shortcut_scroll,
              0,
              true));

      shortcuts.add(new Shortcut(R.string.status_shortcut_hide,
              R.string.status_shortcut_ctrl,
              R.string.status_shortcut_shift,
              R.string.status_shortcut_h,
              false));
      shortcuts.add(new Shortcut(R.string.status_shortcut_screenshot,
              R.string.status_shortcut_ctrl,
              R.string.status_shortcut_shift,
              R.string.status_shortcut_s,
              true));

  }

  // listener for changes of the connection status
  private DeskDockService.StateListener serviceListener = new DeskDockService.StateListener() {

    @Override
    public void onStateChanged(final int state, boolean repeat) {

      // change post to UI thread
      statusText.post(
              new Runnable() {
                public void run() {

                  // show current connection state
                  switch (state) {
                    // Connected shows the connected texts and the shortcut grid. It is also the
                    // only state where the wireless button can appear.
                    case DeskDockService.STATE_CONNECTED:
                      // Set only while zero, so repeated connected updates or a time already given
                      // by onConnectTime keep the original start.
                      if (connectedSince == 0) {
                        connectedSince = System.currentTimeMillis();  // save start of connection
                      }

                      // rate?
                      RatePrompt.maybeShowRateDialog(getActivity());

                      shortcutsGrid.setVisibility(View.VISIBLE);

                      setConnectLabel(R.string.status_disconnect);

                      statusText.setText(R.string.status_connected);
                      descriptionText.setText(R.string.status_connected_description);

                      break;

                    case DeskDockService.STATE_DISCONNECTED:
                      setConnectLabel(R.string.status_connect);

                      statusText.setText(R.string.status_disconnected);
                      descriptionText.setText(R.string.status_disconnected_description);
                      connectedSince = 0;

                      shortcutsGrid.setVisibility(View.INVISIBLE);
                      break;

                    case DeskDockService.STATE_CONNECTING:

                      // connecting
                      statusText.setText(R.string.status_connecting);
                      descriptionText.setText(R.string.status_connecting_description);

                      connectedSince = 0;   // reset connection start
                      setConnectLabel(R.string.status_stop);

                      shortcutsGrid.setVisibility(View.INVISIBLE);
                      break;

                    default:

                      // disabled
                      shortcutsGrid.setVisibility(View.INVISIBLE);
                      connectedSince = 0;
                      setConnectLabel(R.string.status_connect);

                      statusText.setText(R.string.status_disabled);
                      descriptionText.setText(R.string.status_disabled_description);
                      break;
                  }

                  // check for wireless debugging
                  updateWirelessVisibility(state);
                }
              }
      );
      // Stored on the calling thread before the posted UI update runs. The connect click handler
      // reads this value, not the displayed text.
      serviceState = state;
    }

    @Override
    public void onConnectTime(long timeMs) {
      connectedSince = timeMs;
    }
  };

  // set the connect button label
  private void setConnectLabel (int resId) {

    try {
      // getString throws if the fragment is detached when a state update arrives. The label is
      // then left unchanged.
      connectLabel = getString(resId);
      connectButton.setText(connectLabel);

    } catch (Exception ignored) {}
  }

  // click listeners
  private View.OnClickListener connectClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      // Connected stops control and connecting stops the service. Any other state calls
      // enableControl instead.
      if (serviceState == DeskDockService.STATE_CONNECTED
          || serviceState == DeskDockService.STATE_CONNECTING) {

        // disconnect
        ((MainActivity)getActivity()).toggleService();

      } else {

        ((MainActivity)getActivity()).enableControl();
      }
    }
  };

  private View.OnClickListener wirelessClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      // show info - only in pro version
      if (AppInfo.isProInstalled(getActivity())) {
        // The message is chosen from the adb state before the request below flips it. If adb over
        // TCP is on, the "off" message is shown.
        Toast toast = Toast.makeText(getActivity(), DeviceUtils.isAdbOverTcpEnabled() ? R.string.status_wireless_off_message : R.string.status_wireless_on_message, Toast.LENGTH_SHORT);
        toast.show();

        // request mode
        ((MainActivity)getActivity()).getService().requestMode(!DeviceUtils.isAdbOverTcpEnabled());
      }
    }
  };

  // button depending on connection status and wireless debugging
  private void updateWirelessVisibility(int state) {

    if (getActivity() == null) {
      return;   // don't crash for state updates on activity destroy
    }

    DeskDockService service = ((MainActivity) getActivity()).getService();
    if (service == null) {
      // Without a service the button is hidden, whatever the state.
      updateWirelessButton(state, false, false);

      return;
    }

    // switch button depending on status and adb state
    updateWirelessButton(state, service.isStarted(), DeviceUtils.isAdbOverTcpEnabled());
  }

  // button visibility depending on connection and adb-over-tcp status
  private void updateWirelessButton(int state, boolean isStarted, boolean isAdbOverTcpEnabled) {

    if (getActivity() == null) {
      return;   // don't crash for state updates on activity destroy
    }

    // update
    if (((MainActivity) getActivity()).getService() == null
        || state != DeskDockService.STATE_CONNECTED) {
      wirelessButton.setVisibility(View.GONE);
    } else {
      // While connected the label is set from the adb state, even if the button stays hidden
      // because the service isn't started.
      if (isStarted) {
        wirelessButton.setVisibility(View.VISIBLE);
      } else {
        wirelessButton.setVisibility(View.GONE);
      }

      // update label
      wirelessButton.setText(isAdbOverTcpEnabled ? R.string.status_wired : R.string.status_wireless);
    }
  }
}
