package cn.brirovia.decibelmeter;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int btn_help=0x7f020001;
        public static final int btn_minis=0x7f020002;
        public static final int btn_plus=0x7f020003;
        public static final int calibrate=0x7f020004;
        public static final int calibrate_bg=0x7f020005;
        public static final int edit_center=0x7f020006;
        public static final int feedback=0x7f020007;
        public static final int help1=0x7f020008;
        public static final int help2=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int loading=0x7f02000b;
        public static final int minis=0x7f02000c;
        public static final int minis1=0x7f02000d;
        public static final int more=0x7f02000e;
        public static final int plus=0x7f02000f;
        public static final int plus1=0x7f020010;
        public static final int tableview=0x7f020011;
    }
    public static final class id {
        public static final int adlayout=0x7f060012;
        public static final int amplitude=0x7f060005;
        public static final int amplitude_calibrate=0x7f060007;
        public static final int amplitude_level=0x7f060006;
        public static final int btn_help=0x7f060010;
        public static final int calibrate=0x7f060014;
        public static final int calibrate_edit=0x7f06000a;
        public static final int calibrate_minus=0x7f06000b;
        public static final int calibrate_plus=0x7f060009;
        public static final int cancel=0x7f060002;
        public static final int decibel=0x7f060011;
        public static final int feedback=0x7f060016;
        public static final int info=0x7f06000c;
        public static final int layout3=0x7f060003;
        public static final int layout3_1=0x7f060004;
        public static final int layout3_2=0x7f060008;
        public static final int layout4=0x7f060000;
        public static final int loading=0x7f060013;
        public static final int more=0x7f060015;
        public static final int note=0x7f06000f;
        public static final int quit=0x7f06000d;
        public static final int rank=0x7f06000e;
        public static final int save=0x7f060001;
    }
    public static final class layout {
        public static final int calibrate=0x7f030000;
        public static final int helpinfo=0x7f030001;
        public static final int helpinfo_item=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class menu {
        public static final int decibelmeter_menu=0x7f050000;
    }
    public static final class string {
        public static final int amplitude=0x7f040008;
        public static final int app_name=0x7f040000;
        public static final int calibrate=0x7f040001;
        public static final int cancel=0x7f04000a;
        public static final int feedback=0x7f040003;
        public static final int feedback_close=0x7f040006;
        public static final int feedback_declaration=0x7f040007;
        public static final int feedback_info=0x7f040004;
        public static final int feedback_send=0x7f040005;
        public static final int helpinfo=0x7f04000c;
        public static final int info1=0x7f04000d;
        public static final int info2=0x7f04000e;
        public static final int info3=0x7f04000f;
        public static final int info4=0x7f040010;
        public static final int info5=0x7f040011;
        public static final int info6=0x7f040012;
        public static final int info7=0x7f040013;
        public static final int info8=0x7f040014;
        public static final int info9=0x7f040015;
        public static final int more=0x7f040002;
        public static final int quit=0x7f040016;
        public static final int save=0x7f040009;
        public static final int touchquitagain=0x7f04000b;
    }
}
