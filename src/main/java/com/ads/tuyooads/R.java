package com.ads.tuyooads;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int content           = 2131034152;
        public static final int icon              = 2131034216;
        public static final int image             = 2131034218;
        public static final int left              = 2131034222;
        public static final int line1             = 2131034231;
        public static final int line3             = 2131034232;
        public static final int notification_background = 2131034254;
        public static final int right             = 2131034304;
        public static final int text              = 2131034339;
        public static final int title             = 2131034347;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131230737;

        private string() {
        }
    }
}
