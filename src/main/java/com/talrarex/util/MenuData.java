/*
 * Menu entry holding a link, a label and an integer order.
 */
package com.talrarex.util;

import org.springframework.core.Ordered;

/**
 * Implementing Spring's Ordered lets Spring's order comparators sort entries by getOrder, lowest
 * value first.
 */
public class MenuData implements Ordered {

    private String link;
    private String label;
    /**
     * Any int is accepted, and negative values sort ahead of zero.
     */
    private int order;

    public MenuData(String link, String label, int order) {
        this.link = link;
        this.label = label;
        this.order = order;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
