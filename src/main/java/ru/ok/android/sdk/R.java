package ru.ok.android.sdk;

public final class R {
    public static final class string {
        public static final int api_method_cant_be_empty = 2131099850;
        public static final int authorization_canceled = 2131099853;
        public static final int cancel = 2131099862;
        public static final int error_connect = 2131099871;
        public static final int error_failed_ssl_handshake = 2131099872;
        public static final int error_host_lookup = 2131099873;
        public static final int error_ssl_date_invalid = 2131099874;
        public static final int error_ssl_expired = 2131099875;
        public static final int error_ssl_id_mismatch = 2131099876;
        public static final int error_ssl_not_yet_valid = 2131099877;
        public static final int error_ssl_untrusted = 2131099878;
        public static final int error_timeout = 2131099879;
        public static final int error_unknown = 2131099880;
        public static final int friend_uids_cant_be_empty = 2131099881;
        public static final int invite_canceled = 2131099898;
        public static final int no_application_data = 2131099922;
        public static final int no_valid_token = 2131099923;
        public static final int posting_canceled = 2131099924;
        public static final int retry = 2131099941;
        public static final int suggest_canceled = 2131099943;
    }

    public static final class layout {
        public static final int ok_app_invite_activity = 2130903146;
        public static final int ok_app_suggest_activity = 2130903147;
        public static final int ok_auth_activity = 2130903148;
        public static final int ok_posting_activity = 2130903149;
    }

    public static final class id {
        public static final int web_view = 2131624173;
    }
}
