// Stand-in for the Xiaomi game SDK's role data (what submitRoleData receives).
package com.xiaomi.gamecenter.sdk;

public class RoleData {
    private String level;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "level=" + level + " roleId=" + roleId + " roleName=" + roleName + " serverId=" + serverId
                + " serverName=" + serverName;
    }
}
