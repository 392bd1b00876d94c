package com.teltevio.commons.items;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * The source of a recipe: a site name and a URL, either may be blank.
 */
public class Link {
    public String name;
    public String url;

    public Link() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEmpty() {
        return StringUtils.isBlank(name) && StringUtils.isBlank(url);
    }

    /**
     * The name when set, otherwise the URL host without "www.", or the raw URL if it does not parse.
     */
    public String getValueToDisplay() {
        if (StringUtils.isNotBlank(name)) {
            return name;
        }
        try {
            return StringUtils.replace(new URL(url).getHost(), "www.", "");
        } catch (Exception e) {
            return url;
        }
    }
}
