// Stand-in for the XPopup library (not served by a registry): the side a drawer popup opens on.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    /**
     * XPopup's enum also has Top and Bottom.
     */
    Left, Right
}
