package com.pelveren.xplayer;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int video_surface = 2131231333;
        public static final int view_x_video_player = 2131231376;
        public static final int video_ctrl_current = 2131231303;
        public static final int video_ctrl_progress = 2131231314;
        public static final int video_ctrl_total = 2131231317;
        public static final int video_ctrl_size = 2131231315;
        public static final int video_ctrl_play = 2131231313;
        public static final int video_ctrl_fastForward_target = 2131231311;
        public static final int video_ctrl_fastForward_all = 2131231310;
        public static final int app_video_fastForward = 2131230796;
        public static final int video_ctrl_display_brightness = 2131231305;
        public static final int video_ctrl_brightness_tv = 2131231302;
        public static final int video_ctrl_display_seek = 2131231306;
        public static final int video_ctrl_display_volume = 2131231309;
        public static final int video_ctrl_volume_icon = 2131231318;
        public static final int video_ctrl_volume_tv = 2131231319;
        public static final int video_ctrl_back = 2131231301;
        public static final int video_ctrl_title = 2131231316;
        public static final int video_ctrl_loading = 2131231312;
        public static final int video_ctrl_display_tips = 2131231307;
        public static final int video_ctrl_display_tips_tv = 2131231308;
        public static final int view_player_ctrl = 2131231371;
        public static final int video_ctrl_display_box = 2131231304;
    }

    public static final class layout {
        private layout() {
        }

        public static final int view_x_player_control = 2131427473;
        public static final int view_x_player_center = 2131427472;
        public static final int view_x_player_bottom = 2131427471;
        public static final int view_x_player_top = 2131427474;
        public static final int view_x_player = 2131427470;
    }

    public static final class string {
        private string() {
        }

        public static final int tips_unsupport_video = 2131689728;
        public static final int tips_retry_play = 2131689727;
    }

    public static final class style {
        private style() {
        }

        public static final int XVideoPlayerSeekBarTheme = 2131755721;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int x_video_player_center_bg = 2131165388;
        public static final int x_video_player_progressbar = 2131165389;
        public static final int ic_brightness = 2131165312;
        public static final int ic_thumb = 2131165327;
        public static final int ic_enlarge = 2131165313;
        public static final int ic_narrow = 2131165324;
        public static final int ic_pause = 2131165325;
        public static final int ic_play = 2131165326;
        public static final int ic_volume_off = 2131165328;
        public static final int ic_volume_up = 2131165329;
        public static final int ic_back = 2131165311;
    }
}
