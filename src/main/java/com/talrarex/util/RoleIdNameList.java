/*
 * Plain holder that pairs a numeric id with a role's string id and name. Only the default
 * constructor exists, so every field starts null.
 */
package com.talrarex.util;

public class RoleIdNameList {

    private Long id;
    private String roleId;
    private String roleName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

}
