package com.norbenex.lib;

public final class R {

    private R() {
    }

    public static final class raw {
        public static int boing = 2131886081;

        private raw() {
        }
    }

    public static final class drawable {
        public static int native_button = 2131231634;
        public static int native_button_small = 2131231636;
        public static int notify_icon_small = 2131231652;

        private drawable() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148232;

        private xml() {
        }
    }
}
