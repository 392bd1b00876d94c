package com.teltevio.clientcore.web;

import com.teltevio.commons.websearch.Website;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The web sites of the web recipe index, by id.
 */
public class WebsiteList {

    private final Map<Integer, Website> _sites = new HashMap<>();

    /**
     * @param favoriteSiteIds the user's favourite sites (null: none)
     */
    public WebsiteList(Collection<Website> sites, short[] favoriteSiteIds) {
        for (Website site : sites) {
            _sites.put(site.getId(), site);
        }
    }

    public Website getSite(int siteId) {
        return _sites.get(siteId);
    }
}
