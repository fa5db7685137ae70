package com.IxraRex.game.beyondthewar;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int cover_btn_color=0x7f050000;
        public static final int cover_btn_color_pressed=0x7f050001;
        public static final int setting_color_normal=0x7f050002;
        public static final int setting_color_selected=0x7f050003;
    }
    
    
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int msg_adVisible=0x7f060000;
        public static final int msg_adInVisible=0x7f060001;
        public static final int msg_adVisibleTop=0x7f060002;
        public static final int msg_adInVisibleTop=0x7f060003;
        
        public static final int Web=0x7f060004;
        public static final int LinearLayout01=0x7f060005;
        public static final int ScrollView01=0x7f060006;
        public static final int LinearLayout02=0x7f060008;
        public static final int WebView=0x7f060007;
        
        public static final int score=0x7f060009;
        public static final int Gamescore=0x7f06000a;

        public static final int umeng_analytics_app=0x7f06000b;
        public static final int umeng_analytics_appIcon=0x7f06000c;
        public static final int umeng_analytics_progress_text=0x7f06000d;
        public static final int umeng_analytics_notification=0x7f06000e;
        public static final int umeng_analytics_title=0x7f06000f;
        public static final int umeng_analytics_description=0x7f060010;
        public static final int umeng_analytics_progress_bar=0x7f060011;
        public static final int umeng_common_app=0x7f060012;
        public static final int umeng_common_appIcon=0x7f060013;
        public static final int umeng_common_progress_text=0x7f060014;
        public static final int umeng_common_notification=0x7f060015;
        public static final int umeng_common_title=0x7f060016;
        public static final int umeng_common_description=0x7f060017;
        public static final int umeng_common_progress_bar=0x7f060018;
    }
    public static final class layout {
        
        public static final int more=0x7f030000;
        public static final int score=0x7f030001;
        public static final int umeng_analytics_download_notification=0x7f030002;
        public static final int umeng_common_download_notification=0x7f030003;

    }
    public static final class raw {
      
        public static final int aairfish1=0x7f040000;
        public static final int aarmoured=0x7f040001;
        public static final int abutcher=0x7f040002;
        public static final int airbomb=0x7f040003;
        public static final int arecruit=0x7f040004;
        public static final int armoured=0x7f040005;
        public static final int bobo=0x7f040006;
        public static final int boss1=0x7f040007;
        public static final int boss2=0x7f040008;
        public static final int boss2bt=0x7f040009;
        public static final int boss3=0x7f04000a;
        public static final int butcher=0x7f04000b;
        public static final int dbullet=0x7f04000c;
        public static final int erouption=0x7f04000d;
        public static final int fish=0x7f04000e;
        public static final int gasbomb=0x7f04000f;
        public static final int grenade=0x7f040010;
        public static final int herobt=0x7f040011;
        public static final int herohurt=0x7f040012;
        public static final int recruit=0x7f040013;
        public static final int rocket=0x7f040014;
        public static final int sbullet=0x7f040015;
        public static final int shoot=0x7f040016;
        public static final int skinny=0x7f040017;
        public static final int water=0x7f040018;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        
        
        public static final int title_feedback=0x7f070001;
        public static final int title_bug_report=0x7f070002;
        public static final int send_email_failed=0x7f070003;
        public static final int score=0x7f070004;
        public static final int best=0x7f070005;
        public static final int best_all=0x7f070006;
        public static final int best_daily=0x7f070007;
        public static final int final_current=0x7f070008;
        public static final int game_start=0x7f070009;
        public static final int options=0x7f07000a;
        public static final int more_games=0x7f07000b;
        public static final int UMBreak_Network=0x7f07000c;
        public static final int UMUpdateTitle=0x7f07000d;
        public static final int UMNewVersion=0x7f07000e;
        public static final int UMGprsCondition=0x7f07000f;
        public static final int UMUpdateNow=0x7f070010;
        public static final int UMAppUpdate=0x7f070011;
        public static final int UMNotNow=0x7f070012;
        public static final int UMToast_IsUpdating=0x7f070013;
        public static final int UMDialog_InstallAPK=0x7f070014;
    }
}
