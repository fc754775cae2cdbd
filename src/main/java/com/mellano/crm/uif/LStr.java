/*
 * Creates CoreLocalizableString objects tied to the fixed uif resource bundle. Each fixed-arity
 * make overload packs its arguments, in order, into an array and delegates to the array form.
 * toLocalizedString renders a result for a given locale.
 */
package com.mellano.crm.uif;

import mellano.core.strings.CoreLocalizableString;
import mellano.core.strings.LocalizableString;

import java.util.Locale;

/**
 * Builds localizable strings from the uif resource bundle.
 */
public class LStr {
	public static final String RESOURCE_BUNDLE = "com.mellano.crm.uif.Resources";
	
	public static LocalizableString make(String error, Object[] args) {
		LocalizableString lstr = new CoreLocalizableString(RESOURCE_BUNDLE, error, args);
		return lstr;
	}
	
	public static LocalizableString make(String error) {
		// Passes an empty array rather than null, so every string from this overload has a
		// non-null argument list.
		return make(error, new Object[] {});
	}
	
	public static LocalizableString make(String error, Object arg0) {
		return make(error, new Object[] {arg0});
	}
	
	public static LocalizableString make(String error, Object arg0, Object arg1) {
		return make(error, new Object[] {arg0, arg1});
	}
	
	public static LocalizableString make(String error, Object arg0, Object arg1, Object arg2) {
		return make(error, new Object[] {arg0, arg1, arg2});
	}
	
	public static LocalizableString make(String error, Object arg0, Object arg1, Object arg2, Object arg3) {
		return make(error, new Object[] {arg0, arg1, arg2, arg3});
	}
	
	public static String toLocalizedString(LocalizableString lstr, Locale locale) {
		return lstr.toString(locale);
	}
}
