/*
 * Holds the player's role and zone as text for role reporting; every field starts as "" rather
 * than null, so a caller that sets only some fields still hands over non-null strings.
 */
package com.dordavex.rh.entity;

public class GameRoleInfo {
	private String roleId = "";
	private String roleLevel = "";
	private String zoneId = "";
	private String roleName = "";
	private String zoneName = "";

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
}
