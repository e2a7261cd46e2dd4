package com.java.myapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f030002;
    public static int purple_200 = 0x7f03000e;
    public static int purple_500 = 0x7f03000f;
    public static int purple_700 = 0x7f030010;
    public static int teal_200 = 0x7f030011;
    public static int teal_700 = 0x7f030012;
    public static int white = 0x7f030015;

    private color() {}
  }
  public static final class drawable {
    public static int ic_download = 0x7f050058;

    private drawable() {}
  }
  public static final class id {
    public static int huzai_video_surface = 0x7f070077;

    private id() {}
  }
  public static final class layout {
    public static int view_video_surface = 0x7f090013;

    private layout() {}
  }
  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;
    public static int ic_launcher_bg = 0x7f0a0001;
    public static int ic_launcher_fg = 0x7f0a0002;
    public static int ic_launcher_mono = 0x7f0a0003;
    public static int ic_launcher_round = 0x7f0a0004;

    private mipmap() {}
  }
  public static final class string {
    public static int app_name = 0x7f0c0003;

    private string() {}
  }
  public static final class style {
    public static int Theme_MyApplication = 0x7f0d0029;

    private style() {}
  }
  public static final class xml {
    public static int backup_rules = 0x7f0f0000;
    public static int data_extraction_rules = 0x7f0f0001;
    public static int network_security_config = 0x7f0f0002;

    private xml() {}
  }
}
