package org.zalvelor.gypsyphone;

/** Application resources. */
public final class R {
  private R() {}

  /** Color resources. */
  public static final class color {
    public static int white = 2131034889;
    public static int black = 2131034145;

    private color() {}
  }

  /** Drawable resources. */
  public static final class drawable {
    public static int ic_launcher_background = 2131165332;
    public static int ic_launcher_foreground = 2131165333;
    public static int call_answer = 2131165314;
    public static int call_end = 2131165315;

    private drawable() {}
  }

  /** Mipmap resources. */
  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558402;
    public static int ic_launcher_foreground = 2131558401;

    private mipmap() {}
  }

  /** Layout resources. */
  public static final class layout {
    public static int activity_fake_call = 2131427357;
    public static int activity_about = 2131427356;
    public static int activity_main = 2131427358;
    public static int settings_activity = 2131427456;
    public static int preference_dialog_number_picker = 2131427440;

    private layout() {}
  }

  /** String resources. */
  public static final class string {
    public static int hello = 2131689546;
    public static int settings = 2131689672;
    public static int title_activity_settings = 2131689683;
    public static int about = 2131689499;
    public static int app_name = 2131689502;
    public static int schedule_call = 2131689665;
    public static int cancel_schedule = 2131689523;
    public static int scheduled_call = 2131689666;
    public static int canceled_call = 2131689524;
    public static int call_now = 2131689520;
    public static int incoming_call = 2131689551;
    public static int call_name = 2131689512;
    public static int call_number = 2131689521;
    public static int call_header = 2131689510;
    public static int call_minutesdelay = 2131689511;
    public static int call_startup = 2131689522;
    public static int app_disclaimer = 2131689501;
    public static int help = 2131689547;
    public static int dnd_exception = 2131689534;
    public static int dnd_grant_title = 2131689538;
    public static int dnd_grant_message = 2131689536;
    public static int dnd_grant_cancel = 2131689535;
    public static int dnd_grant_permission = 2131689537;

    private string() {}
  }

  /** Style resources. */
  public static final class style {
    public static int Base_Theme_GypsyPhone = 2131755097;
    public static int Theme_GypsyPhone = 2131755595;

    private style() {}
  }

  /** ID resources. */
  public static final class id {
    public static int tvHello = 2131231234;
    public static int settings = 2131231143;
    public static int about = 2131230734;
    public static int help = 2131230944;
    public static int scheduleCall = 2131231121;
    public static int appname = 2131230804;
    public static int appversion = 2131230805;
    public static int callNow = 2131230827;
    public static int slideHint = 2131231154;
    public static int call_name = 2131230829;
    public static int call_hint = 2131230828;
    public static int call_number = 2131230830;
    public static int disclaimer = 2131230889;
    public static int tvhelp = 2131231235;
    public static int decrement_button = 2131230873;
    public static int hang_button = 2131230942;
    public static int increment_button = 2131230962;
    public static int value_text = 2131231241;
    public static int answer_button = 2131230801;

    private id() {}
  }

  public static final class xml {
    public static int data_extraction_rules = 2131886081;
    public static int root_preferences = 2131886082;
    public static int backup_rules = 2131886080;

    private xml() {}
  }
}
