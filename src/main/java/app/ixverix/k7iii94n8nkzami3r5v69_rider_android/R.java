package app.ixverix.k7iii94n8nkzami3r5v69_rider_android;

public final class R {

    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 0x7f070075;
        public static int ic_stat_ride = 0x7f07007a;
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 0x7f050040;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_RorkApp = 0x7f0e010e;
    }
}
