/*
 * A titled group of content items, as parsed from a screen.
 */
package com.cynetor.dynamicontent.ui.content;

import java.util.ArrayList;

public class ContentItemSection {
    public String sectionTitle;
    public ArrayList<ContentItem> itemList;
}
