/*
 * Common contract for photo entities that expose a single image URL.
 */
package com.calvitro.entity;

public interface IPhoto {
	
	public String getUrl();

}
