/*
 * Plain bean pairing a classpath string with a name; both are stored and returned unchanged.
 */
package com.talrarex.util;

public class DocClassProtector {

    private String classpath;
    private String name;

    public String getClasspath() {
        return classpath;
    }

    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
