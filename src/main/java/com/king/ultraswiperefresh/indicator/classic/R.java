package com.king.ultraswiperefresh.indicator.classic;

public final class R {


	private R() {}

	public static final class string
	{
		private string() {}

		public static int usr_last_load_time = 2131820751;
		public static int usr_last_refresh_time = 2131820752;
		public static int usr_load_completed = 2131820753;
		public static int usr_loading = 2131820754;
		public static int usr_pull_down_to_refresh = 2131820755;
		public static int usr_pull_up_to_load = 2131820756;
		public static int usr_refresh_completed = 2131820757;
		public static int usr_refreshing = 2131820758;
		public static int usr_release_to_load = 2131820759;
		public static int usr_release_to_refresh = 2131820760;
		public static int usr_time_format_pattern = 2131820761;
	}

	public static final class drawable
	{			
		private drawable() {}

		public static int usr_classic_arrow = 2131231025;
		public static int usr_classic_spinner = 2131231026;
	}
	
}
