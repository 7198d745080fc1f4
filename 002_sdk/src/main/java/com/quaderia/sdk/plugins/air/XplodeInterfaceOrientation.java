/*
 * Collapses an orientation bit mask into one code: bits 16 and 8 mean landscape, and bits 2 and 4
 * mean portrait.
 */
package com.quaderia.sdk.plugins.air;

public class XplodeInterfaceOrientation
{
  public static final int LANDSCAPE_LEFT = 16;
  public static final int LANDSCAPE_RIGHT = 8;
  public static final int PORTRAIT = 2;
  public static final int PORTRAIT_UPSIDE_DOWN = 4;

  public static int getAndroidOrientation(int mask)
  {
    boolean landscapeAllowed;
    if (((mask & LANDSCAPE_LEFT) == 0) && ((mask & LANDSCAPE_RIGHT) == 0))
      landscapeAllowed = false;
    else
      landscapeAllowed = true;
    boolean portraitAllowed;
    if (((mask & PORTRAIT) == 0) && ((mask & PORTRAIT_UPSIDE_DOWN) == 0))
      portraitAllowed = false;
    else
      portraitAllowed = true;
    // Both or neither allowed: unrestricted; otherwise landscape (2) or portrait (1)
    if (landscapeAllowed == portraitAllowed)
      return 0;
    // For example, mask 24 (both landscape bits) gives 2, mask 6 gives 1, and mask 30 or 0 gives
    // 0.
    if (landscapeAllowed)
      return 2;
    return 1;
  }
}
