package com.ms.awt;

/** Plain stand-in for the Windows-only VM's component peer (compiled with release 8): no window handle. */
public interface WComponentPeer {
	int getTopHwnd();
}
