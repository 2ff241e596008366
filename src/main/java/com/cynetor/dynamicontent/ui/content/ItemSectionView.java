package com.cynetor.dynamicontent.ui.content;

/**
 * A section's title row in a content list.
 */
public class ItemSectionView {
    public String sectionTitle;

    public ItemSectionView(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
