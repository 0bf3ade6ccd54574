package com.ms.dll;

/** Plain stand-in for the Windows-only VM's native callback base (compiled with release 8). */
public class Callback {
}
