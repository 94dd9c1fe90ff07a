package com.drarovex.burstly;

public final class R {
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int slots=0x7f040001;
    }
    public static final class style {
        public static final int ButtonBackground=0x7f070003;
        public static final int FullScreenActivity=0x7f070004;
        public static final int NotificationText=0x7f070000;
        public static final int NotificationTextShadow=0x7f070001;
        public static final int NotificationTitle=0x7f070002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int slots_desc=0x7f060001;
        public static final int settings_title=0x7f060002;
        public static final int settings_subtitle=0x7f060003;
        public static final int default_bg_name=0x7f060004;
        public static final int notification_download_complete=0x7f060005;
        public static final int notification_download_failed=0x7f060006;
        public static final int state_unknown=0x7f060007;
        public static final int state_idle=0x7f060008;
        public static final int state_fetching_url=0x7f060009;
        public static final int state_connecting=0x7f06000a;
        public static final int state_downloading=0x7f06000b;
        public static final int state_completed=0x7f06000c;
        public static final int state_paused_network_unavailable=0x7f06000d;
        public static final int state_paused_network_setup_failure=0x7f06000e;
        public static final int state_paused_by_request=0x7f06000f;
        public static final int state_paused_wifi_disabled=0x7f060011;
        public static final int state_paused_need_cellular_permission=0x7f060010;
        public static final int state_paused_roaming=0x7f060012;
        public static final int state_paused_sdcard_unavailable=0x7f060013;
        public static final int state_failed_unlicensed=0x7f060014;
        public static final int state_failed_fetching_url=0x7f060015;
        public static final int state_failed_sdcard_full=0x7f060016;
        public static final int state_failed_cancelled=0x7f060017;
        public static final int state_failed=0x7f060018;
        public static final int kilobytes_per_second=0x7f060019;
        public static final int time_remaining=0x7f06001a;
        public static final int time_remaining_notification=0x7f06001b;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int seek_bar_preference=0x7f030001;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030002;
        public static final int verde=0x7f030003;
    }
    public static final class id {
        public static final int appIcon=0x7f080004;
        public static final int description=0x7f08000a;
        public static final int paused_text=0x7f08000b;
        public static final int progress_bar=0x7f080009;
        public static final int progress_bar_frame=0x7f080008;
        public static final int progress_text=0x7f080005;
        public static final int rootOfAllEvil=0x7f08000c;
        public static final int seekBarPrefBarContainer=0x7f080003;
        public static final int seekBarPrefUnitsLeft=0x7f080002;
        public static final int seekBarPrefUnitsRight=0x7f080000;
        public static final int seekBarPrefValue=0x7f080001;
        public static final int time_remaining=0x7f080007;
        public static final int title=0x7f080006;
        public static final int verde_gl_surfaceview=0x7f08000d;
    }
    public static final class drawable {
        public static final int default_bg=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int notification_icon=0x7f020003;
        public static final int watermark_black=0x7f020004;
        public static final int watermark_white=0x7f020005;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int background_keys=0x7f050000;
        public static final int background_watermark=0x7f050001;
    }
}
