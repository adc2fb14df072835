package com.qualarel.unity;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int native_share_custom_dialog_holder = 2131558831;
        public static int native_share_grid_element = 2131558832;
        public static int native_share_grid_view = 2131558833;

        private layout() {
        }
    }

    public static final class id {
        public static int native_share_app_icon = 2131362916;
        public static int native_share_app_name = 2131362917;
        public static int native_share_grid_view_holder = 2131362918;

        private id() {
        }
    }

    public static final class style {
        public static int Theme_NativeShareTransparent = 2132017901;

        private style() {
        }
    }
}
