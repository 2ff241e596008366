/*
 * One featured card: its link, texts, image address, key and optional tabs, which a tap passes on.
 */
package com.cynetor.dynamicontent.ui.content;

import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem;

import java.util.List;

public class ContentHeaderCard {
    public String url;
    public String title;
    public String subtext;
    public String imageUrl;
    public String uniqueKey;
    public List<TabbedWebViewItem> tabbedWebView;
}
