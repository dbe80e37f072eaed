/*
 * Orders strings by resource name, using String.compareTo, which is case-sensitive.
 */
package com.prinedex.l10n;

import java.util.Comparator;

class StringResComparator implements Comparator<StringRes> {

	@Override
	public int compare(StringRes a, StringRes b) {
		return a.getName().compareTo(b.getName());
	}
}
