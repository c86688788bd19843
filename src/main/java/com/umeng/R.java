package com.umeng;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int umeng_socialize_back_icon = 0x7f0800c3;
		public static final int umeng_socialize_btn_bg = 0x7f0800c4;
		public static final int umeng_socialize_copy = 0x7f0800c5;
		public static final int umeng_socialize_copyurl = 0x7f0800c6;
		public static final int umeng_socialize_delete = 0x7f0800c7;
		public static final int umeng_socialize_edit_bg = 0x7f0800c9;
		public static final int umeng_socialize_menu_default = 0x7f0800cb;
		public static final int umeng_socialize_more = 0x7f0800cc;
		public static final int umeng_socialize_share_music = 0x7f0800cf;
		public static final int umeng_socialize_share_video = 0x7f0800d0;
		public static final int umeng_socialize_share_web = 0x7f0800d1;

		private drawable() {
		}
	}

	public static final class id {
		public static final int progress_bar_parent = 0x7f090114;
		public static final int root = 0x7f090134;
		public static final int socialize_image_view = 0x7f090170;
		public static final int socialize_text_view = 0x7f090171;
		public static final int umeng_back = 0x7f0901ff;
		public static final int umeng_del = 0x7f090200;
		public static final int umeng_image_edge = 0x7f090201;
		public static final int umeng_share_btn = 0x7f090202;
		public static final int umeng_share_icon = 0x7f090203;
		public static final int umeng_socialize_follow = 0x7f090204;
		public static final int umeng_socialize_follow_check = 0x7f090205;
		public static final int umeng_socialize_share_bottom_area = 0x7f090206;
		public static final int umeng_socialize_share_edittext = 0x7f090207;
		public static final int umeng_socialize_share_titlebar = 0x7f090208;
		public static final int umeng_socialize_share_word_num = 0x7f090209;
		public static final int umeng_socialize_titlebar = 0x7f09020a;
		public static final int umeng_title = 0x7f09020b;
		public static final int umeng_web_title = 0x7f09020c;
		public static final int webView = 0x7f09021b;

		private id() {
		}
	}

	public static final class layout {
		public static final int socialize_share_menu_item = 0x7f0c0079;
		public static final int umeng_socialize_oauth_dialog = 0x7f0c007f;
		public static final int umeng_socialize_share = 0x7f0c0080;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f10003f;
		public static final int umeng_socialize_sharetodouban = 0x7f1000dc;
		public static final int umeng_socialize_sharetolinkin = 0x7f1000dd;
		public static final int umeng_socialize_sharetorenren = 0x7f1000de;
		public static final int umeng_socialize_sharetosina = 0x7f1000df;
		public static final int umeng_socialize_sharetotencent = 0x7f1000e0;
		public static final int umeng_socialize_sharetotwitter = 0x7f1000e1;

		private string() {
		}
	}

	public static final class style {
		public static final int Theme_UMDefault = 0x7f110173;
		public static final int umeng_socialize_popup_dialog = 0x7f110205;

		private style() {
		}
	}
}
