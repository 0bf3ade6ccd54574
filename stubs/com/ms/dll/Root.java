package com.ms.dll;

/** Plain stand-in for the Windows-only VM's object pinning (compiled with release 8): pins nothing. */
public final class Root {
	public static int alloc(Object object) {
		return 0;
	}
}
