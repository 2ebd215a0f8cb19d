package nova.android.playercore;

public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 2130968576;
        public static final int fatal_error_msg = 2130968577;
        public static final int ministro_needed_msg = 2130968578;
        public static final int ministro_not_found_msg = 2130968579;
        public static final int unsupported_android_version = 2130968580;
    }

    public static final class array {
        private array() {}
        public static final int bundled_libs = 2130771970;
        public static final int load_local_libs = 2130771971;
        public static final int qt_libs = 2130771972;
        public static final int qt_sources = 2130771973;
    }
}
