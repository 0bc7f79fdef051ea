package com.vellavex.navlib;

public final class R {
	public static final class drawable {
		public static final int icon = 0x7f02007c;
	}
	public static final class layout {
		public static final int main = 0x7f040035;
	}
	public static final class string {
		public static final int app_name = 0x7f08010d;
		public static final int hello = 0x7f080178;
	}
	public static final class style {
		public static final int AppTheme = 0x7f0a0011;
	}
}
