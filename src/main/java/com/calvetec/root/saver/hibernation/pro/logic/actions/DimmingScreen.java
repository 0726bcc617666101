/*
 * Full-screen dimming overlay whose dismissal always goes with restoring the screen brightness.
 * Once the window manager is ready it sets an older-platform window type and dims. setupView
 * inflates a layout with a close button and a touchable dim area. The close button, hide and
 * hideOnUI each call ScreenManager.restoreScreenBrightness. Touching the dim area also restores
 * brightness and switches the title and button to solid colours without consuming the touch.
 */
package com.calvetec.root.saver.hibernation.pro.logic.actions;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calvetec.root.saver.hibernation.pro.R;
import com.calvetec.root.saver.hibernation.pro.logic.ScreenManager;
import com.tafayor.taflib.Gtaf;
import com.tafayor.taflib.helpers.LogHelper;
import com.tafayor.uitasks.UiTaskOverlay;

public class DimmingScreen extends UiTaskOverlay{
    public static String TAG = "DimmingScreen";

    public DimmingScreen( Context context, Context appContext) {
        super(context, appContext);
    }


    /**
     * Below Android O the window type is set to TYPE_SYSTEM_ERROR; on O and later the type chosen
     * by the base class is kept. Dimming starts only once the layout params exist.
     */
    @Override
    protected void onWinManagerInitialized() {
        super.onWinManagerInitialized();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        dim();
    }

    @Override
    protected View setupView() {
        super.setupView();
        View dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dimming_screen, null, false);
        // Clickable and focusable in touch mode so the overlay takes input instead of passing it
        // to the app underneath.
        dialogView.setClickable(true);
        dialogView.setFocusableInTouchMode(true);

        final View dimView = dialogView.findViewById(R.id.dim_view);
        final Button closeBtn = dialogView.findViewById(R.id.close);
        final TextView titleView = dialogView.findViewById(R.id.dimming_title);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "closeBtn onClick ");

                // Cancel listeners are notified before hiding, so they run while the overlay is
                // still shown.
                notifyCancelledListeners();
                hide();
                ScreenManager.i().restoreScreenBrightness();

            }
        });


        // Returns false so the touch is not consumed after the colours switch and brightness is
        // restored.
        dimView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "dimView onTouch ");

                titleView.setTextColor(mContext.getResources().getColor(R.color.dimScreen_solidTextColor));
                closeBtn.setTextColor(mContext.getResources().getColor(R.color.dimScreen_solidTextColor));
                closeBtn.setBackground(mContext.getResources().getDrawable(R.drawable.transparent_solid_white_button_selector));

                ScreenManager.i().restoreScreenBrightness();


                return false;
            }
        });

        return dialogView;
    }


    /**
     * Restores brightness on this hide path too, so brightness comes back even when the overlay is
     * hidden without the close button.
     */
    @Override
    public void hideOnUI() {
        super.hideOnUI();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "hideOnUI");

        ScreenManager.i().restoreScreenBrightness();
    }

    @Override
    public synchronized void hide() {
        super.hide();
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "hide");

        ScreenManager.i().restoreScreenBrightness();
    }
}
