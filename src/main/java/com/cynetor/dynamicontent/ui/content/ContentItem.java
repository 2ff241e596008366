/*
 * One content list row; a tap passes its url, title and tabs on, and isEnabled starts true.
 */
package com.cynetor.dynamicontent.ui.content;

import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem;

import java.util.List;

public class ContentItem {
    public String url;
    public String title;
    public String subtext;
    public String imageUrl;
    public String uniqueKey;
    public boolean isEnabled = true;
    public List<TabbedWebViewItem> tabbedWebView;
}
