// Stand-in for vivo's sign-in and billing SDK, which is not rebuilt here: just what IAdapterImpl calls.
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
	private final String roleId, roleLevel, roleName, zoneId, zoneName;

	public VivoRoleInfo(String roleId, String roleLevel, String roleName, String zoneId, String zoneName) {
		this.roleId = roleId;
		this.roleLevel = roleLevel;
		this.roleName = roleName;
		this.zoneId = zoneId;
		this.zoneName = zoneName;
	}

	@Override
	public String toString() {
		return roleId + "/" + roleLevel + "/" + roleName + "/" + zoneId + "/" + zoneName;
	}
}
