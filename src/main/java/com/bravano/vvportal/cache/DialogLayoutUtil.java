/*
 * Sizes and positions dialog windows: each sizing method reads pixel dimensions from resources or
 * DeviceConfig and applies them with Window.setLayout and setGravity. Every sizing method returns
 * without effect when getWindow() is null, so callers should invoke them once the dialog's window
 * exists. The cancel helpers work on a DialogFragment instead and need its dialog already created.
 */
package com.bravano.vvportal.cache;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.DeviceConfig;

public class DialogLayoutUtil {
    /**
     * Shorthand for the general form with withSmall and isPropertiesDialog both false, so phones
     * get DeviceConfig sizes and pads get resource sizes chosen by orientation.
     */
    public static void setDialogLayout(Dialog dialog,  Resources res, int orientation) {
        setDialogLayout(dialog, res, orientation, false, false);
    }

    public static void setDialogLayout(Dialog dialog, Resources res, int orientation, boolean withSmall, boolean isPropertiesDialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            int w, h;
            // withSmall forces the DeviceConfig sizes even on a pad, bypassing the orientation
            // switch below.
            if (withSmall) {
                w = DeviceConfig.getDialogWidth();
                if (!isPropertiesDialog){
                    h = DeviceConfig.getDialogHeight();
                }else {
                    h = DeviceConfig.getPropertiesDialogHeight();
                }
            } else {
                if (DeviceConfig.isPad()) {
                    // Only orientation value 1 selects the mod_password dimensions; every other
                    // value, including unexpected ones, falls through to the login dialog
                    // dimensions.
                    switch (orientation) {
                        case 1:
                            h = res.getDimensionPixelSize(R.dimen.mod_password_dialog_height);
                            w = res.getDimensionPixelSize(R.dimen.mod_password_dialog_width);
                            break;
                        default:
                            h = res.getDimensionPixelSize(R.dimen.login_dialog_height);
                            w = res.getDimensionPixelSize(R.dimen.login_dialog_width);
                            break;
                    }
                } else {
                    // This phone branch matches the withSmall branch exactly, so on a phone
                    // withSmall has no effect and only isPropertiesDialog changes the height.
                    w = DeviceConfig.getDialogWidth();
                    if (!isPropertiesDialog) {
                        h = DeviceConfig.getDialogHeight();
                    } else {
                        h = DeviceConfig.getPropertiesDialogHeight();
                    }
                }
            }
            window.setGravity(Gravity.CENTER);
            window.setLayout(w, h);
        }
    }

    public static void setViewerAudioSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            int width = res.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_width);
            int height = res.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_height);
            window.setGravity(Gravity.CENTER);
            window.setLayout(width, height);
        }
    }

    /**
     * Uses one flag for both back-key cancel and outside-touch cancel; call setDialogCancelable to
     * set them separately.
     */
    public static void setCancelable(DialogFragment fragment, boolean b) {
        setDialogCancelable(fragment, b, b);
    }

    public static void setDialogCancelable(DialogFragment fragment, boolean cancelable, boolean canceledOnTouchOutside) {
        fragment.setCancelable(cancelable);
        // requireDialog throws IllegalStateException while the fragment has no dialog, so this
        // must run after the dialog is created, for example from onStart or later.
        fragment.requireDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static void setPayDialogLayout(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            int width = res.getDimensionPixelSize(R.dimen.pay_dialog_width);
            int height = res.getDimensionPixelSize(R.dimen.pay_dialog_height);
            window.setGravity(Gravity.CENTER);
            window.setLayout(width, height);
        }
    }

    public static void setShareDialogLayout(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            int height = res.getDimensionPixelSize(R.dimen.share_dialog_height);
            // Pinned to the bottom edge at full screen width, so only the height comes from
            // resources.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    public static void setHelperDialogSize(Dialog dialog) {
        Resources res = BaseApplication.instance.getResources();
        Window window = dialog.getWindow();
        if (window != null) {
            // Width and height read the same dimension, giving a square window.
            int width = res.getDimensionPixelSize(R.dimen.helper_dialog_size);
            int height = res.getDimensionPixelSize(R.dimen.helper_dialog_size);
            window.setGravity(Gravity.CENTER);
            window.setLayout(width, height);
        }
    }

    public static void setMatchParent(Dialog dialog) {
        // Unlike the other helpers, this one also accepts a null dialog.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public static void setMenuDialogLayout(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            int width;
            // Pads and landscape phones get a fixed-width side panel, portrait phones a full-width
            // one; either way it is full height and pinned to the start edge.
            if (DeviceConfig.isPad() || DeviceConfig.isLandscape()) {
                width = res.getDimensionPixelSize(R.dimen.viewer_menu_dialog_width);
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            window.setGravity(Gravity.START);
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
