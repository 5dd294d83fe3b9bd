package com.privatia.app;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f090001;
        private string() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;
        private color() {}
    }

    public static final class drawable {
        public static int app_icon_master = 0x7f040004;
        public static int brand_logo = 0x7f040005;
        public static int login_hero = 0x7f04000d;

        public static int profile_male_01 = 0x7f040025;
        public static int profile_male_02 = 0x7f040026;
        public static int profile_male_03 = 0x7f040027;
        public static int profile_male_04 = 0x7f040028;
        public static int profile_male_05 = 0x7f040029;
        public static int profile_male_06 = 0x7f04002a;
        public static int profile_male_07 = 0x7f04002b;
        public static int profile_male_08 = 0x7f04002c;
        public static int profile_male_09 = 0x7f04002d;
        public static int profile_male_10 = 0x7f04002e;
        public static int profile_female_01 = 0x7f04001b;
        public static int profile_female_02 = 0x7f04001c;
        public static int profile_female_03 = 0x7f04001d;
        public static int profile_female_04 = 0x7f04001e;
        public static int profile_female_05 = 0x7f04001f;
        public static int profile_female_06 = 0x7f040020;
        public static int profile_female_07 = 0x7f040021;
        public static int profile_female_08 = 0x7f040022;
        public static int profile_female_09 = 0x7f040023;
        public static int profile_female_10 = 0x7f040024;

        public static int activity_boardgame = 0x7f040001;
        public static int activity_hiking = 0x7f040003;
        public static int activity_coffee = 0x7f040002;

        public static int promo_factory_youth = 0x7f04002f;
        public static int promo_shift_social = 0x7f040030;
        public static int promo_verified_safe = 0x7f040031;

        public static int ic_launcher_foreground = 0x7f04000c;
        private drawable() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0c0000;
        private xml() {}
    }

    public static final class style {
        public static int Theme_PrivaTia = 0x7f0a0008;
        private style() {}
    }
}
