/*
 * Mutable holder that pairs a Long id with a value string and an optional name.
 */
package com.talrarex.util;

public class IndexData {

    private Long id;
    private String name;
    private String value;

    /**
     * The constructor leaves name null, and only setName fills it.
     */
    public IndexData(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
