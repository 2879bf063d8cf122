/*
 * Stand-in: the Landi PIN pad's mode descriptor (vendor code no registry serves; the callers use
 * its shipped, shortened name). Pinpad.a(f) fills it with the pad's current mode and answers
 * whether the pad is in work mode.
 */
package com.landicorp.pinpad;

public class f {
    public boolean workMode;
}
