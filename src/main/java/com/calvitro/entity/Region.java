/*
 * Mutable public pair of a region code and its display name.
 */
package com.calvitro.entity;

public class Region {
	public String code;
	public String name;

	public Region(String code, String name) {
		this.code = code;
		this.name = name;
	}
}
