/*
 * Regular-expression helpers; each method reports whether the whole input matches the given
 * pattern, and endAccount simply delegates to isPhone.
 */
package com.elnolio.commonapp.loginsdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GTVUtil {

	/**
	 * The pattern is compiled again on every call, and matches() needs the entire string to match,
	 * not just a part of it.
	 */
	public static boolean isPhone(String inputText, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(inputText);
		return matcher.matches();
	}

	public static boolean startAccount(String inputText, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(inputText);
		return matcher.matches();
	}

	public static boolean endAccount(String inputText, String regex) {
		return isPhone(inputText, regex);
	}

}
