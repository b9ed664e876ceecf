// Stand-in for the XPopup library (not served by a registry): the builder that sets a popup's
// options before it is shown.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.enums.PopupPosition;

public class XPopup {

    public static class Builder {
        private Boolean dismissOnBackPressed;
        private boolean destroyOnDismiss;
        private PopupPosition popupPosition;

        public Builder(Context context) {
        }

        /** Whether BACK closes the popup (it does unless set to false). */
        public Builder dismissOnBackPressed(Boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /** Whether dismissing drops the popup's content, so the next show builds it again. */
        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            this.destroyOnDismiss = destroyOnDismiss;
            return this;
        }

        public Builder popupPosition(PopupPosition popupPosition) {
            this.popupPosition = popupPosition;
            return this;
        }

        /** Gives the popup these options; show() it next. */
        public DrawerPopupView asCustom(DrawerPopupView popup) {
            if (dismissOnBackPressed != null) {
                popup.dismissOnBackPressed = dismissOnBackPressed;
            }
            popup.destroyOnDismiss = destroyOnDismiss;
            if (popupPosition != null) {
                popup.popupPosition = popupPosition;
            }
            return popup;
        }
    }
}
