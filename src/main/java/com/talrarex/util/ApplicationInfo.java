/*
 * Plain bean holding an applicationId, a pakageId and a name. The three strings are stored and
 * returned without checks.
 */
package com.talrarex.util;

public class ApplicationInfo {

    private String applicationId;
    private String pakageId;
    private String name;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getPakageId() {
        return pakageId;
    }

    public void setPakageId(String pakageId) {
        this.pakageId = pakageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
