/*
 * Holds typed references to the debug screen's views, so callers reach them as fields instead of
 * searching by ID each time. Either inflate overload builds the activity_debug tree and passes its
 * root to bind, or a caller passes an already inflated root to bind directly. bind looks up
 * sixteen IDs under the root and builds an instance only when every one is found, so each public
 * field is non-null for the life of the object. A missing view raises a NullPointerException that
 * names the first absent ID, and no partly filled binding is ever returned.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;

public final class ActivityDebugBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which can return it typed as LinearLayout
   * because bind casts the root to that class before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearData;

  @NonNull
  public final TextView debugBtnDataScan;

  @NonNull
  public final TextView debugBtnForceStop;

  @NonNull
  public final TextView debugBtnLogcat;

  @NonNull
  public final CheckBox debugCheckDebugFont;

  @NonNull
  public final CheckBox debugCheckDebugGps;

  @NonNull
  public final CheckBox debugCheckDisableAnalytics;

  @NonNull
  public final TextView debugTxtAppVersion;

  @NonNull
  public final TextView debugTxtDataVersion;

  @NonNull
  public final TextView debugTxtFrameworkVersion;

  @NonNull
  public final TextView debugTxtOsVersion;

  @NonNull
  public final TextView debugTxtPhoneModel;

  @NonNull
  public final TextView killBtn;

  @NonNull
  public final TextView serviceBtn;

  @NonNull
  public final TextView settingsBtn;

  @NonNull
  public final TextView uartDebug;

  /**
   * Private, so instances come only from bind, which has already checked every view; the
   * constructor itself stores the references without checking them.
   */
  private ActivityDebugBinding(@NonNull LinearLayout rootView, @NonNull TextView clearData,
      @NonNull TextView debugBtnDataScan, @NonNull TextView debugBtnForceStop,
      @NonNull TextView debugBtnLogcat, @NonNull CheckBox debugCheckDebugFont,
      @NonNull CheckBox debugCheckDebugGps, @NonNull CheckBox debugCheckDisableAnalytics,
      @NonNull TextView debugTxtAppVersion, @NonNull TextView debugTxtDataVersion,
      @NonNull TextView debugTxtFrameworkVersion, @NonNull TextView debugTxtOsVersion,
      @NonNull TextView debugTxtPhoneModel, @NonNull TextView killBtn,
      @NonNull TextView serviceBtn, @NonNull TextView settingsBtn, @NonNull TextView uartDebug) {
    this.rootView = rootView;
    this.clearData = clearData;
    this.debugBtnDataScan = debugBtnDataScan;
    this.debugBtnForceStop = debugBtnForceStop;
    this.debugBtnLogcat = debugBtnLogcat;
    this.debugCheckDebugFont = debugCheckDebugFont;
    this.debugCheckDebugGps = debugCheckDebugGps;
    this.debugCheckDisableAnalytics = debugCheckDisableAnalytics;
    this.debugTxtAppVersion = debugTxtAppVersion;
    this.debugTxtDataVersion = debugTxtDataVersion;
    this.debugTxtFrameworkVersion = debugTxtFrameworkVersion;
    this.debugTxtOsVersion = debugTxtOsVersion;
    this.debugTxtPhoneModel = debugTxtPhoneModel;
    this.killBtn = killBtn;
    this.serviceBtn = serviceBtn;
    this.settingsBtn = settingsBtn;
    this.uartDebug = uartDebug;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no parent to build layout parameters from and the root
    // is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it, and attaching is
    // always false here; attaching is done below instead, so bind receives the layout's own root
    // rather than the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching and leaves this labelled block on a null
    // result, so after the block id holds the first missing ID; the checks run in the order
    // written, so with both debug_btn_logcat and kill_btn absent only debug_btn_logcat is
    // reported.
    missingId: {
      id = R.id.clear_data;
      // findViewById searches rootView and its descendants; the result is cast to TextView on
      // assignment, so a view with this ID of an unrelated class fails with ClassCastException,
      // not the missing-view error.
      TextView clearData = rootView.findViewById(id);
      if (clearData == null) {
        break missingId;
      }

      id = R.id.debug_btn_data_scan;
      TextView debugBtnDataScan = rootView.findViewById(id);
      if (debugBtnDataScan == null) {
        break missingId;
      }

      id = R.id.debug_btn_force_stop;
      TextView debugBtnForceStop = rootView.findViewById(id);
      if (debugBtnForceStop == null) {
        break missingId;
      }

      id = R.id.debug_btn_logcat;
      TextView debugBtnLogcat = rootView.findViewById(id);
      if (debugBtnLogcat == null) {
        break missingId;
      }

      id = R.id.debug_check_debug_font;
      CheckBox debugCheckDebugFont = rootView.findViewById(id);
      if (debugCheckDebugFont == null) {
        break missingId;
      }

      id = R.id.debug_check_debug_gps;
      CheckBox debugCheckDebugGps = rootView.findViewById(id);
      if (debugCheckDebugGps == null) {
        break missingId;
      }

      id = R.id.debug_check_disable_analytics;
      CheckBox debugCheckDisableAnalytics = rootView.findViewById(id);
      if (debugCheckDisableAnalytics == null) {
        break missingId;
      }

      id = R.id.debug_txt_app_version;
      TextView debugTxtAppVersion = rootView.findViewById(id);
      if (debugTxtAppVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_data_version;
      TextView debugTxtDataVersion = rootView.findViewById(id);
      if (debugTxtDataVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_framework_version;
      TextView debugTxtFrameworkVersion = rootView.findViewById(id);
      if (debugTxtFrameworkVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_os_version;
      TextView debugTxtOsVersion = rootView.findViewById(id);
      if (debugTxtOsVersion == null) {
        break missingId;
      }

      id = R.id.debug_txt_phone_model;
      TextView debugTxtPhoneModel = rootView.findViewById(id);
      if (debugTxtPhoneModel == null) {
        break missingId;
      }

      id = R.id.kill_btn;
      TextView killBtn = rootView.findViewById(id);
      if (killBtn == null) {
        break missingId;
      }

      id = R.id.service_btn;
      TextView serviceBtn = rootView.findViewById(id);
      if (serviceBtn == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      TextView settingsBtn = rootView.findViewById(id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.uart_debug;
      TextView uartDebug = rootView.findViewById(id);
      if (uartDebug == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root itself must be a LinearLayout,
      // or this cast throws ClassCastException.
      return new ActivityDebugBinding((LinearLayout) rootView, clearData, debugBtnDataScan,
          debugBtnForceStop, debugBtnLogcat, debugCheckDebugFont, debugCheckDebugGps,
          debugCheckDisableAnalytics, debugTxtAppVersion, debugTxtDataVersion,
          debugTxtFrameworkVersion, debugTxtOsVersion, debugTxtPhoneModel, killBtn, serviceBtn,
          settingsBtn, uartDebug);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so with
    // uart_debug absent the message ends in id/uart_debug; an ID unknown to these resources makes
    // it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
