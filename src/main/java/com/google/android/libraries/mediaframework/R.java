package com.google.android.libraries.mediaframework;

/**
 * An accessor class to gain access to resources in this library.
 * 
 */
public final class R {
	public static final class drawable {
		public static final int ic_action_full_screen = 0x7f020017;
		public static final int ic_action_overflow = 0x7f020018;
		public static final int ic_action_pause = 0x7f020019;
		public static final int ic_action_pause_large = 0x7f02001a;
		public static final int ic_action_play = 0x7f02001b;
		public static final int ic_action_play_large = 0x7f02001c;
		public static final int ic_action_return_from_full_screen = 0x7f02001d;
		public static final int ic_launcher = 0x7f02001f;
	}
	public static final class color {
		public static final int transparent_black_hex_8 = 0x7f06000a;

	}
	public static final class id {
		public static final int actions_container = 0x7f090012;
		public static final int bottom_chrome = 0x7f090014;
		public static final int fullscreen = 0x7f090018;
		public static final int logo_image = 0x7f090010;
		public static final int mediacontroller_progress = 0x7f090016;
		public static final int middle_section = 0x7f09000e;
		public static final int pause = 0x7f090013;
		public static final int subtitles = 0x7f090019;
		public static final int surface_view = 0x7f09001a;
		public static final int time_current = 0x7f090015;
		public static final int time_duration = 0x7f090017;
		public static final int top_chrome = 0x7f09000f;
		public static final int video_title = 0x7f090011;

	}
	public static final class layout {
		public static final int playback_control_layer = 0x7f030001;
		public static final int subtitle_layer = 0x7f030002;
		public static final int video_surface_layer = 0x7f030003;
	}
	/**
	 * This is a class that defines all the Strings used in the proj, so that we
	 * can easily grab them.
	 */
	public static final class string {
		public static final int fullscreen_button = 0x7f04001c;
		public static final int logo_image = 0x7f04001d;
		public static final int overflow = 0x7f040021;
		public static final int pause = 0x7f040022;
		public static final int seekbar = 0x7f040023;
		public static final int select_an_action = 0x7f040024;
		public static final int time_current = 0x7f040025;
		public static final int time_duration = 0x7f040026;
	}
	/**
	 * This is a class that defines all the Styles needed for the application.
	 */
	public static final class style {
		public static final int DemoButton = 0x7f080001;
		public static final int PlayerTheme = 0x7f080002;

		public static final int RootTheme = 0x7f080003;
	}
}
