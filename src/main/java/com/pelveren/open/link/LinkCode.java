package com.pelveren.open.link;

/**
 * Protocol constants exchanged with the device, grouped by kind. StateCode failures are negative
 * and ErrorCode failures are 9999 or above, so the two sets can be told apart by sign; only their
 * OK value, 0, is shared.
 */
public interface LinkCode {
    /**
     * Command codes
     */
    interface Command {

        /**
         * Codes are declared out of numeric order and the ranges have gaps, so search the whole
         * list for a value before adding one. 0 lies outside every range and marks an unset
         * command.
         */
        int LINK_CMD_UNDEFINE = 0;

        /**
         * Movie codes use 1000..1025, photo 2000..2005, IQ 3000..3003 and device 4000..4036. The
         * thousands digit matches the CommandGroup value of the same name.
         */
        int LINK_CMD_VIDEO_CODEC_TYPE = 1020;
        int LINK_CMD_WDR = 1019;
        int LINK_CMD_TIMELAPSE_REC_FPS = 1017;
        int LINK_CMD_TIMELAPSE_REC = 1016;
        int LINK_CMD_TIMELAPSE_REC_DURATION = 1018;
        int LINK_CMD_SLOW_MOTION_REC = 1015;
        int LINK_CMD_PIP_MULTIPLE_LENS = 1014;
        int LINK_CMD_DATE_LOGO = 1013;
        int LINK_CMD_ZOOM_INOUT = 1011;
        int LINK_CMD_PRE_RECORDING = 1000;
        int LINK_CMD_VIDEO_LOOP_REC = 1001;
        int LINK_CMD_VIDEO_RESOLUTION = 1002;
        int LINK_CMD_AUTO_VIDEO_REC = 1003;
        int LINK_CMD_MOTION_DETECT = 1004;
        int LINK_CMD_PARKING_GUARD = 1005;
        int LINK_CMD_GSENSOR_SENSITIVITY = 1006;
        int LINK_CMD_MIC = 1007;
        int LINK_CMD_HDR = 1008;
        int LINK_CMD_PIP_SINGLE_LENS = 1009;
        int LINK_CMD_VIDEO_COLOR = 1010;
        int LINK_CMD_IR_LED = 1012;
        int LINK_CMD_LDC = 1023;
        int LINK_CMD_DIS = 1024;
        int LINK_CMD_MIRROR = 1022;
        int LINK_CMD_FLIP = 1021;
        int LINK_CMD_MOVIE_FORMAT = 1025;

        int LINK_CMD_TIMER_PHOTO = 2001;
        int LINK_CMD_PHOTO_RESOLUTION = 2000;
        int LINK_CMD_BURST = 2002;
        int LINK_CMD_PHOTO_QUALITY = 2003;
        int LINK_CMD_PHOTO_COLOR = 2004;
        int LINK_CMD_PHOTO_DATE_STAMP = 2005;

        int LINK_CMD_WHITE_BALANCE = 3001;
        int LINK_CMD_SHARPNESS = 3002;
        int LINK_CMD_EV = 3000;
        int LINK_CMD_ISO = 3003;

        int LINK_CMD_VOLUME = 4001;
        int LINK_CMD_BRIGHTNESS = 4000;
        int LINK_CMD_AI_BRAIN = 4002;
        int LINK_CMD_KEY_TONE = 4004;
        int LINK_CMD_TV_FORMAT = 4003;
        int LINK_CMD_LANGUAGE = 4005;
        int LINK_CMD_GPS_SPEED_UNIT = 4006;
        int LINK_CMD_FLICKER = 4007;

        int LINK_CMD_GYROSCOPE = 4008;
        int LINK_CMD_INTERNAL_STORAGE_SPACE = 4009;
        int LINK_CMD_EXTERNAL_STORAGE_SPACE = 4010;

        int LINK_CMD_FORMAT_INTERNAL_STORAGE = 4011;
        int LINK_CMD_FORMAT_EXTERNAL_STORAGE = 4012;
        int LINK_CMD_BLE_FREE_CONNECT = 4013;
        int LINK_CMD_WIFI_SSID = 4014;
        int LINK_CMD_WIFI_PASSWORD = 4015;
        int LINK_CMD_BOOT_SOUND = 4016;

        int LINK_CMD_SCREEN_OFF_DELAY = 4017;
        int LINK_CMD_POWER_OFF = 4018;
        int LINK_CMD_USB_MODE = 4019;


        int LINK_CMD_WIFI_BAND = 4022;

        int LINK_CMD_PIR_INTERVAL = 4025;
        int LINK_CMD_PIR_MONITORING_PERIOD = 4026;
        int LINK_CMD_PIR_MONITORING_PERIOD_TIME = 4027;
        int LINK_CMD_HUNTING_MODE = 4028;
        int LINK_CMD_EDOG_SOUND = 4029;
        int LINK_CMD_FORMAT_REMIND = 4030;
        int LINK_CMD_EDOG_VERSION = 4031;
        int LINK_CMD_TIMEZONE = 4032;
        int LINK_CMD_EDOG = 4033;
        int LINK_CMD_EDOG_ICON = 4034;
        int LINK_CMD_EDOG_VOLUME = 4035;
        int LINK_CMD_EDOG_OVERSPEED = 4036;

        /**
         * 4021, 4023 and 4024 are declared here, apart from their numeric neighbours.
         */
        int LINK_CMD_SYSTEM_RESET = 4023;
        int LINK_CMD_VERSION = 4024;
        int LINK_CMD_DELAY_POWER_OFF = 4021;
    }

    /**
     * Types start at 1, so 0 is never a valid type.
     */
    interface CommandType {
        int LINK_CMD_TYPE_NORMAL = 1;
        int LINK_CMD_TYPE_EDITABLE = 2;
    }

    /**
     * Group values 1..4 line up with the thousands digit of the Command codes.
     */
    interface CommandGroup {
        int LINK_CMD_GROUP_MOVIE = 1;
        int LINK_CMD_GROUP_PHOTO = 2;
        int LINK_CMD_GROUP_IQ = 3;
        int LINK_CMD_GROUP_DEVICE = 4;
    }

    /**
     * Notification
     */
    interface NotifyCode {
        /**
         * -1 lies outside the 100..125 block, so it cannot collide with a real notification.
         */
        int LINK_NOTIFY_UNDEFINE = -1;

        /**
         * Notification codes run without a gap from 100 to 125.
         */
        int LINK_NOTIFY_REC_STARTED = 100;         /* Start video recording */
        int LINK_NOTIFY_REC_STOPPED = 101;         /* Stop video recording */
        int LINK_NOTIFY_REC_LOCKED = 102;          /* Lock file */
        int LINK_NOTIFY_REC_UNLOCKED = 103;        /* Unlock file */
        int LINK_NOTIFY_REC_TIME_RESET = 104;      /* Reset video recording time */
        int LINK_NOTIFY_DO_CAPTURE = 105;          /* Capture photo */
        int LINK_NOTIFY_MIC_ON = 106;              /* MIC on */
        int LINK_NOTIFY_MIC_OFF = 107;             /* MIC off */
        int LINK_NOTIFY_MOVIE_WR_ERROR = 108;      /* Video write error */
        int LINK_NOTIFY_CARD_INSERT = 109;         /* Insert SD card */
        int LINK_NOTIFY_CARD_REMOVE = 110;         /* Remove SD card */
        int LINK_NOTIFY_CARD_SLOW = 111;           /* SD card read&write slow */
        int LINK_NOTIFY_CARD_FULL = 112;           /* SD card full */
        int LINK_NOTIFY_PIP_STYLE_CHANGED = 113;   /* PIP display mode change */
        int LINK_NOTIFY_PARKING_GUARD_ON = 114;    /* Start guard */
        int LINK_NOTIFY_PARKING_GUARD_OFF = 115;   /* Stop guard */
        int LINK_NOTIFY_VIDEO_MODE = 116;          /* Switch to video mode */
        int LINK_NOTIFY_PHOTO_MODE = 117;          /* Switch to photo mode */
        int LINK_NOTIFY_PLAYBACK_MODE = 118;       /* Switch to playback mode */
        int LINK_NOTIFY_WILL_CHANGE_MODE = 119;    /* Switch mode begin */
        int LINK_NOTIFY_NEW_USER = 120;            /* APP connect to device */
        int LINK_NOTIFY_WIFI_DISCONNECT = 121;     /* APP disconnect from device */
        int LINK_NOTIFY_BATTERY_CHANGE = 122;      /* Battery change */
        int LINK_NOTIFY_SYSTEM_RESET = 123;        /* Reset system */
        int LINK_NOTIFY_POWER_OFF = 124;           /* Power off */
        int LINK_NOTIFY_CAPTURE_SUCCESS = 125;     /* Photo capture success */
    }

    /**
     * Working mode
     */
    interface WorkMode {
        /**
         * Photo is 0 and video 1; keep this order wherever a mode index is mapped.
         */
        int LINK_WORKMODE_PHOTO = 0;
        int LINK_WORKMODE_VIDEO = 1;
        int LINK_WORKMODE_PLAYBACK = 2;
    }

    /**
     * Storage status
     */
    interface StorageState {
        /**
         * Only 0 means the card is usable; every non-zero value is a fault or an absent card.
         */
        int LINK_CARD_OK = 0;               /* SD card OK */
        int LINK_CARD_REMOVED = 1;          /* SD card removed */
        int LINK_CARD_FULL = 2;             /* SD card is full */
        int LINK_CARD_READ_ONLY = 3;        /* SD card is read only */
        int LINK_CARD_LOCKED = 4;           /* SD card is locked */
        int LINK_CARD_UNFORMATTED = 5;      /* SD card un-formatted */
        int LINK_CARD_UNKNOWN_FORMAT = 6;   /* Unknown format */
        int LINK_CARD_BAD = 7;              /* SD card slow */
        int LINK_CARD_ERROR = 8;            /* SD card hardware error */
    }

    /**
     * Battery status
     */
    interface BatteryState {
        /**
         * Values 0 to 4 run from most to least charge. 5 and 6 are not charge levels, so range
         * checks over levels should stop at 4.
         */
        int LINK_BATTERY_FULL = 0;          /* Full - 100% */
        int LINK_BATTERY_MED = 1;           /* Median - 50% */
        int LINK_BATTERY_LOW = 2;           /* Low - 0~50% */
        int LINK_BATTERY_EMPTY = 3;         /* Empty - 0% */
        int LINK_BATTERY_EXHAUSTED = 4;     /* Exhausted - 0% */
        int LINK_BATTERY_CHARGE = 5;        /* Charging */
        int LINK_BATTERY_NONE = 6;          /* No battery */
    }

    /**
     * Boolean value
     */
    interface BoolState {
        /**
         * Only 0 and 1 are defined.
         */
        int LINK_BOOL_STATE_OFF = 0;
        int LINK_BOOL_STATE_ON = 1;
    }

    /**
     * File copy state
     */
    interface FileCopyState {
        int LINK_FILE_COPY_NONE = 0;
        int LINK_FILE_COPY_ON = 1;
        int LINK_FILE_COPY_EXECUTING = 2;
    }

    /**
     * Directory
     */
    interface DirType {
        /**
         * Directory values start at 0, unlike SoftwareType, which starts at 1.
         */
        int LINK_DIR_PHOTO = 0;                 /* Photo folder */
        int LINK_DIR_VIDEO = 1;                 /* Video folder */
        int LINK_DIR_EVENT = 2;               /* CAM.LOCK,CAM.PARK, CAM.ALAM folder */
    }

    /**
     * Software type
     */
    interface SoftwareType {
        /**
         * Starts at 1, so 0 is not a software type.
         */
        int LINK_SOFTWARE_FW = 1;       //Firmware
        int LINK_SOFTWARE_EDOG = 2;       //Edog
    }

    /**
     * Device capability
     */
    interface Capability {
        //Photo capability
        int LINK_CAP_PHOTO_MODE = 0;            //support photo mode
        //Basic capability
        int LINK_CAP_MULTIPLE_STORAGE = 1;         //support internal or external storage
        /**
         * Capability values are distinct small integers. 5 and 6 are not assigned in this list, so
         * check before reusing them.
         */
        int LINK_CAP_STORAGE_SWITCH = 2;           //support storage switch

        //Storage space
        int LINK_CAP_EXTERNAL_STORAGE_SPACE = 3;           //Query external storage space
        int LINK_CAP_FORMAT_INTERNAL_STORAGE = 4;          //Format internal storage
        //OSD capacity
        int LINK_CAP_GPS_IN_FILE = 7;                      //GPS OSD in file

        //Device capacity
        int LINK_CAP_DISPLAY_RT_TRACK = 8;                 //Display track real time
        int LINK_CAP_VIDEO_REC = 9;                 //support video recording
        int LINK_CAP_REC_TIME = 10;                 //Video recording time
    }

    /**
     * State code
     */
    interface StateCode {
        /**
         * -99 sits well below the -1..-21 block, so it stays clear of new failure codes added
         * downwards.
         */
        int LINK_STATE_UNDEFINE = -99;          /* Undefined state */
        /**
         * File and storage failures take -1..-16. Every failure is negative, and only
         * LINK_STATE_OK is 0.
         */
        int LINK_STATE_FILE_NOT_EXIST = -1;     /* File does not exist */
        int LINK_STATE_FILE_NO_EXIF = -2;       /* File non EXIF */
        int LINK_STATE_FILE_READ_ONLY = -3;     /* Read-only file */
        int LINK_STATE_FILE_ERROR = -4;         /* File error/damaged */
        int LINK_STATE_FILE_DELETE_FAIL = -5;   /* Delete fails */
        int LINK_STATE_FILE_WR_ERROR = -6;      /* File write error */
        int LINK_STATE_STORAGE_NONE = -7;       /* No disk */
        int LINK_STATE_STORAGE_ERROR = -8;      /* Disk error */
        int LINK_STATE_STORAGE_FULL = -9;       /* Storage space full */
        int LINK_STATE_STORAGE_SLOW = -10;      /* Storage speed slow. */
        int LINK_STATE_FW_READ_ERROR = -11;     /* Read firmware file failed.*/
        int LINK_STATE_FW_WRITE_ERROR = -12;    /* Write firmware file failed.*/
        int LINK_STATE_FW_STORAGE_ERROR = -13;  /* StorageError: can't read or write TF Card.*/
        int LINK_STATE_FW_UPGRADE_ERROR = -14;  /* Upgrade function failed.*/
        int LINK_STATE_NO_MEMORY = -15;         /* Memory shortage。*/
        int LINK_STATE_PARAM_ERROR = -16;       /* The params is invalid。*/

        //System error
        int LINK_STATE_OK = 0;                  /* State is fine。*/
        /**
         * Numbering continues from -16 across these groups, so the next new code would be -22.
         */
        int LINK_STATE_BATTERY_LOW = -17;       /* Not sufficient battery。*/
        int LINK_STATE_ILLEGAL_STATE = -18;     /* Illegal current state。*/
        int LINK_STATE_EXECUTE_FAIL = -19;          /* Execute command failure。*/

        //Communication state
        int LINK_STATE_UNKNOWN_PROTOCOL = -20;          /* Unrecognized protocol。*/
        int LINK_STATE_ACCESS_REFUSED = -21;            /* Access refused */

    }

    /**
     * Error code
     */
    interface ErrorCode {

        /**
         * 9999 sits just below the 10000 block, outside every error group.
         */
        int LINK_ERR_UNDEFINE = 9999;             /* Undefined error */

        //Basic protocol error beginning with 100
        int LINK_ERR_OK = 0;                        /* Success */
        /**
         * Errors are grouped by hundreds: 100xx parameters and files, 101xx memory, 102xx threads,
         * 103xx network, 104xx XML, 105xx init, 106xx auth, 107xx connection, 108xx protocol,
         * 109xx cache and menu.
         */
        int LINK_ERR_PARAM_ERROR = 10000;           /* Invalid parameter */
        int LINK_ERR_FILE_OPEN_FAILED = 10001;      /* File opening failed */
        int LINK_ERR_FILE_READ_FAILED = 10002;      /* File reading failed */
        int LINK_ERR_FILE_WRITE_FAILED = 10003;     /* File writing failed */

        //Internal error
        int LINK_ERR_NO_MEMORY = 10100;             /* Insufficient internal memory */
        int LINK_ERR_THREAD = 10200;                /* Multi-thread processing error */


        //Communication error
        int LINK_ERR_NET_MISS = 10300;              /* Network error */
        int LINK_ERR_NET_BUSY = 10301;              /* Connection busy */
        int LINK_ERR_NET_CANCEL = 10302;            /* Network connection canceled */
        int LINK_ERR_NET_TIMEOUT = 10303;           /* Network connection timed out */
        int LINK_ERR_NET_OTHER = 10304;             /* Other network errors */

        //Parsing XML error
        int LINK_ERR_PARSE_XML = 10400;             /* XML parsing exception */
        int LINK_ERR_PARSE_FIELD_MISS = 10401;      /* Field does not exist */
        int LINK_ERR_PARSE_ERR_CONTENT = 10402;     /* Content error */

        //Protocol call error
        int LINK_ERR_NOT_INIT = 10500;              /* Service not initialized */
        /**
         * 10602 means no attempts remain, which is distinct from a plain failure at 10600.
         */
        int LINK_ERR_AUTH_FAIL = 10600;             /* Authentication failed */
        int LINK_ERR_AUTH_NO_PERMIT = 10601;        /* No permission */
        int LINK_ERR_AUTH_NO_TIMES = 10602;         /* No login attempts left */
        int LINK_ERR_NOT_CONNECT = 10700;           /* Connection does not exist */
        int LINK_ERR_PROTOCOL_INTERNAL_MISS = 10800;        /* Internal error */
        int LINK_ERR_PROTOCOL_UNKNOWN = 10801;              /* Unknown protocol */
        int LINK_ERR_PROTOCOL_NOT_ADAPT = 10802;            /* Protocol version mismatch */
        int LINK_ERR_PROTOCOL_UNEXPECTED_CALL = 10803;      /* Wrong call */
        int LINK_ERR_PROTOCOL_DEVICE_NOT_ADAPT = 10804;     /* Device is not compatible  */
        int LINK_ERR_PROTOCOL_NO_PERMIT = 10805;            /* Operation is not allowed  */

        /**
         * Cache and menu errors share the 109xx block.
         */
        int LINK_ERR_CACHE_MENU_MISS = 10900;               /* Menu cache missing */
        int LINK_ERR_CACHE_MENU_EXIST = 10901;              /* Menu already exists */
        int LINK_ERR_CACHE_FILE_MISS = 10902;               /* File cache missing */
        int LINK_ERR_MENU_UPGRADE = 10903;                  /* Menu in upgrade */
        int LINK_ERR_MENU_DISABLED = 10904;                 /* Menu disabled */


    }
}
