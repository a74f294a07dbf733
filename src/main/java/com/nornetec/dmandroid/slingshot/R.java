package com.nornetec.dmandroid.slingshot;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	
	public static final class animator {
		public static final int animate_from_left = 0x7f040000;
		public static final int animate_from_right = 0x7f040001;
		public static final int animate_in = 0x7f040002;
		public static final int animate_out = 0x7f040003;
		public static final int animate_to_left = 0x7f040004;
		public static final int animate_to_right = 0x7f040005;
		public static final int fade_in = 0x7f040006;
		public static final int fade_out = 0x7f040007;
		public static final int hold = 0x7f040008;
	}
	
	public static final class array {
		
		public static final int resolutionValues = 0x7f080001;
		public static final int resolutions = 0x7f080000;
		public static final int action_list = 0x7f080002;
	}
	
	public static final class attr {
		
		public static final int overscroll_rotation = 0x7f010000;
		public static final int overscroll_translation = 0x7f010001;
		public static final int swipe_rotation = 0x7f010002;
		public static final int swipe_translation = 0x7f010003;
		public static final int overscroll_animation_duration = 0x7f010004;
		public static final int animate_alpha = 0x7f010005;
	}
	
	public static final class color {
		
		public static final int white = 0x7f090000;
		public static final int black = 0x7f090001;
		public static final int light_grey = 0x7f090002;
		public static final int dark_grey = 0x7f090003;
		public static final int text = 0x7f090004;
		public static final int bg = 0x7f090005;
		public static final int highlight = 0x7f090006;
		public static final int border = 0x7f090007;
		public static final int fmorange = 0x7f090008;
		public static final int transparent_black = 0x7f090009;
		public static final int pressed_nornetec = 0x7f09000a;
	}
	
	public static final class drawable {
		
		public static final int button = 0x7f020006;
		public static final int fmbg = 0x7f02000c;
		public static final int fmbg_2 = 0x7f02000d;
		public static final int fm_line = 0x7f020008;
		public static final int fm_line_2 = 0x7f020009;
		public static final int fm_line_3 = 0x7f02000a;
		public static final int icon_benchmarks = 0x7f02000f;
		public static final int icon_device = 0x7f020010;
		public static final int icon_help = 0x7f020011;
		public static final int icon_home = 0x7f020012;
		public static final int icon_list = 0x7f020013;
		public static final int icon_notification = 0x7f020014;
		public static final int icon_settings = 0x7f020015;
		public static final int list_bg = 0x7f020016;
		public static final int logo = 0x7f020018;
		public static final int settings = 0x7f020022;
		public static final int btn_a = 0x7f020004;
		public static final int icon = 0x7f02000e;
		public static final int fm_logo = 0x7f02000b;
		public static final int btn_a_2 = 0x7f020005;
		public static final int fm_background = 0x7f020007;
		public static final int pressed_background_nornetec = 0x7f02001c;
		public static final int ab_bottom_solid_nornetec = 0x7f020000;
		public static final int ab_solid_nornetec = 0x7f020001;
		public static final int ab_stacked_solid_nornetec = 0x7f020002;
		public static final int ab_transparent_nornetec = 0x7f020003;
		public static final int list_focused_nornetec = 0x7f020017;
		public static final int menu_dropdown_panel_nornetec = 0x7f02001a;
		public static final int menu_hardkey_panel_nornetec = 0x7f02001b;
		public static final int progress_bg_nornetec = 0x7f02001d;
		public static final int progress_horizontal_nornetec = 0x7f02001e;
		public static final int progress_primary_nornetec = 0x7f02001f;
		public static final int progress_secondary_nornetec = 0x7f020020;
		public static final int selectable_background_nornetec = 0x7f020021;
		public static final int spinner_ab_default_nornetec = 0x7f020023;
		public static final int spinner_ab_disabled_nornetec = 0x7f020024;
		public static final int spinner_ab_focused_nornetec = 0x7f020025;
		public static final int spinner_ab_pressed_nornetec = 0x7f020026;
		public static final int spinner_background_ab_nornetec = 0x7f020027;
		public static final int tab_indicator_ab_nornetec = 0x7f020028;
		public static final int tab_selected_focused_nornetec = 0x7f020029;
		public static final int tab_selected_nornetec = 0x7f02002a;
		public static final int tab_selected_pressed_nornetec = 0x7f02002b;
		public static final int tab_unselected_focused_nornetec = 0x7f02002c;
		public static final int tab_unselected_pressed_nornetec = 0x7f02002d;
		public static final int text_lines = 0x7f02002e;
		public static final int mainbg = 0x7f020019;
	}
	
	public static final class id {
		public static final int linearLayout12 = 0x7f0c0018;
		public static final int ScoreText = 0x7f0c001c;
		public static final int LabelText = 0x7f0c001b;
		public static final int ResetGraphicsSettingsButton = 0x7f0c0017;
		public static final int ResetWorkloadSelectionButton = 0x7f0c001a;
		public static final int StartBenchmarkWorkloadButton = 0x7f0c0019;
		public static final int header1 = 0x7f0c0000;
		public static final int title = 0x7f0c0025;
		public static final int progressBar1 = 0x7f0c0005;
		public static final int imageView1 = 0x7f0c0003;
		public static final int IceStormVersionText = 0x7f0c0001;
		public static final int GuiVersionText = 0x7f0c0002;
		public static final int main_ui_bg = 0x7f0c001d;
		public static final int helpview = 0x7f0c0007;
		public static final int linearLayout1 = 0x7f0c0006;
		public static final int actionBarMenuItemIcon = 0x7f0c0008;
		public static final int actionBarMenuItemText = 0x7f0c0009;
		public static final int mainRoot = 0x7f0c000a;
		public static final int overlayRoot = 0x7f0c000b;
		public static final int overlayWebView = 0x7f0c000c;
		public static final int overlayTestDetails = 0x7f0c000d;
		public static final int pager = 0x7f0c000e;
		public static final int register_view_linear_layout = 0x7f0c000f;
		public static final int textView1 = 0x7f0c0010;
		public static final int register_view_key_field = 0x7f0c0011;
		public static final int enter_license_key_ime_action_id = 0x7f0c0012;
		public static final int textView2 = 0x7f0c0013;
		public static final int register_view_register_button = 0x7f0c0014;
		public static final int resetGraphicsButtonLayout = 0x7f0c0015;
		public static final int startBenchmarkFromSettingsButton = 0x7f0c0016;
		public static final int systemInfoList = 0x7f0c002b;
		public static final int background_image = 0x7f0c002c;
		public static final int settingsview = 0x7f0c0022;
		public static final int devicelistdetailsview = 0x7f0c0004;
		public static final int progress_bar_frame = 0x7f0c0027;
		public static final int progress_bar = 0x7f0c0028;
		public static final int appIcon = 0x7f0c0023;
		public static final int progress_text = 0x7f0c0024;
		public static final int description = 0x7f0c0029;
		public static final int paused_text = 0x7f0c002a;
		public static final int time_remaining = 0x7f0c0026;
		public static final int ResultList = 0x7f0c0021;
		public static final int scoreInfoText = 0x7f0c001f;
		public static final int scoreText = 0x7f0c0020;
		public static final int menuSettings = 0x7f0c0034;
		public static final int menuHelp = 0x7f0c0033;
		public static final int CloseButton = 0x7f0c001e;
		public static final int left_fragment = 0x7f0c002d;
		public static final int left_fragment_up = 0x7f0c002e;
		public static final int left_fragment_down = 0x7f0c002f;
		public static final int right_fragment = 0x7f0c0030;
		public static final int top_level_gui_overlay_view = 0x7f0c0031;
		public static final int workload_runner = 0x7f0c0032;
	}
	
	public static final class layout {
		
		public static final int about = 0x7f030000;
		public static final int devicelistdetails = 0x7f030001;
		public static final int downloadtab = 0x7f030002;
		public static final int empty = 0x7f030003;
		public static final int help = 0x7f030004;
		public static final int menu_item = 0x7f030005;
		public static final int mydevice = 0x7f030006;
		public static final int register_activity = 0x7f030007;
		public static final int resetgraphicsbutton = 0x7f030008;
		public static final int resetworkloadbutton = 0x7f030009;
		public static final int result_list_item = 0x7f03000a;
		public static final int resultview = 0x7f03000b;
		public static final int top_level_gui_backup = 0x7f03000f;
		public static final int systeminfo = 0x7f03000e;
		public static final int workload_runner = 0x7f030010;
		public static final int status_bar_ongoing_event_progress_bar = 0x7f03000d;
		public static final int settings_consumer = 0x7f03000c;
	}
	
	public static final class menu {
		
		public static final int mainmenu = 0x7f0b0000;
	}
	
	public static final class raw {
	
		public static final int readme = 0x7f06001F;
		public static final int tablet = 0x7f060022;
		public static final int loader = 0x7f06001C;
		public static final int style = 0x7f060021;
		public static final int stars = 0x7f060020;
		public static final int pcma_work = 0x7f06001E;
		public static final int d3 = 0x7f060004;
		public static final int dmark = 0x7f060005;
		public static final int dmark01 = 0x7f060006;
		public static final int dmark02 = 0x7f060008;
		public static final int dmark03 = 0x7f06000A;
		public static final int dmark01_portrait = 0x7f060007;
		public static final int dmark02_portrait = 0x7f060009;
		public static final int dmark03_portrait = 0x7f06000B;
		public static final int view_3dmark = 0x7f060023;
		public static final int view_benchmarks = 0x7f060024;
		public static final int view_devicedetails = 0x7f060025;
		public static final int view_devicelist = 0x7f060026;
		public static final int view_help = 0x7f060027;
		public static final int view_help_pcma = 0x7f060028;
		public static final int view_help_slingshot = 0x7f060029;
		public static final int view_scoredetails = 0x7f06002D;
		public static final int view_mydevice = 0x7f06002A;
		public static final int view_settings = 0x7f06002E;
		public static final int view_settings_pcma = 0x7f06002F;
		public static final int view_test_details = 0x7f060031;
		public static final int view_slingshot = 0x7f060030;
		public static final int view_pcma = 0x7f06002B;
		public static final int view_pcma_progress = 0x7f06002C;
		public static final int cloudgate_unlimited_mobile_800x155 = 0x7f060003;
		public static final int cloudgate_extreme_unlimited_mobile_800x155 = 0x7f060001;
		public static final int icestorm_unlimited_mobile_800x155 = 0x7f060012;
		public static final int icestorm_ultra_unlimited_mobile_800x155 = 0x7f060011;
		public static final int cloudgate_mobile_800x155 = 0x7f060002;
		public static final int cloudgate_extreme_mobile_800x155 = 0x7f060000;
		public static final int icestorm_mobile_800x155 = 0x7f06000F;
		public static final int icestorm_extreme_mobile_800x155 = 0x7f06000D;
		public static final int icestorm_ultra_mobile_800x155 = 0x7f060010;
		public static final int latobla = 0x7f060016;
		public static final int latobla1 = 0x7f060017;
		public static final int latobla2 = 0x7f060018;
		public static final int latobol = 0x7f060019;
		public static final int latobol1 = 0x7f06001A;
		public static final int latobol2 = 0x7f06001B;
		public static final int fandango = 0x7f06000C;
		public static final int icons_x2 = 0x7f060015;
		public static final int icons_front_x2 = 0x7f060013;
	    public static final int pattern = 0x7f06001D;
	    public static final int icestorm_humppa = 0x7f06000E;
		public static final int icons_horizontal_x2 = 0x7f060014;
	}
	
	public static final class string {
		
		public static final int app_name = 0x7f0a0008;
		public static final int benchmarkrunmenu = 0x7f0a000A;
		public static final int homemenu = 0x7f0a0009;
		public static final int switch_view = 0x7f0a0006;
		public static final int share = 0x7f0a0007;
		public static final int my_device_title = 0x7f0a000E;
		public static final int run_tab_title = 0x7f0a000D;
		public static final int pt = 0x7f0a0004;
		public static final int run = 0x7f0a0005;
		public static final int gt1 = 0x7f0a0002;
		public static final int gt2 = 0x7f0a0003;
		public static final int demo = 0x7f0a0000;
		public static final int demo_nonbdp = 0x7f0a0001;
		public static final int about_tab_header = 0x7f0a000B;
		public static final int about_tab_text = 0x7f0a000C;
		public static final int benchmark_logo_image_description = 0x7f0a0015;
		public static final int settings_general = 0x7f0a0016;
		public static final int settings_workload = 0x7f0a0017;
		public static final int settings_benchmark_profile = 0x7f0a0018;
		public static final int settings_about = 0x7f0a0019;
		public static final int settings_single_threaded = 0x7f0a001B;
		public static final int settings_loop = 0x7f0a001A;
		public static final int settings_bloom = 0x7f0a001C;
		public static final int settings_depth_fog = 0x7f0a001D;
		public static final int settings_motion_blur = 0x7f0a001E;
		public static final int settings_trilinear_filtering = 0x7f0a001F;
		public static final int settings_rendering_resolution = 0x7f0a0020;
		public static final int settings_disable_culling = 0x7f0a0021;
		public static final int settings_disable_draw = 0x7f0a0022;
		public static final int settings_texture_quality = 0x7f0a0023;
		public static final int text_paused_cellular = 0x7f0a0024;
		public static final int text_paused_cellular_2 = 0x7f0a0025;
		public static final int text_button_resume_cellular = 0x7f0a0026;
		public static final int text_button_wifi_settings = 0x7f0a0027;
		public static final int text_verifying_download = 0x7f0a0028;
		public static final int text_validation_complete = 0x7f0a0029;
		public static final int text_validation_failed = 0x7f0a002A;
		public static final int text_button_pause = 0x7f0a002B;
		public static final int text_button_resume = 0x7f0a002C;
		public static final int text_button_cancel = 0x7f0a002D;
		public static final int text_button_cancel_verify = 0x7f0a002F;
		public static final int text_button_retry = 0x7f0a002E;
		public static final int home = 0x7f0a0030;
		public static final int my_device = 0x7f0a0031;
		public static final int benchmarks = 0x7f0a0032;
		public static final int best_devices = 0x7f0a0033;
		public static final int settings = 0x7f0a0034;
		public static final int help = 0x7f0a0035;
		public static final int device_details = 0x7f0a0036;
		public static final int score_details = 0x7f0a0037;
		public static final int test_details = 0x7f0a0038;
		public static final int calibration = 0x7f0a0039;
		public static final int download_in_progress = 0x7f0a003A;
		public static final int download_progress = 0x7f0a003B;
		public static final int download_completed = 0x7f0a003D;
		public static final int download_completed_title = 0x7f0a003C;
		public static final int moving_old_files = 0x7f0a003E;
		public static final int waiting_to_launch_benchmark = 0x7f0a003F;
		public static final int work_battery_benchmark = 0x7f0a0040;
		public static final int work_benchmark = 0x7f0a0041;
		public static final int message_between_workloads = 0x7f0a0042;
		public static final int wait_battery_charging = 0x7f0a0043;
		public static final int wait_not_enough_battery = 0x7f0a0044;
		public static final int automation_dlc_install_progress = 0x7f0a0045;
		public static final int enter_license_key = 0x7f0a0011;
		public static final int license_key_field_help = 0x7f0a0012;
		public static final int enter_license_key_hint = 0x7f0a0014;
		public static final int register_view_title = 0x7f0a000F;
		public static final int workload_runner_title = 0x7f0a0010;
		public static final int register_view_register_button = 0x7f0a0013;
		public static final int time_remaining = 0x7f0a0049;
		public static final int time_remaining_notification = 0x7f0a004A;
		public static final int kilobytes_per_second = 0x7f0a0048;
		public static final int reset_graphics_settings = 0x7f0a004B;
		public static final int reset_workload_selection = 0x7f0a004C;
		public static final int start_benchmark_custom = 0x7f0a004D;
		public static final int please_wait = 0x7f0a004E;
		public static final int opening_result = 0x7f0a004F;
		public static final int notification_download_complete = 0x7f0a0046;
		public static final int notification_download_failed = 0x7f0a0047;
	}
	
	public static final class style {
		
		public static final int Theme = 0x7f070000;
		public static final int WorkloadSelection = 0x7f070001;
		public static final int myDeviceBox = 0x7f070002;
		public static final int contentBox = 0x7f070003;
		public static final int contentBox_right = 0x7f070004;
		public static final int contentBox_left = 0x7f070005;
		public static final int contentBox_center = 0x7f070006;
		public static final int button = 0x7f070007;
		public static final int button_benchmark = 0x7f070008;
		public static final int button_share = 0x7f070009;
		public static final int page_background = 0x7f07000A;
		public static final int page_padding_layout = 0x7f07000B;
		public static final int headerText = 0x7f07000C;
		public static final int subHeaderText = 0x7f07000D;
		public static final int scoreInfo = 0x7f07000E;
		public static final int scoreText = 0x7f07000F;
		public static final int fmList = 0x7f070010;
		public static final int fmTable = 0x7f070011;
		public static final int fmTableRow = 0x7f070012;
		public static final int fmTableText = 0x7f070013;
		public static final int text_title_hidden = 0x7f070014;
		public static final int text_subheader = 0x7f070015;
		public static final int text_regular = 0x7f070016;
		public static final int text_large = 0x7f070017;
		public static final int CustomDialogTheme = 0x7f070018;
		public static final int NotificationText = 0x7f070019;
		public static final int NotificationTextShadow = 0x7f07001a;
		public static final int NotificationTitle = 0x7f07001b;
		public static final int ButtonBackground = 0x7f07001c;
		public static final int Theme_nornetec = 0x7f07001d;
		public static final int nornetec_solid_ActionBar = 0x7f07001e;
		public static final int nornetec_transparent_ActionBar = 0x7f07001f;
		public static final int nornetec_PopupMenu = 0x7f070020;
		public static final int nornetec_DropDownListView = 0x7f070021;
		public static final int nornetec_ActionBarTabStyle = 0x7f070022;
		public static final int nornetec_DropDownNav = 0x7f070023;
		public static final int nornetec_ProgressBar = 0x7f070024;
		public static final int nornetec_ActionBarTabTextStyle = 0x7f070025;

	}
	
	public static final class styleable {
		public static final int ViewPager3D_animate_alpha = 5;
		public static final int ViewPager3D_overscroll_animation_duration = 4;
		public static final int ViewPager3D_overscroll_rotation = 0;
		public static final int ViewPager3D_overscroll_translation = 1;
		public static final int ViewPager3D_swipe_rotation = 2;
		public static final int ViewPager3D_swipe_translation = 3;
		public static final int[] ViewPager3D = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005 };
	}
	
	public static final class xml {
		public static final int general_settings = 0x7f050000;

		public static final int workload_selection_fragment = 0x7f050001;
		public static final int workload_selection_fragment_consumer = 0x7f050002;
		public static final int workload_settings_fragment = 0x7f050003;

	}
}
