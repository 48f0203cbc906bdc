/*
 * Value for one sheet entry: an id returned to the listener when chosen, the button title, and a
 * type that defaults to TypeNormal. It is Serializable because item lists travel as an intent
 * extra; the sheet reads only id and title.
 */
package com.elrotro.freight.ui.actionSheet;

import java.io.Serializable;

public class ActionSheetItem implements Serializable {
    private static final long serialVersionUID = 330159491274439117L;

    public enum ItemType {
        TypeNormal,
        TypeRed,
        TypeCancel
    }

    private int itemId;
    private String itemTitle;
    private ItemType itemType;

    public ActionSheetItem(int itemId, String itemTitle) {
        this(itemId, itemTitle, ActionSheetItem.ItemType.TypeNormal);
    }

    public ActionSheetItem(int itemId, String itemTitle, ItemType itemType) {
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.itemType = itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
