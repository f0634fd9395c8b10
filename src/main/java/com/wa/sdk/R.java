package com.wa.sdk;

public final class R
{
  private R() { }
  
  public static final class dimen
  {
    private dimen() { }
    
    public static int activity_horizontal_margin = 2131099731;
    public static int activity_vertical_margin = 2131099732;
  }
}
