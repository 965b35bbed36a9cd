package com.evtatro.aniparticle.nova;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int icon = 2130837504;
        public static final int indicator = 2130837505;
        public static final int thumb = 2130837506;
    }

    public static final class id {
        public static final int color_box = 2131099651;
        public static final int color_selection = 2131099650;
        public static final int info_buy = 2131099648;
        public static final int info_done = 2131099649;
        public static final int info_manual = 2131099652;
        public static final int info_version = 2131099653;
    }

    public static final class layout {
        public static final int buy_window = 2130903040;
        public static final int change_color_dialog = 2130903041;
        public static final int color_box = 2130903042;
        public static final int info = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131034122;
        public static final int cancel = 2131034121;
        public static final int info_buy = 2131034119;
        public static final int info_done = 2131034120;
        public static final int info_installation = 2131034114;
        public static final int info_installation_title = 2131034113;
        public static final int info_manual = 2131034116;
        public static final int info_manual_title = 2131034115;
        public static final int info_update = 2131034112;
        public static final int info_version = 2131034118;
        public static final int info_version_title = 2131034117;
        public static final int preference_category_info = 2131034129;
        public static final int preference_change_particle_color = 2131034138;
        public static final int preference_info = 2131034130;
        public static final int preference_interaction = 2131034140;
        public static final int preference_menu_info = 2131034131;
        public static final int preference_particle_base_color = 2131034139;
        public static final int preference_particle_quantity = 2131034133;
        public static final int preference_particle_quantity_summary = 2131034134;
        public static final int preference_particle_resistance = 2131034137;
        public static final int preference_particle_speed = 2131034135;
        public static final int preference_particle_speed_summary = 2131034136;
        public static final int preference_show_background = 2131034132;
        public static final int wallpaper_author = 2131034125;
        public static final int wallpaper_description = 2131034124;
        public static final int wallpaper_service_label = 2131034123;
        public static final int wallpaper_settings_activity_label = 2131034126;
        public static final int wallpaper_settings_key = 2131034128;
        public static final int wallpaper_settings_title = 2131034127;
    }

    public static final class xml {
        public static final int wallpaper = 2130968576;
        public static final int wallpaper_settings = 2130968577;
    }
}
