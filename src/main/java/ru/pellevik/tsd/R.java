package ru.pellevik.tsd;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 0x7f060019;
        public static int bg = 0x7f060022;
        public static int danger = 0x7f06003c;
        public static int muted = 0x7f0602fb;
        public static int panel = 0x7f0602fe;
        public static int text = 0x7f060313;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f0800a5;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0c001d;
        public static int activity_camera_scan = 0x7f0c001c;
        public static int activity_settings = 0x7f0c001e;
    }

    public static final class id {
        private id() {}

        public static int action_camera_scan = 0x7f09003a;
        public static int action_exit = 0x7f09003e;
        public static int action_reload = 0x7f090045;
        public static int action_settings = 0x7f090046;
        public static int advancedBlock = 0x7f09004d;
        public static int btnAdvancedToggle = 0x7f090069;
        public static int btnCameraClose = 0x7f09006a;
        public static int btnCameraScan = 0x7f09006b;
        public static int btnClose = 0x7f09006c;
        public static int btnSave = 0x7f09006d;
        public static int cameraStatus = 0x7f090071;
        public static int deviceHint = 0x7f0900a4;
        public static int gateError = 0x7f0900db;
        public static int gateHint = 0x7f0900dc;
        public static int gateOk = 0x7f0900dd;
        public static int gateOverlay = 0x7f0900de;
        public static int gatePin = 0x7f0900df;
        public static int gateTitle = 0x7f0900e0;
        public static int inputBridgeHost = 0x7f0900fb;
        public static int inputBridgePort = 0x7f0900fc;
        public static int inputScanAction = 0x7f0900fd;
        public static int inputScanExtra = 0x7f0900fe;
        public static int inputServerUrl = 0x7f0900ff;
        public static int previewView = 0x7f090183;
        public static int progress = 0x7f090184;
        public static int spinnerScanMode = 0x7f0901ba;
        public static int webView = 0x7f09020f;
    }

    public static final class menu {
        private menu() {}

        public static int main_menu = 0x7f0e0000;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f140000;
    }

    public static final class style {
        private style() {}

        public static int Theme_PellevikTsd = 0x7f120227;
    }

    public static final class string {
        private string() {}

        public static int admin_required = 0x7f11001b;
        public static int app_name = 0x7f11001d;
        public static int bridge_host = 0x7f110025;
        public static int bridge_port = 0x7f110026;
        public static int camera_permission_denied = 0x7f11002e;
        public static int camera_scan_close = 0x7f11002f;
        public static int camera_scan_hint = 0x7f110030;
        public static int camera_scan_title = 0x7f110031;
        public static int device_hint = 0x7f110048;
        public static int exit_app = 0x7f11004b;
        public static int gate_hint_admin = 0x7f11004f;
        public static int gate_hint_app = 0x7f110050;
        public static int gate_ok = 0x7f110051;
        public static int gate_title = 0x7f110052;
        public static int gate_wrong = 0x7f110053;
        public static int reload = 0x7f1100c0;
        public static int return_to_app = 0x7f1100c1;
        public static int save = 0x7f1100c2;
        public static int saved_reload = 0x7f1100c3;
        public static int scan_intent_action = 0x7f1100c4;
        public static int scan_intent_extra = 0x7f1100c5;
        public static int scan_mode = 0x7f1100c6;
        public static int scan_mode_auto = 0x7f1100c7;
        public static int scan_mode_broadcast = 0x7f1100c8;
        public static int scan_mode_camera = 0x7f1100c9;
        public static int scan_mode_hint = 0x7f1100ca;
        public static int scan_settings_hint = 0x7f1100cb;
        public static int server_url = 0x7f1100d0;
        public static int server_url_default = 0x7f1100d1;
        public static int settings = 0x7f1100d2;
        public static int settings_advanced_hide = 0x7f1100d3;
        public static int settings_advanced_show = 0x7f1100d4;
        public static int settings_close = 0x7f1100d5;
        public static int settings_section_bridge = 0x7f1100d6;
        public static int settings_section_scan = 0x7f1100d7;
        public static int settings_section_server = 0x7f1100d8;
    }

    public static final class array {
        private array() {}

        public static int scan_mode_labels = 0x7f030000;
        public static int scan_mode_values = 0x7f030001;
    }
}
