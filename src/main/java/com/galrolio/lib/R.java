package com.galrolio.lib;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int about_text=0x7f060000;
    }
    public static final class drawable {
        public static final int attribution_galrolio=0x7f020000;
        public static final int attribution_wta=0x7f020001;
        public static final int bkgd=0x7f020002;
        public static final int button_info=0x7f020003;
        public static final int button_x=0x7f020004;
        public static final int frame_adbanners=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int keysandtitle=0x7f020007;
    }
    public static final class id {
        public static final int AdBannerBtn=0x7f070009;
        public static final int ScrollView01=0x7f070000;
        public static final int aboutdetailsattribution=0x7f070003;
        public static final int aboutdetailstxt=0x7f070002;
        public static final int abouttxt=0x7f070001;
        public static final int btn_galrolio=0x7f070004;
        public static final int btnwta=0x7f070005;
        public static final int infobtn=0x7f070008;
        public static final int maingraphic=0x7f070006;
        public static final int taptoplay=0x7f070007;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int fightsong=0x7f040000;
    }
    public static final class string {
        public static final int about_attribution=0x7f050004;
        public static final int about_content=0x7f050003;
        public static final int adserver_key=0x7f050005;
        public static final int app_name=0x7f050001;
        public static final int getadservice=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int status_unavailable=0x7f050006;
    }
}
