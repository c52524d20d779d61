package com.obmemex.fuelguard;

public final class R {

    public static final class attr {
        public static int arcColor = 2130903096;
        public static int arcEndColor = 2130903097;
        public static int arcStartColor = 2130903099;
        public static int arcWidth = 2130903100;
        public static int centerTextColor = 2130903218;
        public static int centerTextSize = 2130903219;
        public static int circleRadius = 2130903256;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int bocop_dialog_bg = 2131034146;
        public static int clearColor = 2131034161;
        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int color_323232 = 2131034165;
        public static int color_d8d8d8 = 2131034166;
        public static int color_e84515 = 2131034167;
        public static int color_transparent = 2131034168;
        public static int dark = 2131034169;
        public static int darkGray = 2131034170;
        public static int huise = 2131034219;
        public static int ic_launcher_background = 2131034220;
        public static int lightBlue = 2131034223;
        public static int lightGray = 2131034224;
        public static int lightYellow = 2131034225;
        public static int province_line_border = 2131034890;
        public static int white = 2131034905;

        private color() {
        }
    }

    public static final class drawable {
        public static int back = 2131165306;
        public static int bg = 2131165307;
        public static int bluetooth = 2131165308;
        public static int bluetoothicon = 2131165309;
        public static int cylinder = 2131165318;
        public static int ic_launcher_background = 2131165334;
        public static int ic_launcher_foreground = 2131165335;
        public static int morethan = 2131165368;
        public static int oilstorage = 2131165420;
        public static int oilstoragehighlight = 2131165421;
        public static int orangeroundcornerup = 2131165422;
        public static int rectangle = 2131165423;
        public static int refresh = 2131165424;
        public static int status = 2131165425;
        public static int statushighlight = 2131165426;
        public static int tank1 = 2131165427;
        public static int tank2 = 2131165428;
        public static int tank3 = 2131165429;
        public static int temperature = 2131165430;
        public static int testbutton = 2131165432;
        public static int testbuttonhighlight = 2131165433;
        public static int usericon = 2131165436;

        private drawable() {
        }
    }

    public static final class id {
        public static int TextviewTitle = 2131230734;
        public static int appBarLayout = 2131230801;
        public static int buttonBox = 2131230820;
        public static int buttonChooseBaudRate = 2131230821;
        public static int buttonChooseProtocol = 2131230822;
        public static int buttonCylinder = 2131230823;
        public static int buttonExit = 2131230824;
        public static int buttonNormal = 2131230825;
        public static int buttonShare = 2131230827;
        public static int circle_bar = 2131230843;
        public static int constraintLayout = 2131230855;
        public static int constraintLayout2 = 2131230856;
        public static int editTextBLEId = 2131230905;
        public static int editTextDiameter = 2131230906;
        public static int editTextHeight = 2131230907;
        public static int editTextNetaddres = 2131230908;
        public static int editTextPassword = 2131230909;
        public static int editTextProtocol = 2131230910;
        public static int editTextSoundSpeed55C = 2131230911;
        public static int editTextSoundSpeed5C = 2131230912;
        public static int editTextVolume = 2131230913;
        public static int editTextWidth = 2131230914;
        public static int imageButtonAdd = 2131230965;
        public static int imageButtonApply = 2131230966;
        public static int imageButtonConfirm = 2131230967;
        public static int imageButtonDelete = 2131230968;
        public static int imageButtonExit = 2131230969;
        public static int imageButtonRead = 2131230970;
        public static int imageView = 2131230971;
        public static int imageView10 = 2131230972;
        public static int imageView11 = 2131230973;
        public static int imageView12 = 2131230974;
        public static int imageView13 = 2131230975;
        public static int imageView2 = 2131230976;
        public static int imageView3 = 2131230977;
        public static int imageView4 = 2131230978;
        public static int imageView5 = 2131230979;
        public static int imageView6 = 2131230980;
        public static int imageView7 = 2131230981;
        public static int imageView8 = 2131230982;
        public static int imageView9 = 2131230983;
        public static int imageViewArrow = 2131230984;
        public static int imageViewBLE = 2131230985;
        public static int imageViewConfig = 2131230986;
        public static int imageViewData = 2131230987;
        public static int imageViewSetting = 2131230988;
        public static int progressbar = 2131231129;
        public static int recycleDevicelist = 2131231134;
        public static int recycleProtectInfo = 2131231135;
        public static int recyclerView = 2131231136;
        public static int recycleview = 2131231137;
        public static int textView9 = 2131231231;
        public static int textViewBaudRate = 2131231232;
        public static int textViewBluetoothID = 2131231233;
        public static int textViewConfig = 2131231234;
        public static int textViewConnectWarn = 2131231235;
        public static int textViewDetail = 2131231236;
        public static int textViewDiameter = 2131231237;
        public static int textViewFirmVersion = 2131231238;
        public static int textViewHeight = 2131231239;
        public static int textViewLength = 2131231240;
        public static int textViewNetaddress = 2131231241;
        public static int textViewProtocol = 2131231242;
        public static int textViewSetting = 2131231243;
        public static int textViewSettingTips = 2131231244;
        public static int textViewSoundSpeed55c = 2131231245;
        public static int textViewSoundSpeed5c = 2131231246;
        public static int textViewStatus = 2131231247;
        public static int textViewStatusMenu = 2131231248;
        public static int textViewTemperature = 2131231249;
        public static int textViewTips = 2131231250;
        public static int textViewTitle = 2131231251;
        public static int textViewTitleLeft = 2131231252;
        public static int textViewTitleRight = 2131231253;
        public static int textViewUser = 2131231254;
        public static int textViewVolume = 2131231255;
        public static int textViewWidth = 2131231256;
        public static int textviewTitle = 2131231266;
        public static int view = 2131231292;
        public static int viewBg = 2131231293;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_device_list = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_setting = 2131427358;
        public static int activity_settingdetail = 2131427359;
        public static int activity_tankboxconfig = 2131427360;
        public static int activity_tankconfig = 2131427361;
        public static int activity_tankcustomconfig = 2131427362;
        public static int activity_tankcylinderconfig = 2131427363;
        public static int content_device_list = 2131427364;
        public static int customtank = 2131427366;
        public static int customtankheader = 2131427367;
        public static int devicelistlayout = 2131427383;
        public static int stautslayout = 2131427447;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int Selectpositionfirst = 2131689472;
        public static int addposition = 2131689500;
        public static int angle = 2131689502;
        public static int app_name = 2131689503;
        public static int apply = 2131689505;
        public static int applysuccess = 2131689506;
        public static int baudrate = 2131689507;
        public static int bluetoothid = 2131689508;
        public static int choose = 2131689525;
        public static int configtank = 2131689527;
        public static int confirm = 2131689528;
        public static int connectdevicefirst = 2131689529;
        public static int connected = 2131689530;
        public static int customtank = 2131689531;
        public static int cylindertank = 2131689532;
        public static int deleteposition = 2131689533;
        public static int device = 2131689534;
        public static int diameter = 2131689535;
        public static int disconnected = 2131689536;
        public static int disconnecterror = 2131689537;
        public static int enterpassword = 2131689538;
        public static int finish = 2131689544;
        public static int firmwareversion = 2131689545;
        public static int hardcode = 2131689546;
        public static int height = 2131689547;
        public static int inputvalidpass = 2131689550;
        public static int invalidbaudrate = 2131689551;
        public static int invalidbluetoothid = 2131689552;
        public static int invalidheightvolume = 2131689553;
        public static int invalidheightwidth = 2131689554;
        public static int invalidlengthdiameter = 2131689555;
        public static int invalidnetaddress = 2131689556;
        public static int invalidprotocol = 2131689557;
        public static int invalidsonic55c = 2131689558;
        public static int invalidsonic5c = 2131689559;
        public static int length = 2131689561;
        public static int netaddress = 2131689662;
        public static int note = 2131689663;
        public static int positionmin7 = 2131689669;
        public static int protocoltype = 2131689670;
        public static int read = 2131689671;
        public static int realtimeheight = 2131689672;
        public static int realtimevolume = 2131689673;
        public static int realtimevolumepercent = 2131689674;
        public static int rectangletank = 2131689675;
        public static int setting = 2131689680;
        public static int signalstrength = 2131689683;
        public static int smoothheight = 2131689684;
        public static int softcode = 2131689685;
        public static int sonicspeed55c = 2131689686;
        public static int sonicspeed5c = 2131689687;
        public static int status = 2131689688;
        public static int totalvolume = 2131689690;
        public static int validsignal = 2131689691;
        public static int width = 2131689692;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_FuelGuard = 2131755097;
        public static int Theme_FuelGuard = 2131755560;

        private style() {
        }
    }

    public static final class styleable {
        public static int CirclePercentBar_arcColor = 0;
        public static int CirclePercentBar_arcEndColor = 1;
        public static int CirclePercentBar_arcStartColor = 2;
        public static int CirclePercentBar_arcWidth = 3;
        public static int CirclePercentBar_centerTextColor = 4;
        public static int CirclePercentBar_centerTextSize = 5;
        public static int CirclePercentBar_circleRadius = 6;
        public static int[] CirclePercentBar = {2130903096, 2130903097, 2130903099, 2130903100, 2130903218, 2130903219, 2130903256};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
