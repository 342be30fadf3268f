package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Status of a playlist manager's last job (LOAD, EXPAND, SAVE). The managers store it by name()
 * under the preference key "STATUS" and send it by name in their STATUS extra; readers turn it
 * back with valueOf, so the names must not change.
 */
public enum PlaylistStatus
{
	UNKNOWN,
	LOADING,
	/** Loaded, and not older than the requested maximum age. */
	FRESH,
	/** The file was older than the requested maximum age, or saved in the future. */
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
