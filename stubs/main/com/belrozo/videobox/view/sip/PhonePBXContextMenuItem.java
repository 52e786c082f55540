// Stand-in for the meeting engine's com.belrozo.videobox package, written from the project's
// callers, with only the members they use: one row of the phone context menu, either a text item
// or a divider. a() gives the row's kind; toString() is the text the menu adapter shows.
package com.belrozo.videobox.view.sip;

public class PhonePBXContextMenuItem {
    public enum MenuItemViewType {
        TEXT,
        DIVIDER
    }

    private final String label;
    private final MenuItemViewType viewType;
    private final int textColor;

    /** textColor: the project's adapter paints a divider row with it when it is nonzero. */
    public PhonePBXContextMenuItem(String label, MenuItemViewType viewType, int textColor) {
        this.label = label;
        this.viewType = viewType;
        this.textColor = textColor;
    }

    public MenuItemViewType a() {
        return viewType;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public String toString() {
        return label == null ? "" : label;
    }
}
