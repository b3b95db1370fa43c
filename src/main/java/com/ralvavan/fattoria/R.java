package com.ralvavan.fattoria;

public final class R {
    private R() {}
    public static final class drawable {
        public static int splash = 0x7f080085;
        private drawable() {}
    }
    public static final class font {
        public static int chalkboardse = 0x7f090000;
        public static int trebuchet_ms = 0x7f090001;
        private font() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_background = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_round = 0x7f0e0003;
        private mipmap() {}
    }
    public static final class raw {
        public static int logo_splash = 0x7f0f0003;
        public static int video_intro = 0x7f0f0004;
        private raw() {}
    }
    public static final class string {
        public static int altrigiochi = 0x7f10001b;
        public static int app_name = 0x7f100022;
        public static int billing_not_supported_message = 0x7f100023;
        public static int billing_not_supported_title = 0x7f100024;
        public static int codice_lingua = 0x7f100025;
        public static int default_web_client_id = 0x7f100039;
        public static int facebook_app_id = 0x7f10003b;
        public static int facebook_app_name = 0x7f10003c;
        public static int fb_login_protocol_scheme = 0x7f100043;
        public static int firebase_database_url = 0x7f100044;
        public static int gcm_defaultSenderId = 0x7f10004a;
        public static int google_api_key = 0x7f10004b;
        public static int google_app_id = 0x7f10004c;
        public static int google_crash_reporting_api_key = 0x7f10004d;
        public static int google_storage_bucket = 0x7f10004f;
        public static int info_facebook = 0x7f100050;
        public static int project_id = 0x7f100053;
        public static int titolo_applicazione = 0x7f100057;
        public static int trackingId = 0x7f100058;
        public static int videosplash_complete = 0x7f10005c;
        public static int videosplash_touched = 0x7f10005e;
        private string() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int network_security_config = 0x7f130002;
        private xml() {}
    }
}
