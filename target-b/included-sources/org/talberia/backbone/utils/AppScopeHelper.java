package org.talberia.backbone.utils;

import java.util.Date;

/**
 * Exposes whether time travel is on, plus its time as text and as a Date.
 */
public interface AppScopeHelper
{
	boolean isUatTimeTravelling();
	String uatTimeTravelTime();
	Date uatTimeTravelDate();

}
