// Stand-in for the XPopup library (not served by a registry): a drawer popup. On its first show it
// inflates getImplLayoutId() into itself and calls onCreate(); each show attaches it to the
// activity's window on its side and calls onShow(); dismiss() detaches it and calls onDismiss().
// onDestroy() follows a destroying dismiss, or the activity's destruction.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class DrawerPopupView extends FrameLayout {
    public PopupPosition popupPosition = PopupPosition.Left;
    public boolean dismissOnBackPressed = true;
    public boolean destroyOnDismiss;

    private boolean created;
    private boolean showing;

    public DrawerPopupView(Context context) {
        super(context);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && created) {
                    created = false;
                    onDestroy();
                }
            });
        }
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public boolean isShow() {
        return showing;
    }

    public DrawerPopupView show() {
        if (showing) {
            return this;
        }
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            created = true;
            onCreate();
        }
        ViewGroup window = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        int gravity = popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
        // Added at once, with no slide-in animation or dimmed backdrop behind it, unlike XPopup's
        // drawer, which animates in over a shadow.
        window.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        showing = true;
        onShow();
        requestFocus();
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        showing = false;
        onDismiss();
        if (destroyOnDismiss) {
            removeAllViews();
            created = false;
            onDestroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissOnBackPressed && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
