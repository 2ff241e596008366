/*
 * The parsed header of a screen: display style, featured cards, title and a route to show instead
 * of its content.
 */
package com.cynetor.dynamicontent.ui.content;

import com.cynetor.dynamicontent.types.HeaderTypes;

import java.util.ArrayList;

public class ContentHeader {
    public HeaderTypes headerType;
    public ArrayList<ContentHeaderCard> headerCards = new ArrayList<>();
    public String title;
    public String standaloneRoute;
}
